/*
 * Dialog for choosing a duration as hours, minutes and seconds, held as one millisecond count. The
 * constructor builds the views and an AlertDialog only for TYPE_HOUR_MINUTE_SECOND; for any other
 * type nothing is built and executeSelection does nothing. executeSelection wires each arrow to
 * add or subtract one unit, registers the Set Time button that passes the count to the caller's
 * handler, and shows the dialog. Every change goes through setMillisTime, which stores the count
 * and rewrites the three digit fields, while the arrows keep the count between 0 and MAX_TIME.
 */
package com.mirotia.framework.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirotia.framework.R;
import com.mirotia.framework.util.LongPressMultipleHandler;
import com.mirotia.framework.util.Utility;

/**
 * The TimePickerDialog assists in assigning a specific time interval (millis count).
 * 
 * The selected value is passed to the handler given to
 * {@link #executeSelection(OnMillisecondsReturnedHandler)} when the time is set.
 */
public class TimePickerDialog {
	// Text that we use to display the digits
	private TextView left, center, right;

	// The increment arrows and the decrement arrows respectively
	private ImageButton leftUp, centerUp, rightUp;
	private ImageButton leftDown, centerDown, rightDown;

	// The type identification variable
	private int type;

	// The dialog elements
	private View contentView;
	private AlertDialog dialog;

	private static final int MILLIS_IN_ONE_SECOND = 1000;
	private static final int MILLIS_IN_ONE_MINUTE = 60 * MILLIS_IN_ONE_SECOND;
	private static final int MILLIS_IN_ONE_HOUR = 60 * MILLIS_IN_ONE_MINUTE;

	// Upper bound for the HH:MM:SS selection dialog
	public static final int MAX_TIME = 99 * MILLIS_IN_ONE_HOUR;

	// Supported Types
	public static final int TYPE_HOUR_MINUTE_SECOND = 1;
	/**
	 * Accepted by the constructor, but no views or dialog are created for it.
	 */
	public static final int TYPE_YEAR_MONTH = 2;

	// The milliseconds are used as a counter for the highlighted time interval.
	private int timeInMillis;

	public TimePickerDialog(Context context, String title, int type) {
		// Starts from a count of 0 and keeps the layout's own typeface.
		this(context, title, type, 0, null);
	}

