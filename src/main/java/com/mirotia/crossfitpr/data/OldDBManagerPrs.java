/*
 * Opens db_prs.db and reads or clears its my_prs table of named personal-record values, with every
 * value stored as text. getAll builds an OldPersonalRecord for each row, sorted by name, and
 * deleteAll removes every row. Both open and close their own database handle. A version change
 * drops the table and recreates it empty.
 */
package com.mirotia.crossfitpr.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class OldDBManagerPrs extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "db_prs.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "my_prs";

	public static final String ID = BaseColumns._ID;
	private static final String PR_NAME = "pr_name";
	private static final String PR_VALUE = "pr_value";

	public OldDBManagerPrs(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
			"CREATE TABLE " + TABLE_NAME + " (" +
			ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			PR_NAME+" TEXT NOT NULL, " +
			PR_VALUE+" TEXT NOT NULL" +
			");"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}

	/**
	 * This eight-argument query passes PR_NAME as the order-by and null as the limit. Rows
	 * therefore come back ascending by name under SQLite's default binary text comparison, which
	 * is case-sensitive, so "Snatch" sorts before "clean".
	 */
	public ArrayList<OldPersonalRecord> getAll() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor =
			db.query(
				TABLE_NAME,
				new String[]{
					ID,
						PR_NAME,
						PR_VALUE
				},
				null,
				null,
				null,
				null,
				PR_NAME,
				null
			);

		ArrayList<OldPersonalRecord> result = new ArrayList<OldPersonalRecord>();
		try {
			while (cursor.moveToNext()) {
				result.add(
					new OldPersonalRecord(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2)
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
     * value holds the raw stored string, so any number in it must be parsed by whoever reads it.
     */
    public static class OldPersonalRecord {
        public int id;
        public String name;
        public String value;

        public OldPersonalRecord(int id, String name, String value) {
            this.id = id;
            this.name = name;
            this.value = value;
        }
    }
}
