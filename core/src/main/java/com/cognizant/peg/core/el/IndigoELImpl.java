/*
 * Resolves no-argument EL method expressions against objects bound by name and renders the result
 * as query text: null stays null, a Date becomes yyyy-MM-dd, a Character is wrapped in single
 * quotes, and other values have their single quotes doubled.
 */
package com.cognizant.peg.core.el;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.el.MethodExpression;
import javax.el.PropertyNotFoundException;

import org.jboss.el.ExpressionFactoryImpl;

public class IndigoELImpl {

	private IndigoELContext indigoELContext = new IndigoELContext();
	public void bind(String name, Object obj) {
		indigoELContext.bind(name, obj);
	}
	public String getMethodValue(String expression) {
		ExpressionFactoryImpl elFactory = new ExpressionFactoryImpl();
		Class[] paramTypes = new Class[0];
		MethodExpression exp = elFactory.createMethodExpression(indigoELContext, expression,
				String.class, paramTypes);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");		
		Object obj = null;
		try {
			// A PropertyNotFoundException becomes a null result, so an unbound path reads the same
			// as a null value.
			obj = exp.invoke(indigoELContext, paramTypes);
		} catch (PropertyNotFoundException e) {
			obj = null;
		}
		if (obj == null) {
			// nothing to resolve
		} else if (obj instanceof String) {
			obj = escapeQuotes((String) obj);
		} else if (obj instanceof Date) {
			obj = formatter.format(obj);
		} else if (obj instanceof Character) {
			obj = "'" + escapeQuotes(obj.toString()) + "'";
		} else {
			obj = escapeQuotes(obj.toString());
		}
		return (String) obj;
	}

	/**
	 * Doubles each single quote, e.g. it's becomes it''s.
	 */
	private static String escapeQuotes(String value) {
		return value.replace("'", "''");
	}
}
