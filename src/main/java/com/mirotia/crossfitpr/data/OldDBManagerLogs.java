/*
 * Opens the db_logs.db SQLite file and offers its my_logs table only for bulk use: getAll returns
 * every row as an OldLog, and deleteAll empties the table. Each of the two methods opens its own
 * database handle and closes it before returning, so no connection stays open between calls and
 * they can run in any order. A version change drops the table and recreates it empty, so its rows
 * are lost.
 */
package com.mirotia.crossfitpr.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class OldDBManagerLogs extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "db_logs.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "my_logs";

	public static final String ID = BaseColumns._ID;
	private static final String DATE = "log_date";
	private static final String NAME = "log_name";
	private static final String DESCRIPTION = "log_description";
	private static final String NOTES = "log_notes";
	private static final String TYPE = "log_type";

	public static final int UNDEFINED_ID = -1;

	public OldDBManagerLogs(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The columns here are in a different order from the one getAll reads (name before date).
	 * getAll still works because it reads by position in its projection, not by position in the
	 * table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
			"CREATE TABLE " + TABLE_NAME + " (" +
			ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
			NAME+" TEXT NOT NULL, " +
			DATE+" TEXT NOT NULL, " +
			TYPE+" TEXT NOT NULL, " +
			DESCRIPTION+" TEXT NOT NULL, " +
			NOTES+" TEXT NOT NULL" +
			");"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Cursor indices 0–5 follow the projection array, so that array must stay in the same order as
	 * the OldLog constructor's parameters (id, date, name, type, description, notes). No order-by
	 * is passed, so rows come back in whatever order SQLite gives. An empty table yields an empty
	 * list.
	 */
	public ArrayList<OldLog> getAll() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor =
			db.query(
				TABLE_NAME,
				new String[]{
					ID,
						DATE,
						NAME,
						TYPE,
						DESCRIPTION,
						NOTES
				},
				null,
				null,
				null,
				null,
				null
			);

		ArrayList<OldLog> result = new ArrayList<OldLog>();
		try {
			while (cursor.moveToNext()) {
				result.add(
					new OldLog(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5)
					)
				);
			}
		}
		catch (Exception ex) {
			//return whatever was read so far
		}
		finally {
			// Both closes run even after a read failure, because getAll opened both the cursor and
			// the database handle itself.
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

	public static class OldLog {
		public int id;
		public String date;
		public String name;
		public String type;
		public String description;
		public String notes;

		public OldLog(int id, String date, String name, String type, String description, String notes) {
			this.id = id;
			this.date = date;
			this.name = name;
			this.type = type;
			this.description = description;
			this.notes = notes;
		}
	}
}
