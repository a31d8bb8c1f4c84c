package com.cognizant.opserv.query;

/**
 * A value type that the processors accept as a criterion value.
 */
public class Field {
}
