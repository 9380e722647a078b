/*
 * Holds one personal record for a SectionListView adapter: a movement-or-WOD type, a name, a date
 * and a free-text value. Records are grouped into sections by type. Sorting puts every movement
 * ahead of every WOD, then orders by name ignoring case. Dates come in as year-month-day text and
 * go out in the same form through getDateForSql.
 */
package com.mirotia.crossfitpr.data;

import android.content.Context;

import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.SectionListView;

import java.util.Calendar;

public class PersonalRecord implements SectionListView.Adapter.Item, Comparable<PersonalRecord> {
	public static enum Type {
		MOVEMENT (0, "Movement", 1),
		WOD (1, "WOD", 2);

		private int mIndex;
		private String mDisplayName;
		private int mSortPriority;

		private Type(int index, String displayName, int sortPriority) {
			mIndex = index;
			mDisplayName = displayName;
			mSortPriority = sortPriority;
		}

		public int getId() {
			return mIndex;
		}

		public String getDisplayName() {
			return mDisplayName;
		}

		public int getSortPriority() {
			return mSortPriority;
		}

		/**
		 * An index that matches no constant falls back to MOVEMENT instead of failing, so parse(5)
		 * gives MOVEMENT.
		 */
		public static Type parse(int value) {
			for (Type t : values()) {
				if (t.mIndex == value) {
					return t;
				}
			}
			return Type.MOVEMENT;
		}
	}

	private int mId;
	private Type mType;
	private String mName;
	private Calendar mDate;
	private String mValue;

	public PersonalRecord(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type type) {
		mType = type;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public Calendar getDate() {
		return mDate;
	}

	/**
	 * Accepts "-" or "/" as separator. For example, "2014/3/7" splits into 2014, 3 and 7, setting
	 * year 2014, Calendar month 2 (March, zero-based) and day 7. The time of day stays at the
	 * moment of the call. Fewer than three parts, or non-digit text, throws.
	 */
	public void setDate(String date) {
		String[] ymd = date.replace("/", "-").split("-");
		for (int i=0; i<ymd.length; i++) {
			if (ymd[i].length() == 1) {
				ymd[i] = "0"+ymd[i];
			}
		}
		mDate = Calendar.getInstance();
		mDate.set(Calendar.YEAR, Integer.parseInt(ymd[0]));
		mDate.set(Calendar.MONTH, Integer.parseInt(ymd[1]) - 1);
		mDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(ymd[2]));
	}

	public String getDateForSql() {
		return (
			mDate.get(Calendar.YEAR)
			+"-"
			+Utility.formatTimeValue((mDate.get(Calendar.MONTH) + 1), 2)
			+"-"
			+Utility.formatTimeValue((mDate.get(Calendar.DAY_OF_MONTH)), 2)
		);
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	@Override
	public String getSection(Context context) {
		// The display name plus "s" gives section titles such as "Movements" and "WODs".
		return getType().getDisplayName()+"s";
	}

	/**
	 * Both records must have a type and a name set; otherwise getType or getName returns null and
	 * the comparison throws.
	 */
	@Override
	public int compareTo(PersonalRecord another) {
		int result = getType().getSortPriority() - another.getType().getSortPriority();
		if (result == 0) {
			result = getName().compareToIgnoreCase(another.getName());
		}
		return result;
	}
}
