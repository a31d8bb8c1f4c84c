/*
 * Turns a "StartsWith" criterion into a positive like predicate on the resolved attribute path,
 * assembled the same way as in LikeImpl. Only the map key differs, so it matches differently from
 * Like only through the prefix and suffix entries stored under that key.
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

/**
 * Processor for "StartsWith". It builds its pattern like LikeImpl, but the prefix and suffix are
 * looked up under "StartsWith".
 */
final class StartsWithImpl extends JPACriteriaBuilder {

	public static final Class[] VALID_TYPES = { String.class };

	public StartsWithImpl(CriteriaBuilder cb, IExpressionCriteria crit, From entity, SearchEntityAttribute searchAttr)
			throws InvalidQueryException {
		super(cb, "StartsWith", crit, entity, searchAttr);
		super.validTypes = Arrays.asList(VALID_TYPES);
	}

	@Override
	Object render() throws InvalidQueryException {
		IExpressionCriteria crit = getCriteria();
		Predicate p = null;
		try {
			// When no entry is stored under the operator, an empty prefix or suffix is used, and
			// the pattern then adds nothing around the value.
			String prefix = prefixMap.containsKey(crit.getOperator()) ? prefixMap.get(crit.getOperator()) : "";
			String suffix = suffixMap.containsKey(crit.getOperator()) ? suffixMap.get(crit.getOperator()) : "";

			// The single value is wrapped in a one-element array so that the shared delimiter
			// helper can build the pattern string.
			p = getCriteriaBuilder().like(getEntity().get(getResolvedAttributeName()), QueryProcessorUtils
					.delimitArrayWithComma(prefix, suffix, "", new Object[] { crit.getValue() }));
		} catch (Exception e) {
			throw new InvalidQueryException("Cannot parse the value field as String for the attribute : " + crit.getAttribute(), e);
		}

		return p;

	}

}
