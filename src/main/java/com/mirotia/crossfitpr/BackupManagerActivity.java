package com.mirotia.crossfitpr;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TimePicker;

import com.mirotia.crossfitpr.app.XFitPRPrefsActivity;
import com.mirotia.crossfitpr.backup.BackupAppService;
import com.mirotia.crossfitpr.backup.BackupBootReciever;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.framework.alarm.NotificationHelper;
import com.mirotia.framework.alarm.OnBootReceiver;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.app.AlertDialog.AlertDialogAdapter;
import com.mirotia.framework.app.AlertDialog.AlertDialogItem;
import com.mirotia.framework.app.AlertDialog.SimpleOnListItemSelectedListener;
import com.mirotia.framework.app.PrefsActivity.PreferenceItem;
import com.mirotia.framework.app.ProgressDialog;
import com.mirotia.framework.dropbox.Dropbox;
import com.mirotia.framework.dropbox.RetrieveDropboxFilesTask;
import com.mirotia.framework.dropbox.RetrieveDropboxFilesTask.DropboxFilesRetrieved;
import com.mirotia.framework.util.ErrorHandler;
import com.mirotia.framework.util.FileManager;
import com.mirotia.framework.util.MemoryInfo;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.ProgressListener;
import com.mirotia.framework.util.SqlBackupManager;
import com.mirotia.framework.util.SqlBackupManager.BackupFile;
import com.mirotia.framework.util.Utility;
import com.dropbox.client2.DropboxAPI.Entry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Settings screen for local, XML and Dropbox backups. The static helpers can also be called with
 * any Context from outside this activity.
 */
public class BackupManagerActivity extends XFitPRPrefsActivity {

	/**
	 * Boolean extra. When true, onCreate starts the Dropbox login at once.
	 */
	public static final String EXTRA_START_DROPBOX_LOGIN = "start_dropbox_login";		// The extra value to be passed to the intent when used

	private static final String TITLE = "Backup & Restore Manager";						// The title of the backup & restore manager

	private BackupTaskListener mBackupProgressListener = new BackupTaskListener();		// The progress listener for returning progress of backup tasks

	private boolean mIsAuthenticatingDropbox;											// If the activity currently is authenticating a dropbox account login
	private boolean mShouldAuthenticateFromIntent;										// If the activity should authenticate the user with Dropbox from the intent extra
	private Dropbox mDropbox;															// The dropbox object

	public static void open(Activity myActivity) {
		myActivity.startActivity(new Intent(myActivity, BackupManagerActivity.class));
	}

	/**
	 * Determines whether or not a backup should be performed every day
	 * @param activity 		the activity
	 * @return true if a backup should be performed automatically every day
	 */
	public static boolean shouldPerformAutomaticBackup(Context activity){
		return PrefManager.getBoolean(activity, Keys.SHOULD_AUTOMATIC_BACKUP, Defaults.SHOULD_AUTOMATIC_BACKUP);
	}

	/**
	 * Retrieves the directory for where to save backup files on the SD card
	 * @param activity		the activity
	 * @return the directory for automatic backup files on the SD card
	 */
	public static String getBackupDirectory(Context activity){
		return PrefManager.getString(activity, Keys.AUTOMATIC_BACKUP_DIRECTORY, Defaults.SD_ROOT_DIRECTORY);
	}

	/**
	 * Retrieves the hour of the time that the automatic backups should occur
	 * @param activity		the activity
	 * @return the hour of the time that the automatic backups should occur
	 */
	public static int getBackupTimeHour(Context activity){
		return PrefManager.getInt(activity, Keys.AUTOMATIC_BACKUP_HOUR, Defaults.AUTOMATIC_BACKUP_HOUR);
	}

	/**
	 * Retrieves the minute of the time that the automatic backups should occur
	 * @param activity		the activity
	 * @return the minute of the time that the automatic backups should occur
	 */
	public static int getBackupTimeMinute(Context activity){
		return PrefManager.getInt(activity, Keys.AUTOMATIC_BACKUP_MINUTE, Defaults.AUTOMATIC_BACKUP_MINUTE);
	}

	/**
	 * Retrieves if an alert/notification should be displayed after the automatic backups are performed
	 * @param activity 		the activity
	 * @return true if an alert/notification should be displayed after the automatic backups are performed
	 */
	public static boolean shouldAlertForAutomaticBackup(Context activity){
		return PrefManager.getBoolean(activity, Keys.ALERT_AUTOMATIC_BACKUP, Defaults.ALERT_AUTOMATIC_BACKUP);
	}

