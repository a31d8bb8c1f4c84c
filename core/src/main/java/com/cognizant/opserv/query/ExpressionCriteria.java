/*
 * Mutable node of a criteria tree, built either as a leaf from attribute, operator and value or as
 * a group from a logical operator. Both kinds carry a child list, so a group may hang under a leaf
 * or under another group.
 */
package com.cognizant.opserv.query;

import com.cognizant.peg.core.common.LogicalOperatorEnum;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

public class ExpressionCriteria implements IExpressionCriteria {

	private String attribute;
	private String operator;
	private Object value;
	private LogicalOperatorEnum logicalOperator;
	/**
	 * Final and created empty, so getCriteriaList() never gives null here and callers add children
	 * to it directly.
	 */
	private final List<IExpressionCriteria> criteriaList = new ArrayList<IExpressionCriteria>();

	public ExpressionCriteria(String attribute, String operator, Object value) {
		// A leaf keeps its logical operator null.
		this.attribute = attribute;
		this.operator = operator;
		this.value = value;
	}

	/**
	 * A group: its children, added to getCriteriaList(), are joined by the logical operator into
	 * the criterion whose list holds the group.
	 */
	public ExpressionCriteria(LogicalOperatorEnum logicalOperator) {
		// Attribute and operator stay null, so hasSimplePredicate() is false and the group adds no
		// restriction of its own.
		this.logicalOperator = logicalOperator;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getOperator() {
		return operator;
	}

	public Object getValue() {
		return value;
	}

	public LogicalOperatorEnum getLogicalOperator() {
		return logicalOperator;
	}

	public List<IExpressionCriteria> getCriteriaList() {
		return criteriaList;
	}

	public boolean hasSimplePredicate() {
		// hasLength is false for both null and "", so an empty attribute or operator makes no
		// predicate; the value is not looked at, so a null value still counts.
		return StringUtils.hasLength(attribute) && StringUtils.hasLength(operator);
	}
}
