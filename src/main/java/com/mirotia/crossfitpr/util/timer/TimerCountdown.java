package com.mirotia.crossfitpr.util.timer;

import com.mirotia.framework.util.CountDownTimerWithPause;

/**
 * The countdown behind the countdown timer screen. It reports the time left every 100 ms and its
 * end to the handler, on the UI thread.
 */
public class TimerCountdown extends CountDownTimerWithPause {

	public interface TimerCountDownHandler {
		void onTimeChanged(long timeLeftMillisec);
		void onFinish();
	}

	private TimerCountDownHandler mHandler;

	public TimerCountdown(long millis) {
		super(millis, 100);
	}

	public void setHandler(TimerCountDownHandler handler) {
		mHandler = handler;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mHandler.onTimeChanged(millisUntilFinished);
	}

	@Override
	public void onFinish() {
		mHandler.onTimeChanged(0);
		mHandler.onFinish();
	}
}
