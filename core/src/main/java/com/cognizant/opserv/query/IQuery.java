/*
 * Everything a query generator reads from a search: source, count flag, criteria, grouping,
 * ordering and paging.
 */
package com.cognizant.opserv.query;

import java.util.List;

public interface IQuery {

	/**
	 * @return an AdvanceSearchContext, or an entity Class
	 */
	Object getFrom();

	boolean isCountQuery();

	ICriteria getCriteria();

	List<String> getGroupBy();

	List<Order> getOrderBy();

	Pagination getPagination();
}
