/*
 * Builds a JPA equality predicate between the resolved attribute path and the criteria value,
 * after the base class has accepted the value as a Character, String, Number or Field.
 */
package com.cognizant.peg.core.util;

import com.cognizant.opserv.query.Field;
import com.cognizant.opserv.query.IExpressionCriteria;
import com.cognizant.opserv.query.InvalidQueryException;
import com.cognizant.opserv.query.SearchEntityAttribute;

import java.util.Arrays;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Predicate;

final class EqImpl extends JPACriteriaBuilder {
    /**
     * Number also admits Integer, Long and other subclasses, because the base check accepts
     * assignable types.
     */
    public static final Class[] VALID_TYPES = {Character.class, String.class, Number.class, Field.class};

    public EqImpl(CriteriaBuilder cb, IExpressionCriteria crit, From entity,
            SearchEntityAttribute searchAttr) throws InvalidQueryException {
        super(cb, "Eq", crit, entity, searchAttr);

        super.validTypes = Arrays.asList(EqImpl.VALID_TYPES);
    }

    @Override
    Object render() throws InvalidQueryException {
        IExpressionCriteria crit = getCriteria();

        // The value goes to CriteriaBuilder.equal as is, with no conversion to the attribute's
        // type.
        Predicate p = getCriteriaBuilder()
                .equal(getEntity()
                        .get(getResolvedAttributeName()),
                    crit.getValue());

        return p;
    }
}
