/*
 * Builds a JPA greater-than-or-equal predicate comparing the resolved attribute with the criteria
 * value, which the base class limits to Number, Date or Field, so a String value is rejected
 * before render runs.
 */
package com.cognizant.peg.core.util;

import com.cognizant.opserv.query.Field;
import com.cognizant.opserv.query.IExpressionCriteria;
import com.cognizant.opserv.query.InvalidQueryException;
import com.cognizant.opserv.query.SearchEntityAttribute;

import java.util.Arrays;
import java.util.Date;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Predicate;

final class GreaterThanEqToImpl extends JPACriteriaBuilder {
    public static final Class[] VALID_TYPES = {Number.class, Date.class, Field.class};

    public GreaterThanEqToImpl(CriteriaBuilder cb, IExpressionCriteria crit, From entity,
            SearchEntityAttribute searchAttr) throws InvalidQueryException {
        super(cb, "GreaterThanEqTo", crit, entity, searchAttr);

        super.validTypes = Arrays.asList(GreaterThanEqToImpl.VALID_TYPES);
    }

    @Override
    Object render() throws InvalidQueryException {
        IExpressionCriteria crit = getCriteria();
        // Wrapping the value with literal makes it an Expression, so the raw-typed
        // greaterThanOrEqualTo overload that takes two expressions is the one called.
        Expression exp = getCriteriaBuilder().literal(crit.getValue());

        Predicate p = getCriteriaBuilder()
                .greaterThanOrEqualTo(getEntity()
                        .get(getResolvedAttributeName()),
                    exp);

        return p;
    }
}
