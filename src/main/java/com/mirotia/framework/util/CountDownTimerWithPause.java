/*
 * Keeps the remaining time as a deadline on the elapsedRealtime clock while running, and as a
 * stored remainder while paused: resume turns the remainder into a deadline and pause turns it
 * back. One Runnable on a main-looper Handler drives every tick. Each run recomputes the time left
 * from the clock instead of counting intervals, so late ticks don't add drift.
 */
package com.mirotia.framework.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main looper, like android.os.CountDownTimer, that can also be paused and
 * resumed. onFinish is not called after pause() or cancel().
 */
public abstract class CountDownTimerWithPause {

	private final long mCountdownInterval;
	private long mMillisLeft;
	private long mStopTimeInFuture;
	private boolean mRunning;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mTick = new Runnable() {
		public void run() {
			// Pausing from inside onTick removes nothing queued, because the re-post below happens
			// after onTick returns; this check drops that re-posted run.
			if (!mRunning) {
				return;
			}
			long left = mStopTimeInFuture - SystemClock.elapsedRealtime();
			if (left <= 0) {
				mRunning = false;
				mMillisLeft = 0;
				onFinish();
			} else {
				onTick(left);
				// min keeps the last tick from overshooting: with 250 ms left and a 100 ms
				// interval the next run comes in 100 ms, but with 40 ms left it waits 40 ms and
				// then finishes.
				mHandler.postDelayed(this, Math.min(left, mCountdownInterval));
			}
		}
	};

	public CountDownTimerWithPause(long millisInFuture, long countDownInterval) {
		mMillisLeft = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public final CountDownTimerWithPause start() {
		return resume();
	}

	public CountDownTimerWithPause resume() {
		if (!mRunning) {
			mRunning = true;
			mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeft;
			mHandler.post(mTick);
		}
		return this;
	}

	public void pause() {
		if (mRunning) {
			// Clamped at 0 so a pause just past the deadline resumes into an immediate finish.
			mMillisLeft = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
			mRunning = false;
			mHandler.removeCallbacks(mTick);
		}
	}

	public void cancel() {
		pause();
	}

	public boolean isRunning() {
		return mRunning;
	}

	public long timeLeft() {
		return mRunning ? Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime()) : mMillisLeft;
	}
}
