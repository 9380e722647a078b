/*
 * Keeps a tally on an activity that persists between launches: three image buttons reset, lower or
 * raise it, and a text view shows it in the clock typeface. The static factory looks up each view
 * by resource id and stores the preference key, then calls initialize, which restores the saved
 * value and attaches the click listeners. Every change goes through setCount, so the display and
 * the saved value always move together.
 */
package com.mirotia.crossfitpr.util.timer;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirotia.crossfitpr.util.MyUtility;
import com.mirotia.framework.util.PrefManager;

public class TimerCounter {
	private Activity mActivity;

	private ImageButton mCounterPlus;
	private ImageButton mCounterMinus;
	private ImageButton mCounterClear;
	private TextView mCounterDisplay;
	private String mCounterSaveKey;
	private int mCurrentVal;
	
	/**
	 * The order of these calls matters. setDisplayText and setSavingKey must run before
	 * initialize, because the restore inside initialize calls setCount, which writes to the
	 * display and uses the key.
	 */
	public static TimerCounter initializeCounter(Activity activity, int resetButton,
			int subtractButton, int addButton, int display, String counterSaveKey) {
		TimerCounter tc = new TimerCounter(activity);
		
		tc.setResetButton(resetButton);
		tc.setMinusButton(subtractButton);
		tc.setAddButton(addButton);
		tc.setDisplayText(display);
		tc.setSavingKey(counterSaveKey);
		tc.initialize();
		
		return tc;
	}
	
	private TimerCounter(Activity activity) {
		mActivity = activity;
	}
	
	private void setResetButton(int resourceId) {
		mCounterClear = (ImageButton) mActivity.findViewById(resourceId);
	}
	
	private void setMinusButton(int resourceId) {
		mCounterMinus = (ImageButton) mActivity.findViewById(resourceId);
	}
	
	private void setAddButton(int resourceId) {
		mCounterPlus = (ImageButton) mActivity.findViewById(resourceId);
	}
	
	private void setDisplayText(int resourceId) {
		mCounterDisplay = (TextView) mActivity.findViewById(resourceId);
		mCounterDisplay.setTypeface(MyUtility.getClockTypeface(mActivity));
	}
	
	private void setSavingKey(String counterSaveKey) {
		mCounterSaveKey = counterSaveKey;
	}
	
	private void initialize() {
		setCount(PrefManager.getInt(mActivity, mCounterSaveKey, 0));

		mCounterClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimerCounter.this.reset();
			}
		});

		mCounterMinus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clamped at zero, so pressing minus while showing 0 keeps 0 rather than going to
				// -1.
				TimerCounter.this.setCount(Math.max(0, mCurrentVal - 1));
			}
		});

		mCounterPlus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimerCounter.this.setCount(mCurrentVal + 1);
			}
		});
	}
	
	/**
	 * Writes the value to preferences on every change, so a later initializeCounter with the same
	 * key starts from it.
	 */
	private void setCount(int count) {
		mCurrentVal = count;
		mCounterDisplay.setText(Integer.toString(mCurrentVal));
		PrefManager.setInt(mActivity, mCounterSaveKey, mCurrentVal);
	}
	
	public void reset() {
		setCount(0);
	}
}
