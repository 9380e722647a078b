package com.mirotia.framework.util.logcat;

/**
 * An instance of this class contains information about a single line of Android logcat text.
 */
public class LogcatItem {

	private String rawText;
	
	/**
	 * Initialize an instance of LogcatItem.
	 * @param rawText Specify raw unparsed logcat text.
	 */
	public LogcatItem(String rawText) {
		this.rawText = rawText;
	}
	
	/**
	 * @return The raw Logcat text value.
	 */
	public String getRawText() {
		return rawText;
	}	
	
	/**
	 * Releases the stored text.
	 */
	public void destroy() {
		// After this call getRawText() returns null.
		rawText = null;
	}
}
