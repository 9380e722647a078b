/*
 * Plays the timer's sounds by registering six raw resources under integer keys with the
 * SoundEffects base, and drops every play request while the timer-audio preference is off.
 * startAlert plays the completion alert at once, then starts a background thread that wakes every
 * 1.5 seconds and posts another play to a handler. The loop runs until stopAlert clears the flag
 * or a newer startAlert replaces it.
 */
package com.mirotia.crossfitpr.util.timer;

import android.content.Context;
import android.os.Handler;

import com.mirotia.crossfitpr.PrefsActivity;
import com.mirotia.crossfitpr.R;
import com.mirotia.framework.util.SoundEffects;

public class TimerSoundEffects extends SoundEffects<Integer> {
	private static final Integer SOUND_KEY_SHORT_BEEP = 1;
	private static final Integer SOUND_KEY_LONG_BEEP = 2;
	private static final Integer SOUND_KEY_ALERT_COMPLETE = 3;
	private static final Integer SOUND_KEY_WORK = 4;
	private static final Integer SOUND_KEY_REST = 5;
	private static final Integer SOUND_KEY_TABATA_COMPLETE = 6;

	private Context mContext;
	private volatile boolean mIsAlerting = false;
	/** The newest alert loop. An older loop ends at its next check once a new one starts. */
	private volatile Runnable mAlertLoop;
	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * this object, and replays run there rather than on the sleeping thread.
	 */
	private Handler mUiHandler = new Handler();
	private Runnable mPlaySingleAlert = new Runnable() {
		public void run() {
			playAlert();
		}
	};
	
	public TimerSoundEffects(Context context) {
		super(context);

		addSound(SOUND_KEY_SHORT_BEEP, R.raw.beep_1);
		addSound(SOUND_KEY_LONG_BEEP, R.raw.beep_2);
		addSound(SOUND_KEY_ALERT_COMPLETE, R.raw.timer_notification);
		addSound(SOUND_KEY_WORK, R.raw.work);
		addSound(SOUND_KEY_REST, R.raw.rest);
		addSound(SOUND_KEY_TABATA_COMPLETE, R.raw.tabata_complete);
		
		mContext = context;
	}
	
	public void playSound(Integer key) {
		if (PrefsActivity.shouldPlayTimerAudio(mContext)) {
			super.playSound(key);
		}
	}
	
	public void playLoopedSound(Integer key) {
		if (PrefsActivity.shouldPlayTimerAudio(mContext)) {
			super.playLoopedSound(key);
		}
	}
	
	public void playShortBeep() {
		playSound(SOUND_KEY_SHORT_BEEP);
	}
	
	public void playLongBeep() {
		playSound(SOUND_KEY_LONG_BEEP);
	}
	
	public void playAlert() {
		playSound(SOUND_KEY_ALERT_COMPLETE);
	}
	
	public void playWork() {
		playSound(SOUND_KEY_WORK);
	}
	
	public void playRest() {
		playSound(SOUND_KEY_REST);
	}
	
	public void playTabataComplete() {
		playSound(SOUND_KEY_TABATA_COMPLETE);
	}

	public void startAlert() {
		mIsAlerting = true;
		mPlaySingleAlert.run();
		
		Runnable r = new Runnable() {
			public void run() {
				while (mIsAlerting && mAlertLoop == this) {
					try {
						Thread.sleep(1500);
						// Checked again after waking, so a stopAlert or newer startAlert issued
						// during the 1.5 second sleep posts no extra alert.
						if (mIsAlerting && mAlertLoop == this) {
							mUiHandler.post(mPlaySingleAlert);
						}
					} catch (Exception e) {
						// Any exception, such as an interrupt during the sleep, clears the shared
						// flag, which ends every running loop.
						mIsAlerting = false;
					}
				}
			}
		};
		
		// Assigned before the thread starts, so the new loop's first identity check already
		// passes.
		mAlertLoop = r;
		new Thread(r).start();
	}
	
	public void stopAlert() {
		mIsAlerting = false;
	}
}
