/*
 * Builds a JPA IN predicate that tests whether the resolved attribute equals any element of the
 * criteria value, which must be a Collection.
 */
package com.cognizant.peg.core.util;

import com.cognizant.opserv.query.IExpressionCriteria;
import com.cognizant.opserv.query.InvalidQueryException;
import com.cognizant.opserv.query.SearchEntityAttribute;

import java.util.Arrays;
import java.util.Collection;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Predicate;

final class InImpl extends JPACriteriaBuilder {
    public static final Class[] VALID_TYPES = {Collection.class};

    public InImpl(CriteriaBuilder cb, IExpressionCriteria crit, From entity,
            SearchEntityAttribute searchAttr) throws InvalidQueryException {
        super(cb, "In", crit, entity, searchAttr);

        super.validTypes = Arrays.asList(InImpl.VALID_TYPES);
    }

    @Override
    Object render() {
        IExpressionCriteria crit = getCriteria();

        // When reached through evaluate the cast holds, because preValidateValue accepts only
        // values assignable to Collection; an empty collection is passed to in unchanged.
        Predicate p = getEntity()
                .get(getResolvedAttributeName())
                .in((Collection) crit.getValue());

        return p;
    }
}
