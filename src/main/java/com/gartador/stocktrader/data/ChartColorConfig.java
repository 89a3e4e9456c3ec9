package com.gartador.stocktrader.data;

import android.content.Context;

import com.gartador.stocktrader.util.AppContext;

import java.util.Arrays;
import java.util.List;

/**
 * Chart colours by name: each name is a string array resource of hex colours without the '#'.
 */
public final class ChartColorConfig {

	private static ChartColorConfig instance = null;

	public static synchronized ChartColorConfig getInstance() {
		if (instance == null) {
			instance = new ChartColorConfig();
		}
		return instance;
	}

	public static List<String> loadColors(String key) {
		Context context = AppContext.getInstance().getContext();
		int id = context.getResources().getIdentifier(key, "array", context.getPackageName());
		return Arrays.asList(context.getResources().getStringArray(id));
	}
}
