package com.mirotia.framework.util.logcat;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Logcat is an asynchronous reader of live Android logcat entries.
 */
public class Logcat {

	public final static int NEW_LOG = 1;
	
	private Handler mHandler;
	private volatile boolean mRunning;
	private Process mLogcatProcess;
	private BufferedReader mReader;
	
	/**
	 * Initializes an instance of the Logcat class
	 * @param handler Receives each new log line as a Message whose obj is the line text.
	 */
	public Logcat(Handler handler) {
		mHandler = handler;
		mRunning = false;
	}
	
	/**
	 * Start the Logcat.
	 */
	public void start() {
		// Blocks the calling thread until logcat's output ends or stop() is called, so run it off
		// the UI thread.
		mRunning = true;
		
		Process process;
		BufferedReader reader;
		try {
			List<String> progs = new ArrayList<String>();
			progs.add("logcat");
			progs.add("-v");
			progs.add("brief");
			process = Runtime.getRuntime().exec(progs.toArray(new String[]{}));
			mLogcatProcess = process;
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			mReader = reader;
			
			String text = null;
			// readLine blocks, so stop() takes effect only when the next line arrives or the
			// stream ends. The second check keeps a line read after stop() from being posted.
			while (mRunning) {
				text = mReader.readLine();
				if (text == null || !mRunning) {
					break;
				}
				// Empty lines are dropped and never reach the handler.
				if (text.length() == 0) continue;
				postLog(text);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs however the loop ends, including on an IOException, so the child process is
			// destroyed and the reader closed.
			if (mLogcatProcess != null) {
				try {
					mLogcatProcess.destroy();
					mLogcatProcess = null;
				} catch (Exception e) {}
			}
			if (mReader != null) {
				try {
					mReader.close();
					mReader = null;
				} catch (IOException e) {}
			}
		}
	}
	
	public void stop() {
		mRunning = false;
	}
	
	/**
	 * Sends a new Message with the key 'NEW_LOG' in the variable 'what'.
	 * 
	 * @param msg
	 *          The log line to send to the Handler.
	 */
	private void postLog(String msg) {
		Message m = Message.obtain(mHandler, NEW_LOG);
		m.obj = msg;
		mHandler.sendMessage(m);
	}
}
