/*
 * Runs an interval workout as a full-screen overlay added to the delegate's root view, showing a
 * countdown clock, the current cycle and tabata, and total elapsed time. initialize() attaches the
 * view and starts the ThreeTwoOneGo intro, whose completion runs start(). start() picks the first
 * phase and starts the inner Timer, which calls fireTimer() once a second. Each fire shows and
 * decrements the remaining seconds of the phase; when they reach zero, calculateNextPhase() moves
 * through PREPARE, WORK and REST according to the delegate's durations and counts until END, which
 * resets the state and shows a completion dialog. stop(), reset() and destroy() share the same
 * running and active flags.
 */
package com.mirotia.crossfitpr.util.timer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirotia.crossfitpr.R;
import com.mirotia.crossfitpr.util.MyUtility;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.util.CountDownTimerWithPause;
import com.mirotia.framework.util.Utility;

public class TabataTimer implements View.OnClickListener {

	private TimerCounter mCounter;
	private ThreeTwoOneGo mCountdownIntro;

	private TimerSoundEffects mSoundEffects;
	private Activity mActivity;
	private TabataTimerDelegate mDelegate;
	private boolean mIsShowing;

	private View mContentView;
	private View mBackgroundColoring;
	private TextView mTabataDescription;
	private TextView mDisplayText;
	private TextView mTotalTimeDisplay;
	private TextView mCyclesDisplay;
	private TextView mTabatasDisplay;
	private Button mStartStopButton;
	private Button mResetButton;
	private Button mExitButton;

	/**
	 * mIsRunning is true only while the Timer is ticking. mIsActive stays true from the first
	 * start() until reset(), so a pause keeps it set, and it decides whether reset and exit ask
	 * for confirmation.
	 */
	private boolean mIsRunning;
	private boolean mIsActive;

	private Phase mSessionPhase;
	private int mCurrentTabata;
	private int mCurrentCycle;
	/**
	 * Seconds left in the current phase, decremented once per fire; zero means the next fire moves
	 * to the next phase.
	 */
	private int mCurrentTime;
	/**
	 * Count of fires since the session began; the text shows one second less, see setTotalTime.
	 */
	private int mTotalTime;
	private Timer mTimer;

	/**
	 * Handed to the intro as its completion callback, so the session begins only once the 3-2-1
	 * countdown, or its skipped form, finishes.
	 */
	private Runnable mStartTimerRunnable = new Runnable() {
		@Override
		public void run() {
			start();
		}
	};

	/**
	 * Shared by the confirmed-exit dialog and the direct exit path: it stops the intro, clears the
	 * session and detaches the overlay.
	 */
	private Runnable mDestroyRunnable = new Runnable() {
		@Override
		public void run() {
			if (mCountdownIntro.isRunning()) {
				mCountdownIntro.stop();
			}

			reset();
			mDelegate.getRootView().removeView(mContentView);
			mIsShowing = false;
		}
	};

	private static final String COUNTER_SAVING_KEY = "tabata_key_counter";

