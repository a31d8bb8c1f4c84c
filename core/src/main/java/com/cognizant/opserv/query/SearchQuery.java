/*
 * Mutable IQuery whose source is fixed at construction and whose other parts are set before the
 * query is generated; anything left unset stays null or false.
 */
package com.cognizant.opserv.query;

import java.util.List;

/**
 * The plain IQuery that callers fill.
 */
public class SearchQuery implements IQuery {

	private final Object from;
	private boolean countQuery;
	/**
	 * Null means no restriction, and the tests then get every row.
	 */
	private ICriteria criteria;
	/**
	 * Null leaves row order to the database.
	 */
	private List<Order> orderBy;
	/**
	 * Null means all rows.
	 */
	private Pagination pagination;

	public SearchQuery(Object from) {
		this.from = from;
	}

	public Object getFrom() {
		return from;
	}

	public boolean isCountQuery() {
		return countQuery;
	}

	public void setCountQuery(boolean countQuery) {
		this.countQuery = countQuery;
	}

	public ICriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(ICriteria criteria) {
		this.criteria = criteria;
	}

	/**
	 * JPAQueryGenerator builds no grouping, so none is given.
	 */
	public List<String> getGroupBy() {
		return null;
	}

	public List<Order> getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(List<Order> orderBy) {
		this.orderBy = orderBy;
	}

	public Pagination getPagination() {
		return pagination;
	}

	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
}
