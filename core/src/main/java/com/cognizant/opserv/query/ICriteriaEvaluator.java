/*
 * One evaluation step that returns an untyped result or fails with InvalidQueryException.
 */
package com.cognizant.opserv.query;

public interface ICriteriaEvaluator {

	Object evaluate() throws InvalidQueryException;
}
