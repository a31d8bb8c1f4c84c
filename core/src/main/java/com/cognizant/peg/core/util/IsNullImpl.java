/*
 * Builds a JPA IS NULL predicate on the resolved attribute alone, ignoring the criteria value.
 */
package com.cognizant.peg.core.util;

import com.cognizant.opserv.query.Field;
import com.cognizant.opserv.query.IExpressionCriteria;
import com.cognizant.opserv.query.InvalidQueryException;
import com.cognizant.opserv.query.SearchEntityAttribute;

import java.util.Arrays;
import java.util.Date;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Predicate;

final class IsNullImpl extends JPACriteriaBuilder {
    public static final Class[] VALID_TYPES = {Number.class, Date.class, Field.class};

    public IsNullImpl(CriteriaBuilder cb, IExpressionCriteria crit, From entity,
            SearchEntityAttribute searchAttr) throws InvalidQueryException {
        // Because the constructor ties the criteria's operator to IsNull, preValidateValue skips
        // its null and type checks, so a null value is accepted.
        super(cb, "IsNull", crit, entity, searchAttr);

        super.validTypes = Arrays.asList(IsNullImpl.VALID_TYPES);
    }

    @Override
    Object render() throws InvalidQueryException {
        Predicate p = getCriteriaBuilder().isNull(getEntity()
                    .<Object>get(getResolvedAttributeName()));

        return p;
    }
}
