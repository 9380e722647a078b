package com.mirotia.crossfitpr;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.util.MyUtility;
import com.mirotia.crossfitpr.util.timer.ThreeTwoOneGo;
import com.mirotia.crossfitpr.util.timer.TimerCountdown;
import com.mirotia.crossfitpr.util.timer.TimerCounter;
import com.mirotia.crossfitpr.util.timer.TimerSoundEffects;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.app.TimePickerDialog;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.util.WakeLockManager;

/**
 * Simple countdown timer, with ability of specifying amount of time to time down from.
 * User can start, stop, reset, or set amount of time to countdown.
 *  
 * Timer will be saved if navigated away.
 * 
 * Saves the last countdown size that was set (or 5 mins by default).
 * 
 */
public class TimerCountdownActivity extends XFitPRActivity implements View.OnClickListener, TimerCountdown.TimerCountDownHandler {
	
	/**
	 * Pref key for the chosen countdown length in ms. onCreate reads it back with a default of
	 * 300000 ms, which is 5 minutes.
	 */
	private static final String TIMER_TOTAL_TIME = "timer_total_time";
	
	/**
	 * These three are written in onPause and read in onResume: the ms left, a ms stamp derived
	 * from System.nanoTime at pause, and whether the timer was running at that moment.
	 */
	private static final String TIMER_SAVED_TIME_LEFT = "timer_saved_time_left";
	private static final String TIMER_SAVED_AT_TIME = "timer_saved_at_time";
	private static final String TIMER_WAS_RUNNING = "timer_was_running";

    private static final String COUNTER_SAVING_KEY = "timer_key_counter";
	
	private WakeLockManager mWakeLock;

	private int mTotalTimerTime;
	private TextView mTimeDisplay;
	
	private ThreeTwoOneGo mCountdownIntro;
	private TimerCountdown mTimer;
	private Button mStartStopButton;
	private Button mSetTimeButton;
	private Button mResetButton;
	private TimerCounter mCounter;

	private AudioManager mAudioManager;
	private TimerSoundEffects mSoundEffects;
	
