/*
 * Builds a JPA IS NOT NULL predicate on the resolved attribute; the criteria value is never read
 * here, and the base class skips the null and type checks for this operator.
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

final class IsNotNullImpl extends JPACriteriaBuilder {
    public static final Class[] VALID_TYPES = {Number.class, Date.class, Field.class};

    public IsNotNullImpl(CriteriaBuilder cb, IExpressionCriteria crit, From entity,
            SearchEntityAttribute searchAttr) throws InvalidQueryException {
        // The criteria's operator must equal IsNotNull, ignoring case, or the base constructor
        // throws InvalidQueryException.
        super(cb, "IsNotNull", crit, entity, searchAttr);

        super.validTypes = Arrays.asList(IsNotNullImpl.VALID_TYPES);
    }

    @Override
    Object render() throws InvalidQueryException {
        Predicate p = getCriteriaBuilder()
                .isNotNull(getEntity()
                        .<Object>get(getResolvedAttributeName()));

        return p;
    }
}
