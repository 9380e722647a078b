/*
 * Plays short sounds from a SoundPool, keyed by values of T that the caller chooses and loaded
 * from resources by addSound. Playback scales both channels by the music stream's current volume
 * over its maximum. Looped plays record their stream ID so they can be stopped later.
 */
package com.mirotia.framework.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundEffects<T>
{
	private SoundPool mSoundPool;

	private HashMap<T, Integer> mSoundPoolMap;

	/** The stream of each sound playing in a loop, so stopLoopedSound can end it. */
	private HashMap<T, Integer> mLoopedStreamMap = new HashMap<T, Integer>();

	private AudioManager mAudioManager;

	private Context mContext;

	public SoundEffects(Context context)
	{
		mContext = context;
		// At most six streams play at once.
		mSoundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<T, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void addSound(T type, int soundResourceId)
	{
		// load returns the sound ID that play needs, and a repeated key replaces the earlier ID.
		mSoundPoolMap.put(type, mSoundPool.load(mContext, soundResourceId, 1));
	}

	public void playSound(T type)
	{
		try
		{
			float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// For example, volume 5 of maximum 15 gives 0.33 on each side.
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// An unregistered type makes get return null, and unboxing it throws, so nothing
			// plays.
			mSoundPool.play(mSoundPoolMap.get(type), streamVolume, streamVolume, 1, 0, 1f);
		}
		catch (Exception e)
		{
			// Ignore
		}
	}

	public void playLoopedSound(T type)
	{
		try
		{
			float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Loop count -1 repeats until stopLoopedSound stops the stream kept here.
			mLoopedStreamMap.put(type, mSoundPool.play(mSoundPoolMap.get(type), streamVolume, streamVolume, 1, -1, 1f));
		}
		catch (Exception e)
		{
			// Ignore
		}
	}

	public void stopLoopedSound(T type)
	{
		Integer streamId = mLoopedStreamMap.remove(type);
		if (streamId != null)
		{
			mSoundPool.stop(streamId);
		}
	}
}
