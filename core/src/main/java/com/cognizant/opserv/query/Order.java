/*
 * Immutable sort key: a search attribute name, or a field name when the source is an entity class,
 * plus its direction.
 */
package com.cognizant.opserv.query;

public class Order {

	private final String attributeName;
	private final boolean descending;

	public Order(String attributeName, boolean descending) {
		this.attributeName = attributeName;
		this.descending = descending;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public boolean isDescending() {
		return descending;
	}
}
