/*
 * Static helper, not instantiable, that renders an array of values as comma-separated text with
 * optional wrapping around each value.
 */
package com.cognizant.opserv.query;

public final class QueryProcessorUtils {

	private QueryProcessorUtils() {
	}

	public static String delimitArrayWithComma(Object[] values) {
		// With nothing to wrap, {1, 2} becomes "1, 2".
		return delimitArrayWithComma("", "", "", values);
	}

	/**
	 * Puts each value between prefix and suffix, the whole inside quote, and joins them by commas.
	 * For example ("%", "%", "", {"ab"}) gives "%ab%".
	 */
	public static String delimitArrayWithComma(String prefix, String suffix, String quote, Object[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			// Each value passes through String.valueOf, so null prints as "null"; with quote "'"
			// the array {"a", "b"} gives "'a', 'b'"; an empty array gives "" and a null array
			// throws NullPointerException.
			sb.append(quote).append(prefix).append(values[i]).append(suffix).append(quote);
		}
		return sb.toString();
	}
}
