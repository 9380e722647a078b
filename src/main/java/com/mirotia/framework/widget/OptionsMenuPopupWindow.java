package com.mirotia.framework.widget;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The popup window under {@link OptionsMenu}.
 */
public class OptionsMenuPopupWindow extends PopupWindow {

	public OptionsMenuPopupWindow(Context context) {
		super(context);
	}
}
