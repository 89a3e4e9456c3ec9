package com.gartador.stocktrader.settings;

/**
 * Called on every start of the chart screen. The chart screen keeps its choices in its own static
 * fields, so there are no settings to load.
 */
public final class SettingsBootstrap {

	public static void init() {
	}
}
