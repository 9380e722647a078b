/*
 * Base for workouts shown in a sectioned list: subclasses supply title, description, type and a
 * LogFiller, while this class keeps a score and an optional SortDelegate. Both compareTo and
 * getSection ask the delegate for the sort type and fall back to
 * PrefsActivity.Defaults.SORT_NAMED_WODS when none is set, so sorting and section headers agree
 * while the delegate's answer stays the same.
 */
package com.mirotia.crossfitpr.data;

import android.content.Context;

import com.mirotia.crossfitpr.PrefsActivity;
import com.mirotia.crossfitpr.util.Units;
import com.mirotia.framework.widget.SectionListView;

public abstract class BasicWod implements Comparable<BasicWod>, SectionListView.Adapter.Item {
	public abstract String getTitle();
	public abstract String getWodDescription(Units unitType);
	public abstract NamedWod.Type getWodType();
	
	private String mScore;
	private SortDelegate mSortingDelegate;
	
	/* supplies the sorting type to use for this WOD */
	public interface SortDelegate {
		public abstract NamedWod.Sort getSortingType();
	}
	
	public abstract LogFiller getLogFiller(Context context);
	
	public void setScore(String score) {mScore = score;}
	/**
	 * Returns null when no score was set; otherwise surrounding whitespace is stripped.
	 */
	public String getScore() {return (mScore == null ? mScore : mScore.trim());}
	
	public void setSortingDelegate(SortDelegate otherSortDelegate) {
		mSortingDelegate = otherSortDelegate;
	}
	
	public SortDelegate getSortingDelegate() {
		return mSortingDelegate;
	}
	
	
	@Override // Comparable
	public int compareTo(BasicWod another) {
		NamedWod.Sort sortType = null;
    	if (mSortingDelegate == null) 
    		sortType = PrefsActivity.Defaults.SORT_NAMED_WODS;
    	else
    		sortType = mSortingDelegate.getSortingType();
    		
    	return compareTo(another, sortType);
	}
	
	public int compareTo(BasicWod another, NamedWod.Sort sortType) {
		int order = 0;
		switch (sortType) {
		case TITLE:
			order = getTitle().compareToIgnoreCase(another.getTitle());
			break;
			
		default:
			// Priority difference: priorities 1 and 3 give -2, so the lower priority number sorts
			// first.
			order = getWodType().getSortPriority() - another.getWodType().getSortPriority();
			// if same WOD type, sort in title order.
			if (order == 0) order = getTitle().compareToIgnoreCase(another.getTitle());
			break;
		}
		
		return order;
	}

	@Override
	public String getSection(Context c) {
		String section = null;
		
		NamedWod.Sort sortType = null;
		if (getSortingDelegate() == null)
			sortType = PrefsActivity.Defaults.SORT_NAMED_WODS;
		else
			sortType = getSortingDelegate().getSortingType();
		
		switch(sortType) {
		case TITLE:
			// Header is the uppercased first letter, so "fran" goes under "F", while a title
			// starting with a non-letter such as "21-15-9" goes under "#".
			char firstChar = getTitle().charAt(0);
			section = (Character.isLetter(firstChar) ?
					Character.toString(Character.toUpperCase(firstChar)) :
					"#");
			break;
		default:
			// Groups by type instead, giving the type's display name followed by " WODs".
			section = getWodType().getDisplayName() + " WODs";
			break;
		}
		
		return section;
	}
}