	/**
	 * Backs up the current database to the external storage
	 * @param activity		the activity
	 * @param shouldAlert	if an alert should be displayed upon completion
	 * @param progressListener		the progress listener to update the progress bar
	 */
	public static void backupDatabase(Context activity, boolean shouldAlert, ProgressListener progressListener){
		SQLiteDatabase db = new UserInfoDb(activity).getReadableDatabase();
		try {
			SqlBackupManager manager = new SqlBackupManager(db, activity, shouldAlert);
			// Path example: with the default directory this is "xfit-pr" + "/backup" =
			// "xfit-pr/backup".
			manager.backup(getBackupDirectory(activity) + Constants.BACKUP_DIRECTORY, progressListener);
		} catch (IllegalStateException ex){
			// Errors are swallowed silently when shouldAlert is false, so the caller gets no other
			// sign of failure.
			if (shouldAlert) ErrorHandler.display(activity, "Please wait for all other tasks to finish before attempting to create another task");
		} catch (Exception ex){
			if (shouldAlert) ErrorHandler.display(activity, "An error was encountered while backing up");
		}

	}

	/**
	 * Restores the database from the specified SQL file
	 * @param directory		the directory to retrieve files from
	 * @param activity		the activity
	 * @param shouldAlert	if an alert should display upon completion
	 * @param progressListener		the progress listener to update the progress bar
	 */
	public static void restoreFromFileOnDisk(String directory, final Context activity, final boolean shouldAlert, final ProgressListener progressListener){
		try {
			final List<BackupFile> backupFiles = SqlBackupManager.getBackupFiles(getBackupDirectory(activity) + directory);

			// A null list and an empty list give different messages. Null points at the storage
			// being unavailable, and empty at no files in the folder. Both are shown whatever
			// shouldAlert is.
			if (backupFiles == null){
				ErrorHandler.display(activity, "An error was encountered while trying to retrieve your backup files. Please make sure your external storage (SD card) is properly mounted and that you have your backup files placed in the:\n\n/" +  getBackupDirectory(activity) + directory + "\n\ndirectory of your external storage (SD card)");
			} else if (backupFiles.size() > 0){
				AlertDialog a = new AlertDialog(activity);
				a.setTitle("Select a Backup:", R.drawable.ic_dialog_info);

				List<AlertDialogItem> items = new ArrayList<AlertDialog.AlertDialogItem>();
				// Items are added in list order, so the selected dialog index maps straight to
				// backupFiles.get(index).
				for (BackupFile f : backupFiles){
					items.add(new AlertDialogItem(f.getTitle()));
				}

				AlertDialogAdapter adapter = new AlertDialogAdapter(activity, items);
				a.setAdapter(adapter, new SimpleOnListItemSelectedListener(){

					@Override
					public void multipleItemsSelected(Integer[] selectedIndices) {}

					@Override
					public void itemSelected(int index, long id) {
						SQLiteDatabase db = new UserInfoDb(activity).getReadableDatabase();
						try {
							SqlBackupManager manager = new SqlBackupManager(db, activity, shouldAlert);
							manager.restoreFromBackup(backupFiles.get(index), progressListener);
						} catch (IllegalStateException ex){
							if (shouldAlert) ErrorHandler.display(activity, "Please wait for all other tasks to finish before attempting to create another task");
						} catch (Exception ex){
							if (shouldAlert) ErrorHandler.display(activity, "An error was encountered while gathering your restore files");
						}
					}

				});

				a.show();
			} else {
				ErrorHandler.display(activity, "An error was encountered while trying to retrieve your backup files. Make sure your backup files are placed in the:\n\n/" +  getBackupDirectory(activity) + directory + "\n\ndirectory of your external storage (SD card)");
			}
		} catch (IllegalStateException ex){
			if (shouldAlert) ErrorHandler.display(activity, "Please wait for all other tasks to finish before attempting to create another task");
		} catch (Exception ex){
			if (shouldAlert) ErrorHandler.display(activity, "An error was encountered while gathering your restore files");
		}
	}

	/**
	 * Uploads the users information to the specified dropbox account
	 * @param dropbox		the dropbox object
	 * @param activity		the activity
	 * @param shouldAlert	if an alert should display upon completion
	 * @param progressListener		the progress listener to update the progress bar
	 */
	public static void dropboxBackup(Dropbox dropbox, Context activity, boolean shouldAlert, ProgressListener progressListener){
		SQLiteDatabase db = new UserInfoDb(activity).getReadableDatabase();
		try {
			SqlBackupManager manager = new SqlBackupManager(db, activity, shouldAlert);
			// Only the relative "/backup" folder is passed here. The SD card directory preference
			// plays no part in Dropbox uploads.
			manager.dropboxBackup(dropbox, Constants.BACKUP_DIRECTORY, progressListener);
		} catch (IllegalStateException ex){
			if (shouldAlert) ErrorHandler.display(activity, "Please wait for all other tasks to finish before attempting to create another task");
		} catch (Exception ex){
			if (shouldAlert) ErrorHandler.display(activity, "An error was encountered while backing up your information to Dropbox");
		}
	}

