/*
 * Runs under a wake lock when the backup alarm fires and, if automatic backup is enabled, writes a
 * database backup into the automatic backup directory. On success it prunes local backups to the
 * last ten by file name, uploads the last one to Dropbox and trims the Dropbox folder to thirty,
 * then may post a completion notification. On failure it always posts an error notification.
 */
package com.mirotia.crossfitpr.backup;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.mirotia.crossfitpr.BackupManagerActivity;
import com.mirotia.crossfitpr.R;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.framework.alarm.NotificationHelper;
import com.mirotia.framework.alarm.NotificationHelper.Notification;
import com.mirotia.framework.alarm.WakefulIntentService;
import com.mirotia.framework.dropbox.Dropbox;
import com.mirotia.framework.util.DateFormatter;
import com.mirotia.framework.util.FileManager.FileTransferError;
import com.mirotia.framework.util.MemoryInfo;
import com.mirotia.framework.util.SqlBackupManager;
import com.dropbox.client2.DropboxAPI.Entry;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BackupAppService extends WakefulIntentService {
	public static final int NOTIFICATION_ID = 6519873;
	public static final int INTENT_ID = 7501843;
	/**
	 * Prune limits: entries sorted by name are deleted from the front until at most this many
	 * remain.
	 */
	public static final int NUMBER_OF_LOCAL_BACKUPS_TO_KEEP = 10;
	public static final int NUMBER_OF_CLOUD_BACKUPS_TO_KEEP = 30;
	
	public BackupAppService() {
		super("BackupAppService");
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		// Does nothing at all, not even a notification, unless automatic backup is enabled.
		if(BackupManagerActivity.shouldPerformAutomaticBackup(getApplicationContext())) {
			SQLiteDatabase db = new UserInfoDb(getApplicationContext()).getReadableDatabase();
			String file = BackupManagerActivity.getBackupDirectory(getApplicationContext()) + BackupManagerActivity.Constants.AUTOMATIC_BACKUP_DIRECTORY;
			
			FileTransferError error = null;
			try {
				// Any exception becomes UNKNOWN, so the error branch below still notifies the
				// user.
				error = new SqlBackupManager(db, getApplicationContext(), false).backupSynchronously(file, null);
			} catch(Exception e) {
				error = FileTransferError.UNKNOWN;
			}
			
			NotificationHelper helper = new NotificationHelper(getApplicationContext(), NOTIFICATION_ID, INTENT_ID);
			if(error == FileTransferError.NONE) {
				// clean up old files
				File dir = new File(MemoryInfo.getExternalMemoryDirectory(), file);
				if(dir.exists()) {
					File[] files = dir.listFiles();
					List<File> list = new ArrayList<File>();
					// Only plain files are counted, so subdirectories never take part in pruning
					// or upload.
					for(File tmpFile : files) {
						if(tmpFile.isFile())
							list.add(tmpFile);
					}
					
					// Case-insensitive ascending name order puts the files to delete first; with
					// 13 files, indices 0 to 2 are deleted and index 12, the last name, is
					// uploaded.
					Collections.sort(list, new Comparator<File>() {
						@Override
						public int compare(File object1, File object2) {
							return object1.getName().compareToIgnoreCase(object2.getName());
						}
					});
					
					// delete old files
					for(int i = 0; i < list.size()-NUMBER_OF_LOCAL_BACKUPS_TO_KEEP; i++)
						list.get(i).delete();
					
					// sync latest file to dropbox
					if(list.size() > 0)
						syncFileToDropbox(list.get(list.size()-1));					
				}
				
				// inform the user that their backup was successful
				if(BackupManagerActivity.shouldAlertForAutomaticBackup(getApplicationContext())) {
					// The success notification is optional and controlled by a separate setting,
					// unlike the error one.
					Notification notification = new Notification(R.drawable.icon, "Automatic Backup Completed");
					notification.setDetails("Completed on " + DateFormatter.formatDateAndTime(Calendar.getInstance()));
					notification.setIntent(new Intent(getApplicationContext(), BackupManagerActivity.class));
					helper.displayNotification(notification);
				}
			}
			else {
				Notification notification = new Notification(R.drawable.ic_dialog_alert, getString(R.string.app_name) + " Backup Error");
				notification.setDetails(error.getMessage());
				notification.setIntent(new Intent(getApplicationContext(), BackupManagerActivity.class));
				helper.displayNotification(notification);
			}
		}
	}
	
	/**
	 * Uploads the file, then lists the Dropbox folder and, only when it holds more than thirty
	 * entries, deletes the earliest names; with 33 entries, three are removed. Any failure shows a
	 * toast instead of propagating.
	 */
	private void syncFileToDropbox(File latestFile) {
		try {
			Dropbox dropbox = new Dropbox(getApplicationContext());
			if(dropbox.isAuthenticated()) {
				dropbox.uploadFile(latestFile, BackupManagerActivity.Constants.AUTOMATIC_BACKUP_DIRECTORY, null);
				
				// clean old files
				List<Entry> files = dropbox.getFiles(BackupManagerActivity.Constants.AUTOMATIC_BACKUP_DIRECTORY);
				// A null listing skips cleanup without treating the upload as failed.
				if(files != null && files.size() > NUMBER_OF_CLOUD_BACKUPS_TO_KEEP) {
					Collections.sort(files, new Comparator<Entry>() {
						@Override
						public int compare(Entry object1, Entry object2) {
							return object1.fileName().compareToIgnoreCase(object2.fileName());
						}
					});					
					
					for(int i = 0; i < files.size()-NUMBER_OF_CLOUD_BACKUPS_TO_KEEP; i++)
						dropbox.deleteFile(files.get(i));
				}
			}
			else
				Log.i("XFit PR", "Dropbox account not found");
		} catch(Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.app_name) + " failed backup to Dropbox", Toast.LENGTH_LONG).show();
		}
	}

}
