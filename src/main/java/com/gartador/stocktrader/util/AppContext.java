package com.gartador.stocktrader.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The screen's shared context: the activity in front, a handler on the UI thread and one on a
 * background worker thread for network and computation.
 */
public final class AppContext {

	private static AppContext instance = null;
	private static Handler handlerUI = null;
	private static Handler handlerWorker = null;

	private Activity mainActivity;

	public static synchronized void init() {
		if (instance == null) {
			instance = new AppContext();
		}
	}

	public static synchronized AppContext getInstance() {
		init();
		return instance;
	}

	public static synchronized Handler getHandlerUI() {
		if (handlerUI == null) {
			handlerUI = new Handler(Looper.getMainLooper());
		}
		return handlerUI;
	}

	public static synchronized Handler getHandlerWorker() {
		if (handlerWorker == null || !handlerWorker.getLooper().getThread().isAlive()) {
			HandlerThread worker = new HandlerThread("worker");
			worker.start();
			handlerWorker = new Handler(worker.getLooper());
		}
		return handlerWorker;
	}

	/** Starts the worker thread. */
	public void initialize() {
		getHandlerWorker();
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	public Context getContext() {
		return mainActivity.getApplicationContext();
	}
}
