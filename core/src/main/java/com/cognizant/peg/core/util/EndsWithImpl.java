/*
 * Builds a JPA LIKE predicate that matches attribute values ending in the criteria's String value;
 * JPACriteriaBuilder.evaluate checks the operator and the value type before it calls render.
 */
package com.cognizant.peg.core.util;

import com.cognizant.opserv.query.IExpressionCriteria;
import com.cognizant.opserv.query.InvalidQueryException;
import com.cognizant.opserv.query.QueryProcessorUtils;
import com.cognizant.opserv.query.SearchEntityAttribute;

import java.util.Arrays;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Predicate;

final class EndsWithImpl extends JPACriteriaBuilder {
    public static final Class[] VALID_TYPES = {String.class};

    public EndsWithImpl(CriteriaBuilder cb, IExpressionCriteria crit, From entity,
            SearchEntityAttribute searchAttr) throws InvalidQueryException {
        super(cb, "EndsWith", crit, entity, searchAttr);

        super.validTypes = Arrays.asList(EndsWithImpl.VALID_TYPES);
    }

    @Override
    Object render() throws InvalidQueryException {
        IExpressionCriteria crit = getCriteria();

        Predicate p = null;

        try {
            // The map lookups use the operator exactly as the criteria spells it; for EndsWith the
            // prefix is % and the suffix is empty, and both go with the value to
            // QueryProcessorUtils.delimitArrayWithComma to form the pattern.
            String inPrefix = (prefixMap.containsKey(crit.getOperator()))
                ? prefixMap.get(crit.getOperator()) : "";
            String inSuffix = (suffixMap.containsKey(crit.getOperator()))
                ? suffixMap.get(crit.getOperator()) : "";

            p = getCriteriaBuilder()
                    .like(getEntity()
                            .<String>get(getResolvedAttributeName()),
                        QueryProcessorUtils.delimitArrayWithComma(inPrefix,
                            inSuffix, "", new Object[] {crit.getValue()}));

            return p;
        } catch (Exception e) {
            throw new InvalidQueryException(
                "Cannot parse the value field as String for the attribute : " +
                crit.getAttribute(), e);
        }
    }
}
