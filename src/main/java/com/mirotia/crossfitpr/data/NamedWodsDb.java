/*
 * Supplies a prebuilt SQLite database of named workouts, copied from app assets, and reads it into
 * NamedWod objects. The constructor runs checkDatabaseVersion, which learns the database file path
 * and, when the version kept in preferences differs from DATABASE_VERSION, replaces that file with
 * the concatenated asset parts. getWods then loads movements into a map, builds exercises that
 * reference those movements, and attaches them to each workout row through its comma-separated
 * exercise id list. Each public read opens and closes its own database, while the private loaders
 * use the caller's open handle and close only their cursors.
 */
package com.mirotia.crossfitpr.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.mirotia.crossfitpr.data.NamedWod.Exercise;
import com.mirotia.crossfitpr.data.NamedWod.Movement;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.ProgressListener;
import com.mirotia.framework.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NamedWodsDb extends SQLiteOpenHelper {
	/**
	 * Content version of the bundled asset database, compared against the preference value;
	 * raising it forces a fresh copy at the next construction. It is independent of the helper
	 * version 1 passed to super.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "named_wods";
	
	private Context mContext;
	
	/**
	 * These names must match the schema inside the bundled asset file, because onCreate does not
	 * build these tables.
	 */
	private static class Columns {
		private static class Wods {
			public static final String TABLE = "named_wods";
			public static final String ID = BaseColumns._ID;
			public static final String TYPE = "wod_type";
			public static final String NAME = "wod_name";
			public static final String EXERCISES = "wod_exercises";
			public static final String COMPLETION = "wod_completion";
			public static final String DESCRIPTION = "wod_description";
		}
		
		private static class Exercises {
			public static final String TABLE = "exercises";
			public static final String ID = BaseColumns._ID;
			public static final String MOVEMENT = "exercise_movement";
			public static final String WEIGHT = "exercise_weight";
			public static final String ALT_WEIGHT = "exercise_alt_weight";
			public static final String HEIGHT = "exercise_height";
			public static final String REPS = "exercise_reps";
			public static final String DISTANCE = "exercise_distance";
			public static final String IS_FEET = "exercise_is_feet";
			public static final String HANDED = "exercise_handed";
		}
		
		private static class Movements {
			public static final String TABLE = "movements";
			public static final String ID = BaseColumns._ID;
			public static final String NAME = "movement_name";
			public static final String IS_ALWAYS_SINGULAR = "is_always_singular";
			public static final String IS_PLURAL_ES = "is_plural_es";
		}
	}
	
	/**
	 * Keeps the copied asset version in preferences; -1 when nothing is stored, so a first run
	 * always copies.
	 */
	private static class VersionManager {
		private static final String KEY_DATABASE_VERSION = "named_wods_database_version";
		
		public static int get(Context context) {
			return PrefManager.getInt(context, KEY_DATABASE_VERSION, -1);
		}
		
		public static void set(Context context, int version) {
			PrefManager.setInt(context, KEY_DATABASE_VERSION, version);
		}
	}
	
	public NamedWodsDb(Context context) {
		// The helper version stays at 1, so content updates go through checkDatabaseVersion rather
		// than onUpgrade.
		super(context, DATABASE_NAME, null, 1);
		mContext = context;
		// The asset copy runs synchronously inside the constructor, before any query can be
		// issued.
		checkDatabaseVersion();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when no database file exists yet; the placeholder table gives the file a path,
		// and the asset copy then overwrites it on a first run.
		String create = "CREATE TABLE place_holder (" +
				"place_holder_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"place_holder_name TEXT NOT NULL);";
		db.execSQL(create);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//do nothing
	}
	
	public void checkDatabaseVersion() {
		// The database is opened only to obtain its file path, and it is closed before the file is
		// deleted and rewritten.
		SQLiteDatabase db = getWritableDatabase();
		String dbFilename = db.getPath();
		db.close();
		
		int version = VersionManager.get(mContext);
		
		try {
			if (version != DATABASE_VERSION) {
				File f = new File(dbFilename);
				if (f.exists()) {
					f.delete();
				}
				
				// rebuild the database file from the asset parts
				OutputStream out = new FileOutputStream(dbFilename);
				AssetManager assetManager = mContext.getAssets();
				// Every file under the asset folder is appended to one output file, in the order
				// list returns the names.
				String[] files = assetManager.list("db/" + DATABASE_NAME);
				for (int i = 0; i < files.length; i++) {
					InputStream in = assetManager.open("db/" + DATABASE_NAME + "/" + files[i]);
				    byte[] buffer = new byte[1024];
				    int length;
				    while ((length = in.read(buffer)) > 0) {
				    	out.write(buffer, 0, length);
				    }
				    in.close();
				}
				out.flush();
				out.close();
				
				// The version is recorded only after a complete copy; an exception skips this
				// line, so the next construction tries again.
				VersionManager.set(mContext, DATABASE_VERSION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<NamedWod> getWods() {
		return getWods(null);
	}
	
	public List<NamedWod> getWods(BasicWod.SortDelegate sortDelegate) {
		return getWods(sortDelegate, null);
	}
	
	/**
	 * Both arguments may be null. With a listener, the maximum is the workout row count and
	 * handleProgress receives 1, 2, … after each row.
	 */
	public List<NamedWod> getWods(BasicWod.SortDelegate sortDelegate, ProgressListener progressListener) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(Columns.Wods.TABLE, null, null, null, null, null, Columns.Wods.NAME);
		
		try {
			if (progressListener != null) {
				progressListener.maxProgressDetermined(c.getCount());
			}
			
			// Workouts are built only when at least one exercise loaded; otherwise an empty list
			// is returned. The finally block still closes the cursor and database.
			Map<Integer, Exercise> exercises = getExercises(db);
			if (exercises == null || exercises.size() == 0) {
				return new ArrayList<NamedWod>();
			}
			
			List<NamedWod> wods = new ArrayList<NamedWod>();
			
			int idIndex = c.getColumnIndex(Columns.Wods.ID);
			int typeIndex = c.getColumnIndex(Columns.Wods.TYPE);
			int nameIndex = c.getColumnIndex(Columns.Wods.NAME);
			int exercisesIndex = c.getColumnIndex(Columns.Wods.EXERCISES);
			int completionIndex = c.getColumnIndex(Columns.Wods.COMPLETION);
			int descriptionIndex = c.getColumnIndex(Columns.Wods.DESCRIPTION);
			
			int progress = 0;
			
			while (c.moveToNext()) {
				NamedWod wod = new NamedWod(c.getInt(idIndex));
				wod.setWodType(NamedWod.Type.parse(c.getInt(typeIndex)));
				wod.setName(c.getString(nameIndex));
				// The exercises column holds exercise ids separated by commas.
				wod.setExercises(getExercisesFromIds(exercises, c.getString(exercisesIndex)));
				wod.setCompletionMethod(NamedWod.CompletionMethod.parse(c.getInt(completionIndex)));
				wod.setDescription(c.getString(descriptionIndex));
				
				if (sortDelegate != null) {
					wod.setSortingDelegate(sortDelegate);
				}
				
				wods.add(wod);
				
				progress++;
				if (progressListener != null) {
					progressListener.handleProgress(progress);
				}
			}
			return wods;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			db.close();
		}
		// Reached only after an exception, so callers get an empty list rather than null.
		return new ArrayList<NamedWod>();
	}
	
	/**
	 * For "3, 7,12", each piece is trimmed and parsed, giving exercises 3, 7 and 12 in that order.
	 * An id missing from the map leaves a null entry, and a non-numeric piece throws
	 * NumberFormatException to the caller.
	 */
	private Exercise[] getExercisesFromIds(Map<Integer, Exercise> exercises, String idCsv) {
		String[] ids = Utility.explode(",", idCsv);
		Exercise[] exerciseArray = new Exercise[ids.length];
		for (int i = 0; i < ids.length; i++) {
			exerciseArray[i] = exercises.get(Integer.parseInt(ids[i].trim()));
		}
		return exerciseArray;
	}
	
	/**
	 * Appends the names in name order, skipping null, empty and already-listed ones; existing
	 * entries keep their positions. Exceptions are swallowed.
	 */
	public void addWodNamesToList(List<String> wodNames) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(Columns.Wods.TABLE, null, null, null, null, null, Columns.Wods.NAME);
		
		try {
			int nameIndex = c.getColumnIndex(Columns.Wods.NAME);
			
			while (c.moveToNext()) {
				String wodName = c.getString(nameIndex);
				if (wodName != null && wodName.length() > 0 && !Utility.listContains(wodNames, wodName)) {
					wodNames.add(wodName);
				}
			}
		} catch (Exception e) {
		} finally {
			c.close();
			db.close();
		}
	}
	
	/**
	 * Loads movements first, then keeps only exercises whose movement id resolved; others are
	 * dropped. The db handle is left open for the caller.
	 */
	private Map<Integer, Exercise> getExercises(SQLiteDatabase db) {
		Cursor c = db.query(Columns.Exercises.TABLE, null, null, null, null, null, Columns.Exercises.ID);
		
		try {
			Map<Integer, Movement> movements = getMovements(db);
			Map<Integer, Exercise> exercises = new TreeMap<Integer, Exercise>();
			
			int idIndex = c.getColumnIndex(Columns.Exercises.ID);
			int movementIndex = c.getColumnIndex(Columns.Exercises.MOVEMENT);
			int weightIndex = c.getColumnIndex(Columns.Exercises.WEIGHT);
			int altWeightIndex = c.getColumnIndex(Columns.Exercises.ALT_WEIGHT);
			int heightIndex = c.getColumnIndex(Columns.Exercises.HEIGHT);
			int repsIndex = c.getColumnIndex(Columns.Exercises.REPS);
			int distanceIndex = c.getColumnIndex(Columns.Exercises.DISTANCE);
			int isFeetIndex = c.getColumnIndex(Columns.Exercises.IS_FEET);
			int handedIndex = c.getColumnIndex(Columns.Exercises.HANDED);
			
			while (c.moveToNext()) {
				Movement movement = movements.get(c.getInt(movementIndex));
				if (movement != null) {
					Exercise exercise = new Exercise(c.getInt(idIndex));
					exercise.setMovement(movement);
					exercise.setWeight(c.getInt(weightIndex));
					exercise.setAltWeight(c.getString(altWeightIndex));
					exercise.setHeight(c.getInt(heightIndex));
					exercise.setReps(c.getInt(repsIndex));
					exercise.setDistance(c.getInt(distanceIndex));
					// Only a stored 1 means feet; any other value means meters.
					exercise.setIsFeet(c.getInt(isFeetIndex) == 1);
					exercise.setHanded(c.getString(handedIndex));
					
					exercises.put(exercise.getId(), exercise);
				}
			}
			
			return exercises;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return new TreeMap<Integer, Exercise>();
	}
	
	private Map<Integer, Movement> getMovements(SQLiteDatabase db) {
		Cursor c = db.query(Columns.Movements.TABLE, null, null, null, null, null, Columns.Movements.ID);
		
		try {
			Map<Integer, Movement> movements = new TreeMap<Integer, Movement>();
			
			int idIndex = c.getColumnIndex(Columns.Movements.ID);
			int nameIndex = c.getColumnIndex(Columns.Movements.NAME);
			int isAlwaysSingularIndex = c.getColumnIndex(Columns.Movements.IS_ALWAYS_SINGULAR);
			int isPluralEsIndex = c.getColumnIndex(Columns.Movements.IS_PLURAL_ES);
			
			while (c.moveToNext()) {
				// The per-row try skips a malformed movement row and keeps loading the rest.
				try {
					Movement movement = new Movement(c.getInt(idIndex));
					movement.setName(c.getString(nameIndex));
					movement.setIsAlwaysSingular(c.getInt(isAlwaysSingularIndex) == 1);
					movement.setIsPluralEs(c.getInt(isPluralEsIndex) == 1);
					
					movements.put(movement.getId(), movement);
				} catch (Exception e) {
					
				}
			}
			
			return movements;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return new TreeMap<Integer, Movement>();
	}
}
