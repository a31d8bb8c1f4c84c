/*
 * Immutable row window; after a descending order over salaries 400, 300, 200, 100, Pagination(1,
 * 2) skips the first row and keeps 300 and 200.
 */
package com.cognizant.opserv.query;

public class Pagination {

	private final int startIndex;
	private final int maxRows;

	/**
	 * @param startIndex the first row, counted from 0
	 */
	public Pagination(int startIndex, int maxRows) {
		this.startIndex = startIndex;
		this.maxRows = maxRows;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getMaxRows() {
		return maxRows;
	}
}
