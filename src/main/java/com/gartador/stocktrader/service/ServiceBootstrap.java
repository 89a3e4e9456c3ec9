package com.gartador.stocktrader.service;

/**
 * Called on every start of the chart screen. The chart screen starts no service, so there is
 * nothing to set up.
 */
public final class ServiceBootstrap {

	public static void init() {
	}
}
