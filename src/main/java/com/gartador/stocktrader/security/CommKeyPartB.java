package com.gartador.stocktrader.security;

import java.security.SecureRandom;

/**
 * One half of the communication key pair; the screen joins part B then part A. The product's own
 * halves are not held here: each half is a random hex value made once per process, 8 characters
 * long, so the two key halves together make a 16-byte AES key.
 */
public final class CommKeyPartB {

	private static CommKeyPartB instance = null;

	private final String comSec = randomHex();
	private final String comKey = randomHex();

	public static synchronized CommKeyPartB getInstance() {
		if (instance == null) {
			instance = new CommKeyPartB();
		}
		return instance;
	}

	private static String randomHex() {
		return String.format("%08x", new SecureRandom().nextInt());
	}

	public String getComSec() {
		return comSec;
	}

	public String getComKey() {
		return comKey;
	}
}
