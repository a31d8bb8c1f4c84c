/*
 * Builds a not-equal predicate between the attribute's path and the criterion's raw value, for
 * characters, strings, numbers and Field. JPAQueryGenerator loads this class by name for the
 * operator NotEq.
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

@SuppressWarnings({ "rawtypes", "unchecked" })
final class NotEqImpl extends JPACriteriaBuilder {

	public static final Class[] VALID_TYPES = { Character.class, String.class, Number.class, Field.class };

	// Public with these four parameter types, because JPAQueryGenerator finds it with
	// getConstructor.
	public NotEqImpl(CriteriaBuilder cb, IExpressionCriteria crit, From entity, SearchEntityAttribute searchAttr)
			throws InvalidQueryException {
		super(cb, "NotEq", crit, entity, searchAttr);
		super.validTypes = Arrays.asList(VALID_TYPES);
	}

	@Override
	Object render() throws InvalidQueryException {
		IExpressionCriteria crit = getCriteria();
		// notEqual accepts the value as a plain Object, so no literal expression is needed here,
		// unlike the comparison operators.
		Predicate p = getCriteriaBuilder().notEqual(getEntity().get(getResolvedAttributeName()), crit.getValue());
		return p;
	}

}
