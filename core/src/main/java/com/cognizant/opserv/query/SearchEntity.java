/*
 * Describes one entity of a search: its logical name, the entity class it stands for, and a map
 * from search attribute names to the entity's JPA attributes. A child also names its parent, the
 * parent's association it is reached through and whether it is fetched with the parent. The
 * entities of one AdvanceSearchContext therefore form a tree rooted at the entity selected from.
 */
package com.cognizant.opserv.query;

import java.util.HashMap;
import java.util.Map;

/**
 * An entity that a search can select from or join. A child names its parent and the parent's
 * association that it is joined by.
 */
public class SearchEntity {

	private final String logicalName;
	private final String fqEntityClassName;
	/**
	 * Null for the root; the tests reject a context whose list holds a child whose parent is
	 * absent from that list.
	 */
	private SearchEntity parentSearchEntity;
	/**
	 * The association on the parent class, such as "dept" on Employee or "staff" on Department; it
	 * is a JPA attribute, not a search name.
	 */
	private String joinBy;
	/**
	 * In the tests a department search that fetches its four employees still returns two
	 * departments, so fetching does not multiply parent rows.
	 */
	private boolean fetchWithParent;
	/**
	 * Keyed by search name, so each name maps to one JPA attribute, while several names may share
	 * one attribute.
	 */
	private final Map<String, SearchEntityAttribute> attributes = new HashMap<String, SearchEntityAttribute>();

	public SearchEntity(String logicalName, String fqEntityClassName) {
		this.logicalName = logicalName;
		this.fqEntityClassName = fqEntityClassName;
	}

	public SearchEntity(String logicalName, String fqEntityClassName, SearchEntity parentSearchEntity, String joinBy,
			boolean fetchWithParent) {
		this(logicalName, fqEntityClassName);
		this.parentSearchEntity = parentSearchEntity;
		this.joinBy = joinBy;
		this.fetchWithParent = fetchWithParent;
	}

	/**
	 * Holds the entity's JPA attribute attributeName under the search attribute name.
	 */
	public void addAttribute(String name, String attributeName) {
		// A repeated name replaces its earlier mapping.
		attributes.put(name, new SearchEntityAttribute(attributeName));
	}

	public SearchEntityAttribute getAttribute(String name) {
		// Null for an unknown name, which lets AdvanceSearchContext move on to the next entity.
		return attributes.get(name);
	}

	public String getLogicalName() {
		return logicalName;
	}

	public String getFqEntityClassName() {
		return fqEntityClassName;
	}

	public SearchEntity getParentSearchEntity() {
		return parentSearchEntity;
	}

	public String getJoinBy() {
		return joinBy;
	}

	public boolean isFetchWithParent() {
		return fetchWithParent;
	}
}