	/**
	 * The starting count goes to setMillisTime as given; only the arrow steps check the 0 to
	 * MAX_TIME range.
	 */
	public TimePickerDialog(Context context, String title, int type, int millis, Typeface font) {
		this.type = type;

		if (type == TYPE_HOUR_MINUTE_SECOND) {
			contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_time_selection, null);

			left = (TextView) contentView.findViewById(R.id.hours);
			center = (TextView) contentView.findViewById(R.id.minutes);
			right = (TextView) contentView.findViewById(R.id.seconds);

			leftUp = (ImageButton) contentView.findViewById(R.id.hours_up);
			centerUp = (ImageButton) contentView.findViewById(R.id.minutes_up);
			rightUp = (ImageButton) contentView.findViewById(R.id.seconds_up);

			leftDown = (ImageButton) contentView.findViewById(R.id.hours_down);
			centerDown = (ImageButton) contentView.findViewById(R.id.minutes_down);
			rightDown = (ImageButton) contentView.findViewById(R.id.seconds_down);

			if (font != null) {
				left.setTypeface(font);
				center.setTypeface(font);
				right.setTypeface(font);
			}

			dialog = new AlertDialog(context);
			dialog.setTitle(title, R.drawable.ic_dialog_time);
			dialog.setView(contentView);
			// Cancel gets no action, so the handler is only ever called from the Set Time button.
			dialog.setNegativeButton("Cancel", null);
			// Only this type has the views that show the time.
			setMillisTime(millis);
		}
	}

	public void executeSelection(OnMillisecondsReturnedHandler handler) {
		if (type == TYPE_HOUR_MINUTE_SECOND) {
			executeHourMinuteSecondSelection(handler);
		}
	}

	private void executeHourMinuteSecondSelection(final OnMillisecondsReturnedHandler handler) {
		// Create long-press handlers for the increment and decrement arrows
		LongPressMultipleHandler leftUpHandler = new LongPressMultipleHandler(leftUp);
		leftUpHandler.setLongPress(new Runnable() {
			@Override
			public void run() {
				tryToAddMillis(MILLIS_IN_ONE_HOUR);
			}
		});

		LongPressMultipleHandler centerUpHandler = new LongPressMultipleHandler(centerUp);
		centerUpHandler.setLongPress(new Runnable() {
			@Override
			public void run() {
				tryToAddMillis(MILLIS_IN_ONE_MINUTE);
			}
		});

		LongPressMultipleHandler rightUpHandler = new LongPressMultipleHandler(rightUp);
		rightUpHandler.setLongPress(new Runnable() {
			@Override
			public void run() {
				tryToAddMillis(MILLIS_IN_ONE_SECOND);
			}
		});

		LongPressMultipleHandler leftDownHandler = new LongPressMultipleHandler(leftDown);
		leftDownHandler.setLongPress(new Runnable() {
			@Override
			public void run() {
				tryToSubtractMillis(MILLIS_IN_ONE_HOUR);
			}
		});

		LongPressMultipleHandler centerDownHandler = new LongPressMultipleHandler(centerDown);
		centerDownHandler.setLongPress(new Runnable() {
			@Override
			public void run() {
				tryToSubtractMillis(MILLIS_IN_ONE_MINUTE);
			}
		});

		LongPressMultipleHandler rightDownHandler = new LongPressMultipleHandler(rightDown);
		rightDownHandler.setLongPress(new Runnable() {
			@Override
			public void run() {
				tryToSubtractMillis(MILLIS_IN_ONE_SECOND);
			}
		});

		// timeInMillis is read when Set Time is pressed, so arrow changes made while the dialog is
		// open are included; with a null handler the button calls nothing.
		dialog.setPositiveButton("Set Time", new Runnable() {
			@Override
			public void run() {
				if (handler != null) {
					handler.handleMillis(timeInMillis);
				}
			}
		});

		// Shown only after every arrow and button action is in place.
		dialog.show();
	}

	/**
	 * A step that would pass MAX_TIME is dropped and the count stays as it was. For example, at
	 * 98:30:00 (354,600,000 ms) adding an hour gives 358,200,000, which is over 356,400,000, so
	 * nothing changes; a sum exactly equal to MAX_TIME is kept.
	 */
	private void tryToAddMillis(int toAdd) {
		int millis = timeInMillis + toAdd;

		if (millis <= MAX_TIME) {
			setMillisTime(millis);
		}
	}

	/**
	 * A step below zero is dropped. For example, at 00:00:30 subtracting a minute gives -30,000,
	 * so the display stays at 30 seconds, while subtracting a second still works.
	 */
	private void tryToSubtractMillis(int toSubtract) {
		int millis = timeInMillis - toSubtract;

		if (millis >= 0) {
			setMillisTime(millis);
		}
	}

	/**
	 * The only writer of timeInMillis, so the stored count and the three fields stay in step; each
	 * field is derived by Utility from the whole count and formatted with a width of 2.
	 */
	private void setMillisTime(int millis) {
		timeInMillis = millis;
		left.setText(Utility.formatTimeValue(Utility.getHours(millis), 2));
		center.setText(Utility.formatTimeValue(Utility.getMinutes(millis), 2));
		right.setText(Utility.formatTimeValue(Utility.getSeconds(millis), 2));
	}

	/**
	 * Receives the chosen count in milliseconds when Set Time is pressed.
	 */
	public interface OnMillisecondsReturnedHandler {
		public void handleMillis(int millis);
	}
}