	/**
	 * Restores the database from a backup file on the external storage (SD card)
	 * @param activity		the activity
	 * @param shouldAlert	if an alert should display upon completion
	 * @param progressListener		the progress listener to update the progress bar
	 */
	public static void restoreFromBackup(final Context activity, final boolean shouldAlert, final ProgressListener progressListener){
		AlertDialog a = new AlertDialog(activity);
		a.setTitle("Restore From SD Card:", R.drawable.ic_dialog_info);
		AlertDialogAdapter adapter = new AlertDialogAdapter(activity, new AlertDialogItem("Automatic Backup"), new AlertDialogItem("Manual Backup"));
		a.setAdapter(adapter, new SimpleOnListItemSelectedListener(){

			@Override
			public void multipleItemsSelected(Integer[] selectedIndices) {}

			@Override
			public void itemSelected(int index, long id) {
				// Indices follow the adapter order: 0 is "Automatic Backup" and 1 is "Manual
				// Backup". Any other index does nothing.
				if (index == 0){
					restoreFromFileOnDisk(Constants.AUTOMATIC_BACKUP_DIRECTORY, activity, shouldAlert, progressListener);
				} else if (index == 1){
					restoreFromFileOnDisk(Constants.BACKUP_DIRECTORY, activity, shouldAlert, progressListener);
				}
			}

		});

		a.show();
	}

	/**
	 * Restores from the dropbox backup
	 * @param dropbox				the dropbox object
	 * @param directory				the directory to retrieve files from
	 * @param activity				the activity
	 * @param progressListener		the progress listener to update the progress bar
	 */
	public static void restoreFromFileOnDropbox(final Dropbox dropbox, String directory, final Context activity, final ProgressListener progressListener){
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setTitle("Gathering Information");
		pd.setMessage("Please wait while " + activity.getString(R.string.app_name) + " retrieves your backup files from the Dropbox cloud");
		pd.show();

		RetrieveDropboxFilesTask task = new RetrieveDropboxFilesTask(dropbox, new DropboxFilesRetrieved(){

			@Override
			public void handleFiles(List<Entry> entries) {
				// The progress dialog is dismissed on both success and error, so it never stays on
				// screen after the task ends.
				pd.dismiss();
				BackupManagerActivity.presentDropboxRestoreFiles(dropbox, activity, entries, progressListener);
			}

			@Override
			public void errorEncountered() {
				pd.dismiss();
				ErrorHandler.display(activity, "An error was encountered while gathering the restore files from Dropbox");
			}

		});

		// The directory is one of the Constants values with its leading slash, e.g. "/backup".
		task.execute(directory);
	}

	private static void presentDropboxRestoreFiles(final Dropbox dropbox, final Context activity, final List<Entry> entries, final ProgressListener progressListener){
		// A null or empty list from Dropbox both end in the "No Backups Found" alert.
		if (entries != null && entries.size() > 0){
			// Sorts entries in place in descending, case-insensitive file name order, e.g. "b.sql"
			// before "A.sql" before "a0". It must run before the items are built so the dialog
			// index matches entries.get(index).
			Collections.sort(entries, new Comparator<Entry>() {

				@Override
				public int compare(Entry lhs, Entry rhs) {
					return rhs.fileName().compareToIgnoreCase(lhs.fileName());
				}

			});

			AlertDialog a = new AlertDialog(activity);
			a.setTitle("Select a Backup:");

			List<AlertDialogItem> items = new ArrayList<AlertDialog.AlertDialogItem>();
			for (Entry d : entries){
				items.add(new AlertDialogItem(BackupFile.formatFilename(d.fileName())));
			}

			AlertDialogAdapter adapter = new AlertDialogAdapter(activity, items);
			a.setAdapter(adapter, new SimpleOnListItemSelectedListener(){

				@Override
				public void multipleItemsSelected(Integer[] selectedIndices) {}

				@Override
				public void itemSelected(int index, long id) {
					SQLiteDatabase db = new UserInfoDb(activity).getReadableDatabase();
					try {
						// Dropbox restores always alert, since this path has no shouldAlert
						// parameter.
						SqlBackupManager manager = new SqlBackupManager(db, activity, true);
						manager.restoreFromDropboxBackup(dropbox, entries.get(index), progressListener);
					} catch (IllegalStateException ex){
						ErrorHandler.display(activity, "Please wait for all other tasks to finish before attempting to create another task");
					} catch (Exception ex){
						ErrorHandler.display(activity, "An error was encountered while gathering your restore files");
					}
				}

			});

			a.show();
		} else {
			alertMessage(activity, "No Backups Found", activity.getString(R.string.app_name) + " was unable to find any backup files on the Dropbox cloud");
		}
	}

