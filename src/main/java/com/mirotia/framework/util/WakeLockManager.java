package com.mirotia.framework.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Updates the powers management acquiring and releasing 
 * abilities to a single line of code.
 *
 */
public class WakeLockManager
{
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;
	
	public enum ScreenBrightness
	{
		BRIGHT(PowerManager.SCREEN_BRIGHT_WAKE_LOCK), //10
		DIM(PowerManager.SCREEN_DIM_WAKE_LOCK); //6
		
		private int mBrightness;
		private ScreenBrightness(int brightness)
		{
			mBrightness = brightness;
		}
		
		public int getBrightness()
		{
			return mBrightness;
		}
	}
	
	public WakeLockManager(Context context, ScreenBrightness brightness)
	{
		mPowerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// The tag is the class's toString, for example "class
		// com.mirotia.framework.util.WakeLockManager". The lock is reference counted by default,
		// so each acquire needs a matching release, and releasing an unheld lock throws.
		mWakeLock = mPowerManager.newWakeLock(brightness.getBrightness(), this.getClass().toString());
	}
	
	public void acquire()
	{
		mWakeLock.acquire();
	}
	
	public void release()
	{
		mWakeLock.release();
	}
}
