/*
 * A stopwatch screen that counts up from zero after a three-two-one intro, with a tap counter and
 * volume keys bound to the music stream. Each timing setter also writes its value to preferences,
 * so onResume can rebuild the running flag, the raw System.nanoTime start and the time banked
 * before the last stop. While running, a background thread wakes every 100 ms and posts a display
 * refresh to the UI thread. Leaving the screen only stops that refresh thread, so the saved start
 * time keeps the count going while away.
 */
package com.mirotia.crossfitpr;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.util.MyUtility;
import com.mirotia.crossfitpr.util.timer.ThreeTwoOneGo;
import com.mirotia.crossfitpr.util.timer.TimerCounter;
import com.mirotia.crossfitpr.util.timer.TimerSoundEffects;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.util.WakeLockManager;

/**
 * Simple stopwatch, with ability to start counting from 0.
 * User can start, stop, and reset.
 *
 * Does not reset when changing screens.
 * 
 */
public class TimerStopwatchActivity extends XFitPRActivity implements View.OnClickListener {

	private static final String STOPWATCH_IS_TIMING = "stopwatch_key_is_timing";
	private static final String STOPWATCH_START_TIME = "stopwatch_key_start_time";
	private static final String STOPWATCH_ELAPSED_TIME = "stopwatch_key_elapsed_time";

	private static final String COUNTER_SAVING_KEY = "stopwatch_key_counter";
	
	private WakeLockManager mWakeLock;

	private TextView mTimeDisplay;
	
	private ThreeTwoOneGo mCountdownIntro;
	private Button mStartStopButton;
	private Button mResetButton;
	private TimerCounter mCounter;
	
	private AudioManager mAudioManager;
	private TimerSoundEffects mSoundEffects;
	
	private boolean mIsTiming;
	private long mStartTime;
	private long mElapsedTimeBeforePause;
	/**
	 * Volatile so the worker thread sees the false written on the UI thread; once cleared, no
	 * further refreshes are posted and the loop ends after its current sleep.
	 */
	private volatile boolean TIMING_THREAD_SHOULD_RUN = false;
	/**
	 * Built during field initialisation on the UI thread, so runnables posted through it run there
	 * and may touch the TextView.
	 */
	private Handler UI_THREAD_HANDLER = new Handler();
	
	/**
	 * Takes a fresh nanoTime when the intro finishes, so the intro's own seconds are not counted.
	 */
	private Runnable START_STOPWATCH_RUNNABLE = new Runnable() {
		public void run() {
			startStopwatch(System.nanoTime());
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.timer_stopwatch);

		mWakeLock = new WakeLockManager(this, WakeLockManager.ScreenBrightness.BRIGHT);

		mTimeDisplay = (TextView) findViewById(R.id.stopwatch_text);
		mTimeDisplay.setTypeface(MyUtility.getClockTypeface(this));
		
		mStartStopButton = (Button) findViewById(R.id.stopwatch_start_stop);
		mResetButton = (Button) findViewById(R.id.stopwatch_reset);
		mCounter = TimerCounter.initializeCounter(this, R.id.stopwatch_counter_reset, R.id.stopwatch_counter_subtract_button,
				R.id.stopwatch_counter_add_button, R.id.stopwatch_counter_display, COUNTER_SAVING_KEY);
		
		mStartStopButton.setOnClickListener(this);
		mResetButton.setOnClickListener(this);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSoundEffects = new TimerSoundEffects(this);

		mCountdownIntro = new ThreeTwoOneGo(this, START_STOPWATCH_RUNNABLE, mSoundEffects);
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		mIsTiming = PrefManager.getBoolean(this, STOPWATCH_IS_TIMING, false);
		mElapsedTimeBeforePause = PrefManager.getLong(this, STOPWATCH_ELAPSED_TIME, 0);
		// -1 means no start time; getElapsedTimeSinceStart ignores a negative start.
		mStartTime = PrefManager.getLong(this, STOPWATCH_START_TIME, -1);
		
		// Restarting with the saved start rather than now counts the time spent away; e.g. started
		// 40 s before leaving and back 20 s later, the display resumes near 60 s.
		if (mIsTiming) {
			// startStopwatch handles starting the timing thread.
			startStopwatch(mStartTime);
		} else {
			setTime();
		}
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		mWakeLock.release();
		// Only the refresh loop stops; the running flag and start time stay saved.
		stopTimingThread();
		super.onPause();
	}
	
