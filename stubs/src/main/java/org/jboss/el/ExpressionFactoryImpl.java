/*
 * Passes every expression creation and coercion call to one com.sun.el factory, made with this
 * object, instead of JBoss EL's own code.
 */
package org.jboss.el;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;

/**
 * Stand-in for JBoss EL's ExpressionFactoryImpl, which no registry here serves. Every call is
 * handed on to the EL implementation in org.glassfish:javax.el.
 */
public class ExpressionFactoryImpl extends ExpressionFactory {

	private final ExpressionFactory delegate = new com.sun.el.ExpressionFactoryImpl();

	@Override
	public MethodExpression createMethodExpression(ELContext context, String expression, Class<?> expectedReturnType,
			Class<?>[] expectedParamTypes) {
		return delegate.createMethodExpression(context, expression, expectedReturnType, expectedParamTypes);
	}

	@Override
	public ValueExpression createValueExpression(ELContext context, String expression, Class<?> expectedType) {
		return delegate.createValueExpression(context, expression, expectedType);
	}

	@Override
	public ValueExpression createValueExpression(Object instance, Class<?> expectedType) {
		return delegate.createValueExpression(instance, expectedType);
	}

	@Override
	public Object coerceToType(Object obj, Class<?> targetType) {
		return delegate.coerceToType(obj, targetType);
	}
}
