/*
 * Immutable criteria holding a whole where clause as one string, instead of a tree of
 * ExpressionCriteria.
 */
package com.cognizant.opserv.query;

/**
 * Criteria given as a where clause.
 */
public class WhereCriteria implements ICriteria {

	private final String whereClause;

	public WhereCriteria(String whereClause) {
		this.whereClause = whereClause;
	}

	public String getWhereClause() {
		return whereClause;
	}
}