	private void startTimingThread() {
		// Draws once at once so the display does not wait for the first 100 ms tick.
		UPDATE_TIME_RUNNABLE.run();
		TIMING_THREAD_SHOULD_RUN = true;
		new Thread(new Runnable() {
			public void run() {
				while (TIMING_THREAD_SHOULD_RUN) {
					try {
						Thread.sleep(100L);
						if (TIMING_THREAD_SHOULD_RUN) {
							UI_THREAD_HANDLER.post(UPDATE_TIME_RUNNABLE);
						}
					}
					catch (Exception e) {
						// Any exception, including interruption, is printed and the loop goes on
						// while the flag holds.
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Updates the text for the stopwatch time display.
	 */
	private Runnable UPDATE_TIME_RUNNABLE = new Runnable() {
		public void run() {
			setTime();
		}
	};
	
	private void stopTimingThread() {
		TIMING_THREAD_SHOULD_RUN = false;
	}
	
	// Set all of the timing parameters, and save them to the prefManager
	private void setIsTiming(boolean isTiming) {
		mIsTiming = isTiming;
		PrefManager.setBoolean(this, STOPWATCH_IS_TIMING, mIsTiming);
	}
	
	private void setStartTime(long timeNanoSec) {
		mStartTime = timeNanoSec;
		PrefManager.setLong(this, STOPWATCH_START_TIME, mStartTime);
	}
	
	private void setElapsedTime(long timeElapsedMS) {
		mElapsedTimeBeforePause = timeElapsedMS;
		PrefManager.setLong(this, STOPWATCH_ELAPSED_TIME, mElapsedTimeBeforePause);
	}
	
	// Start the pre countdown intro.
	private void displayStartIntro() {
		if (!mCountdownIntro.isRunning()) {
			mCountdownIntro.start();
		}
	}
	
	// Start the actual stopwatch.
	private void startStopwatch(long timeNanoSec) {
		// Flag and start time are set before the thread starts because its first immediate setTime
		// reads them.
		setIsTiming(true);
		setStartTime(timeNanoSec);
		startTimingThread();
		
		mStartStopButton.setBackgroundResource(R.drawable.button_negative);
		mStartStopButton.setText("Stop");
	}
	
	private void stopStopwatch() {
		// Must run before the flag and start time are cleared, or the current running span would
		// be lost; e.g. 3 s banked plus 2 s running stores 5 s, in nanoseconds.
		setElapsedTime(getElapsedTimeSinceStart());
		setIsTiming(false);
		setStartTime(-1);
		stopTimingThread();
		
		mStartStopButton.setBackgroundResource(R.drawable.button_positive);
		mStartStopButton.setText("Start");
	}
	
	private void resetStopwatch() {
		mCounter.reset();
		stopStopwatch();
		// Zeroed after stopStopwatch, which banks the elapsed time, so the display below shows
		// zero.
		setElapsedTime(0);
		setTime();
	}
	
	// Get the time that has elapsed since the timer was started
	private long getElapsedTimeSinceStart() {
		long elapsedTimeSinceStart = 0;
		// If we're currently timing, then we need to recompute how much time has elapsed since then.
		if (mIsTiming && mStartTime >= 0) {
			// Nanoseconds, the same unit as the banked time added below.
			elapsedTimeSinceStart = System.nanoTime() - mStartTime;
		}
		
		// Add the elapsed time from before the timer started, if there were multiple start/stops
		if (mElapsedTimeBeforePause > 0) {
			elapsedTimeSinceStart += mElapsedTimeBeforePause;
		}
		return elapsedTimeSinceStart;
	}
	
	// Updates the textview display
	private void setTime() {
		// Need to convert PrefManager value to millisec.
		long elapsedTimeNanoSec = getElapsedTimeSinceStart();
		// Nanoseconds become milliseconds by multiplying by 1e-06; e.g. 65,432,000,000 ns gives
		// 65,432 ms.
		int hrs = Utility.getHours((long) (elapsedTimeNanoSec * 1e-06));
		int minutes = Utility.getMinutes((long) (elapsedTimeNanoSec * 1e-06));
		int seconds = Utility.getSeconds((long) (elapsedTimeNanoSec * 1e-06));
		String digitalClockStr;
		
		if (hrs > 0) {
			digitalClockStr = hrs + ":" + Utility.formatTimeValue(minutes, 2) + ":" + Utility.formatTimeValue(seconds, 2);
		} else {
			// Only shown under one hour; dividing by 100 keeps tenths, so 432 ms shows as 4.
			int millis = Utility.getMilliseconds((long) (elapsedTimeNanoSec * 1e-06));
			digitalClockStr = Utility.formatTimeValue(minutes, 2) + ":" + Utility.formatTimeValue(seconds, 2) 
					+ "." + Utility.formatTimeValue(millis / 100, 1);
		}
		mTimeDisplay.setText(digitalClockStr);
	}
	
	public void onClick(View b) {
		switch(b.getId()) {
			case R.id.stopwatch_start_stop:
				// Stopping is immediate, but starting always goes through the intro.
				if (mIsTiming) {
					stopStopwatch();
				} else {
					displayStartIntro();
				}
				break;
			case R.id.stopwatch_reset:
				resetStopwatch();
				break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch(keyCode) {
		// Volume keys change the music stream with the system slider and are consumed here.
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_BACK:	
			// Back only stops the intro if it is running; otherwise it is handled normally.
			if (!mCountdownIntro.stop()) {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}
		result = super.onKeyDown(keyCode, event);
		return result;
	}
}
