/*
 * Turns touches on one view into a repeating action. A press runs the runnable at once on the UI
 * thread. A background thread then waits the initial delay and posts the runnable to the UI
 * handler every repeat delay until the press ends. The touch listener sets and clears
 * isPressedDown and the thread polls it, while endExecutingHandler interrupts the thread's sleep
 * so the loop stops promptly.
 */
package com.mirotia.framework.util;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class LongPressMultipleHandler
{
	private static int INITIAL_DELAY = 500;

	private static int REPEAT_DELAY = 100;

	private Handler mUiHandler = new Handler();

	private View mView;

	private boolean isPressedDown;

	private Runnable mRunnable;

	private Thread mExecutionThread;

	public LongPressMultipleHandler(View view)
	{
		mView = view;
		isPressedDown = false;
	}

	public void setLongPress(Runnable runnable)
	{
		mRunnable = runnable;
		setTouchListener();
	}

	/**
	 * Both delays are static, so new values apply to every instance, and to a running thread at
	 * its next sleep.
	 */
	public void setDelays(int initialDelay, int repeatDelay)
	{
		INITIAL_DELAY = initialDelay;
		REPEAT_DELAY = repeatDelay;
	}

	private void setTouchListener()
	{
		mView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						if (!isPressedDown)
						{
							startExecutingHandler();
							// The thread sleeps the initial delay before it first reads this flag,
							// so it is already true when the loop starts.
							isPressedDown = true;
						}

						break;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						if (isPressedDown)
						{
							endExecutingHandler();
							isPressedDown = false;
						}

						break;
				}

				return true;
			}
		});
	}

	private void startExecutingHandler()
	{
		// Stops any earlier thread first, so only one repeat loop runs per handler.
		endExecutingHandler();
		if (mRunnable != null)
			mRunnable.run();
		mView.setPressed(true);
		mExecutionThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(INITIAL_DELAY);
					while (isPressedDown)
					{
						if (mRunnable != null)
							mUiHandler.post(mRunnable);
						Thread.sleep(REPEAT_DELAY);
					}
				}
				catch (Exception e)
				{
					// Interrupted when the press ends
				}
			}
		});
		mExecutionThread.start();
	}

	private void endExecutingHandler()
	{
		if ((mExecutionThread != null) && (!mExecutionThread.isInterrupted()))
			mExecutionThread.interrupt();
		mView.setPressed(false);
	}

}
