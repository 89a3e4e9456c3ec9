/*
 * Runs keep-alive ticks every 20 seconds, the first one 20 seconds after start, for the trade
 * session and the price stream. A tick is skipped while the app's last send went to the
 * background. start replaces any running timer first, so repeated calls never stack timers, and
 * stop cancels it.
 */
package hk.com.lanberel.net;

import hk.com.lanberel.ExtendedApplication;

import java.util.Timer;
import java.util.TimerTask;

public final class KeepAliveTimerTask extends TimerTask
{
	private Timer timer;
	
	public KeepAliveTimerTask()
	{
		super();
		
		timer = null;
		
	}
	
	/**
	 * Each manager's tick has its own catch, so an exception from the trade session still lets the
	 * price stream tick run.
	 */
	@Override
	public final void run()
	{
		new StringBuilder().append("KeepAliveTimerTask Run: ").append(ExtendedApplication.getInstance().isLastSendToBackground());
		if(!ExtendedApplication.getInstance().isLastSendToBackground()) {
			new StringBuilder().append("KeepAliveTimerTask Run : ").append(ExtendedApplication.getInstance().isLastSendToBackground());
			try {
				TradeSessionManager.getInstance().onKeepAliveTick();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
				
			try {
				PriceStreamingManager.getInstance().onKeepAliveTick();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	public final void start()
	{
		try {
			if(timer != null) {
				stop();
			}
		} catch (Throwable t) {
			new StringBuilder().append("KeepAliveTimerTask : start ").append(t.getMessage());
		}
		
		try {
			timer = new Timer();
			// A fresh wrapper task is scheduled on every start, because java.util.Timer rejects a
			// TimerTask that was already scheduled or cancelled. The wrapper only calls back into
			// run.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					KeepAliveTimerTask.this.run();
				}
			}, 20000, 20000);
		} catch (Throwable t) {
			new StringBuilder().append("KeepAliveTimerTask : start ").append(t.getMessage());
		}
	}
	
	public final void stop() {
		
		try {
			if (timer != null)
			{
				timer.cancel();
				timer.purge();
				timer = null;
			}
		} catch (Throwable t) {
			new StringBuilder().append("KeepAliveTimerTask : stop ").append(t.getMessage());;
		}
	}
}
