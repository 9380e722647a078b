/*
 * Carries the values used to pre-fill a log entry and moves them between screens as Intent extras.
 * putToIntent writes each set field under a fixed key, and the Intent constructor reads the same
 * keys back through the setters. Unset strings are left out of the Intent and come back null,
 * which the getters turn into "". isValidLogFiller tells whether anything useful arrived.
 */
package com.mirotia.crossfitpr.data;

import android.content.Intent;

import java.util.Calendar;

/* Holds the data used to fill in the fields of a log entry. */
public class LogFiller {
	/**
	 * Keys shared by putToIntent and the Intent constructor; renaming one on only one side loses
	 * that field.
	 */
	private static final String EXTRA_WOD_ID = "wod_id";
	private static final String EXTRA_WOD_DATE = "wod_date";
	private static final String EXTRA_WOD_NAME = "wod_name";
	private static final String EXTRA_WOD_TYPE = "wod_type";
	private static final String EXTRA_WOD_DESCRIPTION = "wod_description";
	private static final String EXTRA_WOD_NOTES = "wod_notes";
	private static final String EXTRA_WOD_IS_PR = "wod_is_pr";
	
	private boolean mIsValidLogFiller;
	private int mId;
	private Calendar mDate;
	private String mName;
	private String mCompletionType;
	private String mDescription;
	private String mNotes;
	private boolean mIsPr;
	
	public LogFiller() {
		mIsValidLogFiller = true;
		// -1 marks a missing id; isValidLogFiller counts only ids above zero.
		mId = -1;
	}
	
	/* constructor that deserializes data from an Intent */
	public LogFiller(Intent i) {
		// A null Intent gives a filler that is never valid, with fields left at Java defaults, so
		// the id is 0 rather than -1.
		mIsValidLogFiller = (i != null);
		if (mIsValidLogFiller) {
			setId(i.getIntExtra(LogFiller.EXTRA_WOD_ID, -1));
			setDate(i.getStringExtra(LogFiller.EXTRA_WOD_DATE));
			setName(i.getStringExtra(LogFiller.EXTRA_WOD_NAME));
			setCompletionType(i.getStringExtra(LogFiller.EXTRA_WOD_TYPE));
			setDescription(i.getStringExtra(LogFiller.EXTRA_WOD_DESCRIPTION));
			setNotes(i.getStringExtra(LogFiller.EXTRA_WOD_NOTES));
			setIsPr(i.getBooleanExtra(LogFiller.EXTRA_WOD_IS_PR, false));
		}
	}
	
	/* put all variables into Intent */
	public void putToIntent(Intent i) {
		i.putExtra(EXTRA_WOD_ID, mId);
		if (getDate() != null) {
			int year = getDate().get(Calendar.YEAR);
			// Calendar months start at 0, so month index 2 is written as 3. Parts are not
			// zero-padded, which setDate(String) still parses.
			int month = getDate().get(Calendar.MONTH) + 1;
			int day = getDate().get(Calendar.DAY_OF_MONTH);
			i.putExtra(EXTRA_WOD_DATE, year + "-" + month + "-" + day);
		}
		// The fields are read, not the getters, which turn null into "", so unset fields stay unset.
		if (mName != null) i.putExtra(EXTRA_WOD_NAME, mName);
		if (mCompletionType != null) i.putExtra(EXTRA_WOD_TYPE, mCompletionType);
		if (mDescription != null) i.putExtra(EXTRA_WOD_DESCRIPTION, mDescription);
		if (mNotes != null) i.putExtra(EXTRA_WOD_NOTES, mNotes);
		i.putExtra(EXTRA_WOD_IS_PR, isPr()); // default is false
	}
	
	public void setId(int id) {mId = id;}
	public void setDate(Calendar date) {mDate = date;}
	public void setDate(String yyyy_MM_dd) {
		if (yyyy_MM_dd == null) {
			setDate((Calendar)null);
		} else {
			try {
				String[] yyyyMMdd = yyyy_MM_dd.split("-");
				// Starts from the current instant, so the time of day comes from now. Calendar is
				// lenient by default, so a day of 32 rolls into the next month.
				Calendar now = Calendar.getInstance();
				now.set(Calendar.YEAR, Integer.parseInt(yyyyMMdd[0]));
				now.set(Calendar.MONTH, Integer.parseInt(yyyyMMdd[1]) - 1); // months begin at zero
				now.set(Calendar.DAY_OF_MONTH, Integer.parseInt(yyyyMMdd[2]));
				setDate(now);
			} catch (Exception e) {
				e.printStackTrace();
				setDate((Calendar)null);
			}
		}
	}
	public void setName(String name) {mName = name;}
	public void setCompletionType(String completionType) {mCompletionType = completionType;}
	public void setDescription(String description) {mDescription = description;}
	public void setNotes(String notes) {mNotes = notes;}
	public void setIsPr(boolean isPr) {mIsPr = isPr;}
	
	public int getId() {return mId;}
	public Calendar getDate() {return mDate;}
	public String getName() {return (mName == null ? "" : mName);}
	public String getCompletionType() {return (mCompletionType == null ? "" : mCompletionType);}
	public String getDescription() {return (mDescription == null ? "" : mDescription);}
	public String getNotes() {return (mNotes == null ? "" : mNotes);}
	public boolean isPr() {return mIsPr;}
	public boolean isValidLogFiller() {
			// True only for a non-null source Intent that set at least one field. An Intent with
			// no extras yields id -1, null strings and false, which fails every test.
			return mIsValidLogFiller &&
				(mId > 0 || mDate != null || mName != null || mCompletionType != null 
					|| mDescription != null || mNotes != null || mDate != null || mIsPr);
	}
}
