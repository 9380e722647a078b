package com.mirotia.framework.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that reports only the new text, on every change.
 */
public abstract class TextChangedListener implements TextWatcher {

	public abstract void onTextChanged(String text);

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		onTextChanged(s.toString());
	}

	@Override
	public void afterTextChanged(Editable s) {}
}
