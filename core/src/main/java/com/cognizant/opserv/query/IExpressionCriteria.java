/*
 * Read-only view of a criteria tree node (leaf fields, group operator and child list) that the
 * query processors walk.
 */
package com.cognizant.opserv.query;

import com.cognizant.peg.core.common.LogicalOperatorEnum;

import java.util.List;

/**
 * A criterion "attribute operator value", or a group of criteria joined by a logical operator.
 */
public interface IExpressionCriteria extends ICriteria {

	String getAttribute();

	/**
	 * @return the operator name, such as "Eq" or "NotIn", that selects the processor
	 */
	String getOperator();

	Object getValue();

	LogicalOperatorEnum getLogicalOperator();

	/**
	 * May be null; the tests show a node with a null list is handled as one with no children.
	 */
	List<IExpressionCriteria> getCriteriaList();

	/**
	 * @return true when both attribute and operator are given
	 */
	boolean hasSimplePredicate();
}
