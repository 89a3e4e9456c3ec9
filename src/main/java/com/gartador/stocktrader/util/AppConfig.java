package com.gartador.stocktrader.util;

/**
 * Build settings: debug logging, and the price feed the chart data is asked for.
 */
public final class AppConfig {

	public static boolean DEBUG = false;

	public enum Feed {
		RealTime(0);

		private final Integer value;

		Feed(int value) {
			this.value = value;
		}

		public Integer getValue() {
			return value;
		}
	}
}
