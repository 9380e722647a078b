/*
 * Opens db_wods.db and reads or clears its my_wods table of custom workouts. Each row keeps its
 * exercise list in one text column. getAll splits that column back into an array while building
 * one OldCustomWod per row, ordered by name, and deleteAll empties the table. Both methods open
 * and close their own database handle, and a version change drops the table and recreates it
 * empty.
 */
package com.mirotia.crossfitpr.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.mirotia.framework.util.Utility;

import java.util.ArrayList;

public class OldDBManagerWods extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "db_wods.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "my_wods";

	public static final String ID = BaseColumns._ID;
	private static final String NAME = "wod_name";
	private static final String COMPLETION = "wod_completion";
	private static final String COMPLETION_DESCRIPTION = "wod_completion_description";
	private static final String EXERCISES = "wod_exercises";
	/**
	 * Ten commas mark the joins between exercises inside the single exercises column; reading must
	 * split on this exact string.
	 */
	private static final String EXERCISES_DELIMETER = ",,,,,,,,,,";

	public static final int UNDEFINED_ID = -1;

	public OldDBManagerWods(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
			"CREATE TABLE " + TABLE_NAME + " (" +
			ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			NAME+" TEXT NOT NULL, " +
			EXERCISES+" TEXT NOT NULL, " +
			COMPLETION+" TEXT NOT NULL, " +
			COMPLETION_DESCRIPTION+" TEXT NOT NULL" +
			");"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}

	public ArrayList<OldCustomWod> getAll() {
		SQLiteDatabase db = getReadableDatabase();
		// PR-style ordering: NAME is passed as the order-by, so rows come back sorted by workout
		// name under SQLite's case-sensitive default comparison.
		Cursor cursor =
			db.query(
				TABLE_NAME,
				new String[]{
					ID,
						NAME,
						EXERCISES,
						COMPLETION,
						COMPLETION_DESCRIPTION
				},
				null,
				null,
				null,
				null,
				NAME,
				null
			);

		ArrayList<OldCustomWod> result = new ArrayList<OldCustomWod>();
		try {
			// Projection positions 0–4 must line up with the constructor's arguments; column 2
			// goes through Utility.explode before it is stored. An exception at any step, the
			// split included, ends the loop and leaves only the rows already added.
			while (cursor.moveToNext()) {
				result.add(
					new OldCustomWod(
						cursor.getInt(0),
						cursor.getString(1),
						Utility.explode(EXERCISES_DELIMETER, cursor.getString(2)),
						cursor.getString(3),
						cursor.getString(4)
					)
				);
			}
		}
		catch (Exception ex) {
			//return whatever was read so far
		}
		finally {
			cursor.close();
			db.close();
		}
		return result;
	}

	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	/**
	 * This is an inner (non-static) class, so each instance needs an enclosing OldDBManagerWods;
	 * getAll supplies its own this.
	 */
	public class OldCustomWod {
		public int id;
		public String name;
		public String[] exercises;
		public String completion;
		public String completionDescription;

		public OldCustomWod(int id, String name, String[] exercises, String completion, String completionDescription) {
			this.id = id;
			this.name = name;
			this.exercises = exercises;
			this.completion = completion;
			this.completionDescription = completionDescription;
		}
	}
}
