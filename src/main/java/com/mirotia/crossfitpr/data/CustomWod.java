/*
 * User-built workout holding a name, exercise strings, a completion method and a free-text
 * description, shown in lists through the BasicWod methods. getTitle returns the name and
 * getWodType always reports CUSTOM. getWodDescription and getLogFiller build text from the stored
 * fields, so the setters are expected to have filled them first.
 */
package com.mirotia.crossfitpr.data;

import android.content.Context;

import com.mirotia.crossfitpr.util.Units;
import com.mirotia.framework.util.Utility;

public class CustomWod extends BasicWod {
	public static final String DEFAULT_NAME = "[no name]";
	
	public CustomWod(int id) {
		mId = id;
	}
	
	/**
	 * Fixed at construction; no setter changes it.
	 */
	private int mId;
	private String mName;
	private String[] mExercises;
	private NamedWod.CompletionMethod mCompletion;
	private String mDescription;
	
	public int getId() {return mId;}
	public String getName() {return mName;}
	public String[] getExercises() {return mExercises;}
	public NamedWod.CompletionMethod getCompletion() {return mCompletion;}
	public String getDescription() {return mDescription;}
	
	public void setName(String name) {mName = name;};
	public void setExercises(String[] exercises) {mExercises = exercises;}
	/**
	 * Matches the text case-insensitively against each CompletionMethod display name; anything
	 * unmatched, null included, leaves UNDEFINED.
	 */
	public void setCompletion(String completionDescription) {
		NamedWod.CompletionMethod methods[] = NamedWod.CompletionMethod.values();
		for (NamedWod.CompletionMethod m : methods) {
			if (m.getDisplayName().equalsIgnoreCase(completionDescription)) {
				mCompletion = m;
				return;
			}
		}
		mCompletion = NamedWod.CompletionMethod.UNDEFINED;
	}
	public void setDescription(String description) {mDescription = description;}
	
	public String exercisesToString() {return exercisesToString(0, ", ");}
	public String exercisesToString(int maxCharsInLine, String lineSeparator) {
		String exerciseList = Utility.implode(lineSeparator, mExercises);  
		return Utility.shorten(exerciseList, maxCharsInLine);
	}
	
	public String[] exercisesToStringArray(Context c) {
		return mExercises;
	}
	
	/**
	 * ("Thruster", "95 lb", "21") gives "Thruster, 95 lb, 21 reps"; a null or empty name becomes
	 * "[undefined workout]", and other empty parts are dropped along with their comma.
	 */
	public static String exercisesToString(String exerciseName, String weightOrHeight, String reps) {
		StringBuilder s = new StringBuilder();
		s.append((exerciseName != null && exerciseName.length() > 0 ? exerciseName : "[undefined workout]"));
		s.append((weightOrHeight != null && weightOrHeight.length() > 0 ? ", " + weightOrHeight : ""));
		s.append((reps != null && reps.length() > 0 ? ", " + reps + " reps" : ""));
		
		return s.toString().trim();
	}
	
	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("Name: " + mName + "\n");
		s.append("Completion: " + mCompletion + "\n");
		s.append("Completion Description: " + mDescription + "\n");
		s.append("Exercises: " + Utility.implode(", ", mExercises));
		
		return s.toString();
	}
	
	
	/* Basic WOD methods */
	
	@Override
	public String getTitle() {
		return getName();
	}
	

	@Override
	public String getWodDescription(Units unitType) {
		String description = getCompletion().getDisplayName().trim();
		// A period is appended to each part unless it already ends in one. If the exercise text
		// comes back as "Run, Pull-up", a completion of "For time" and a description of "Three
		// rounds" give "For time. Run, Pull-up. Three rounds."
		if (!description.endsWith(".")) description+=".";
		description += " " + exercisesToString(0, ", ").trim();
		if (!description.trim().endsWith(".")) description+=".";
		description += " " + getDescription().trim();
		if (!description.trim().endsWith(".")) description+=".";
		
		return description;
	}
	
	@Override
	public NamedWod.Type getWodType() {
		return NamedWod.Type.CUSTOM;
	}
	
	@Override
	public LogFiller getLogFiller(Context context) {
		// The filler keeps its default id of -1 and has no date; only the name, completion type
		// and description are set.
		LogFiller logFiller = new LogFiller();
		logFiller.setName(getName());
		logFiller.setCompletionType(getCompletion().getDisplayName());
		String[] exerciseStrings = new String[getExercises().length];
		for (int i=0;i<exerciseStrings.length;i++) exerciseStrings[i] = getExercises()[i].toString();
		// Exercises are listed one per line with a "- " prefix, followed by a blank line and the
		// free-text description.
		logFiller.setDescription(Utility.implode("\n", Utility.addToBeginningOfEachString("- ", exerciseStrings))
				+ "\n\n" + getDescription());
		
		return logFiller;
	}
}
