/*
 * Holds one predefined workout (its type, name, ordered exercises, completion method and free-text
 * description) and turns it into readable text. Each Exercise builds a phrase from its reps, a
 * pluralised movement name, its handedness and the first non-zero measure among weight, alternate
 * weight, height and distance, converted for the chosen Units. getWodDescription and getLogFiller
 * join those phrases with the completion method and description. Objects start empty from their id
 * constructors and are filled through setters. The text methods need the exercises, completion
 * method, movements, handed and alt-weight strings set non-null.
 */
package com.mirotia.crossfitpr.data;

import android.content.Context;

import com.mirotia.crossfitpr.PrefsActivity;
import com.mirotia.crossfitpr.util.MyUtility;
import com.mirotia.crossfitpr.util.Units;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.SectionListView;

public class NamedWod extends BasicWod implements SectionListView.Adapter.Item {
	
	/**
	 * Each sort option carries a heading label and a sub-label of examples.
	 */
	public static enum Sort {
		TYPE("Sort by Type", "Benchmark, New Girl, Hero, etc."), 
		TITLE("Sort by Title", "Annie, Fran, Griff, etc.");
		
		private String mLabel;
		private String mSubLabel;
		
		private Sort(String label, String subLabel) {
			mLabel = label;
			mSubLabel = subLabel;
		}
		
		public String getLabel() {
			return mLabel;
		}
		
		public String getSubLabel() {
			return mSubLabel;
		}
	}
	
	/**
	 * mIndex is the integer matched by parse, which NamedWodsDb feeds from the stored type column;
	 * sortPriority is separate from it and is exposed through getSortPriority.
	 */
	public static enum Type {
		UNDEFINED(0, "[Undefined]", 10), 
		BENCHMARK(1, "Benchmark", 2), 
		NEW_GIRL(2, "New Girl", 3), 
		HERO(3, "Hero", 4), 
		CUSTOM(4, "Custom", 1);
		
		private int mIndex;
		private String mDisplayName;
		private int mSortPriority = 0;
		
		private Type(int index, String displayName, int sortPriority) {
			mIndex = index;
			mDisplayName = displayName;
			mSortPriority = sortPriority;
		}
		
		public String getDisplayName() {
			return mDisplayName;
		}
		
		public int getSortPriority() {
			return mSortPriority;
		}
		
		/**
		 * Linear scan over the constants; an unknown index such as 7 returns UNDEFINED rather than
		 * null or an exception.
		 */
		public static Type parse(int i) {
			for (Type t : Type.values()) {
				if (t.mIndex == i) {
					return t;
				}
			}
			return UNDEFINED;
		}
	}
	
	public static enum CompletionMethod {
		UNDEFINED(0, "Undefined completion"), 
		FOR_TIME(1, "Timed"), 
		AMRAP(2, "AMRAP"), 
		FOR_WEIGHT(3, "Total Weight"), 
		FOR_MAX(4, "Maxing"), 
		FOR_REPS(5, "Total Reps"), 
		FOR_ROUNDS(6, "Total Rounds");
			
		private int mIndex;
		private String mDisplayName;
		
		private CompletionMethod(int index, String displayName) {
			mIndex = index;
			mDisplayName = displayName;
		}
			
		public String getDisplayName() {
			return mDisplayName;
		}
		
		/**
		 * An unmatched stored value such as 9 falls back to UNDEFINED.
		 */
		public static CompletionMethod parse(int i) {
			for (CompletionMethod m : CompletionMethod.values()) {
				if (m.mIndex == i) {
					return m;
				}
			}
			return UNDEFINED;
		}
		
		/**
		 * Lists the six real methods in declaration order and leaves out UNDEFINED, so array
		 * position i holds the method whose index is i + 1.
		 */
		public static String[] getStrings() {
			return new String[] { 
				FOR_TIME.getDisplayName(), 
				AMRAP.getDisplayName(),  
				FOR_WEIGHT.getDisplayName(), 
				FOR_MAX.getDisplayName(), 
				FOR_REPS.getDisplayName(),  
				FOR_ROUNDS.getDisplayName() 
			};
		}
	}
	
	/**
	 * The two flags steer the plural suffix in Exercise.toString: isPluralEs adds "es", and
	 * isAlwaysSingular suppresses "s".
	 */
	public static class Movement {
		private int mId;
		private String mName;
		private boolean mIsAlwaysSingular;
		private boolean mIsPluralEs;
		
		public Movement(int id) {
			mId = id;
		}
		
		public int getId() {
			return mId;
		}
		
