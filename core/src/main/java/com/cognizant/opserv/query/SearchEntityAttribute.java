/*
 * Immutable holder of the JPA attribute name that a search name maps to in SearchEntity, such as
 * "name" for "empName" in the tests.
 */
package com.cognizant.opserv.query;

/**
 * A search attribute, standing for an attribute of the entity in JPA.
 */
public class SearchEntityAttribute {

	private final String attributeName;

	public SearchEntityAttribute(String attributeName) {
		this.attributeName = attributeName;
	}

	/**
	 * @return the entity's JPA attribute
	 */
	public String getAttributeName() {
		return attributeName;
	}
}
