/*
 * Shows a full-screen numeric countdown overlay before a timer starts, then runs a completion
 * callback. start() reads the preference and count, shows the first number on the calling thread,
 * and hands the remaining seconds to a worker thread. The worker sleeps a second at a time and
 * posts each label change, the GO! step and the overlay's removal through a Handler created with
 * this object. stop() only clears mShouldBeRunning, which both the worker and the posted GO! step
 * check. With the preference off, the callback runs at once without the overlay.
 */
package com.mirotia.crossfitpr.util.timer;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirotia.crossfitpr.PrefsActivity;
import com.mirotia.crossfitpr.R;

public class ThreeTwoOneGo {

	private Activity mActivity;

	private Runnable mOnCompleteRunnable;
	private TimerSoundEffects mSoundEffects;

	private Handler mHandler;
	private ViewGroup mLayoutRoot;
	private RelativeLayout mContainer;
	private boolean mIsRunning;

	private boolean mShouldBeRunning;
	private TextView mLabel;
	private int mCountdownCount;

	public ThreeTwoOneGo(Activity activity, Runnable doneCountingDown, TimerSoundEffects sound) {
		mActivity = activity;

		mOnCompleteRunnable = doneCountingDown;
		mSoundEffects = sound;

		// The root of the Window
		ViewGroup windowRoot = (ViewGroup)activity.findViewById(android.R.id.content);
		mHandler = new Handler();
		// The overlay is added to the first child of the window's content view, not to the content
		// view itself.
		mLayoutRoot = (ViewGroup)windowRoot.getChildAt(0);
		mIsRunning = false;
		mShouldBeRunning = false;
		
		mContainer = (RelativeLayout)mActivity.getLayoutInflater().inflate(R.layout.three_two_one_go, null);
		mLabel = (TextView)mContainer.findViewById(R.id.label);
        
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mContainer.setLayoutParams(lp);
        
        // An empty listener makes the overlay consume touches, so views beneath it get none while
        // it is shown.
        mContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Do Nothing */
			}
        });
	}

	public void start() {
		if (PrefsActivity.shouldPlayThreeTwoOneGo(mActivity)) {
			mIsRunning = true;
			mShouldBeRunning = true;
			mCountdownCount = PrefsActivity.getCountdownCount(mActivity);
			mLabel.setText(Integer.toString(mCountdownCount));
			// The worker posts the remaining numbers. For example, a count of 3 shows 3 now, then
			// 2 and 1 a second apart, then GO! after one more second.
			mCountdownCount--;

			mSoundEffects.playShortBeep();
			
			mLayoutRoot.addView(mContainer);

	        new Thread(new Runnable() { 
	        	public void run() {
	        		try {
	        			// The decrement happens in the posted runnable, so this check sees it only
	        			// once that post has run.
	        			while (mCountdownCount > 0 && mShouldBeRunning) {
	        				Thread.sleep(1000);
	        				if (mShouldBeRunning) {
	        					if (mCountdownCount <= 0) {
	        						// Marking -1 skips the extra second before GO!.
	        						mCountdownCount = -1;
	        						break;
	        					}
	        					mHandler.post(new Runnable() {
	        						@Override
	        						public void run() { 
	        		        			mLabel.setText(Integer.toString(mCountdownCount));
	        		        			mCountdownCount--;

	        							 mSoundEffects.playShortBeep();
	        						}
	        					});
	        				} else {
	        					/* Countdown was paused */
	        				}
	        			}
	        			// The one-second pause after the last number, before GO!.
	        			if (mShouldBeRunning && mCountdownCount >= 0) {
	        				Thread.sleep(1000);
	        			}
	        			if (mShouldBeRunning) {
	        				mHandler.post(new Runnable() {
	        					@Override
	        					public void run() { 
	        						// A stop() after this was posted still keeps the timer from starting.
	        						if (!mShouldBeRunning) {
	        							return;
	        						}
	        						mLabel.setText("GO!");
	        						mSoundEffects.playLongBeep();
	        						mOnCompleteRunnable.run();
	        					}
	        				});
	        			}
	        			// Keeps GO! visible for a second before the overlay is removed; after a
	        			// stop, the removal is posted without waiting.
	        			if (mShouldBeRunning) {
	        				Thread.sleep(1000);
	        			}
	        			mHandler.post(new Runnable() {
	        				@Override
	        				public void run() { 
	        					try { 
	        						// Removal is posted even after stop(), so the overlay is taken
	        						// down when the worker ends.
	        						mLayoutRoot.removeView(mContainer); 
	        					} catch (Exception e) {
	        						// Do nothing.
	        					} 
	        				} 
	        			}); 
	        			mIsRunning = false;
	        		} catch (Exception e) {
	        			// If a sleep is interrupted or anything else throws, the overlay is still
	        			// removed and the running flag cleared.
	        			mHandler.post(new Runnable() {
	        				@Override
	        				public void run() { 
	        					try { 
	        						mLayoutRoot.removeView(mContainer); 
	        					} catch (Exception e) {
	        						// Do nothing.
	        					}
	        				} 
	        			}); 
	        			mIsRunning = false;
	        		} 
	        	} 
	        }).start();
		} else {
			// With the countdown turned off, the callback runs synchronously and isRunning() stays
			// false.
			mSoundEffects.playLongBeep();
			mOnCompleteRunnable.run();
		}
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * This only clears the flag. The worker skips GO! and the callback at its next check, and a
	 * GO! already posted skips them too.
	 * isRunning() stays true until the worker ends, up to about a second.
	 */
	public boolean stop() {
		boolean wasRunning = isRunning();
		mShouldBeRunning = false;
		return wasRunning;
	}
}
