package com.cognizant.opserv.query;

/**
 * The type of a query's criteria.
 */
public interface ICriteria {
}
