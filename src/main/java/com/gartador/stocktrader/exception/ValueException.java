package com.gartador.stocktrader.exception;

/** Thrown by CryptoFormatUtility.loadXmlMap when an entry has no key or no value. */
public class ValueException extends Exception {
    public ValueException(String message) {
        super(message);
    }
}