		public void setName(String name) {
			mName = name;
		}
		
		public String getName() {
			return mName;
		}
		
		public void setIsAlwaysSingular(boolean isAlwaysSingular) {
			mIsAlwaysSingular = isAlwaysSingular;
		}
		
		public boolean isAlwaysSingular() {
			return mIsAlwaysSingular;
		}
		
		public void setIsPluralEs(boolean isPluralEs) {
			mIsPluralEs = isPluralEs;
		}
		
		public boolean isPluralEs() {
			return mIsPluralEs;
		}
	}
	
	public static class Exercise {
		/**
		 * Weights are compared as pounds in the imperial branch, so a weight of 36 prints "1 Pood"
		 * while 40 prints "40 lbs"; a distance of exactly 1609 prints "1 mile".
		 */
		public static final int POOD_HALF = 18;
		public static final int POOD_ONE = 36;
		public static final int POOD_ONE_HALF = 54;
		public static final int POOD_TWO = 72;
		public static final int MILE_ONE = 1609;
		
		/**
		 * A field equal to its default counts as absent, and toString leaves it out of the phrase.
		 */
		private static final int DEFAULT_WEIGHT = 0;
		private static final int DEFAULT_HEIGHT = 0;
		private static final int DEFAULT_REPS = 0;
		private static final int DEFAULT_DISTANCE = 0;
		private static final String DEFAULT_ALT_WEIGHT = "";
		private static final String DEFAULT_HANDED = "";
		
		private int mId;
		private Movement mMovement;
		private int mWeight;
		private int mHeight;
		private int mReps;
		private int mDistance;
		/**
		 * Chooses feet instead of meters as the unit of mDistance when printed.
		 */
		private boolean mIsFeet;
		private String mAltWeight;
		private String mHanded;
		
		public Exercise(int id) {
			mId = id;
		}
		
		public int getId() {
			return mId;
		}
		
		public void setMovement(Movement movement) {
			mMovement = movement;
		}
		
		public Movement getMovement() {
			return mMovement;
		}
		
		public void setWeight(int weight) {
			mWeight = weight;
		}
		
		public int getWeight() {
			return mWeight;
		}
		
		public void setHeight(int height) {
			mHeight = height;
		}
		
		public int getHeight() {
			return mHeight;
		}
		
		public void setReps(int reps) {
			mReps = reps;
		}
		
		public int getReps() {
			return mReps;
		}
		
		public void setDistance(int distance) {
			mDistance = distance;
		}
		
		public int getDistance() {
			return mDistance;
		}
		
		public void setIsFeet(boolean isFeet) {
			mIsFeet = isFeet;
		}
		
		public boolean isFeet() {
			return mIsFeet;
		}
		
		public void setAltWeight(String altWeight) {
			mAltWeight = altWeight;
		}
		
		public String getAltWeight() {
			return mAltWeight;
		}
		
		public void setHanded(String handed) {
			mHanded = handed;
		}
		
		public String getHanded() {
			return mHanded;
		}
		
