/*
 * Recomputes the conversions on every edit. The field's TextChangedListener passes the whole new
 * text to showConversions, which parses it and writes four lines into the description view, or
 * empties that view when the text is not an int.
 */
package com.mirotia.crossfitpr;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivityGroup;
import com.mirotia.crossfitpr.util.MyUtility;
import com.mirotia.framework.util.TextChangedListener;

/**
 * Converts a whole number typed by the user between pounds and kilograms, and from inches to
 * meters and centimeters.
 */
public class ConverterActivity extends XFitPRActivityGroup {

	private TextView mResults;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.converter);
		mActionBar.setTitle("Converter");

		ViewGroup content = (ViewGroup)findViewById(R.id.converter_content_layout);
		getLayoutInflater().inflate(R.layout.converter_content, content);
		// Kept as a field because showConversions writes into it on each keystroke.
		mResults = (TextView)content.findViewById(R.id.description);
		((EditText)content.findViewById(R.id.text)).addTextChangedListener(new TextChangedListener() {
			@Override
			public void onTextChanged(String text) {
				showConversions(text);
			}
		});
	}

	private void showConversions(String text) {
		int value;
		try {
			// Empty text, decimals such as 2.5 and values past int range all throw here, so the
			// old results are blanked rather than left on screen.
			value = Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			mResults.setText("");
			return;
		}
		mResults.setText(value + " lb = " + MyUtility.toKg(value) + " kg\n"
				+ value + " kg = " + MyUtility.toLbs(value) + " lb\n"
				+ value + " in = " + MyUtility.toMeters(value) + " m\n"
				+ value + " in = " + MyUtility.toCentimeters(value) + " cm");
	}
}
