/*
 * Shows a dialog that lets the user step an integer up or down with two buttons, and reports the
 * final value through IntegerSelectedListener when Done is pressed. Every change, including the
 * starting value, passes through setInteger, which clamps it according to positiveOnly and
 * includeZero.
 */
package com.mirotia.framework.app;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mirotia.framework.R;
import com.mirotia.framework.util.LongPressMultipleHandler;

public class IntegerPickerDialog
{
	private Context context;
	private AlertDialog dialog;
	private View contentView;
	private View integerUp, integerDown;
	private TextView integerDisplay;
	private int integer;
	private boolean includeZero, positiveOnly;
	
	public IntegerPickerDialog(Context context, String title, int startInteger, Typeface clockFont)
	{
		this.context = context;
		dialog = new AlertDialog(this.context);
		contentView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_integer_selection, null);
	
		// assign controls
		integerUp = contentView.findViewById(R.id.integer_up);
		integerDown = contentView.findViewById(R.id.integer_down);
		integerDisplay = ((TextView)contentView.findViewById(R.id.integer));
		integerDisplay.setTypeface(clockFont);
		
		LongPressMultipleHandler integerUpHandler = new LongPressMultipleHandler(integerUp);
		integerUpHandler.setLongPress(new Runnable() {
			@Override
			public void run()
			{
				setInteger(integer +  1);
			}});
		
		LongPressMultipleHandler integerDownHandler = new LongPressMultipleHandler(integerDown);
		integerDownHandler.setLongPress(new Runnable() {
			@Override
			public void run()
			{
				setInteger(integer -  1);
			}});
		
		dialog.setTitle(title);
		dialog.setView(contentView);
		dialog.setNegativeButton("Cancel", null);
		// Runs before either setter can be called, so with both flags still false a start value of
		// 0 or below is shown as 1; the setters only affect later changes.
		setInteger(startInteger);
	}
	
	public void setPositiveOnly(boolean positiveOnly)
	{
		this.positiveOnly = positiveOnly;
	}
	
	public void setIncludeZero(boolean includeZero)
	{
		this.includeZero = includeZero;
	}
	
	public void executeSelection(final IntegerSelectedListener listener)
	{
		dialog.setPositiveButton("Done", new Runnable() {
			@Override
			public void run()
			{
				// Reports the last clamped value; the listener is called without a null check, so
				// a non-null one is expected.
				listener.integerSelected(integer);
			}});
		dialog.show();
	}
	
	private void setInteger(int integer)
	{
		// Two clamps apply in order: positiveOnly lifts negatives to 0, then without includeZero
		// any value of 0 or less becomes 1. For example, -3 gives 0 and then 1.
		if (positiveOnly && integer <= -1)
			integer = 0;
		this.integer = (!includeZero && integer <= 0 ? 1 : integer);
		integerDisplay.setText(Integer.toString(this.integer));
	}
	
	public interface IntegerSelectedListener
	{
		public void integerSelected(int value);
	}
}