	/**
	 * Restores the database from a dropbox backup file
	 * @param dropbox		the dropbox object
	 * @param activity		the activity
	 * @param progressListener		the progress listener to update the progress bar
	 */
	public static void restoreFromDropboxBackup(final Dropbox dropbox, final Context activity, final ProgressListener progressListener){
		AlertDialog a = new AlertDialog(activity);
		a.setTitle("Restore From Dropbox Cloud:", R.drawable.ic_dialog_info);
		AlertDialogAdapter adapter = new AlertDialogAdapter(activity, new AlertDialogItem("Automatic Backup"), new AlertDialogItem("Manual Backup"));
		a.setAdapter(adapter, new SimpleOnListItemSelectedListener(){

			@Override
			public void multipleItemsSelected(Integer[] selectedIndices) {}

			@Override
			public void itemSelected(int index, long id) {
				// Same index mapping as the SD card restore: 0 is automatic and 1 is manual.
				if (index == 0){
					restoreFromFileOnDropbox(dropbox, Constants.AUTOMATIC_BACKUP_DIRECTORY, activity, progressListener);
				} else if (index == 1){
					restoreFromFileOnDropbox(dropbox, Constants.BACKUP_DIRECTORY, activity, progressListener);
				}
			}

		});

		a.show();
	}

	/**
	 * Prompts for confirmation to delete all of the users backup files
	 * @param activity		the activity
	 * @param shouldAlert	if an alert should display upon completion
	 * @param progressListener		the progress listener to update the progress bar
	 */
	public static void deleteBackups(final Context activity, final boolean shouldAlert, final ProgressListener progressListener){
		AlertDialog a = new AlertDialog(activity);
		a.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
		a.setMessage("Are you sure you want to delete all of your backups? This action cannot be undone.");
		a.setPositiveButton("Delete All", new Runnable(){

			@Override
			public void run() {
				SQLiteDatabase db = new UserInfoDb(activity).getReadableDatabase();
				try {
					SqlBackupManager manager = new SqlBackupManager(db, activity, shouldAlert);
					// Only the manual backup folder under the configured directory is passed, e.g.
					// "xfit-pr/backup". The automatic backup folder is not included.
					manager.deleteBackups(getBackupDirectory(activity) + Constants.BACKUP_DIRECTORY, progressListener);
				} catch (IllegalStateException ex){
					if (shouldAlert) ErrorHandler.display(activity, "Please wait for all other tasks to finish before attempting to create another task");
				} catch (Exception ex){
					if (shouldAlert) ErrorHandler.display(activity, "An error was encountered while deleting backups");
				}
			}

		});
		a.setNegativeButton("Cancel", null);
		a.show();
	}

	/**
	 * Prompts for confirmation to delete all xml exports from the external storage
	 * @param activity		the activity
	 * @param shouldAlert	if an alert should display upon completion
	 * @param progressListener		the progress listener to update the progress bar
	 */
	public static void deleteXmlExports(final Context activity, final boolean shouldAlert, final ProgressListener progressListener){
		AlertDialog a = new AlertDialog(activity);
		a.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
		a.setMessage("Are you sure you want to delete all of your XML exports? This action cannot be undone.");
		a.setPositiveButton("Delete All", new Runnable(){

			@Override
			public void run() {
				SQLiteDatabase db = new UserInfoDb(activity).getReadableDatabase();
				try {
					SqlBackupManager manager = new SqlBackupManager(db, activity, shouldAlert);
					// XML exports live in their own folder, e.g. "xfit-pr/xml" with the defaults.
					manager.deleteXmlExports(getBackupDirectory(activity) + Constants.XML_DIRECTORY, progressListener);
				} catch (IllegalStateException ex){
					if (shouldAlert) ErrorHandler.display(activity, "Please wait for all other tasks to finish before attempting to create another task");
				} catch (Exception ex){
					if (shouldAlert) ErrorHandler.display(activity, "An error was encountered while deleting your XML exports");
				}
			}

		});
		a.setNegativeButton("Cancel", null);
		a.show();
	}