		/**
		 * Example: 21 reps of a movement named "Thruster" with no plural flags and weight 95 in
		 * IMPERIAL gives "21 Thruster" + "s" + " " + "95 lbs ", trimmed to "21 Thrusters 95 lbs".
		 */
		public String toString(Units units) {
			String s = new String();
			// A rep count of 0 is omitted, but because 0 is not 1 the name below still gets a
			// plural suffix.
			if (getReps() != DEFAULT_REPS) {
				s += getReps() + " ";
			}
			s += getMovement().getName();
			// The "es" test comes first, so isPluralEs wins even if isAlwaysSingular is also set.
			if (getReps() != 1 && getMovement().isPluralEs()) {
				s += "es";
			} else if (getReps() != 1 && !getMovement().isAlwaysSingular()) {
				s += "s";
			}
			s += " ";
			if (!getHanded().equals(DEFAULT_HANDED)) {
				s += getHanded() + " ";
			}
			// The else-if chain prints only one measure: weight beats alternate weight, which
			// beats height, which beats distance.
			if (getWeight() != DEFAULT_WEIGHT) {
				// If units is neither IMPERIAL nor METRIC, nothing is appended for the weight.
				if (units == Units.IMPERIAL) {
					if (getWeight() == POOD_HALF) {
						s += "1/2 Pood ";
					} else if (getWeight() == POOD_ONE) {
						s += "1 Pood ";
					} else if (getWeight() == POOD_ONE_HALF) {
						s += "1.5 Pood ";
					} else if (getWeight() == POOD_TWO) {
						s += "2 Pood ";
					} else {
						s += getWeight() + " lbs ";
					}
				} else if (units == Units.METRIC) {
					s += MyUtility.toKg(getWeight()) + " kg ";
				}
			} else if (!getAltWeight().equals(DEFAULT_ALT_WEIGHT)) {
				s += getAltWeight() + " ";
			} else if (getHeight() != DEFAULT_HEIGHT) {
				if (units == Units.IMPERIAL) {
					// Height is in inches; 120 prints "10 feet", while 96 (not above 96) and 30
					// print as inches.
					if (getHeight() % 12 == 0 && getHeight() > 96) {
						s += (getHeight() / 12) + " feet ";
					} else {
						s += getHeight() + " inches ";
					}
				} else if (units == Units.METRIC) {
					double h = MyUtility.toMeters(getHeight());
					// Heights under one meter switch to centimeters so small values are not shown
					// as fractions of a meter.
					if (h < 1) {
						s += MyUtility.toCentimeters(getHeight()) + " centimeters ";
					} else {
						s += h + " meters ";
					}
				}
			} else if (getDistance() != DEFAULT_DISTANCE) {
				// The distance is in meters unless isFeet is set; a distance of 1 uses the
				// singular unit word.
				if (getDistance() == MILE_ONE) {
					s += "1 mile ";
				} else {
					s += getDistance();
					if (isFeet()) {
						s += (getDistance() == 1) ? " foot " : " feet ";
					} else {
						s += (getDistance() == 1) ? " meter " : " meters ";
					}
				}

				// Whole kilometres get a suffix, so 5000 meters gives "5000 meters (5K)"; 1609
				// fails the modulo test, and feet never get one.
				if (getDistance() % 1000 == 0 && !isFeet()) {
					s += "(" + (getDistance() / 1000) + "K) ";
				}
			}
			// Trimming removes the trailing space each appended part leaves.
			return s.trim();
		}
	}

	private int mId;
	private Type mWodType;
	private String mName;
	private String mDescription;
	/**
	 * Ordered as listed in the workout's stored exercise id list.
	 */
	private Exercise[] mExercises;
	private CompletionMethod mCompletionMethod;
	
	public NamedWod(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}
	
	@Override
	public Type getWodType() {
		return mWodType;
	}
	
	public void setWodType(Type wodType) {
		mWodType = wodType;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getDescription(Units units) {
		return mDescription;
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}
	
	public Exercise[] getExercises() {
		return mExercises;
	}
	
	public void setExercises(Exercise[] exercises) {
		mExercises = exercises;
	}
	
	public CompletionMethod getCompletionMethod() {
		return mCompletionMethod;
	}
	
	public void setCompletionMethod(CompletionMethod completionMethod) {
		mCompletionMethod = completionMethod;
	}
	
	/**
	 * Each exercise is rendered with toString and joined with the delimiter followed by a space,
	 * e.g. ", " between "21 Thrusters 95 lbs" and "21 Pull-ups".
	 */
	public String exercisesToString(Units units, String delimeter) {
		String[] ex = new String[getExercises().length];
		for (int i = 0; i < ex.length; i++) {
			ex[i] = getExercises()[i].toString(units);
		}
		return Utility.implode(delimeter + " ", ex);
	}
	
	@Override
	public String getTitle() {
		return getName();
	}
	
	@Override
	public String getWodDescription(Units units) {
		// Produces text such as "Timed. 21 Thrusters 95 lbs, 21 Pull-ups. <description>." with
		// completion, exercises and description separated by ". ".
		return getCompletionMethod().getDisplayName() + ". " + exercisesToString(units, ", ") + ". " + getDescription(units) + ".";
	}
	
	@Override
	public LogFiller getLogFiller(Context context) {
		// Units are read from the app preferences on every call, so a setting change shows on the
		// next fill.
		Units units = PrefsActivity.getUnits(context);
		
		LogFiller filler = new LogFiller();
		filler.setName(getName());
		filler.setCompletionType(getCompletionMethod().getDisplayName());
		
		String[] exercises = new String[getExercises().length];
		for (int i = 0; i < exercises.length; i++) {
			exercises[i] = getExercises()[i].toString(units);
		}
			
		// Every exercise phrase gets a "- " prefix and its own line, then a blank line, then the
		// stored description.
		filler.setDescription(Utility.implode("\n", Utility.addToBeginningOfEachString("- ", exercises)) + "\n\n" + getDescription(units));
		
		return filler;
	}
}
