/*
 * Opens db_movements.db, whose my_movements table holds only an id and a movement name. getAll
 * reads every row into an OldCustomMovement, and deleteAll removes every row. Each method gets and
 * closes its own database handle, and a version change drops the table and recreates it empty.
 */
package com.mirotia.crossfitpr.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class OldDBManagerMovements extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "db_movements.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "my_movements";

	public static final String ID = BaseColumns._ID;
	private static final String NAME = "movement_name";

	public static final int UNDEFINED_ID = -1;

	public OldDBManagerMovements(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
			"CREATE TABLE " + TABLE_NAME + " (" +
			ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			NAME+" TEXT NOT NULL" +
			");"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Rows come back in no set order. The first exception ends the loop, and the cursor and
	 * database are closed either way, so an empty or unreadable table gives an empty or partial
	 * list instead of an error.
	 */
	public ArrayList<OldCustomMovement> getAll() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor =
			db.query(
				TABLE_NAME,
				new String[]{
					ID,
						NAME
				},
				null,
				null,
				null,
				null,
				null
			);

		ArrayList<OldCustomMovement> result = new ArrayList<OldCustomMovement>();
		try {
			while (cursor.moveToNext()) {
				result.add(
					new OldCustomMovement(
						cursor.getInt(0), //id
						cursor.getString(1) //name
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

	/**
	 * The null where-clause deletes every row; the table itself and its autoincrement counter are
	 * kept.
	 */
	public void deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

    public static class OldCustomMovement {
        public int id;
        public String name;

        public OldCustomMovement(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
