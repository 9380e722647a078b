/*
 * Stores user data (movements, custom WODs, personal records and workout logs) in an SQLite file
 * that is first installed by copying asset pieces and then brought up to the current schema.
 * Construction runs checkDatabaseVersion, which compares a level kept in preferences with
 * DATABASE_VERSION, installs or upgrades, and then adds any missing tables and columns. Most data
 * methods open the helper's database, run one query or change, and close it before returning. The
 * deleteAll methods do the same on a new thread behind a non-cancelable progress dialog and report
 * back through a Handler. Logs and PRs are linked: saving a log marked as a PR replaces the PR
 * rows of that name, and deleting PRs clears the PR flag on logs.
 */
package com.mirotia.crossfitpr.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import com.mirotia.framework.app.ProgressDialog;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.ProgressListener;
import com.mirotia.framework.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SQLiteOpenHelper supplies the connection and creates the file, but which upgrade runs is decided
 * by checkDatabaseVersion from the preference value, not from SQLite's own version number.
 */
public class UserInfoDb extends SQLiteOpenHelper {
	//Logic for database versioning
    private static final int DATABASE_VERSION = 3;

	/**
	 * Keeps the installed schema level in preferences under its own key; get returns -1 when
	 * nothing has ever been stored.
	 */
	private static class VersionManager {
		private static final String KEY_DATABASE_VERSION = "user_data_database_version";
		
		public static int get(Context context) {
			return PrefManager.getInt(context, KEY_DATABASE_VERSION, -1);
		}
		public static void set(Context context, int version) {
			PrefManager.setInt(context, KEY_DATABASE_VERSION, version);
		}
		
	}

    //Database information
	private static final String DATABASE_NAME = "user_data";
	
    /**
     * Used for preferences, assets and progress dialogs, so it must be a context that can show a
     * dialog whenever install or a bulk delete runs.
     */
    private Context mContext;
    
    
    /**
     * The version check runs during construction, so creating the helper may open the database,
     * start the install thread or run schema updates on the calling thread; the first-run branch
     * also needs a thread with a Looper.
     */
    public UserInfoDb(Context context) {
        // 1 is handed to SQLiteOpenHelper, while DATABASE_VERSION tracks the schema level
        // separately.
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
        // mContext must be set first, since the check reads preferences and may show a dialog.
        checkDatabaseVersion();
    }

    /**
     * Runs when getReadableDatabase in checkDatabaseVersion finds no file; the first-run branch
     * then deletes that file and writes the asset copy in its place.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	//create a placeholder table; the real tables are written from the assets
    	db.execSQL("CREATE TABLE place_holder ("
    			+ "place_holder_id INTEGER PRIMARY KEY AUTOINCREMENT, "
    			+ "place_holder_name TEXT NOT NULL"
    			+ ");");
    }

    /**
     * Reruns the preference-based check; the schema work happens there, whatever oldVersion and
     * newVersion are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	checkDatabaseVersion();
    }
    
    public void checkDatabaseVersion() {
        // -1 is the preference default, meaning no install has ever been recorded.
        final int databaseVersion = VersionManager.get(mContext);
        
    	// Opened only to learn the file path; if the file is missing, this open creates it through
    	// onCreate.
    	SQLiteDatabase db = this.getReadableDatabase();
    	final String dbFilename = db.getPath();
        // Closed before the install thread deletes and rewrites the file at that path.
        db.close();
    	
    	if (databaseVersion == -1 || !new File(dbFilename).exists()) {
    		/**
    		 * This is for if the database hasn't been written yet. Just write it and move on.
    		 * This should only happen once. 
    		 */
    		final Handler handler = new Handler();
            final ProgressDialog dialog = new ProgressDialog(mContext);
            // With cancel turned off, back presses can't dismiss the dialog before the install
            // thread finishes.
            dialog.setCancelable(false);
            dialog.setTitle("Please wait...");
            dialog.setMessage("Loading information");
            dialog.show();
    		
