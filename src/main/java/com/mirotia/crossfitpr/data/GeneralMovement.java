/*
 * Catalog of exercise movements: the Defined enum fixes each built-in movement's display name,
 * while GeneralMovement instances pair an integer id with an editable name. Instances sort by that
 * name, ignoring case. Two static lists choose which Defined constants a screen offers: a
 * hand-picked subset for personal records, and every constant for the workout builder.
 */
package com.mirotia.crossfitpr.data;

public class GeneralMovement implements Comparable<GeneralMovement> {
	/**
	 * Declaration order is the order values() returns, so inserting a constant mid-list changes
	 * the builder list order and every later ordinal.
	 */
	public enum Defined {
		AIR_SQUAT("Air Squat"),
		BACK_EXTENSION("Back Extension"),
		BACK_SQUAT("Back Squat"), // PR movement
		BALL_SLAM("Ball Slam"),
		BAR_MUSCLEUP("Bar Muscle-up"),
		BEAR_CRAWL("Bear Crawl"),
		BENCH_PRESS("Bench Press"), // PR movement
		BOX_JUMP("Box Jump"), // PR movement
		BROADJUMP("Standing Broad-jump"),
		BURPEE("Burpee"),
		BURPEE_PULLUP("Burpee Pull-up"),
		CHEST_TO_BAR("Chest to Bar Pull-up"),
		CLEAN("Clean"),
		CLEAN_AND_JERK("Clean & Jerk"), // PR movement
		DEADLIFT("Deadlift"), // PR movement
		DOUBLEUNDER("Double-under"), // PR movement
		DUMBELL_SNATCH("Dumbell Snatch"),
		DUMBELL_SPLIT_CLEAN("Dumbell Split Clean"),
		DUMBELL_SQUAT_CLEAN("Dumbell Squat Clean"),
		FARMER_CARRY("Farmer Carry"),
		FRONT_LEVER_PULL("Front Lever Pull"),
		FRONT_SQUAT("Front Squat"), // PR movement
		GHD_SITUP("GHD Sit-up"),
		GLUTEHAMSITUP("Glute-ham-sit-up"),
		HANDSTAND_PUSHUP("Handstand Push-up"),
		HANG_CLEAN("Hang Clean"), // PR movement
		HANG_POWER_CLEAN("Hang Power Clean"),
		HANG_SNATCH("Hang Snatch"),
		HANG_POWER_SNATCH("Hang Power Snatch"),
		HANG_SPLIT_SNATCH("Hang Split Snatch"),
		HEAVING_SNATCH_BALANCE("Heaving Snatch Balance"),
		JERK("Jerk"),
		JUMPING_PULLUP("Jumping Pull-up"),
		JUMPING_SQUAT("Jumping Squat"),
		KETTLEBELL("Kettlebell Swing"),
		KETTLEBELL_SNATCH("Kettlebell Snatch"),
		KETTLEBELLDEADLIFT_HIGHPULL("Kettlebell-deadlift High-pull"),
		KETTLEBELL_CLEAN("Kettlebell Clean"),
		KNEES_TO_ELBOW("Knees to Elbow"),
		L_PULLUP("L Pull-up"),
		L_SIT("L Sit"),
		LUNGE("Walking Lunge"),
		MED_BALL_CLEAN("Med Ball Clean"),
		MUSCLEUP("Muscle-up"),
		OVERHEAD_SQUAT("Overhead Squat"), // PR movement
		OVERHEAD_WALK("Overhead Walk"),
		PARALLETTE_HANDSTAND_PUSHUP("Parallette Handstand Push-up"),
		PISTOL("Pistol"),
		POWER_CLEAN("Power Clean"), // PR movement
		POWER_SNATCH("Power Snatch"), // PR movement
		PRESSING_SNATCH_BALANCE("Pressing Snatch Balance"),
		PULLUP("Pull-up"),
		PUSHUP("Push-up"),
		PUSH_JERK("Push Jerk"),
		PUSH_PRESS("Push Press"), // PR movement
		RACK_JERK("Rack Jerk"),
		RING_DIP("Ring Dip"),
		RING_HANDSTAND_PUSHUP("Ring Handstand Push-up"),
		RING_PUSHUP("Ring Push-up"),
		ROPE_CLIMB("Rope Climb"),
		ROW("Row"),
		RUN("Run"), 
		RUN_BACKWARD("Run Backward"),
		SANDBAG("Sandbag"),
		SITUP("Sit-up"), 
		SNATCH("Snatch"),
		SNATCH_BALANCE("Snatch Balance"),
		SPRINT("Sprint"),
		// bodyweight squat, bodyweight back- or frontsquat
		SQUAT("Squat"),
		SQUAT_CLEAN("Squat Clean"),
		SQUAT_SNATCH("Squat Snatch"),
		STIFF_LEGGED_DEADLIFT("Stiff Legged Deadlift"),
		STRICT_PRESS("Strict Press"), // PR movement
		STRICT_PULLUP("Strict Pull-up"),
		SUMODEADLIFT_HIGHPULL("Sumo-deadlift High-pull"),
		THRUSTER("Thruster"), // PR movement
		TOES_THROUGH_RINGS("Toes Through Rings"),
		TOES_TO_BAR("Toes to Bar"),
		TOWEL_PULLUP("Towel Pull-up"),
		TURKISH_GETUP("Turkish Get-up"),
		V_UP("V up"),
		WALLBALL("Wall-ball"),
		WALLCLIMB("Wall-climb"),
		WEIGHTED_PULLUP("Weighted Pull-up");
		
		/**
		 * Display text, which differs from the constant name; DOUBLEUNDER shows as "Double-under".
		 */
		private String mName;
		
		private Defined(String name) { mName = name; }
		public String getName() { return mName; }
	};
	
	/**
	 * Identifier supplied by the caller; unlike the name, it has no setter.
	 */
	private int mId;
	private String mName;
	
	public GeneralMovement(int id, String name) {
		mId = id;
		mName = name;
	}
	
	public int getId() { return mId; }
	public void setName(String name) { mName = name; }
	public String getName() { return mName; }
	
	// these are the movements that will be available in a PR
	public static final Defined[] getPrMovements() {
		return new Defined[] {
				Defined.BACK_SQUAT,
				Defined.BOX_JUMP,
				Defined.BENCH_PRESS,
				Defined.CLEAN_AND_JERK,
				Defined.DEADLIFT,
				Defined.DOUBLEUNDER,
				Defined.FRONT_SQUAT,
				Defined.HANG_CLEAN,
				Defined.OVERHEAD_SQUAT,
				Defined.POWER_CLEAN,
				Defined.POWER_SNATCH,
				Defined.PUSH_JERK,
				Defined.PUSH_PRESS,
				Defined.RACK_JERK,
				Defined.ROW,
				Defined.RUN,
				Defined.SNATCH_BALANCE,
				Defined.SQUAT_SNATCH,
				Defined.STRICT_PRESS,
				Defined.SQUAT_CLEAN,
				Defined.THRUSTER
		};
	}
	
	// these are the movements that will be available in the WOD builder
	public static final Defined[] getWodBuilderMovements() {
		// values() returns a fresh copy of all constants in declaration order.
		return Defined.values();
	}
	
	@Override
	public int compareTo(GeneralMovement another) {
		return getName().compareToIgnoreCase(another.getName());
	}
}