	/**
	 * Exports the databases contents to an XML file on the external storage
	 * @param activity		the activity
	 * @param shouldAlert	if an alert should display upon completion
	 * @param progressListener		the progress listener to update the progress bar
	 */
	public static void exportToXml(Context activity, boolean shouldAlert, ProgressListener progressListener){
		SQLiteDatabase db = new UserInfoDb(activity).getReadableDatabase();
		try {
			SqlBackupManager manager = new SqlBackupManager(db, activity, shouldAlert);
			// The app name is passed first and the export folder second, e.g. "xfit-pr/xml".
			manager.exportToXml(activity.getString(R.string.app_name), getBackupDirectory(activity) + Constants.XML_DIRECTORY, progressListener);
		} catch (IllegalStateException ex){
			if (shouldAlert) ErrorHandler.display(activity, "Please wait for all other tasks to finish before attempting to create another task");
		} catch (Exception ex){
			if (shouldAlert) ErrorHandler.display(activity, "An error was encountered while exporting your information");
		}
	}

	/**
	 * Shows the time select dialog and sets that result as the time for the automatic backups to occur
	 * @param activity		the activity
	 */
	public static void setAutomaticBackupTime(final Context activity){
		OnTimeSetListener callBack = new OnTimeSetListener(){

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The hour and minute are saved before the alarm is rebuilt so anything the
				// receiver reads gets the new time. hourOfDay is 0 to 23 even though the picker
				// shows a 12-hour clock.
				PrefManager.setInt(activity, Keys.AUTOMATIC_BACKUP_HOUR, hourOfDay);
				PrefManager.setInt(activity, Keys.AUTOMATIC_BACKUP_MINUTE, minute);

				OnBootReceiver bootReceiver = new BackupBootReciever();
				// Cancel first, then call onReceive by hand with a null Intent to schedule again.
				// The receiver must accept a null intent here.
				bootReceiver.cancelAlarm(activity);
				bootReceiver.onReceive(activity, null);
			}

		};

