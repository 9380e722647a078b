package com.mirotia.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of radio buttons, one checked at a time, declared in XML with its buttons as children.
 */
public class SegmentedControl extends RadioGroup {

	public SegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Checks the index-th button. An already checked button is left alone, so no change is
	 * reported for it.
	 */
	public void setCheckedIndex(int index) {
		RadioButton button = (RadioButton)getChildAt(index);
		if (getCheckedRadioButtonId() != button.getId()) {
			check(button.getId());
		}
	}
}