	/**
	 * Handed to the 3-2-1 intro, which runs it once the intro ends so the countdown begins.
	 */
	private Runnable START_TIMER_RUNNABLE = new Runnable() {
		public void run() {
			startTimer();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.timer_countdown);

		mWakeLock = new WakeLockManager(this, WakeLockManager.ScreenBrightness.BRIGHT);

		mTimeDisplay = (TextView) findViewById(R.id.timer_text);
		mTimeDisplay.setTypeface(MyUtility.getClockTypeface(this));
		mStartStopButton = (Button) findViewById(R.id.timer_start_stop);
		mResetButton = (Button) findViewById(R.id.timer_reset);
		mSetTimeButton = (Button) findViewById(R.id.timer_change_time);
		mCounter = TimerCounter.initializeCounter(this, R.id.timer_counter_reset, R.id.timer_counter_subtract_button,
				R.id.timer_counter_add_button, R.id.timer_counter_display, COUNTER_SAVING_KEY);
		
		mStartStopButton.setOnClickListener(this);
		mResetButton.setOnClickListener(this);
		mSetTimeButton.setOnClickListener(this);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSoundEffects = new TimerSoundEffects(this);
		
		mTotalTimerTime = PrefManager.getInt(this, TIMER_TOTAL_TIME, 300000);
		mCountdownIntro = new ThreeTwoOneGo(this, START_TIMER_RUNNABLE, mSoundEffects);
		
		setTime(mTotalTimerTime);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		long savedTimeLeft = PrefManager.getLong(this, TIMER_SAVED_TIME_LEFT, 0);
		long savedAtTime = PrefManager.getLong(this, TIMER_SAVED_AT_TIME, 0);
		boolean wasTimingWhileAway = PrefManager.getBoolean(this, TIMER_WAS_RUNNING, false);
				
		// There was a previously unfinished timer we can pick up.
		if (savedTimeLeft > 0 && savedAtTime > 0) {
			// nanoTime is in nanoseconds, and multiplying by 1e-06 gives ms to match the stamp
			// written in onPause. For example, 2,500,000,000 ns becomes 2500 ms.
			long elapsed = (long) (System.nanoTime() * 1e-06) - savedAtTime;
			long adjustedTimeRemaining = savedTimeLeft;
			
			// A paused timer keeps its remaining time while away. Only a running one loses the
			// elapsed time.
			if (wasTimingWhileAway) {
				// Subtract off the difference in the saved value.
				adjustedTimeRemaining -= elapsed;
			}

			// Zero or less means the countdown ran out while away, so the user is told instead of
			// the timer being restored.
			if (adjustedTimeRemaining > 0)  {
				mTimer = new TimerCountdown(adjustedTimeRemaining);
				mTimer.setHandler(this);
				// mTimer.start() must come first. startTimer then sees isTiming() as true and only
				// updates the buttons; otherwise it would take the resume branch.
				if (wasTimingWhileAway) {
					mTimer.start();
					startTimer();
				} else {
					// The paused timer is kept in mTimer, so the next Start resumes it rather than
					// building a new one from mTotalTimerTime.
					setTime((int) adjustedTimeRemaining);
				}
			}
			else {
				alertTimerFinishedWhileAway();
			}
		}
		PrefManager.setLong(this, TIMER_SAVED_TIME_LEFT, 0);
		PrefManager.setLong(this, TIMER_SAVED_AT_TIME, 0);

		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		mWakeLock.release();
		
		// Stopping the intro keeps its runnable from starting the timer after the screen is left.
		if (mCountdownIntro != null && mCountdownIntro.isRunning()) {
			mCountdownIntro.stop();
		}
		
		// This has to run before resetTimer below, which cancels and nulls mTimer. isTiming() must
		// also be read while mTimer is still set.
		if (mTimer != null) {
			PrefManager.setLong(this, TIMER_SAVED_TIME_LEFT, mTimer.timeLeft());
			PrefManager.setLong(this, TIMER_SAVED_AT_TIME, (long) (System.nanoTime() * 1e-06));
			PrefManager.setBoolean(this, TIMER_WAS_RUNNING, isTiming());
		}
		// The first false keeps the saved prefs for onResume. The second false leaves the display
		// unchanged.
		resetTimer(false, false);
		mSoundEffects.stopAlert();
		super.onPause();
	}
	
	private void displayStartIntro() {
		// Since it's possible there's no timer set to be run, make sure the time's been set.
		if (mTotalTimerTime > 0 && !mCountdownIntro.isRunning()) {
			mCountdownIntro.start();
		}
	}
	
	/**
	 * Starts or resumes the timer. Only runs if the time is set to be greater than 0.
	 */
	private void startTimer() {
		mSoundEffects.stopAlert();
		
		if (mTotalTimerTime > 0) {
			mStartStopButton.setBackgroundResource(R.drawable.button_negative);
			mStartStopButton.setText("Stop");
			mSetTimeButton.setEnabled(false);
		
			// If already timing, only the button state changes.
			if (!isTiming()) {
				if (mTimer != null) {
					mTimer.resume();
				} else {
					// The counter is cleared only for a fresh countdown, never on resume.
					mCounter.reset();
					mTimer = new TimerCountdown(mTotalTimerTime);
					mTimer.setHandler(this);
					mTimer.start();
				}
			}
		}
	}
	
	private void stopTimer() {
		mStartStopButton.setBackgroundResource(R.drawable.button_positive);
		mStartStopButton.setText("Start");
		mSetTimeButton.setEnabled(true);
		
		if (mTimer != null) {
			mTimer.pause();
		}
	}
	
	/**
	 * Reset the timer, and update the display with the current set timer value.
	 * Does not reset counter, but tries to stop sound.
	 * @param isUserReset is a true/false value for if the user selected this.
	 */
	private void resetTimer(boolean isUserReset) {
		resetTimer(isUserReset, true);
	}
	
