/*
 * Lets the user configure and launch a Tabata interval timer. Five settings are loaded from
 * preferences in onCreate and shown on tappable rows: preparation, work and rest durations, cycles
 * and number of tabatas. Each row opens a picker dialog whose callback updates the field, the row
 * text and the saved preference together. The start button hands off to a TabataTimer that was
 * built with this activity as both its context and its delegate, and the public getters report the
 * current settings as whole seconds or counts. A screen wake lock is held between onResume and
 * onPause, and key handling lets Back dismiss a showing timer and routes the volume keys to the
 * music stream.
 */
package com.mirotia.crossfitpr;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.util.MyUtility;
import com.mirotia.crossfitpr.util.timer.TabataTimer;
import com.mirotia.framework.app.IntegerPickerDialog;
import com.mirotia.framework.app.TimePickerDialog;
import com.mirotia.framework.util.ErrorHandler;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.util.WakeLockManager;

public class TimerTabataActivity extends XFitPRActivity  
								 implements View.OnClickListener,
							 			    TabataTimer.TabataTimerDelegate {
	
	/**
	 * Preference keys for the persisted settings. The stored strings differ from the constant
	 * names, so changing a string would lose values already saved under the old key.
	 */
	private static final String KEY_SAVED_TABATA_WORK = "saved_tabata_on";
	private static final String KEY_SAVED_TABATA_REST = "saved_tabata_off";
	private static final String KEY_SAVED_TABATA_PREPARE = "saved_tabata_rest_between_rounds";
	private static final String KEY_SAVED_TABATA_CYCLES = "saved_tabata_intervals_per_round";
	private static final String KEY_SAVED_TABATA_TABATAS = "saved_tabata_rounds";
	
	private Button mStartButton;
	private View mWorkButton, 
			     mRestButton, 
			     mCyclesButton, 
			     mPreparationButton, 
			     mTabatasButton;
	private TextView mWorkText,
					 mRestText,
					 mCyclesText,
					 mPreparationText, 
					 mTabatasText;
	
	/**
	 * Durations are kept in milliseconds, as the time pickers return them, and counts as plain
	 * integers. The getters at the end convert durations to seconds.
	 */
	private int mWorkMillis, 
				mRestMillis, 
			    mCycles, 
			    mPrepMillis,
			    mTabatas;
	
	private WakeLockManager mWakeLock;
	
	private AudioManager mAudioManager;
	
	private TabataTimer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.timer_tabata);
		
		mWakeLock = new WakeLockManager(this, 
										WakeLockManager.ScreenBrightness.BRIGHT);
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		mStartButton = (Button)findViewById(R.id.tabata_action);
		mStartButton.setOnClickListener(this);
		
		Typeface clockFont = MyUtility.getClockTypeface(this);
		
		
		mPreparationButton = findViewById(R.id.tabata_prepare);
		mWorkButton = findViewById(R.id.tabata_on);
		mRestButton = findViewById(R.id.tabata_off);
		mCyclesButton = findViewById(R.id.tabata_cycles);
		mTabatasButton = findViewById(R.id.tabata_tabatas);
		
		// Each row view contains a child with id text that displays that row's current value.
		mPreparationText = (TextView)mPreparationButton.findViewById(R.id.text);
		mWorkText = (TextView)mWorkButton.findViewById(R.id.text);
		mRestText = (TextView)mRestButton.findViewById(R.id.text);
		mCyclesText = (TextView)mCyclesButton.findViewById(R.id.text);
		mTabatasText = (TextView)mTabatasButton.findViewById(R.id.text);
		
		mPreparationButton.setOnClickListener(this);
		mWorkButton.setOnClickListener(this);
		mRestButton.setOnClickListener(this);
		mCyclesButton.setOnClickListener(this);
		mTabatasButton.setOnClickListener(this);
		
		mPreparationText.setTypeface(clockFont);
		mWorkText.setTypeface(clockFont);
		mRestText.setTypeface(clockFont);
		mCyclesText.setTypeface(clockFont);
		mTabatasText.setTypeface(clockFont);
		
		mPreparationButton.setOnClickListener(this);
		mWorkButton.setOnClickListener(this);
		mRestButton.setOnClickListener(this);
		mCyclesButton.setOnClickListener(this);
		mTabatasButton.setOnClickListener(this);
		
		// Defaults apply when nothing is saved yet: 10 s rest, 20 s work, no preparation, 8 cycles
		// and 1 tabata, which is the usual 20/10 × 8 layout.
		mRestMillis = PrefManager.getInt(this, KEY_SAVED_TABATA_REST, 10000);
		mWorkMillis = PrefManager.getInt(this, KEY_SAVED_TABATA_WORK, 20000);
		mPrepMillis = PrefManager.getInt(this, KEY_SAVED_TABATA_PREPARE, 0);
		mCycles = PrefManager.getInt(this, KEY_SAVED_TABATA_CYCLES, 8);
		mTabatas = PrefManager.getInt(this, KEY_SAVED_TABATA_TABATAS, 1);
		
		mRestText.setText(formatTime(mRestMillis));
		mWorkText.setText(formatTime(mWorkMillis));
		mPreparationText.setText(formatTime(mPrepMillis));
		mCyclesText.setText(formatInt(mCycles));
		mTabatasText.setText(formatInt(mTabatas));	
		
		// A single timer is created here and reused, so each press of the start button calls
		// initialize on the same instance.
		mTimer = new TabataTimer(this,
								 this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The bright-screen wake lock is held only while the activity is in the foreground. It is
		// released in onPause before calling super, so it is dropped every time the activity
		// leaves the foreground.
		mWakeLock.acquire();
	}
	
	@Override
	protected void onPause() {
		mWakeLock.release();
		
		super.onPause();
	}
	
	private void startTabata() {
		mTimer.initialize();
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tabata_prepare:
			this.setPrepareTime();
			break;
		case R.id.tabata_on:
			this.setWorkTime();
			break;
		case R.id.tabata_off:
			this.setRestTime();
			break;
		case R.id.tabata_cycles:
			this.setCycles();
			break;
		case R.id.tabata_tabatas:
			this.setTabatas();
			break;
		case R.id.tabata_action:
			this.startTabata();
			break;
		}
	}
	
	private void setPrepareTime() {
		TimePickerDialog dialog = new TimePickerDialog(this,
						 							  "Preparation Time",
						 							  TimePickerDialog.TYPE_HOUR_MINUTE_SECOND, 
						 							  mPrepMillis,
						 							  MyUtility.getClockTypeface(this));
		
		dialog.executeSelection(new TimePickerDialog.OnMillisecondsReturnedHandler() {

			public void handleMillis(int milliseconds) {
				// No lower bound is checked here, so zero (the default) is accepted, unlike work
				// and rest time.
				mPrepMillis = milliseconds;
				
				mPreparationText.setText(formatTime(milliseconds));
				
				PrefManager.setInt(TimerTabataActivity.this, KEY_SAVED_TABATA_PREPARE, mPrepMillis);
			}
			
		});
	}
	
	private void setWorkTime() {
		TimePickerDialog dialog = new TimePickerDialog(this,
						 							  "Work Time",
						 							  TimePickerDialog.TYPE_HOUR_MINUTE_SECOND, 
						 							  mWorkMillis,
						 							  MyUtility.getClockTypeface(this));
		
		dialog.executeSelection(new TimePickerDialog.OnMillisecondsReturnedHandler() {
		
			public void handleMillis(int milliseconds) {	
				// A zero or negative choice only shows an error. The previous value, row text and
				// saved preference all stay unchanged.
				if(milliseconds <= 0)
					ErrorHandler.display(TimerTabataActivity.this, 
										 "You must have a work time that is longer than 0 seconds");
				else {
					mWorkMillis = milliseconds;
					
					mWorkText.setText(formatTime(milliseconds));
					
					PrefManager.setInt(TimerTabataActivity.this, KEY_SAVED_TABATA_WORK, mWorkMillis);
				}
			}
			
		});
	}
	
	private void setRestTime() {
		TimePickerDialog dialog = new TimePickerDialog(this,
						 							  "Rest Time",
						 							  TimePickerDialog.TYPE_HOUR_MINUTE_SECOND, 
						 							  mRestMillis,
						 							  MyUtility.getClockTypeface(this));
		
		dialog.executeSelection(new TimePickerDialog.OnMillisecondsReturnedHandler() {

			public void handleMillis(int milliseconds) {				 
				if(milliseconds <= 0)
					ErrorHandler.display(TimerTabataActivity.this, 
										 "You must have a rest time that is longer than 0 seconds");
				else {
					mRestMillis = milliseconds;
					
					mRestText.setText(formatTime(milliseconds));
				
					PrefManager.setInt(TimerTabataActivity.this, KEY_SAVED_TABATA_REST, mRestMillis);
				}
			}
			
		});
	}
	
	private void setCycles() {
		IntegerPickerDialog dialog = new IntegerPickerDialog(this,
							  								 "Number of Cycles",
							  								 mCycles,
							  								 MyUtility.getClockTypeface(this));
		
		// The picker itself is limited to positive, non-zero values, so the callback stores the
		// result without checking it.
		dialog.setPositiveOnly(true);
		dialog.setIncludeZero(false);
		
		dialog.executeSelection(new IntegerPickerDialog.IntegerSelectedListener() {
		
			public void integerSelected(int integer) {
				mCycles = integer;
				
				mCyclesText.setText(formatInt(integer));
				
				PrefManager.setInt(TimerTabataActivity.this, KEY_SAVED_TABATA_CYCLES, mCycles);
			}
			
		});
	}
	
	private void setTabatas() {
		IntegerPickerDialog dialog = new IntegerPickerDialog(this,
							  								 "Number of Tabatas",
							  								 mTabatas,
							  								 MyUtility.getClockTypeface(this));
		
		dialog.setPositiveOnly(true);
		dialog.setIncludeZero(false);
		
		dialog.executeSelection(new IntegerPickerDialog.IntegerSelectedListener() {
		
			public void integerSelected(int integer) {
				mTabatas = integer;
				
				mTabatasText.setText(formatInt(integer));
				
				PrefManager.setInt(TimerTabataActivity.this, KEY_SAVED_TABATA_TABATAS, mTabatas);
				
			}
			
		});
	}
	
	private String formatInt(int integer) {
		// Left-pads with zeros to at least two digits: 8 gives "08", while 12 and 150 are left as
		// they are.
		String strInt = integer + "";
		while(strInt.length() < 2)
			strInt = "0" + strInt;
		return strInt;
	}
	
	private String formatTime(int milliseconds) {
		String timeString = "";
		
		int hrs = Utility.getHours(milliseconds);
		int min = Utility.getMinutes(milliseconds);
		int sec = Utility.getSeconds(milliseconds);
		
		// Hours appear only when that component is non-zero, so shorter durations render as MM:SS
		// and longer ones as HH:MM:SS.
		if(hrs > 0)
			timeString = Utility.formatTimeValue(hrs, 2) + ":" + 
						 Utility.formatTimeValue(min, 2) + ":" + 
						 Utility.formatTimeValue(sec, 2);
		
		else
			timeString = Utility.formatTimeValue(min, 2) + ":" + 
						 Utility.formatTimeValue(sec, 2);
		
		return timeString;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true so that the volume keys are consumed here and never reach the default key
		// handling.
		boolean handled = true;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While the timer is showing, Back tears it down and is consumed instead of closing
			// the activity.
			if(mTimer.isShowing()) {
				mTimer.destroy();
			}
			else 
				handled = super.onKeyDown(keyCode, event);
			
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
											 AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					 						 AudioManager.FLAG_SHOW_UI);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		
		return handled;
	}

	public int getPreparationTime() {
		// Integer division drops the sub-second part: 20000 ms gives 20 and 1500 ms gives 1.
		return (mPrepMillis / 1000);
	}

	public int getWorkTime() {
		return (mWorkMillis / 1000);
	}

	public int getRestTime() {
		return (mRestMillis / 1000);
	}

	public int getCyclesCount() {
		return mCycles;
	}

	public int getTabatasCount() {
		return mTabatas;
	}

	public ViewGroup getRootView() {
		// android.R.id.content is the frame that hosts the activity's layout, and its first child
		// is the root view inflated from timer_tabata.
		return (ViewGroup)((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
	}
}
