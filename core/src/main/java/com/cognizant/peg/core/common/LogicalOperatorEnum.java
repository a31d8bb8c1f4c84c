/*
 * Two operators; JPAQueryTest shows that JPAQuery joins its restrictions with OR unless set
 * otherwise.
 */
package com.cognizant.peg.core.common;

/**
 * Logical operator that joins restrictions or grouped criteria.
 */
public enum LogicalOperatorEnum {
	AND, OR
}