	/**
	 * Reset timer and stop the sound, and optionally update the display.
	 * @param isUserReset is a true/false value for if the user selected this.
	 * @param updateDisplay updates the text display
	 */
	private void resetTimer(boolean isUserReset, boolean updateDisplay) {
		mSoundEffects.stopAlert();
		
		// Only a user reset, a finish or a new length clears the saved state, so onResume then has
		// nothing to restore.
		if (isUserReset) {
			PrefManager.setLong(this, TIMER_SAVED_TIME_LEFT, 0);
			PrefManager.setLong(this, TIMER_SAVED_AT_TIME, 0);
		}
		if (isTiming()) {
			mTimer.cancel();
		}
		// Nulling mTimer makes the next startTimer build a new countdown from mTotalTimerTime
		// instead of resuming.
		mTimer = null;
		stopTimer();
		if (updateDisplay) {
			setTime(mTotalTimerTime);
		}
	}
	
	private boolean isTiming() {
		return mTimer != null && mTimer.isRunning();
	}
	
	@Override
	// Update the time left display
	public void onTimeChanged(long timeLeftMillisec) {
		// The int cast holds up to Integer.MAX_VALUE ms, which is about 24.8 days.
		setTime((int) timeLeftMillisec);
	}
	
	@Override
	// Time is up. Start the alert sounds!
	public void onFinish() {
		// resetTimer calls stopAlert, so it must come before startAlert or the alert would be
		// silenced at once.
		resetTimer(true);
		mSoundEffects.startAlert();
		
		AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("Time is up!", R.drawable.ic_dialog_alert);
		dialog.setPositiveButton("Dismiss", new Runnable() {
			public void run() {
				mSoundEffects.stopAlert();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mSoundEffects.stopAlert();
			}
		});
		dialog.show();
	}
	
	private void alertTimerFinishedWhileAway() {
		AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("Timer Finished!", R.drawable.ic_dialog_alert);
		String alertMsg = "The timer finished while you were doing something else. In order for the timer "
			+ "to finish properly, you need to be on this page. You will not be alerted when the timer "
			+ "completes if you are doing something else on your device. You may leave this page during the "
			+ "timer, but make sure you come back in time.";
		dialog.setMessage(alertMsg);
		dialog.setPositiveButton("Ok", null);
		dialog.show();
	}
	
	// Get input from user for amount of time to set.
	private void getTimeFromUserInput() {
		TimePickerDialog timeDialog = new TimePickerDialog(this, "Set the amount of time:", 
				TimePickerDialog.TYPE_HOUR_MINUTE_SECOND, mTotalTimerTime, MyUtility.getClockTypeface(this));
		timeDialog.executeSelection(new TimePickerDialog.OnMillisecondsReturnedHandler() {
			public void handleMillis(int millisec) {
				// This cancels any running countdown and drops mTimer, so the next start uses the
				// new length. Its display refresh still shows the old total, which is why setTime
				// runs again below.
				resetTimer(true);
				mTotalTimerTime = millisec;
				PrefManager.setInt(TimerCountdownActivity.this, TIMER_TOTAL_TIME, mTotalTimerTime);
				setTime(mTotalTimerTime);
			}
		});
	}
	
	// Updates the textview display
	private void setTime(int timeLeftMillis) {
		int hrs = Utility.getHours(timeLeftMillis);
		int min = Utility.getMinutes(timeLeftMillis);
		int sec = Utility.getSeconds(timeLeftMillis);
		String digitalClockStr;
		
		// With an hour or more left, the fractional part is not shown.
		if (hrs > 0) {
			digitalClockStr = hrs + ":" + Utility.formatTimeValue(min, 2) + ":" + Utility.formatTimeValue(sec, 2);
		} else {
			int milli = Utility.getMilliseconds(timeLeftMillis);
			digitalClockStr = Utility.formatTimeValue(min, 2) + ":" + Utility.formatTimeValue(sec, 2) + "."
					+ Utility.formatTimeValue(milli / 100, 1);
		}
		mTimeDisplay.setText(digitalClockStr);
	}
	
	public void onClick(View b) {
		switch(b.getId()) {
			case R.id.timer_start_stop:
				if (isTiming()) {
					stopTimer();
				} else {
					displayStartIntro();
				}
				break;
			case R.id.timer_reset:
				resetTimer(true);
				break;
			case R.id.timer_change_time:
				getTimeFromUserInput();
				break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch(keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The volume keys always adjust STREAM_MUSIC and are consumed here.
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
