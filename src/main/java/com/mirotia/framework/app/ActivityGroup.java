package com.mirotia.framework.app;

import android.os.Bundle;

/**
 * An activity group whose content view is given as a layout id when it is created.
 */
public class ActivityGroup extends android.app.ActivityGroup {

	/**
	 * @param savedInstanceState Saved state, or null
	 * @param layoutId Resource ID for the layout to use
	 */
	public void onCreate(Bundle savedInstanceState, int layoutId) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
	}
}
