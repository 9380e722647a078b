/*
 * Models one logged workout as a SectionListView adapter item: name, date, WOD type, description,
 * notes and a PR flag. A log with no name gets a display name built from its type and description,
 * and that name also heads the shared text. Sections are month-and-year labels. Sorting puts
 * undated logs first, then the newest dates, with ties broken by display name.
 */
package com.mirotia.crossfitpr.data;

import android.app.Activity;
import android.content.Context;

import com.mirotia.framework.util.DateFormatter;
import com.mirotia.framework.util.IntentOptions;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.SectionListView;

import java.util.Calendar;

public class WodLog implements SectionListView.Adapter.Item, Comparable<WodLog> {

	public static final String DEFAULT_NAME = "[no name]";

	private int mId;
	private String mName;
	private Calendar mDate;
	private String mWodType;
	private String mDescription;
	private String mNotes;
	private boolean mIsPr;

	public WodLog(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Example: with no name, type "AMRAP" and description "20 min", the steps give "AMRAP", then
	 * "AMRAP.", then "AMRAP. 20 min", then "AMRAP. 20 min.". A period is added only to non-blank
	 * text that lacks one. With no name, type or description, the text trims to empty and
	 * DEFAULT_NAME is returned.
	 */
	public String getNameForDisplay() {
		//if there is a name for this log, return it
		String result = getName();
		if (result == null || result.trim().length() <= 0) {
			result = (
				(getWodType() == null) ? "" : getWodType()
			);
			result += ((result.trim().length() > 0 && !result.trim().endsWith(".")) ? "." : "");
			result += " " + ((getDescription() == null) ? "" : getDescription());
			result += ((result.trim().length() > 0 && !result.trim().endsWith(".")) ? "." : "");
			result = result.trim();
		}
		if (result.length() <= 0) {
			result = DEFAULT_NAME;
		}
		return result;
	}

	public void setName(String name) {
		mName = name;
	}

	public Calendar getDate() {
		return mDate;
	}

	/**
	 * Parses the same way as PersonalRecord.setDate: "2014-03-07" and "2014/3/7" both become 7
	 * March 2014 at the current time of day, which is then passed to setDate(Calendar).
	 */
	public void setDate(String date) {
		String[] ymd = date.replace("/", "-").split("-");
		for (int i=0; i<ymd.length; i++) {
			if (ymd[i].length() == 1) {
				ymd[i] = "0"+ymd[i];
			}
		}
		Calendar parsedDate = Calendar.getInstance();
		parsedDate.set(Calendar.YEAR, Integer.parseInt(ymd[0]));
		parsedDate.set(Calendar.MONTH, Integer.parseInt(ymd[1]) - 1);
		parsedDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ymd[2]));
		setDate(parsedDate);
	}

	public void setDate(Calendar date) {
		mDate = date;
	}

	/**
	 * mDate must be set before this is called. The month is shifted back from Calendar's
	 * zero-based value before it is formatted.
	 */
	public String getDateForSql() {
		return (
			mDate.get(Calendar.YEAR)
				+"-"
				+Utility.formatTimeValue((mDate.get(Calendar.MONTH) + 1), 2)
				+"-"
				+Utility.formatTimeValue((mDate.get(Calendar.DAY_OF_MONTH)), 2)
		);
	}

	public String getWodType() {
		return mWodType;
	}

	public void setWodType(String wodType) {
		mWodType = wodType;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getNotes() {
		return mNotes;
	}

	public void setNotes(String notes) {
		mNotes = notes;
	}

	public boolean isPr() {
		return mIsPr;
	}

    public void setIsPr(boolean isPr) {
        mIsPr = isPr;
    }

    /**
     * Shares the log as plain text. The text is the display name, then the description, then the
     * type and the result, separated by blank lines, each ending in a period.
     */
    public void share(Activity context) {
		//create share text
		String shareTitle = getNameForDisplay();
		String shareText = shareTitle;
            shareText += "\n\n" + getDescription();
            shareText += (!shareText.trim().endsWith(".")) ? "." : "";
            shareText += "\n\n" + getWodType();
            shareText += (!shareText.endsWith(".")) ? "." : "";
            shareText += " My Result: " + getNotes();
            shareText += (!shareText.trim().endsWith(".")) ? "." : "";
		IntentOptions.sharePlainText(context, shareTitle, shareText);
	}

	/**
	 * The WOD type is passed on as the filler's completion type; the other fields map across by
	 * name.
	 */
	public LogFiller getLogFiller() {
		LogFiller result = new LogFiller();
		result.setCompletionType(getWodType());
		result.setDate(getDate());
		result.setDescription(getDescription());
		result.setId(getId());
		result.setIsPr(isPr());
		result.setName(getName());
		result.setNotes(getNotes());
		return result;
	}

	@Override
	public String getSection(Context context) {
		// The month is passed to DateFormatter one-based, so a log from March 2014 becomes
		// getMonthName(3) + " 2014". All undated logs share the "?" section.
		return (
			(getDate() == null)
				? "?"
				: DateFormatter.getMonthName(getDate().get(Calendar.MONTH) + 1)
					+" "+getDate().get(Calendar.YEAR)
		);
	}

	/**
	 * Dates are compared in reverse so the newest comes first. Calendar comparison goes down to
	 * the millisecond, and setDate(String) keeps the current time of day. So two logs on the same
	 * day reach the name tie-break only when their Calendars are exactly equal.
	 */
	@Override
	public int compareTo(WodLog another) {
		int result;
		if (this.getDate() == null && another.getDate() == null) {
			result = this.getNameForDisplay().compareToIgnoreCase(another.getNameForDisplay());
		}
		else if (this.getDate() == null) {
			result = -1;
		}
		else if (another.getDate() == null) {
			result = 1;
		}
		else {
			result = another.getDate().compareTo(this.getDate());
			if (result == 0) {
				result = this.getNameForDisplay().compareToIgnoreCase(another.getNameForDisplay());
			}
		}
		return result;
	}
}
