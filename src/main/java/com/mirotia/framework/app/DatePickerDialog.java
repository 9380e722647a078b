/*
 * Shows a date chooser dialog in which the month, day and year each have an up and a down button
 * wired through LongPressMultipleHandler. Every button action shifts one field of a shared
 * GregorianCalendar by one unit, then calls setDate to redraw the labels and the dialog title from
 * that calendar. Months are 1-based at both ends of the class: the constructor subtracts one for
 * the calendar, and the listener receives the calendar month plus one. The caller builds the
 * dialog, then calls executeDateSelection, which adds the Done button and shows it.
 */
package com.mirotia.framework.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirotia.framework.R;
import com.mirotia.framework.util.DateFormatter;
import com.mirotia.framework.util.LongPressMultipleHandler;
import com.mirotia.framework.util.Utility;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerDialog
{
	private Context context;
	private AlertDialog dialog;
	private View contentView;
	private View monthSection, daySection, yearSection;
	private TextView monthView, dayView, yearView;
	private ImageButton monthUp, monthDown, dayUp, dayDown, yearUp, yearDown;
	/**
	 * When false, the day section is hidden and the title leaves out the day, but the calendar
	 * still carries a day and the listener still receives it.
	 */
	private boolean shouldSelectDay;
	
	/**
	 * Holds the selected date; the labels only render it, and setDate refreshes them after every
	 * change.
	 */
	private GregorianCalendar calendar;

	public DatePickerDialog(Context context, boolean shouldSelectDay, int prevYear, int prevMonth, int prevDay)
	{
		this.context = context;
		contentView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_date_selection, null);
		
		// assign controls
		monthSection = contentView.findViewById(R.id.month_section);
		daySection = contentView.findViewById(R.id.day_section);
		yearSection = contentView.findViewById(R.id.year_section);
		
		monthView = ((TextView) monthSection.findViewById(R.id.month));
		dayView = ((TextView) daySection.findViewById(R.id.day));
		yearView = ((TextView) yearSection.findViewById(R.id.year));
		
		monthUp = ((ImageButton)monthSection.findViewById(R.id.month_up));
		monthDown = ((ImageButton)monthSection.findViewById(R.id.month_down));
		dayUp = ((ImageButton)daySection.findViewById(R.id.day_up));
		dayDown = ((ImageButton)daySection.findViewById(R.id.day_down));
		yearUp = ((ImageButton)yearSection.findViewById(R.id.year_up));
		yearDown = ((ImageButton)yearSection.findViewById(R.id.year_down));
		
		// handle properties
		this.shouldSelectDay = shouldSelectDay;
		organizeSelectionOrders();
		if (!this.shouldSelectDay)
			daySection.setVisibility(View.GONE);
		// The calendar is lenient by default, so an out-of-range day rolls over instead of being
		// rejected: day 0 becomes the last day of the month before.
		calendar = new GregorianCalendar(prevYear, prevMonth - 1, prevDay);
			
		dialog = new AlertDialog(this.context);
		dialog.setView(contentView);
		dialog.setNegativeButton("Cancel", null);
		// Must come after the dialog and calendar are assigned, because setDate writes into both
		// the labels and the dialog title.
		setDate();
		setClickListeners();
	}

	private void organizeSelectionOrders()
	{
	}

	private void setDate()
	{		
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		
		yearView.setText(Integer.toString(year));
		monthView.setText(DateFormatter.getMonthShortName(month));
		if (shouldSelectDay)
		{
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			dialog.setTitle(DateFormatter.getMonthName(month) + " " + day + ", " + year, R.drawable.ic_dialog_time);
			dayView.setText(Utility.formatTimeValue(day, 2));
		}
		else
		{
			dialog.setTitle(DateFormatter.getMonthName(month) + " " + year, R.drawable.ic_dialog_time);
		}
	}

	private void setClickListeners()
	{
		LongPressMultipleHandler monthUpHandler = new LongPressMultipleHandler(monthUp);
		monthUpHandler.setLongPress(new Runnable() {
			@Override
			public void run()
			{
				// Calendar.add keeps the day valid: day 31 plus one month gives day 30 when the
				// next month has 30 days, and month 12 plus one moves to month 1 of the next year.
				calendar.add(GregorianCalendar.MONTH, 1);
				setDate();
			}});
		
		LongPressMultipleHandler dayUpHandler = new LongPressMultipleHandler(dayUp);
		dayUpHandler.setLongPress(new Runnable() {
			@Override
			public void run()
			{
				// Adding to the day carries into the month and year, so the last day of a month
				// plus one lands on day 1 of the following month.
				calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
				setDate();
			}});
		
		LongPressMultipleHandler yearUpHandler = new LongPressMultipleHandler(yearUp);
		yearUpHandler.setLongPress(new Runnable() {
			@Override
			public void run()
			{
				calendar.add(GregorianCalendar.YEAR, 1);
				setDate();
			}});
		
		LongPressMultipleHandler monthDownHandler = new LongPressMultipleHandler(monthDown);
		monthDownHandler.setLongPress(new Runnable() {
			@Override
			public void run()
			{
				calendar.add(GregorianCalendar.MONTH, -1);
				setDate();
			}});
		
		LongPressMultipleHandler dayDownHandler = new LongPressMultipleHandler(dayDown);
		dayDownHandler.setLongPress(new Runnable() {
			@Override
			public void run()
			{
				calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
				setDate();
			}});
		
		LongPressMultipleHandler yearDownHandler = new LongPressMultipleHandler(yearDown);
		yearDownHandler.setLongPress(new Runnable() {
			@Override
			public void run()
			{
				calendar.add(GregorianCalendar.YEAR, -1);
				setDate();
			}});
	}
	
	public void executeDateSelection(final DateChosenListener listener)
	{
		// The Done action reads the calendar when it is pressed, so it reports whatever the
		// buttons last left there; a null listener is simply skipped.
		dialog.setPositiveButton("Done", new Runnable() {
			@Override
			public void run()
			{
				if (listener != null)
					listener.onDateChosen(calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH) + 1,
							calendar.get(GregorianCalendar.DAY_OF_MONTH));
			}});
		dialog.show();
	}
	
	public interface DateChosenListener
	{
		public void onDateChosen(int year, int month, int day);
	}
}
