package com.gartador.stocktrader.exception;

/**
 * A required value is missing.
 */
public class ValueException extends Exception {

	public ValueException(String message) {
		super(message);
	}
}
