/*
 * EL context in which named Java objects become top-level variables. bind() stores each object as
 * a constant value expression in the variable mapper, and expressions then resolve it by name.
 */
package com.cognizant.peg.core.el;

import javax.el.ExpressionFactory;
import javax.el.StandardELContext;

/**
 * The ELContext that IndigoELImpl evaluates in. A bound object resolves as a top-level identifier,
 * and its methods through the standard bean resolver. An unbound name ends in a
 * PropertyNotFoundException.
 */
public class IndigoELContext extends StandardELContext {

	/**
	 * Chosen once through the javax.el lookup in ExpressionFactory.newInstance and shared by every
	 * context of this class.
	 */
	private static final ExpressionFactory FACTORY = ExpressionFactory.newInstance();

	public IndigoELContext() {
		super(FACTORY);
	}

	public void bind(String name, Object obj) {
		// Binding the same name again replaces the earlier object.
		getVariableMapper().setVariable(name, FACTORY.createValueExpression(obj, Object.class));
	}
}