		// false shows a 12-hour picker. With the defaults it opens at 22:00, shown as 10:00 PM.
		TimePickerDialog timePicker = new TimePickerDialog(activity, callBack, getBackupTimeHour(activity), getBackupTimeMinute(activity), false);
		timePicker.show();
	}

	/**
	 * Shows a dialog for configuring the backup directory.
	 * @param activity			the activity
	 * @param prefillDirectory	the initialized value that should be on the dialog box, pass null to use the preference value
	 */
	public static void changeBackupDirectory(final Context activity, String prefillDirectory){
		final EditText et = new EditText(activity);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 5, 0, 0);
		et.setLayoutParams(lp);
		et.setBackgroundResource(R.drawable.textfield);
		et.setHint("Directory on SD card");
		et.setLines(1);
		// A null prefill falls back to the saved preference, which is itself "xfit-pr" when
		// nothing was saved.
		et.setText(prefillDirectory == null ? getBackupDirectory(activity) : prefillDirectory);
		et.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		et.setInputType(InputType.TYPE_CLASS_TEXT);

		AlertDialog a = new AlertDialog(activity);
		a.setTitle("Backup Directory");
		a.setView(et);
		a.setPositiveButton("Save", new Runnable(){

			@Override
			public void run() {
				final String directory = et.getText().toString().trim();
				try {
					// The slash-stripped form is validated and saved, e.g. "/my/backups/" as
					// "my/backups". Input of only slashes, such as "///", leaves it empty and is
					// rejected.
					String d = Utility.trim(directory, "/");
					File f = new File(MemoryInfo.getExternalMemoryDirectory(), d);
					if (d.length() > 0 && FileManager.isValidFilename(f)){
						PrefManager.setString(activity, Keys.AUTOMATIC_BACKUP_DIRECTORY, d);
					} else {
						// Thrown only to reach the shared invalid-directory handling below. A
						// failure in trim or in the storage lookup ends up there too.
						throw new Exception();
					}
				} catch (Exception ex){
					ErrorHandler.display(activity, "Invalid Directory", "The directory you entered was invalid", new Runnable(){

						@Override
						public void run() {
							// Reopens the dialog filled with the rejected text so the user can
							// edit it instead of retyping.
							changeBackupDirectory(activity, directory);
						}

					});
				}

			}

		});
		a.setNegativeButton("Cancel", null);
		a.show();
	}

	/**
	 * Authenticates the user with their Dropbox account credentials
	 */
	private void loginToDropbox(){
		if (! mDropbox.isAuthenticated()){
			// Set only when a real authentication starts. This keeps onResume from validating, and
			// alerting, when the account was already linked.
			mIsAuthenticatingDropbox = true;
			mDropbox.startAuthentication();
		}
	}

	/**
	 * Logs out of dropbox
	 */
	private void logoutOfDropbox(){
		mDropbox.logout();
		// Rebuilds the items so the Login row replaces the Logout and Dropbox backup rows.
		refreshActivity();
		alertMessage("Dropbox Logout", "You have successfully logged out of your Dropbox account. " + getString(R.string.app_name) + " will no longer upload automatic backups to Dropbox.");
	}

	/**
	 * Alerts the user with a dialog if the dropbox account was linked or not and gives further instructions
	 * @param success	if the link was successful
	 */
	private void alertSuccessfulDropboxLink(boolean success){
		if (success){
			if (shouldPerformAutomaticBackup(this)){
				alertMessage("Dropbox Account Linked", "Automatic backups will now be stored to your dropbox account in addition to your external storage backups (SD Card)");
			} else {
				alertMessage("Dropbox Account Linked", "Your Dropbox account is now linked. Make sure that the \"Enable Automatic Backups\" checkbox is checked to ensure that your backups are uploaded to your Dropbox cloud storage");
			}
			// Rebuilds the items only on success, because a failed link leaves the Dropbox rows
			// unchanged.
			refreshActivity();
		} else {
			alertMessage("Dropbox Error", "An error was encountered while trying to link your dropbox account");
		}
	}

	/**
	 * Displays an alert with the given title and message
	 * @param activity	the activity
	 * @param title		the title
	 * @param message	the message
	 */
	private static void alertMessage(Context activity, String title, String message){
		AlertDialog a = new AlertDialog(activity);
		a.setTitle(title);
		a.setMessage(message);
		a.setPositiveButton("Ok", null);
		a.show();
	}

	/**
	 * Displays an alert with the given title and message
	 * @param title		the title
	 * @param message	the message
	 */
	private void alertMessage(String title, String message){
		alertMessage(this, title, message);
	}

	/**
	 * Determines if the activity currently has a task running
	 * @return true if the activity currently has a task running
	 */
	private boolean hasTaskInProgress(){
		// Any failure reading the listener counts as no task running, so it never blocks the user.
		try {
			return mBackupProgressListener.hasTaskRunning();
		} catch (Exception ex){
			return false;
		}
	}

	/**
	 * Displays an alert if the user tries to exit activity while a task is running
	 */
	private void alertTasksAreRunningBeforeExit(){
		AlertDialog a = new AlertDialog(this);
		a.setTitle("Tasks In Progress", R.drawable.ic_dialog_alert);
		a.setMessage("You have tasks that are currently in progress. Are you sure you want to close the Backup & Restore Manager? This may cause unexpected results.");
		a.setPositiveButton("Exit", new Runnable(){

			@Override
			public void run() {
				finish();
			}

		});
		a.setNegativeButton("Cancel", null);
		a.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(TITLE);

		// Initialize dropbox
		mDropbox = new Dropbox(this);
		// Always starts false, so a fresh instance never validates a login it did not begin.
		mIsAuthenticatingDropbox = false;

		// Start dropbox login if intent is passed
		if (getIntent().getBooleanExtra(EXTRA_START_DROPBOX_LOGIN, false)){
			// Marks this login as started from the intent so the onResume that follows directly
			// from onCreate does not treat it as finished.
			mShouldAuthenticateFromIntent = true;
			loginToDropbox();
			// Rebuilds the items after the login attempt has been started.
			refreshActivity();
		} else {
			mShouldAuthenticateFromIntent = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clear any automatic backup notifications
		NotificationHelper nh = new NotificationHelper(getApplicationContext(), BackupAppService.NOTIFICATION_ID, BackupAppService.INTENT_ID);
		nh.clearNotification(this);

		// Determine if the Dropbox is authenticated
		if (mIsAuthenticatingDropbox && ! mShouldAuthenticateFromIntent){
			mIsAuthenticatingDropbox = false;
			alertSuccessfulDropboxLink(mDropbox.validateAuthentication());
		}
		mShouldAuthenticateFromIntent = false;
	}

	@Override
	public List<PreferenceItem> generateItems() {
		List<PreferenceItem> items = new ArrayList<PreferenceItem>();

		PreferenceItem pi = new PreferenceItem();
		pi.setSectionLabel("Automatic Backup");
		pi.setTitle("Enable Automatic Backups");
		pi.setSubtitle("Automatic backups will be created every day");
		pi.setIsCheckboxItem(true);
		// Uses the same key that shouldPerformAutomaticBackup reads, so the checkbox and the
		// scheduler share one stored value.
		pi.setPreferenceKey(Keys.SHOULD_AUTOMATIC_BACKUP);
		pi.setIsChecked(shouldPerformAutomaticBackup(this));
		pi.setShowDropdown(false);
		items.add(pi);

		pi = new PreferenceItem();
		pi.setSectionLabel("Automatic Backup");
		pi.setTitle("Notification");
		pi.setSubtitle("Display a notification after a successful automatic backup");
		pi.setIsCheckboxItem(true);
		// Shares its key with shouldAlertForAutomaticBackup.
		pi.setPreferenceKey(Keys.ALERT_AUTOMATIC_BACKUP);
		pi.setIsChecked(shouldAlertForAutomaticBackup(this));
		pi.setShowDropdown(false);
		items.add(pi);

		pi = new PreferenceItem();
		pi.setSectionLabel("Automatic Backup");
		pi.setTitle("Scheduled Backup Time");
		pi.setSubtitle("Set the time of day for the automatic backups to run");
		pi.setIsCheckboxItem(false);
		pi.setShowDropdown(true);
		pi.setOnClickRunnable(new Runnable(){

			@Override
			public void run() {
				setAutomaticBackupTime(BackupManagerActivity.this);
			}

		});
		items.add(pi);

		pi = new PreferenceItem();
		pi.setSectionLabel("Backup");
		pi.setTitle("Backup Directory");
		pi.setSubtitle("Set the directory to save backups to on your external storage (SD Card)");
		pi.setIsCheckboxItem(false);
		pi.setShowDropdown(true);
		pi.setOnClickRunnable(new Runnable(){

			@Override
			public void run() {
				changeBackupDirectory(BackupManagerActivity.this, null);
			}

		});
		items.add(pi);

		pi = new PreferenceItem();
		pi.setSectionLabel("Backup");
		pi.setTitle("Create Manual Backup");
		pi.setSubtitle("Save a new local backup to my external storage (SD Card)");
		pi.setIsCheckboxItem(false);
		pi.setShowDropdown(false);
		pi.setOnClickRunnable(new Runnable(){

			@Override
			public void run() {
				// Every action first checks for a running task, so only one backup operation runs
				// at a time through this screen.
				if (hasTaskInProgress()) ErrorHandler.display(BackupManagerActivity.this, "Please wait for all other tasks to finish before attempting to create another task");
				else backupDatabase(BackupManagerActivity.this, true, mBackupProgressListener);
			}

		});
		items.add(pi);

		pi = new PreferenceItem();
		pi.setSectionLabel("Backup");
		pi.setTitle("Export to XML");
		pi.setSubtitle("Create an XML file that contains all of your logs, PRs, etc.");
		pi.setIsCheckboxItem(false);
		pi.setShowDropdown(false);
		pi.setOnClickRunnable(new Runnable(){

			@Override
			public void run() {
				if (hasTaskInProgress()) ErrorHandler.display(BackupManagerActivity.this, "Please wait for all other tasks to finish before attempting to create another task");
				else exportToXml(BackupManagerActivity.this, true, mBackupProgressListener);
			}

		});
		items.add(pi);

		pi = new PreferenceItem();
		pi.setSectionLabel("Restore");
		pi.setTitle("Restore From Backup");
		pi.setSubtitle("Restore from a backup on your external storage (SD Card)");
		pi.setIsCheckboxItem(false);
		pi.setShowDropdown(false);
		pi.setOnClickRunnable(new Runnable(){

			@Override
			public void run() {
				if (hasTaskInProgress()) ErrorHandler.display(BackupManagerActivity.this, "Please wait for all other tasks to finish before attempting to create another task");
				else restoreFromBackup(BackupManagerActivity.this, true, mBackupProgressListener);
			}

		});
		items.add(pi);

		pi = new PreferenceItem();
		pi.setSectionLabel("Dropbox (Cloud Storage)");
		pi.setIsCheckboxItem(false);
		pi.setShowDropdown(false);
		pi.setIconResource(R.drawable.ic_dropbox);
		// The Dropbox rows reflect the login state at the moment the list is built, so the list
		// has to be generated again after a login or logout.
		if (mDropbox.isAuthenticated()){
			pi.setTitle("Logout");
			pi.setSubtitle("Logout of your Dropbox account. This will unlink your account with " + getString(R.string.app_name));
			pi.setOnClickRunnable(new Runnable(){

				@Override
				public void run() {
					if (hasTaskInProgress()) ErrorHandler.display(BackupManagerActivity.this, "Please wait for all other tasks to finish before attempting to create another task");
					else logoutOfDropbox();
				}

			});
		} else {
			pi.setTitle("Login");
			pi.setSubtitle("Login to your Dropbox account to create remote backups");
			pi.setOnClickRunnable(new Runnable(){

				@Override
				public void run() {
					if (hasTaskInProgress()) ErrorHandler.display(BackupManagerActivity.this, "Please wait for all other tasks to finish before attempting to create another task");
					else loginToDropbox();
				}

			});
		}
		items.add(pi);

		// Upload and restore rows are added only while an account is linked.
		if (mDropbox.isAuthenticated()){
			pi = new PreferenceItem();
			pi.setSectionLabel("Dropbox (Cloud Storage)");
			pi.setTitle("Create Manual Backup");
			pi.setSubtitle("Save a backup of your information to the Dropbox cloud server");
			pi.setIsCheckboxItem(false);
			pi.setShowDropdown(false);
			pi.setOnClickRunnable(new Runnable(){

				@Override
				public void run() {
					if (hasTaskInProgress()) ErrorHandler.display(BackupManagerActivity.this, "Please wait for all other tasks to finish before attempting to create another task");
					else dropboxBackup(mDropbox, BackupManagerActivity.this, true, mBackupProgressListener);
				}

			});
			items.add(pi);

			pi = new PreferenceItem();
			pi.setSectionLabel("Dropbox (Cloud Storage)");
			pi.setTitle("Restore From Backup");
			pi.setSubtitle("Restore from a backup that you created on the Dropbox cloud server");
			pi.setIsCheckboxItem(false);
			pi.setShowDropdown(false);
			pi.setOnClickRunnable(new Runnable(){

				@Override
				public void run() {
					if (hasTaskInProgress()) ErrorHandler.display(BackupManagerActivity.this, "Please wait for all other tasks to finish before attempting to create another task");
					else restoreFromDropboxBackup(mDropbox, BackupManagerActivity.this, mBackupProgressListener);
				}

			});
			items.add(pi);
		}

		return items;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a task is running, the back key is consumed and the user must confirm before
		// finish() is called.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasTaskInProgress()){
			alertTasksAreRunningBeforeExit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Used when no preference has been saved. The default time is 22:00, and the root folder has
	 * no slashes because the Constants values add the leading one.
	 */
	public static class Defaults {
		public static final int AUTOMATIC_BACKUP_HOUR = 22;
		public static final int AUTOMATIC_BACKUP_MINUTE = 0;
		public static final String SD_ROOT_DIRECTORY = "xfit-pr";
		public static final boolean SHOULD_AUTOMATIC_BACKUP = true;
		public static final boolean ALERT_AUTOMATIC_BACKUP = true;
	}

	/**
	 * Each value starts with "/" and is appended to a root folder that has no trailing slash, e.g.
	 * "xfit-pr" + "/xml".
	 */
	public static class Constants {
		public static final String BACKUP_DIRECTORY = "/backup";
		public static final String AUTOMATIC_BACKUP_DIRECTORY = "/automatic_backup";
		public static final String XML_DIRECTORY = "/xml";
	}

	/**
	 * These strings are the stored preference names. Changing one makes existing saved settings
	 * unreadable and the defaults take over.
	 */
	private static class Keys {
		public static final String SHOULD_AUTOMATIC_BACKUP = "should_automatic_backup";
		public static final String ALERT_AUTOMATIC_BACKUP = "alert_for_automatic_backups";
		public static final String AUTOMATIC_BACKUP_DIRECTORY = "automatic_backup_directory";
		public static final String AUTOMATIC_BACKUP_HOUR = "automatic_backup_hour";
		public static final String AUTOMATIC_BACKUP_MINUTE = "automatic_backup_minute";
	}

	/**
	 * Forwards progress to the action bar and tracks whether a task is running, which the busy
	 * checks depend on.
	 */
	private class BackupTaskListener implements ProgressListener {
		private int mMax;
		/**
		 * Becomes true only once maxProgressDetermined is called, not when a task starts. Until
		 * the task reports its max, hasTaskInProgress returns false.
		 */
		private boolean mTaskIsRunning = false;

		@Override
		public void maxProgressDetermined(int max) {
			mMax = max;
			mActionBar.setProgressMax(mMax);
			mActionBar.hideTitle();
			mTaskIsRunning = true;
		}

		@Override
		public void handleProgress(int progress) {
			mActionBar.setProgress(progress);
		}

		@Override
		public void onComplete() {
			// Clears the running flag, so the back key and the menu actions are allowed again.
			mActionBar.hideProgressBar();
			mActionBar.showTitle();
			mTaskIsRunning = false;
		}

		public boolean hasTaskRunning(){
			return mTaskIsRunning;
		}

	}

}
