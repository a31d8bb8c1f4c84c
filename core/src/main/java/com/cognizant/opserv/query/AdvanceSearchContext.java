/*
 * Groups the entities one search may use and resolves a criterion or order name to the entity that
 * owns it. The parent entity is stored apart from the list, and name lookups scan only the list,
 * which is why the tests pass the parent again as the first list entry.
 */
package com.cognizant.opserv.query;

import java.util.Arrays;
import java.util.List;

/**
 * The search entities of a query, and the one that the query selects from.
 */
public class AdvanceSearchContext {

	private final SearchEntity parentSearchEntity;
	private final List<SearchEntity> searchEntities;

	public AdvanceSearchContext(SearchEntity parentSearchEntity, SearchEntity... searchEntities) {
		this.parentSearchEntity = parentSearchEntity;
		// Arrays.asList wraps the varargs array in a fixed-size list, so adding to or removing
		// from getSearchEntities() throws UnsupportedOperationException.
		this.searchEntities = Arrays.asList(searchEntities);
	}

	public SearchEntity getParentSearchEntity() {
		return parentSearchEntity;
	}

	public List<SearchEntity> getSearchEntities() {
		return searchEntities;
	}

	/**
	 * @return the entity that holds an attribute under that name; else the one whose logical name
	 *         is the part before the first dot, as "emp" in "emp.name"; else null
	 */
	public SearchEntity getSearchEntityContainingAttribute(String name) {
		// An exact search name is tried on every entity before any dotted form is tried, and list
		// order decides between entities that hold the same name.
		for (SearchEntity searchEntity : searchEntities) {
			if (searchEntity.getAttribute(name) != null) {
				return searchEntity;
			}
		}
		int dot = name.indexOf('.');
		for (SearchEntity searchEntity : searchEntities) {
			// Only the prefix is compared, so "emp.name" picks the entity logically named emp
			// without checking "name" against its attributes; a name with no dot fails here for
			// every entity and ends in null.
			if (dot != -1 && searchEntity.getLogicalName().equals(name.substring(0, dot))) {
				return searchEntity;
			}
		}
		return null;
	}
}
