/*
 * Checked failure for a search that cannot become a query; the tests expect it for a null or Date
 * comparison value, an unknown operator or attribute, a null source and a bad entity list.
 */
package com.cognizant.opserv.query;

public class InvalidQueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidQueryException(String message) {
		super(message);
	}

	public InvalidQueryException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidQueryException(Throwable cause) {
		super(cause);
	}
}