    		(new Thread(new Runnable() {
    			public void run() {
    				// The copy deletes and replaces the file, so the universal updates must come
    				// after it or their new tables and columns would be lost.
    				writeBlankDatabaseToFile(dbFilename);
    				performUniversalUpdates();
					// The Handler was created on the constructing thread, so the dismiss runs back
					// on that thread's Looper.
					handler.post(new Runnable() {
						@Override
						public void run() {
                            dialog.dismiss();
						}
					});
    			}
    		})).start();
    		// The thread runs the universal updates itself after the copy and the import.
    		return;
    	} else if (databaseVersion == 1 && databaseVersion != DATABASE_VERSION) {
    		/**
    		 * This is for upgrading from version 1
    		 */
    		Log.i("XFit PR", "upgrade 1 to 2");
    		// Reads at most QUERY_MAX_COUNT (300) logs, newest first, each carrying its row id.
    		List<WodLog> logs = getLogsUsingWhereStatement(null, null);
    		for (WodLog log : logs) {
    			// Each log keeps its row id, so addLog updates the row in place instead of
    			// inserting; a log flagged as a PR also rebuilds the PR row for its name.
    			addLog(log);//convert old logs to the new format
    		}
    		// Jumps straight to DATABASE_VERSION, so no separate 2-to-3 step runs on a later
    		// start.
    		VersionManager.set(mContext, DATABASE_VERSION);
    	} else if (databaseVersion == 2 && databaseVersion != DATABASE_VERSION) {
    		/**
    		 * This is for upgrading to version 3 from version 2
    		 * - Simply set the new version number and do universal updates at the end
    		 */
    		Log.i("XFit PR", "upgrade 2 to 3");
    		VersionManager.set(mContext, DATABASE_VERSION);
    	} else {
    		// Reached when the file exists and the stored level is anything other than -1, 1 or 2,
    		// including the current DATABASE_VERSION.
    		Log.i("XFit PR", "user data db found");
    	}
    	
    	// Runs on every construction but the first run, whose install thread runs it. Each step
    	// checks for its table or column first, so once the schema is current, repeated runs
    	// change nothing.
    	performUniversalUpdates();
    }
    
    /**
     * Brings an existing file up to the current schema without dropping data: missing tables are
     * created first so that the column probes below have tables to look at.
     */
    private void performUniversalUpdates() {
        SQLiteDatabase db = this.getWritableDatabase();
    	// SQLite only lets ADD COLUMN add a NOT NULL column when it has a non-null default, so
    	// today's date is built to serve as the pr_date default for PR rows that exist when the
    	// column is added.
    	Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts January as 0, hence the +1.
        String todaysDate = today.get(Calendar.YEAR) + "-" + Utility.formatTimeValue((today.get(Calendar.MONTH)+1), 2) + "-" + Utility.formatTimeValue(today.get(Calendar.DAY_OF_MONTH), 2);
        
        /**
         * =====================
         * The following are updates that take place and anytime an upgrade is made. These are
         * to be added any time there is a database structure change.
         * =====================
         */
        //add the new tables if they don't already exist.
        createTables(db);
        
        //add a "date" column to the my_prs table
        addColumnToTable(db, "my_prs", "pr_date", "TEXT NOT NULL DEFAULT '" + todaysDate + "'");
        //add a "type" column to the my_prs table
        addColumnToTable(db, "my_prs", "pr_type", "INTEGER NOT NULL DEFAULT 0");
        //add a "is pr" column to the my_logs table
        addColumnToTable(db, "my_logs", "log_is_pr", "BOOL NOT NULL DEFAULT 0");
        
		try { db.close(); } catch (Exception e) { }
    }
    
    /**
     * Each table is checked and created in its own try, so a failure on one still lets the later
     * ones run; a table that already exists is left as it is, even if its columns differ.
     */
    private void createTables(SQLiteDatabase db) {
    	//Movements table
    	try {
	        // The table exists when sqlite_master has a row with its name; a count of 0 means it
	        // must be created.
	        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name='" + UserInfoDb.Columns.Movements.TABLE + "'", null);
	        if (c.getCount() <= 0) {
		        db.execSQL("CREATE TABLE " + UserInfoDb.Columns.Movements.TABLE + " ("
		        		+ UserInfoDb.Columns.Movements.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		        		+ UserInfoDb.Columns.Movements.NAME + " TEXT NOT NULL)");
	        }
	        c.close();
    	} catch (Exception e) { }
    	
    	//Prs table
    	try {
    		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name='" + UserInfoDb.Columns.Prs.TABLE + "'", null);
    		if (c.getCount() <= 0) {
		        // New my_prs tables get no pr_date column here; performUniversalUpdates adds it
		        // right afterwards, while pr_type is already present and that step changes
		        // nothing.
		        db.execSQL("CREATE TABLE " + UserInfoDb.Columns.Prs.TABLE + " ("
		        		+ UserInfoDb.Columns.Prs.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		        		+ UserInfoDb.Columns.Prs.TYPE + " INTEGER NOT NULL DEFAULT 0,"
		        		+ UserInfoDb.Columns.Prs.NAME + " TEXT NOT NULL,"
		        		+ UserInfoDb.Columns.Prs.VALUE + " TEXT NOT NULL)");
    		}
    		c.close();
    	} catch (Exception e) { }
    	
    	//CustomWods table
    	try {
    		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name='" + UserInfoDb.Columns.CustomWods.TABLE + "'", null);
    		if (c.getCount() <= 0) {
		        db.execSQL("CREATE TABLE " + UserInfoDb.Columns.CustomWods.TABLE + " ("
		        		+ UserInfoDb.Columns.CustomWods.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		        		+ UserInfoDb.Columns.CustomWods.NAME + " TEXT NOT NULL,"
		        		+ UserInfoDb.Columns.CustomWods.EXERCISES + " TEXT NOT NULL,"
		        		+ UserInfoDb.Columns.CustomWods.COMPLETION + " TEXT NOT NULL,"
		        		+ UserInfoDb.Columns.CustomWods.DESCRIPTION + " TEXT NOT NULL)");
    		}
    		c.close();
    	} catch (Exception e) { }
    	
    	//Logs table
    	try {
    		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name='" + UserInfoDb.Columns.Logs.TABLE + "'", null);
    		if (c.getCount() <= 0) {
		        // log_is_pr is created here already, so the later column step for it finds the
		        // column present.
		        db.execSQL("CREATE TABLE " + UserInfoDb.Columns.Logs.TABLE + " ("
		        		+ UserInfoDb.Columns.Logs.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		        		+ UserInfoDb.Columns.Logs.IS_PR + " BOOL NOT NULL DEFAULT 0,"
		        		+ UserInfoDb.Columns.Logs.NAME + " TEXT NOT NULL,"
		        		+ UserInfoDb.Columns.Logs.DATE + " TEXT NOT NULL,"
		        		+ UserInfoDb.Columns.Logs.TYPE + " TEXT NOT NULL,"
		        		+ UserInfoDb.Columns.Logs.DESCRIPTION + " TEXT NOT NULL,"
		        		+ UserInfoDb.Columns.Logs.NOTES + " TEXT NOT NULL)");
    		}
    		c.close();
    	} catch (Exception e) { }
    }
    
    /**
     * Adds the column only when it is missing, which makes repeated calls harmless; the outer
     * catch also covers a missing table, where the probe query throws and only a stack trace is
     * printed.
     */
    private void addColumnToTable(SQLiteDatabase db, String table, String columnName, String columnDefinition) {
    	try {
	    	// LIMIT 0,1 reads at most one row, yet the cursor still reports every column name even
	    	// for an empty table, and getColumnIndex gives -1 for a name that isn't there.
	    	Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE 1 LIMIT 0,1", null);
	    	try {
		    	if (c.getColumnIndex(columnName) == -1) {
		    		db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + columnDefinition);
		    	}
	    	} catch (Exception e) { } finally {
	    		// The cursor is closed whether or not the ALTER succeeds.
	    		c.close();
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Replaces the database file with every asset under db/user_data written one after another, in
     * the order assets.list returns them, then imports old-format data and records
     * DATABASE_VERSION.
     */
    private void writeBlankDatabaseToFile(String dbFilename) {
		try {
			Log.i("XFit PR", "Installing user data db");
            File f = new File(dbFilename);
            // Any old file, including the one onCreate made, is removed before the copy starts.
            if (f.exists()) { f.delete(); }

            OutputStream o = new FileOutputStream(dbFilename);
            InputStream i;
            AssetManager assets = mContext.getAssets();
            int bytesRead;
            byte[] buffer = null;
            
            String[] fileNames = assets.list("db/user_data");
            for (int x = 0; x < fileNames.length; x++) {
                i = assets.open("db/user_data/" + fileNames[x]);
                buffer = new byte[1024];
                // read returns -1 at end of stream, which ends each asset's loop; the buffer is
                // reused for every chunk.
                while ((bytesRead = i.read(buffer)) > 0) {
                    o.write(buffer, 0, bytesRead);
                }
                i.close();
            }
    		
    		// The stream is flushed and closed before fillDeprecatedInformation reopens the file
    		// through SQLite.
    		o.flush();
    		o.close();
    		
    		//fill in the missing database information
    		fillDeprecatedInformation();
			// An exception from the copy skips both the import and this step, so a stored -1 stays
			// -1 and the next construction runs the install again.
			VersionManager.set(mContext, DATABASE_VERSION);
    	} catch (Exception ex) { ex.printStackTrace(); }
    }
    
    //if updating from an old version, fill-in the new database format from the old db info
    private void fillDeprecatedInformation() {
    	//setup our new database
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	//fill in the missing information
    	try {
        	// All four old sets are read before any insert, so a failure reading any one of them
        	// skips the whole import.
        	ArrayList<OldDBManagerWods.OldCustomWod> oldWods = (new OldDBManagerWods(mContext)).getAll();
        	ArrayList<OldDBManagerLogs.OldLog> oldLogs = (new OldDBManagerLogs(mContext)).getAll();
	    	ArrayList<OldDBManagerMovements.OldCustomMovement> oldMovements = (new OldDBManagerMovements(mContext)).getAll();
	    	ArrayList<OldDBManagerPrs.OldPersonalRecord> oldPrs = (new OldDBManagerPrs(mContext)).getAll();
	    	
	    	// Each record has its own try, so one bad record is skipped while the rest are still
	    	// inserted; SQLiteDatabase.insert itself reports a failed row by returning -1 rather
	    	// than throwing.
	    	for (OldDBManagerWods.OldCustomWod oldWod : oldWods) {
	    		try {
		    		ContentValues values = new ContentValues();
		    		values.put(UserInfoDb.Columns.CustomWods.NAME, oldWod.name);
		    		// Exercises are joined into one text column with EXERCISES_DELIMETER, the same
		    		// form getCustomWods splits apart again.
		    		values.put(UserInfoDb.Columns.CustomWods.EXERCISES, Utility.implode(UserInfoDb.Columns.CustomWods.EXERCISES_DELIMETER, oldWod.exercises));
		    		// The old record's completion and its description carry over as they are.
		    		values.put(UserInfoDb.Columns.CustomWods.COMPLETION, oldWod.completion);
		    		values.put(UserInfoDb.Columns.CustomWods.DESCRIPTION, oldWod.completionDescription);
		    		db.insert(UserInfoDb.Columns.CustomWods.TABLE, null, values);
	    		} catch (Exception e) { }
	    	}
	    	
	    	for (OldDBManagerLogs.OldLog oldLog : oldLogs) {
	    		try {
		    		ContentValues values = new ContentValues();
		    		// No IS_PR value is put, so no imported log is marked as a PR.
		    		values.put(UserInfoDb.Columns.Logs.NAME, oldLog.name);
		    		// Old dates may use '/' or '-'; either way they split into three parts, and
		    		// the middle part is raised by one, so a stored month of 0 is written as 1.
		    		// Month and day are padded to two digits, as WodLog.getDateForSql writes them.
		    		// A date with fewer than three parts, or a month or day that isn't a number,
		    		// throws, and only that log is skipped.
		    		String[] tmpDate = oldLog.date.replace("/", "-").split("-");
		    		values.put(UserInfoDb.Columns.Logs.DATE, tmpDate[0] + "-" + Utility.formatTimeValue(Integer.parseInt(tmpDate[1])+1, 2) + "-" + Utility.formatTimeValue(Integer.parseInt(tmpDate[2]), 2));
		    		values.put(UserInfoDb.Columns.Logs.TYPE, oldLog.type);
		    		values.put(UserInfoDb.Columns.Logs.DESCRIPTION, oldLog.description);
		    		values.put(UserInfoDb.Columns.Logs.NOTES, oldLog.notes);
		    		db.insert(UserInfoDb.Columns.Logs.TABLE, null, values);
	    		} catch (Exception e) { }
	    	}
	    	
	    	for (OldDBManagerMovements.OldCustomMovement oldMovement : oldMovements) {
	    		try {
		    		ContentValues values = new ContentValues();
		    		values.put(UserInfoDb.Columns.Movements.NAME, oldMovement.name);
		    		db.insert(UserInfoDb.Columns.Movements.TABLE, null, values);
	    		} catch (Exception e) { }
	    	}
	    	
	    	for (OldDBManagerPrs.OldPersonalRecord oldPr : oldPrs) {
	    		try {
		    		ContentValues values = new ContentValues();
		    		// Every imported PR is given type 0 and no date of its own.
		    		values.put(UserInfoDb.Columns.Prs.TYPE, 0);
		    		values.put(UserInfoDb.Columns.Prs.NAME, oldPr.name);
		    		values.put(UserInfoDb.Columns.Prs.VALUE, oldPr.value);
		    		db.insert(UserInfoDb.Columns.Prs.TABLE, null, values);
	    		} catch (Exception e) { }
	    	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	} finally {
        	// Runs even when an old set failed to load, so the connection never stays open after
        	// the import.
        	db.close();
    	}
    }
    
    
    
    

	
	/**
	 * ======================
	 * Movements
	 * ======================
	 */
    public void addMovement(GeneralMovement movement) {
        // The table has no unique constraint on names, so adding the same name twice stores two
        // rows.
        SQLiteDatabase db = this.getWritableDatabase();
    	try {
            ContentValues values = new ContentValues();
            values.put(UserInfoDb.Columns.Movements.NAME, movement.getName());

            //insert into db
            db.insert(UserInfoDb.Columns.Movements.TABLE, null, values);
    	} catch (Exception e) { } finally {
			db.close();
    	}
    }
    
    public GeneralMovement getMovement(String movementName) {
    	GeneralMovement movement = null;
    	SQLiteDatabase db = this.getReadableDatabase();
		// LIKE compares ASCII letters without regard to case, and any % or _ in the name acts as a
		// wildcard; with several matches, the first row returned is used.
		Cursor cursor = db.query(UserInfoDb.Columns.Movements.TABLE, null, UserInfoDb.Columns.Movements.NAME + " LIKE ?",
                new String[]{movementName}, null, null, null);
    	try {
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			movement = new GeneralMovement(
    					cursor.getInt(cursor.getColumnIndex(UserInfoDb.Columns.Movements.ID)),//id
    					cursor.getString(cursor.getColumnIndex(UserInfoDb.Columns.Movements.NAME))//name
    			);
    		}
    	} catch (Exception e) { } finally {
    		cursor.close();
            db.close();
    	}
    	// null when no row matches or reading the row fails.
    	return movement;
    }
    
    public List<GeneralMovement> getAllMovements() {
        SQLiteDatabase db = this.getReadableDatabase();
		// No ORDER BY is given, so rows come in no set order.
		Cursor cursor = db.query(UserInfoDb.Columns.Movements.TABLE, null, null, null, null, null, null);
    	List<GeneralMovement> movements = new ArrayList<GeneralMovement>();
    	try {
    		int id = cursor.getColumnIndex(UserInfoDb.Columns.Movements.ID);
    		int name = cursor.getColumnIndex(UserInfoDb.Columns.Movements.NAME);
    		while (cursor.moveToNext()) {
    			movements.add(new GeneralMovement(cursor.getInt(id), cursor.getString(name)));
    		}
    	} catch (Exception e) { } finally {
    		cursor.close();
            db.close();
    	}
    	return movements;
    }
    
    public void deleteMovement(GeneralMovement movement) {
        SQLiteDatabase db = this.getWritableDatabase();
    	try {
    		// Deletes by row id only; other movements sharing the name stay.
    		db.delete(UserInfoDb.Columns.Movements.TABLE, UserInfoDb.Columns.Movements.ID + "=" + Integer.toString(movement.getId()), null);
    	} catch (Exception e) {
    	} finally {
            db.close();
    	}
    }
    
    /**
     * Returns at once while the delete runs on a new thread; it must be called on a thread with a
     * Looper, normally the UI thread, since the Handler binds to the calling thread and the dialog
     * is shown from it.
     */
    public void deleteAllMovements(final Runnable completedRunnable) {
    	final Handler uiHandler = new Handler();
    	final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("Deleting");
		progressDialog.setMessage("Please wait...");
    	progressDialog.show();
    	
    	(new Thread(new Runnable() {
    		public void run() {
    	        SQLiteDatabase db = UserInfoDb.this.getWritableDatabase();
    	    	try {
    				db.delete(UserInfoDb.Columns.Movements.TABLE, null, null);
    	    	} catch (Exception e) {
    	    	} finally {
    	            db.close();
                    // Posted from finally, so the dialog is dismissed and completedRunnable runs
                    // on the calling thread even when the delete threw.
                    uiHandler.post(new Runnable() {
                        public void run() {
                        	progressDialog.dismiss();
                        	if (completedRunnable != null) { completedRunnable.run(); }
                        }
                    });
    	    	}
    		}
    	})).start();
    }
	

	
	
	
	
	
	
	
	
	/**
	 * ======================
	 * CustomWods
	 * ======================
	 */
    public void addCustomWod(CustomWod wod) {
        SQLiteDatabase db = this.getWritableDatabase();
    	try {
            ContentValues values = new ContentValues();
            values.put(UserInfoDb.Columns.CustomWods.NAME, wod.getName());
            // Completion is stored by its display name, which getCustomWods hands back to
            // setCompletion as a string.
            values.put(UserInfoDb.Columns.CustomWods.EXERCISES, Utility.implode(UserInfoDb.Columns.CustomWods.EXERCISES_DELIMETER, wod.getExercises()));
            values.put(UserInfoDb.Columns.CustomWods.COMPLETION, wod.getCompletion().getDisplayName());
            values.put(UserInfoDb.Columns.CustomWods.DESCRIPTION, wod.getDescription());

            //insert into db
            db.insert(UserInfoDb.Columns.CustomWods.TABLE, null, values);
    	} catch (Exception e) { } finally {
			db.close();
    	}
    }
    
    /**
     * Appends to the caller's list instead of returning one; names arrive in wod_name order, and
     * blank names, names equal to CustomWod.DEFAULT_NAME ignoring case, and names
     * Utility.listContains reports as present are skipped.
     */
    public void addWodNamesToList(List<String> wodNames) {
    	SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(UserInfoDb.Columns.CustomWods.TABLE, null, null, null, null, null, UserInfoDb.Columns.CustomWods.NAME);
    	
    	try {
    		int name = cursor.getColumnIndex(UserInfoDb.Columns.CustomWods.NAME);
    		String value = "";
    		while (cursor.moveToNext()) {
    			value = cursor.getString(name);
    			if (value != null && value.length() > 0 && !value.equalsIgnoreCase(CustomWod.DEFAULT_NAME) && !Utility.listContains(wodNames, value)) {
    				wodNames.add(value);
    			}
    		}
    	} catch (Exception e) { } finally {
    		cursor.close();
            db.close();
    	}
    }
    
    public List<CustomWod> getCustomWods() {
    	// The shorter overloads pass null, which turns off the sorting delegate and progress
    	// reporting.
    	return getCustomWods(null);
    }
    
    public List<CustomWod> getCustomWods(BasicWod.SortDelegate sortingDelegate) {
		return getCustomWods(sortingDelegate, null);
	}
    
    /**
     * Progress first reports the row count, then the number of rows read after each row, so three
     * rows give 3, then 1, 2 and 3.
     */
    public List<CustomWod> getCustomWods(BasicWod.SortDelegate sortingDelegate, ProgressListener progressListener) {
        SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(UserInfoDb.Columns.CustomWods.TABLE, null, null, null, null, null, UserInfoDb.Columns.CustomWods.NAME);
    	List<CustomWod> wods = new ArrayList<CustomWod>();
    	
    	try {
    		if (progressListener != null) { progressListener.maxProgressDetermined(cursor.getCount()); }//let anyone listening know what the max value is
			CustomWod tmpWod = null;
    		int progress = 0;
    		int id = cursor.getColumnIndex(UserInfoDb.Columns.CustomWods.ID);
    		int name = cursor.getColumnIndex(UserInfoDb.Columns.CustomWods.NAME);
    		int exercises = cursor.getColumnIndex(UserInfoDb.Columns.CustomWods.EXERCISES);
    		int type = cursor.getColumnIndex(UserInfoDb.Columns.CustomWods.COMPLETION);
    		int description = cursor.getColumnIndex(UserInfoDb.Columns.CustomWods.DESCRIPTION);
    		while (cursor.moveToNext()) {
    			tmpWod = new CustomWod(cursor.getInt(id));
    			tmpWod.setName(cursor.getString(name));
    			// Splits the stored text with the same delimiter addCustomWod joined it with.
    			tmpWod.setExercises(Utility.explode(UserInfoDb.Columns.CustomWods.EXERCISES_DELIMETER, cursor.getString(exercises)));
    			tmpWod.setCompletion(cursor.getString(type));
    			tmpWod.setDescription(cursor.getString(description));
    			if (sortingDelegate != null) { tmpWod.setSortingDelegate(sortingDelegate); }
    			wods.add(tmpWod);
                ++progress;//increment the progress
                if (progressListener != null) { progressListener.handleProgress(progress); }//let anyone listening know the progress status
    		}
    	} catch (Exception e) { e.printStackTrace();
    	} finally {
    		cursor.close();
            db.close();
    	}
    	// After a read error the list holds the wods read before it.
    	return wods;
    }
    
    public void deleteCustomWod(CustomWod wod) {
        SQLiteDatabase db = this.getWritableDatabase();
    	try {
    		db.delete(UserInfoDb.Columns.CustomWods.TABLE, UserInfoDb.Columns.CustomWods.ID + "=" + Integer.toString(wod.getId()), null);
    	} catch (Exception e) {
    	} finally {
            db.close();
    	}
    }
    
    /**
     * Follows the same thread, dialog and callback pattern as deleteAllMovements.
     */
    public void deleteAllCustomWods(final Runnable completedRunnable) {
    	final Handler uiHandler = new Handler();
    	final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("Deleting");
		progressDialog.setMessage("Please wait...");
    	progressDialog.show();
    	
    	(new Thread(new Runnable() {
    		public void run() {
    	        SQLiteDatabase db = UserInfoDb.this.getWritableDatabase();
    	    	try {
    				db.delete(UserInfoDb.Columns.CustomWods.TABLE, null, null);
    	    	} catch (Exception e) {
    	    	} finally {
    	            db.close();
                    uiHandler.post(new Runnable() {
                        public void run() {
                        	progressDialog.dismiss();
                        	if (completedRunnable != null) { completedRunnable.run(); }
                        }
                    });
    	    	}
    		}
    	})).start();
    }
    
    
    
    
    
    

	
	
	
	
	
	
	
	/**
	 * =============
	 * Prs
	 * =============
	 */
    private void addPr(SQLiteDatabase db, PersonalRecord pr) {
    	// Uses the caller's open connection and leaves it open, so addLog can insert a PR within
    	// the connection it then keeps using.
    	try {
            ContentValues values = new ContentValues();
            values.put(UserInfoDb.Columns.Prs.NAME, pr.getName());
            values.put(UserInfoDb.Columns.Prs.TYPE, pr.getType().getId());
            values.put(UserInfoDb.Columns.Prs.VALUE, pr.getValue());
            // pr_date must exist on the table; performUniversalUpdates adds it when missing.
            values.put(UserInfoDb.Columns.Prs.DATE, pr.getDateForSql());

            //insert into db
            db.insert(UserInfoDb.Columns.Prs.TABLE, null, values);
    	} catch (Exception e) { }
    }
    
    /**
     * Opens its own connection for the single insert and closes it afterwards.
     */
    public void addPr(PersonalRecord pr) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	addPr(db, pr);
    	db.close();
    }
    
    /**
     * The row is matched by its id, so other PRs of the same name keep their values.
     */
    public void updatePr(PersonalRecord pr) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	try {
            ContentValues values = new ContentValues();
            values.put(UserInfoDb.Columns.Prs.NAME, pr.getName());
            values.put(UserInfoDb.Columns.Prs.TYPE, pr.getType().getId());
            values.put(UserInfoDb.Columns.Prs.VALUE, pr.getValue());
            values.put(UserInfoDb.Columns.Prs.DATE, pr.getDateForSql());

            //update in db
            db.update(UserInfoDb.Columns.Prs.TABLE, values, UserInfoDb.Columns.Prs.ID + "=?", new String[]{Integer.toString(pr.getId())});
    	} catch (Exception e) {
    	} finally {
    		db.close();
    	}
    }
    
    public PersonalRecord getPr(int prId) {
    	PersonalRecord pr = null;
    	SQLiteDatabase db = this.getReadableDatabase();
		// Returns null when no row has that id.
		Cursor cursor = db.query(UserInfoDb.Columns.Prs.TABLE, null, UserInfoDb.Columns.Prs.ID + "=?",
                new String[]{Integer.toString(prId)}, null, null, null);
    	try {
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			pr = new PersonalRecord(
    					cursor.getInt(cursor.getColumnIndex(UserInfoDb.Columns.Prs.ID)));//id
    			// The stored integer type goes back through Type.parse.
    			pr.setType(PersonalRecord.Type.parse(cursor.getInt(cursor.getColumnIndex(UserInfoDb.Columns.Prs.TYPE))));
    			pr.setName(cursor.getString(cursor.getColumnIndex(UserInfoDb.Columns.Prs.NAME)));
    			pr.setValue(cursor.getString(cursor.getColumnIndex(UserInfoDb.Columns.Prs.VALUE)));
    			pr.setDate(cursor.getString(cursor.getColumnIndex(UserInfoDb.Columns.Prs.DATE)));
    		}
    	} catch (Exception e) { } finally {
    		cursor.close();
    		db.close();
    	}
    	return pr;
    }
    
    public PersonalRecord getPr(String movementName, PersonalRecord.Type type) {
    	PersonalRecord pr = null;
    	SQLiteDatabase db = this.getReadableDatabase();
		// The name is matched with LIKE, ignoring ASCII case, while the type must match exactly;
		// with several rows, the first returned wins, in no set order.
		Cursor cursor = db.query(UserInfoDb.Columns.Prs.TABLE, null,
				UserInfoDb.Columns.Prs.NAME + " LIKE ? AND " + UserInfoDb.Columns.Prs.TYPE + "=?",
                new String[]{movementName, Integer.toString(type.getId())}, null, null, null);
    	try {
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
    			pr = new PersonalRecord(
    					cursor.getInt(cursor.getColumnIndex(UserInfoDb.Columns.Prs.ID)));//id
    			pr.setType(PersonalRecord.Type.parse(cursor.getInt(cursor.getColumnIndex(UserInfoDb.Columns.Prs.TYPE))));
    			pr.setName(cursor.getString(cursor.getColumnIndex(UserInfoDb.Columns.Prs.NAME)));
    			pr.setValue(cursor.getString(cursor.getColumnIndex(UserInfoDb.Columns.Prs.VALUE)));
    			pr.setDate(cursor.getString(cursor.getColumnIndex(UserInfoDb.Columns.Prs.DATE)));
    		}
    	} catch (Exception e) { } finally {
    		cursor.close();
    		db.close();
    	}
    	return pr;
    }
    
    public List<PersonalRecord> getAllPrs() {
    	SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(UserInfoDb.Columns.Prs.TABLE, null, null, null,
				null, null, UserInfoDb.Columns.Prs.TYPE + "," + UserInfoDb.Columns.Prs.NAME);
    	List<PersonalRecord> prs = new ArrayList<PersonalRecord>();
    	PersonalRecord tmpPr = null;
    	try {
    		int id = cursor.getColumnIndex(UserInfoDb.Columns.Prs.ID);
    		int type = cursor.getColumnIndex(UserInfoDb.Columns.Prs.TYPE);
    		int name = cursor.getColumnIndex(UserInfoDb.Columns.Prs.NAME);
    		int value = cursor.getColumnIndex(UserInfoDb.Columns.Prs.VALUE);
    		int date = cursor.getColumnIndex(UserInfoDb.Columns.Prs.DATE);
    		while (cursor.moveToNext()) {
    			tmpPr = new PersonalRecord(cursor.getInt(id));
    			tmpPr.setType(PersonalRecord.Type.parse(cursor.getInt(type)));
    			tmpPr.setName(cursor.getString(name));
    			tmpPr.setValue(cursor.getString(value));
    			tmpPr.setDate(cursor.getString(date));
    			prs.add(tmpPr);
    		}
    	} catch (Exception e) { } finally {
    		cursor.close();
    		db.close();
    	}
    	return prs;
    }
    
    public void deletePr(PersonalRecord pr) {
    	SQLiteDatabase db = this.getWritableDatabase();
    	try {
    		db.delete(UserInfoDb.Columns.Prs.TABLE, UserInfoDb.Columns.Prs.ID + "=" + Integer.toString(pr.getId()), null);
    		ContentValues values = new ContentValues();
    		values.put(UserInfoDb.Columns.Logs.IS_PR, 0);//set any logs with this name to "not a pr"
    		// Logs are matched by name alone with LIKE, so the flag clears whatever type the
    		// deleted PR had.
    		db.update(UserInfoDb.Columns.Logs.TABLE, values, UserInfoDb.Columns.Logs.NAME + " LIKE ?", new String[]{ pr.getName() });
    	} catch (Exception e) {
    	} finally {
    		db.close();
    	}
    }
    
    /**
     * The flag reset follows the delete inside the same try, so if the delete throws, logs keep
     * their flags; dialog and callback work as in deleteAllMovements.
     */
    public void deleteAllPrs(final Runnable completedRunnable) {
    	final Handler uiHandler = new Handler();
    	final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("Deleting");
		progressDialog.setMessage("Please wait...");
    	progressDialog.show();
    	
    	(new Thread(new Runnable() {
    		public void run() {
    	    	SQLiteDatabase db = UserInfoDb.this.getWritableDatabase();
    	    	try {
    	    		db.delete(UserInfoDb.Columns.Prs.TABLE, null, null);
    	    		ContentValues values = new ContentValues();
    	    		values.put(UserInfoDb.Columns.Logs.IS_PR, 0);//set all logs to "not a pr"
    	    		db.update(UserInfoDb.Columns.Logs.TABLE, values, null, null);
    	    	} catch (Exception e) {
    	    	} finally {
    	            db.close();
                    uiHandler.post(new Runnable() {
                        public void run() {
                        	progressDialog.dismiss();
                        	if (completedRunnable != null) { completedRunnable.run(); }
                        }
                    });
    	    	}
    		}
    	})).start();
    }
    
    
    
    

	
	
	
	
	
	
	
	
	/**
	 * =============
	 * Logs
	 * =============
	 */
	//added logs will automatically have their pr columns inserted into the prs table when added
	public void addLog(WodLog log) {
    	// One connection serves both the PR step and the log write and is closed at the end.
    	SQLiteDatabase db = this.getWritableDatabase();
    	
    	//log is a pr
    	if (log.isPr()) {
    		try {
        		// Removes every PR whose name is LIKE the log's, whatever its type, so this step
        		// leaves a single PR row for the name.
        		db.delete(UserInfoDb.Columns.Prs.TABLE, UserInfoDb.Columns.Prs.NAME + " LIKE ?", new String[]{ log.getName() });
        		PersonalRecord pr = new PersonalRecord(-1);
        		pr.setType(PersonalRecord.Type.WOD);
        		pr.setName(log.getName());
        		// The log's notes become the PR value.
        		pr.setValue(log.getNotes());
        		pr.setDate(log.getDateForSql());
        		addPr(db, pr);
        		ContentValues values = new ContentValues();
        		values.put(UserInfoDb.Columns.Logs.IS_PR, 0);//set any logs with this name to "not a pr"
        		// The reset comes before the log itself is written, so the write below sets this
        		// log's flag back to 1 and it ends up the only flagged log among those matched by
        		// the name.
        		db.update(UserInfoDb.Columns.Logs.TABLE, values, UserInfoDb.Columns.Logs.NAME + " LIKE ?", new String[]{ log.getName() });
        	} catch (Exception e) { e.printStackTrace(); }
    	}
    	
    	//insert or update log
    	try {
            // A failure in the PR step doesn't stop this write, since each has its own try.
            ContentValues values = new ContentValues();
            values.put(UserInfoDb.Columns.Logs.DATE, log.getDateForSql());
            values.put(UserInfoDb.Columns.Logs.DESCRIPTION, log.getDescription());
            values.put(UserInfoDb.Columns.Logs.IS_PR, log.isPr() ? 1 : 0);
            values.put(UserInfoDb.Columns.Logs.NAME, log.getName());
            values.put(UserInfoDb.Columns.Logs.NOTES, log.getNotes());
            values.put(UserInfoDb.Columns.Logs.TYPE, log.getWodType());
            // -1 marks a log not yet stored; any other id updates that row, and an id with no row
            // changes nothing.
            if (log.getId() == -1) {//insert into db
            	db.insert(UserInfoDb.Columns.Logs.TABLE, null, values);
            } else {//update in db
            	db.update(UserInfoDb.Columns.Logs.TABLE, values, UserInfoDb.Columns.Logs.ID + "=" + Integer.toString(log.getId()), null);
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
            db.close();
    	}
    }
	
	/**
	 * Matches the date text by prefix: month 4 gives a pattern whose month part is 04, followed by
	 * -% for any day; results follow the order and 300-row cap of getLogsUsingWhereStatement.
	 */
	public List<WodLog> getLogsForMonth(int year, int month) {
		//build where statement
		String where = ""
				+ UserInfoDb.Columns.Logs.DATE + " LIKE '"
					+ Integer.toString(year) + "-" + Utility.formatTimeValue(month, 2) + "-%'";
		
		return getLogsUsingWhereStatement(where, null);
	}
	
	public List<WodLog> getLogsUsingSearchQuery(String query) {
		List<WodLog> logs = null;
		// A null query throws on length(); an empty one returns an empty list without querying.
		if (query.length() <= 0) {
			logs = new ArrayList<WodLog>();
		} else {
			String safeStr = DatabaseUtils.sqlEscapeString(query);
			// sqlEscapeString wraps the text in single quotes and doubles any quote inside, then %
			// goes just inside each outer quote: fran becomes '%fran%' and o'k becomes '%o''k%'. A
			// % or _ typed by the user still acts as a wildcard.
			String searchQuery = safeStr.charAt(0) + "%" + safeStr.substring(1, safeStr.length()-1) + "%" + safeStr.charAt(safeStr.length()-1);
			Log.i("sql", "query: " + searchQuery);
			String whereStmt = ""
					+ UserInfoDb.Columns.Logs.NAME + " LIKE " + searchQuery + " OR "
					+ UserInfoDb.Columns.Logs.DESCRIPTION + " LIKE " + searchQuery + " OR "
					+ UserInfoDb.Columns.Logs.NOTES + " LIKE " + searchQuery + " OR "
					+ UserInfoDb.Columns.Logs.TYPE + " LIKE " + searchQuery + "";
			// A match in any one of name, description, notes or type is enough.
			logs = getLogsUsingWhereStatement(whereStmt, null);
		}
		return logs;
	}
	
	public List<WodLog> getAllLogs(ProgressListener progressListener) {
		// The same 300-row cap applies, so this returns at most 300 logs.
		return getLogsUsingWhereStatement(null, progressListener);
	}
	
	/**
	 * where may be null for all rows; it goes into the SQL as given, so callers build it only from
	 * escaped or numeric parts.
	 */
	private List<WodLog> getLogsUsingWhereStatement(String where, ProgressListener progressListener) {
        SQLiteDatabase db = this.getWritableDatabase();
		// Newest date first, ties by name; year-month-day text with two-digit parts sorts in date
		// order as plain strings.
		Cursor cursor = db.query(UserInfoDb.Columns.Logs.TABLE, null, where, null, null, null,
                UserInfoDb.Columns.Logs.DATE + " DESC, " + UserInfoDb.Columns.Logs.NAME,
                Integer.toString(UserInfoDb.Columns.Logs.QUERY_MAX_COUNT)//limited return count
        );
    	List<WodLog> logs = new ArrayList<WodLog>();
    	
    	try {
    		if (progressListener != null) { progressListener.maxProgressDetermined(cursor.getCount()); }//let anyone listening know what the max value is
    		WodLog tmpLog = null;
    		int progress = 0;
    		int id = cursor.getColumnIndex(UserInfoDb.Columns.Logs.ID);
    		int name = cursor.getColumnIndex(UserInfoDb.Columns.Logs.NAME);
    		int type = cursor.getColumnIndex(UserInfoDb.Columns.Logs.TYPE);
    		int date = cursor.getColumnIndex(UserInfoDb.Columns.Logs.DATE);
    		int description = cursor.getColumnIndex(UserInfoDb.Columns.Logs.DESCRIPTION);
    		int notes = cursor.getColumnIndex(UserInfoDb.Columns.Logs.NOTES);
    		int isPr = cursor.getColumnIndex(UserInfoDb.Columns.Logs.IS_PR);
    		while (cursor.moveToNext()) {
    			tmpLog = new WodLog(cursor.getInt(id));
    			tmpLog.setName(cursor.getString(name));
    			tmpLog.setDate(cursor.getString(date));
    			tmpLog.setWodType(cursor.getString(type));
    			tmpLog.setDescription(cursor.getString(description));
    			tmpLog.setNotes(cursor.getString(notes));
    			// Any stored value other than 1 reads as not a PR.
    			tmpLog.setIsPr(cursor.getInt(isPr) == 1);
    			logs.add(tmpLog);
                ++progress;//increment the progress
                if (progressListener != null) { progressListener.handleProgress(progress); }//let anyone listening know the progress status
    		}
    	} catch (Exception e) { e.printStackTrace();
    	} finally {
    		cursor.close();
            db.close();
    	}
    	return logs;
    }
    
    public void deleteLog(WodLog log) {
        SQLiteDatabase db = this.getWritableDatabase();
    	try {
    		// Only the log row is deleted; a PR created from it stays in my_prs.
    		db.delete(UserInfoDb.Columns.Logs.TABLE, UserInfoDb.Columns.Logs.ID + "=" + Integer.toString(log.getId()), null);
    	} catch (Exception e) {
    	} finally {
            db.close();
    	}
    }
    
    /**
     * Follows the same thread, dialog and callback pattern as deleteAllMovements.
     */
    public void deleteAllLogs(final Runnable completedRunnable) {
    	final Handler uiHandler = new Handler();
    	final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("Deleting");
		progressDialog.setMessage("Please wait...");
    	progressDialog.show();
    	
    	(new Thread(new Runnable() {
    		public void run() {
    	    	SQLiteDatabase db = UserInfoDb.this.getWritableDatabase();
    	    	try {
    	    		db.delete(UserInfoDb.Columns.Logs.TABLE, null, null);
    	    	} catch (Exception e) {
    	    	} finally {
    	            db.close();
                    uiHandler.post(new Runnable() {
                        public void run() {
                        	progressDialog.dismiss();
                        	if (completedRunnable != null) { completedRunnable.run(); }
                        }
                    });
    	    	}
    		}
    	})).start();
    }
    
    /**
     * Builds the same month pattern as getLogsForMonth on the background thread; year and month
     * are final so the thread can read them.
     */
    public void deleteAllLogsForMonth(final int year, final int month, final Runnable completedRunnable) {
    	final Handler uiHandler = new Handler();
    	final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setTitle("Deleting");
		progressDialog.setMessage("Please wait...");
    	progressDialog.show();
    	
    	(new Thread(new Runnable() {
    		public void run() {
    	        SQLiteDatabase db = UserInfoDb.this.getWritableDatabase();
    	    	try {
    	    		//build where statement
    	    		String where = ""
    	    				+ UserInfoDb.Columns.Logs.DATE + " LIKE '"
    	    					+ Integer.toString(year) + "-" + Utility.formatTimeValue(month, 2) + "-%'";
    				db.delete(UserInfoDb.Columns.Logs.TABLE, where, null);
    	    	} catch (Exception e) {
    	    	} finally {
    	            db.close();
                    uiHandler.post(new Runnable() {
                        public void run() {
                        	progressDialog.dismiss();
                        	if (completedRunnable != null) { completedRunnable.run(); }
                        }
                    });
    	    	}
    		}
    	})).start();
    }
    
    /**
     * Query the logs for the latest score (log notes or pr)
     */
    public void setScoresForWods(List<BasicWod> wods) {
    	setScoresForWods(wods, null);
    }
	public void setScoresForWods(List<BasicWod> wods, ProgressListener progressListener) {
    	// A wod keeps any score it already has. Otherwise it takes the notes of the first matching
    	// log, and only if no log matches does it take the value of the first matching WOD PR.
    	// With no wods there is nothing to score, and the empty OR list would not be valid SQL.
    	if (wods.size() <= 0) { return; }
    	String logsWhere = "", prsWhere = "";
    	
    	//build where statements
    	for (int x = 0; x < wods.size(); x++) {
    		// Each title is escaped and added as one LIKE alternative, so two titles A and B give
    		// name LIKE 'A' OR name LIKE 'B'.
    		logsWhere += ((x > 0) ? " OR " : "") + UserInfoDb.Columns.Logs.NAME + " LIKE " + DatabaseUtils.sqlEscapeString(wods.get(x).getTitle());
    		prsWhere += ((x > 0) ? " OR " : "") + UserInfoDb.Columns.Prs.NAME + " LIKE " + DatabaseUtils.sqlEscapeString(wods.get(x).getTitle());
    	}
    	// AND binds tighter than OR, so without these parentheses the type test would apply only
    	// to the last title.
    	prsWhere = "(" + prsWhere + ") AND " + UserInfoDb.Columns.Prs.TYPE + "=" + PersonalRecord.Type.WOD.getId();
    	
    	//db stuff
        SQLiteDatabase db = this.getReadableDatabase();
    	Cursor logsCursor = db.query(UserInfoDb.Columns.Logs.TABLE,
    			new String[]{ UserInfoDb.Columns.Logs.NAME, UserInfoDb.Columns.Logs.NOTES },
    			logsWhere, null, null, null, UserInfoDb.Columns.Logs.IS_PR + " DESC, " + UserInfoDb.Columns.Logs.DATE + " DESC, _id DESC");
    	Cursor prsCursor = db.query(UserInfoDb.Columns.Prs.TABLE,
    			new String[]{ UserInfoDb.Columns.Prs.NAME, UserInfoDb.Columns.Prs.VALUE },
    			prsWhere, null, null, null, UserInfoDb.Columns.Prs.NAME + ", " + UserInfoDb.Columns.Prs.DATE + " DESC");
    	try {
    		//let anyone listening know what the max value is
    		if (progressListener != null) { progressListener.maxProgressDetermined(logsCursor.getCount() + prsCursor.getCount()); }
    		
    		int progress = 0;
    		int name = logsCursor.getColumnIndex(UserInfoDb.Columns.Logs.NAME);
    		int notes = logsCursor.getColumnIndex(UserInfoDb.Columns.Logs.NOTES);
    		String value = "";
    		while (logsCursor.moveToNext()) {
    			value = logsCursor.getString(name);
    			for (int x = 0; x < wods.size(); x++) {
    				// Rows map back to wods by title ignoring case; the break means that when the
    				// list holds a title twice, only the first entry gets a score, and a row that
    				// LIKE matched but equals no title only advances the progress.
    				if (wods.get(x).getTitle().equalsIgnoreCase(value)) {
    					if (wods.get(x).getScore() == null) { wods.get(x).setScore(logsCursor.getString(notes)); }
        	    		break;
    				}
    			}
                ++progress;//increment the progress
                if (progressListener != null) { progressListener.handleProgress(progress); }//let anyone listening know the progress status
    		}
    		
    		name = prsCursor.getColumnIndex(UserInfoDb.Columns.Prs.NAME);
    		notes = prsCursor.getColumnIndex(UserInfoDb.Columns.Prs.VALUE);
    		while (prsCursor.moveToNext()) {
    			value = prsCursor.getString(name);
    			for (int x = 0; x < wods.size(); x++) {
    				if (wods.get(x).getTitle().equalsIgnoreCase(value)) {
    					if (wods.get(x).getScore() == null) { wods.get(x).setScore(prsCursor.getString(notes)); }
        	    		break;
    				}
    			}
                ++progress;//increment the progress
                if (progressListener != null) { progressListener.handleProgress(progress); }//let anyone listening know the progress status
    		}
    	} catch (Exception e) { } finally {
    		prsCursor.close();
    		logsCursor.close();
    		db.close();
    	}
    }
    
    
    
    
    

	
	
	
	
	
	
	
	/**
	 * Table and column names shared by every query here; each table's key column is _id.
	 */
	private static class Columns {
		private static class Movements {
			private static final String TABLE = "my_movements";
			private static final String ID = "_id";
			private static final String NAME = "movement_name";
		}
		
		private static class CustomWods {
			private static final String TABLE = "my_custom_wods";
			private static final String ID = "_id";
			private static final String NAME = "wod_name";
			private static final String EXERCISES = "wod_exercises";
			private static final String COMPLETION = "wod_completion";
			private static final String DESCRIPTION = "wod_description";
			/**
			 * Joins a wod's exercises into one column; an exercise that itself contains five
			 * commas in a row splits into extra pieces when read back.
			 */
			private static final String EXERCISES_DELIMETER = ",,,,,";
		}
		
		private static class Prs {
			private static final String TABLE = "my_prs";
			private static final String ID = "_id";
			private static final String TYPE = "pr_type";
			private static final String NAME = "pr_name";
			private static final String VALUE = "pr_value";
			private static final String DATE = "pr_date";
		}
		
		private static class Logs {
			private static final String TABLE = "my_logs";
			private static final String ID = "_id";
			private static final String NAME = "log_name";
			private static final String TYPE = "log_type";
			private static final String DATE = "log_date";
			private static final String DESCRIPTION = "log_description";
			private static final String NOTES = "log_notes";
			private static final String IS_PR = "log_is_pr";
			/**
			 * Row cap for every query made through getLogsUsingWhereStatement.
			 */
			private static final int QUERY_MAX_COUNT = 300;
		}
	}
}