	public TabataTimer(Activity activity, TabataTimerDelegate delegate) {

		mActivity = activity;
		mDelegate = delegate;

		LayoutInflater inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(R.layout.timer_tabata_display, null);
		mBackgroundColoring = mContentView.findViewById(R.id.background_coloring);
		mTabataDescription = (TextView)mContentView.findViewById(R.id.tabata_description);
		mDisplayText = (TextView)mContentView.findViewById(R.id.tabata_text);
		mTotalTimeDisplay = (TextView)mContentView.findViewById(R.id.tabata_total);
		mCyclesDisplay = (TextView)mContentView.findViewById(R.id.tabata_cycles_display);
		mTabatasDisplay = (TextView)mContentView.findViewById(R.id.tabata_tabatas_display);
		mStartStopButton = (Button)mContentView.findViewById(R.id.tabata_start_stop);
		mResetButton = (Button)mContentView.findViewById(R.id.tabata_reset);
		mExitButton = (Button)mContentView.findViewById(R.id.tabata_exit);

		mDisplayText.setTypeface(MyUtility.getClockTypeface(mActivity));
		mCyclesDisplay.setTypeface(MyUtility.getClockTypeface(mActivity));
		mTabatasDisplay.setTypeface(MyUtility.getClockTypeface(mActivity));

		mIsShowing = false;

		// An empty listener makes the overlay clickable, so touches are consumed here instead of
		// reaching the views underneath.
		mContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Do nothing */
			}
		});

		mStartStopButton.setOnClickListener(this);
		mResetButton.setOnClickListener(this);
		mExitButton.setOnClickListener(this);

		mSoundEffects = new TimerSoundEffects(mActivity);
		mCountdownIntro = new ThreeTwoOneGo(mActivity, mStartTimerRunnable, mSoundEffects);
	}

	public void initialize() {

		// Add to view group
		mDelegate.getRootView().addView(mContentView);

		// The counter is created once and kept across later initialize() calls on the same
		// instance.
		if (mCounter == null) {
			mCounter = TimerCounter.initializeCounter(mActivity, R.id.tabata_counter_reset, R.id.tabata_counter_subtract_button, R.id.tabata_counter_add_button, R.id.tabata_counter_display, COUNTER_SAVING_KEY);
		}

		mIsShowing = true;
		mIsRunning = false;
		mIsActive = false;
		mTimer = new Timer(1000);
		mSessionPhase = Phase.START;
		mCurrentTime = 0;
		setTotalTime(0);
		setCurrentCycle(1);
		setCurrentTabata(1);

		// The intro runs start() when it finishes.
		mCountdownIntro.start();
	}

	public void destroy() {
		// Only an active session, started and not yet reset, gets the confirmation dialog.
		destroy(!mIsActive);
	}

	public void destroy(boolean dontShowPopup) {

		if (dontShowPopup) {
			mDestroyRunnable.run();

		} else {
			AlertDialog dialog = new AlertDialog(mActivity);
			dialog.setTitle("Confirm", R.drawable.ic_dialog_alert);
			dialog.setMessage("Are you sure you want to exit? This will stop your current Tabata.");
			dialog.setPositiveButton("Exit", mDestroyRunnable);
			dialog.setNegativeButton("Cancel", null);
			dialog.show();
		}
	}

	public boolean isShowing() {
		return mIsShowing;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tabata_start_stop:
			// A press during the intro cancels it. Otherwise a press runs the intro again, so
			// resuming after a pause also passes through the countdown before start().
			if (mIsRunning || mCountdownIntro.isRunning()) {
				stop();
			} else {
				mCountdownIntro.start();
			}
			break;

		case R.id.tabata_reset:
			// Before the first start or after a reset there is nothing to confirm, so the press is
			// ignored.
			if (mIsActive) {
				AlertDialog dialog = new AlertDialog(mActivity);
				dialog.setTitle("Confirm", R.drawable.ic_dialog_alert);
				dialog.setMessage("Are you sure you to reset your current Tabata?");
				dialog.setPositiveButton("Reset", new Runnable() {
					@Override
					public void run() {
						reset();
					}
				});
				dialog.setNegativeButton("Cancel", null);
				dialog.show();
			}
			break;

		case R.id.tabata_exit:
			destroy();
			break;
		}
	}

	private void start() {

		mStartStopButton.setBackgroundResource(R.drawable.button_negative);
		mStartStopButton.setText("Pause");

		// Keeps a second Timer chain from starting if start() is called while already ticking.
		if (mIsRunning == false) {

			// Only a fresh session picks its first phase here; after a pause, the stored phase and
			// remaining seconds are kept.
			if (mSessionPhase == Phase.START) {
				mSessionPhase = calculateNextPhase();
			}

			if (mSessionPhase != Phase.END) {
				mIsRunning = true;
				mIsActive = true;
				// Timer.start() calls fire() at once, so the first tick, showing the phase's full
				// time, comes without a one-second wait; a resume likewise ticks at once.
				mTimer.start();
			} else {
				endSession();
			}
		}
	}

	private void stop() {

		mStartStopButton.setBackgroundResource(R.drawable.button_positive);
		mStartStopButton.setText("Start");
		// A pause during the intro cancels it, so it does not start the session afterwards.
		mCountdownIntro.stop();

		if (mIsRunning) {
			mTimer.stop();
			mIsRunning = false;
		}
	}

	private void reset() {
		stop();

		mIsActive = false;
		mCurrentTime = 0;
		// The total's counter is cleared but its text is left as it was.
		setTotalTime(0, false);
		setCurrentCycle(1);
		setCurrentTabata(1);
		setTime(0);

		mSessionPhase = Phase.START;
		mBackgroundColoring.setBackgroundResource(R.drawable.tabata_prepare);
		mTabataDescription.setText("COMPLETE");
	}

	//////////////////////
	///   Core Logic   ///
	//////////////////////

	private Phase calculateNextPhase() {
		// Moves mSessionPhase to the next phase with a nonzero duration, advancing the cycle and
		// tabata counters and playing the tabata sound when a tabata ends, then loads that phase's
		// duration into mCurrentTime. Example with prepare 10, work 20, rest 10, 8 cycles and 2
		// tabatas: WORK goes to REST; REST in cycle 3 goes to WORK in cycle 4; REST in cycle 8 of
		// tabata 1 goes to PREPARE in tabata 2, cycle 1; REST in cycle 8 of tabata 2 goes to END.
		switch (mSessionPhase) {

		case END:
			break;

		case START:
			if (mDelegate.getPreparationTime() > 0) {
				mSessionPhase = Phase.PREPARE;
			} else if (mDelegate.getWorkTime() > 0) {
				mSessionPhase = Phase.WORK;
			} else if (mDelegate.getRestTime() > 0) {
				mSessionPhase = Phase.REST;
			} else {
				mSessionPhase = Phase.END;
			}
			break;

		case PREPARE:
			if (mDelegate.getWorkTime() > 0) {
				mSessionPhase = Phase.WORK;
			} else if (mDelegate.getRestTime() > 0) {
				mSessionPhase = Phase.REST;
			} else {
				// With neither work nor rest time, the phase stays PREPARE and only the tabata
				// advances.
				if (mCurrentTabata < mDelegate.getTabatasCount()) {
					setCurrentTabata(mCurrentTabata + 1);
					tabataComplete();
					setCurrentCycle(1);
				} else {
					mSessionPhase = Phase.END;
				}
			}
			break;

		case REST:
			// If the work time is zero, the phase stays REST for the next cycle.
			if (mCurrentCycle < mDelegate.getCyclesCount()) {
				setCurrentCycle(mCurrentCycle + 1);
				if (mDelegate.getWorkTime() > 0) {
					mSessionPhase = Phase.WORK;
				}
			} else {
				if (mCurrentTabata < mDelegate.getTabatasCount()) {
					setCurrentTabata(mCurrentTabata + 1);
					tabataComplete();
					setCurrentCycle(1);
					if (mDelegate.getPreparationTime() > 0) {
						mSessionPhase = Phase.PREPARE;
					} else if (mDelegate.getWorkTime() > 0) {
						mSessionPhase = Phase.WORK;
					} else if (mDelegate.getRestTime() > 0) {
						mSessionPhase = Phase.REST;
					} else {
						mSessionPhase = Phase.END;
					}
				} else {
					mSessionPhase = Phase.END;
				}
			}
			break;

		case WORK:
			if (mDelegate.getRestTime() > 0) {
				mSessionPhase = Phase.REST;
			} else {
				// Without rest time, WORK repeats, one cycle per work period.
				if (mCurrentCycle < mDelegate.getCyclesCount()) {
					setCurrentCycle(mCurrentCycle + 1);
				} else {
					if (mCurrentTabata < mDelegate.getTabatasCount()) {
						setCurrentTabata(mCurrentTabata + 1);
						tabataComplete();
						setCurrentCycle(1);
						if (mDelegate.getPreparationTime() > 0) {
							mSessionPhase = Phase.PREPARE;
						} else {
							mSessionPhase = Phase.WORK;
						}
					} else {
						mSessionPhase = Phase.END;
					}
				}
			}
			break;
		}

		// The chosen phase's full duration reloads the countdown here; END keeps the previous
		// value.
		if (mSessionPhase == Phase.PREPARE) {
			mCurrentTime = mDelegate.getPreparationTime();
		} else if (mSessionPhase == Phase.WORK) {
			mCurrentTime = mDelegate.getWorkTime();
		} else if (mSessionPhase == Phase.REST) {
			mCurrentTime = mDelegate.getRestTime();
		}

		return mSessionPhase;
	}

	private void setCurrentCycle(int cycle) {
		mCurrentCycle = cycle;
		mCyclesDisplay.setText(formatInt(mCurrentCycle));
	}

	private void setCurrentTabata(int tabata) {
		mCurrentTabata = tabata;
		mTabatasDisplay.setText(formatInt(mCurrentTabata));
	}

	private void setTotalTime(int totalTime) {
		setTotalTime(totalTime, true);
	}

	private void setTotalTime(int totalTime, boolean updateDisplay) {
		mTotalTime = totalTime;

		if (updateDisplay) {
			// Shows one second less than the count, so the count of 1 from the first fire would
			// read zero; for example, a count of 61 is passed to Utility as 60000 ms.
			int milliseconds = Math.max(0, totalTime - 1)*1000;
			int hrs = Utility.getHours(milliseconds);
			int min = Utility.getMinutes(milliseconds);
			int sec = Utility.getSeconds(milliseconds);
			if (hrs > 0) {
				mTotalTimeDisplay.setText(
						"Total Elapsed Time: " + hrs + ":" + Utility.formatTimeValue(min, 2) + ":" + Utility.formatTimeValue(sec, 2));
			} else {
				mTotalTimeDisplay.setText(
						"Total Elapsed Time: " + Utility.formatTimeValue(min, 2) + ":" + Utility.formatTimeValue(sec, 2));
			}
		}
	}

	private String formatInt(int integer) {
		String strInt = integer + "";
		// Pads to at least two digits: 5 becomes 05, and 12 stays 12.
		while (strInt.length() < 2) {
			strInt = "0" + strInt;
		}
		return strInt;
	}

	private void endSession() {
		// reset() runs first, so the session is stopped and cleared before the completion dialog
		// appears.
		reset();
		sessionEnded();
	}

	private void tabataComplete() {
		mSoundEffects.playTabataComplete();
	}

	private void sessionEnded() {
		// The alert keeps sounding until the dialog is dismissed or cancelled, and both paths stop
		// it.
		mSoundEffects.startAlert();
		AlertDialog dialog = new AlertDialog(mActivity);
		dialog.setTitle("Tabata Complete!", R.drawable.ic_dialog_alert);
		dialog.setPositiveButton("Dismiss", new Runnable() {
			@Override
			public void run() {
				mSoundEffects.stopAlert();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mSoundEffects.stopAlert();
			}
		});
		dialog.show();
	}



	/////////////////////
	///   CountDown   ///
	/////////////////////

	private void fireTimer() {
		// Because && short-circuits, calculateNextPhase() runs only when the phase's seconds are
		// used up. It also loads the new phase's duration, which the rest of this tick shows.
		// Example: a work time of 20 shows 20 down to 1 over twenty fires, and the fire after 1
		// switches to REST and shows its full time.
		if (mCurrentTime == 0 && calculateNextPhase() == Phase.END) {
			endSession();
			return;
		}

		changeLayoutState();
		// The total's text is skipped on the very first fire, when the count goes from 0 to 1.
		setTotalTime(mTotalTime + 1, mTotalTime != 0);
		mCurrentTime--;
	}

	private void changeLayoutState() {
		// Called before the decrement, so it shows the value this second starts with.
		setTime(mCurrentTime*1000);

		switch (mSessionPhase) {

		case PREPARE:
			mBackgroundColoring.setBackgroundResource(R.drawable.tabata_prepare);
			mTabataDescription.setText("PREPARE");
			// Short beeps mark the last three seconds (3, 2, 1), only for phases longer than four
			// seconds.
			if (mCurrentTime < 4 && mCurrentTime > 0 && mDelegate.getPreparationTime() > 4) {
				mSoundEffects.playShortBeep();
			}
			break;

		case WORK:
			mBackgroundColoring.setBackgroundResource(R.drawable.tabata_work);
			mTabataDescription.setText("WORK");
			if (mCurrentTime < 4 && mCurrentTime > 0 && mDelegate.getWorkTime() > 4) {
				mSoundEffects.playShortBeep();
			}
			// The remaining time equals the full work time only on the first second of a WORK
			// phase, so the long beep marks its start.
			if (mDelegate.getWorkTime() == mCurrentTime) {
				mSoundEffects.playLongBeep();
			}
			break;

		case REST:
			mBackgroundColoring.setBackgroundResource(R.drawable.tabata_rest);
			mTabataDescription.setText("REST");
			if (mCurrentTime < 4 && mCurrentTime > 0 && mDelegate.getRestTime() > 4) {
				mSoundEffects.playShortBeep();
			}
			// The full rest time matches only on the first second of REST, which sounds the alert.
			if (mDelegate.getRestTime() == mCurrentTime) {
				mSoundEffects.playAlert();
			}
			break;
		}
	}

	private void setTime(int milliseconds) {
		int hrs = Utility.getHours(milliseconds);
		int min = Utility.getMinutes(milliseconds);
		int sec = Utility.getSeconds(milliseconds);

		if (hrs > 0) {
			mDisplayText.setText(hrs + ":" + Utility.formatTimeValue(min, 2) + ":" + Utility.formatTimeValue(sec, 2));
			// The longer h:mm:ss text gets the smaller size.
			mDisplayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 85.0f);
		} else {
			mDisplayText.setText(Utility.formatTimeValue(min, 2) + ":" + Utility.formatTimeValue(sec, 2));
			mDisplayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 110.0f);
		}
	}

	/**
	 * Repeats by chaining: each fire() runs one tick and then, while the flag is set, builds a new
	 * one-shot countdown of mInterval ms whose finish calls fire() again.
	 */
	private class Timer {

		private int mInterval;
		private boolean mTimerIsRunning;
		private CountDownTimerWithPause mCountdownTimer;

		public Timer(int interval) {
			mInterval = interval;
			mTimerIsRunning = false;
		}

		public void fire() {
			fireTimer();
			cycle();
		}

		private void cycle() {
			if (mTimerIsRunning) {
				// The tick callback is unused; only each countdown's finish drives the next tick.
				mCountdownTimer = new CountDownTimerWithPause(mInterval, 100) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						fire();
					}
				};
				mCountdownTimer.start();
			}
		}

		public void start() {
			mTimerIsRunning = true;
			fire();
		}

		/**
		 * Pauses the pending countdown and clears the flag so cycle() schedules no more. A later
		 * start() builds a new countdown instead of resuming this one.
		 */
		public void stop() {
			if (mCountdownTimer != null && mCountdownTimer.isRunning()) {
				mCountdownTimer.pause();
			}
			mTimerIsRunning = false;
		}
	}

	///////////////////
	///   Helpers   ///
	///////////////////

	public interface TabataTimerDelegate {

		/**
		 * Durations are in seconds, since fires are 1000 ms apart and each counts one down; a zero
		 * skips that phase.
		 */
		int getPreparationTime();
		int getWorkTime();
		int getRestTime();
		int getCyclesCount();
		int getTabatasCount();
		ViewGroup getRootView();
	}

	/**
	 * START exists only before the first phase is picked, and END is terminal; calculateNextPhase
	 * never returns to START.
	 */
	private enum Phase {
		START, PREPARE, WORK, REST, END
	}
}
