/*
 * Builds a less-than-or-equal predicate between the attribute's path and the criterion's value,
 * which is wrapped as a literal expression. JPAQueryGenerator loads this class by name for the
 * operator LesserThanEqTo and calls its evaluate method.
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

@SuppressWarnings("rawtypes")
final class LesserThanEqToImpl extends JPACriteriaBuilder {

	public static final Class[] VALID_TYPES = { Number.class, Date.class, Field.class };

	/**
	 * Must stay public with these four parameter types, because JPAQueryGenerator finds it with
	 * getConstructor, which returns only public constructors.
	 */
	public LesserThanEqToImpl(CriteriaBuilder cb, IExpressionCriteria crit, From entity, SearchEntityAttribute searchAttr)
			throws InvalidQueryException {
		super(cb, "LesserThanEqTo", crit, entity, searchAttr);
		super.validTypes = Arrays.asList(VALID_TYPES);
	}

	@Override
	Object render() throws InvalidQueryException {
		IExpressionCriteria crit = getCriteria();
		// Wrapping the value with literal puts an expression on both sides of the comparison.
		Expression exp = getCriteriaBuilder().literal(crit.getValue());
		Predicate p = getCriteriaBuilder().lessThanOrEqualTo(getEntity().get(getResolvedAttributeName()), exp);
		return p;
	}

}
