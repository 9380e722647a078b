/*
 * Drives the backup manager screen under Robolectric as a user would. setUp seeds one log whose
 * notes hold markup and quote characters, mounts shadow external storage with registered free
 * space, and points the remote backup root at a per-test temporary folder through a system
 * property. Tests find preference rows by title, with an occurrence index because the local and
 * remote sections repeat titles. They tap those rows and wait on dialog titles through the Screens
 * helper, then check files on disk and rows in the database.
 */
package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.mirotia.crossfitpr.backup.BackupAlarmReceiver;
import com.mirotia.crossfitpr.backup.BackupAppService;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.data.WodLog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Created before and deleted after each test, so remote backups never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder mDropboxFolder = new TemporaryFolder();

    private HomeActivity mHome;
    private UserInfoDb mDb;
    private File mStorage;

    @Before
    public void setUp() {
        mHome = Screens.home();
        mDb = new UserInfoDb(mHome);
        // Shadow storage reports mounted, and both the storage and data directories get StatFs
        // figures instead of the shadow defaults.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mStorage = Environment.getExternalStorageDirectory();
        mStorage.mkdirs();
        ShadowStatFs.registerStats(mStorage, 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // Remote uploads land in the temporary folder, which later assertions list.
        System.setProperty("dropbox.root", mDropboxFolder.getRoot().getPath());
        // The notes hold <, >, & and a double quote, so the export test can check that each one is
        // escaped.
        addLog("Fran", "3:45 <b>fast</b> & \"clean\"");
    }

    private void addLog(String name, String notes) {
        WodLog log = new WodLog(-1);
        log.setName(name);
        log.setDate("2025-03-10");
        log.setWodType("Timed");
        log.setDescription("21-15-9");
        log.setNotes(notes);
        mDb.addLog(log);
    }

    /**
     * Counts rows whose PreferenceItem title matches and picks the occurrence-th match, counted
     * from 0. The title must exist at that occurrence, or position stays -1.
     */
    private static void tapRow(BackupManagerActivity manager, String title, int occurrence) {
        ListView list = manager.getListView();
        shadowOf(list).populateItems();
        int position = -1;
        for (int i = 0, seen = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.mirotia.framework.app.PrefsActivity.PreferenceItem
                    && title.equals(((com.mirotia.framework.app.PrefsActivity.PreferenceItem)item).getTitle()) && seen++ == occurrence) {
                position = i;
            }
        }
        // Scrolls the row into view; after the second layout its child index is the adapter
        // position minus the first visible position, because a ListView's children are only its
        // visible rows.
        list.setSelection(position);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // Lets posted work run so any dialog the click opens is showing before the caller checks
        // it.
        Screens.settle();
    }

    private static void waitForDialog(String title) {
        // Polls until a dialog with exactly this title shows.
        Screens.waitFor(() -> Screens.dialog() != null && title.equals(Screens.dialogTitle()));
        assertEquals(title, Screens.dialogTitle());
    }

    private static File[] files(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing folder, which is counted here as zero files.
        if (files == null) {
            return new File[0];
        }
        // Sorting by path puts these timestamp-named files oldest first.
        Arrays.sort(files);
        return files;
    }

    @Test
    public void manualBackupXmlExportAndRestoreOfTheChosenBackup() throws Exception {
        BackupManagerActivity manager = Screens.start(BackupManagerActivity.class);
        tapRow(manager, "Create Manual Backup", 0);
        waitForDialog("Backup Successful");
        Screens.pressInDialog(R.id.positive_button);
        // Exactly one file in the backup subfolder of the default xfit-pr directory.
        assertEquals(1, files(new File(mStorage, "xfit-pr/backup")).length);

        tapRow(manager, "Export to XML", 0);
        waitForDialog("Database Exported");
        Screens.pressInDialog(R.id.positive_button);
        File[] exports = files(new File(mStorage, "xfit-pr/xml"));
        assertEquals(1, exports.length);
        assertTrue(exports[0].getName().endsWith(".xml"));
        String xml = new String(Files.readAllBytes(exports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<table name=\"my_logs\">"));
        // Each of <, >, & and the double quote appears as its entity in the column text.
        assertTrue(xml, xml.contains("<column name=\"log_notes\">3:45 &lt;b&gt;fast&lt;/b&gt; &amp; &quot;clean&quot;</column>"));
        // Parsing with the platform DOM parser fails the test if the export is not well-formed
        // XML.
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exports[0]);

        // A second log after the backup makes the restore visible, as the count drops from 2 to 1.
        addLog("Grace", "2:10");
        assertEquals(2, mDb.getAllLogs(null).size());
        tapRow(manager, "Restore From Backup", 0);
        // The second option of the first chooser leads to the backup list, where index 0 is the
        // one backup made above.
        Screens.chooseInDialog(1);
        assertEquals("Select a Backup:", Screens.dialogTitle());
        Screens.chooseInDialog(0);
        waitForDialog("Restore Successful");
        List<WodLog> restored = mDb.getAllLogs(null);
        // Only the log that existed when the backup was taken survives.
        assertEquals(1, restored.size());
        assertEquals("Fran", restored.get(0).getName());
    }

    @Test
    public void changedBackupDirectoryIsWhereBackupAndRestoreLookAndBadNamesAreRefused() {
        BackupManagerActivity manager = Screens.start(BackupManagerActivity.class);
        tapRow(manager, "Backup Directory", 0);
        EditText folder = (EditText)((android.view.ViewGroup)Screens.dialog().findViewById(R.id.view_content)).getChildAt(0);
        // A path whose parents don't exist is refused, and the stored directory stays xfit-pr.
        folder.setText("no/such/parent");
        Screens.pressInDialog(R.id.positive_button);
        assertEquals("Invalid Directory", Screens.dialogTitle());
        assertEquals("xfit-pr", BackupManagerActivity.getBackupDirectory(manager));
        // Dismissing the error shows the prompt again as a new dialog, so its field is fetched
        // anew.
        Screens.pressInDialog(R.id.positive_button);
        folder = (EditText)((android.view.ViewGroup)Screens.dialog().findViewById(R.id.view_content)).getChildAt(0);
        folder.setText("my_backups");
        Screens.pressInDialog(R.id.positive_button);
        assertEquals("my_backups", BackupManagerActivity.getBackupDirectory(manager));

        tapRow(manager, "Create Manual Backup", 0);
        waitForDialog("Backup Successful");
        // The backup now goes under the chosen folder instead of the default.
        assertEquals(1, files(new File(mStorage, "my_backups/backup")).length);
        tapRow(manager, "Restore From Backup", 0);
        Screens.chooseInDialog(1);
        assertEquals("Select a Backup:", Screens.dialogTitle());
    }

    @Test
    public void dropboxLoginBackupRestoreAndLogout() {
        // Built through a controller so the test can pause and resume the activity.
        ActivityController<BackupManagerActivity> controller = Robolectric.buildActivity(BackupManagerActivity.class).setup();
        BackupManagerActivity manager = controller.get();
        Screens.settle();
        tapRow(manager, "Login", 0);
        // Pausing and resuming stands in for returning from the login flow; the linked-account
        // dialog appears on resume.
        controller.pause().resume();
        Screens.settle();
        assertEquals("Dropbox Account Linked", Screens.dialogTitle());
        Screens.pressInDialog(R.id.positive_button);

        // Occurrence 1 is the remote section's row, so this backup is uploaded.
        tapRow(manager, "Create Manual Backup", 1);
        waitForDialog("Database Uploaded");
        Screens.pressInDialog(R.id.positive_button);
        // The upload lands in the backup subfolder of the temporary remote root.
        assertEquals(1, files(new File(mDropboxFolder.getRoot(), "backup")).length);

        addLog("Grace", "2:10");
        tapRow(manager, "Restore From Backup", 1);
        Screens.chooseInDialog(1);
        waitForDialog("Select a Backup:");
        Screens.chooseInDialog(0);
        waitForDialog("Restore Successful");
        // The remote restore replaces both logs with the single uploaded one.
        assertEquals(1, mDb.getAllLogs(null).size());
        Screens.pressInDialog(R.id.positive_button);

        tapRow(manager, "Logout", 0);
        assertEquals("Dropbox Logout", Screens.dialogTitle());
        shadowOf(manager.getListView()).populateItems();
        // After logout the list shows its Login row again.
        assertNotNull(Screens.findByText(manager.getListView(), "Login"));
    }

    @Test
    public void newFeatureConfigureOpensTheManagerThatStartsTheDropboxLogin() {
        // Presses the positive button of any shown dialog whose title starts with the service
        // name, which should start the manager with the login extra.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ((android.widget.TextView)dialog.findViewById(R.id.dialog_title)).getText().toString().startsWith("Dropbox")) {
                dialog.findViewById(R.id.positive_button).performClick();
            }
        }
        Intent configure = shadowOf(mHome).getNextStartedActivity();
        assertTrue(configure.getBooleanExtra(BackupManagerActivity.EXTRA_START_DROPBOX_LOGIN, false));
        // Starting the manager with that intent and then resuming links the account without
        // tapping Login.
        ActivityController<BackupManagerActivity> controller = Robolectric.buildActivity(BackupManagerActivity.class, configure).setup();
        controller.pause().resume();
        Screens.settle();
        assertEquals("Dropbox Account Linked", Screens.dialogTitle());
    }

    private static long nextAlarm() {
        AlarmManager alarms = (AlarmManager)RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The earliest scheduled alarm's trigger time in milliseconds.
        return shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
    }

    @Test
    public void dailyAlarmIsSetOnResumeBootAndTimeChangeAndItsServiceKeepsTenBackupsUploadsAndNotifies() throws Exception {
        AlarmManager alarms = (AlarmManager)mHome.getSystemService(Context.ALARM_SERVICE);
        assertEquals(BackupAlarmReceiver.class.getName(),
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // Home's resume already set the alarm; cancelling it shows that the boot broadcast sets a
        // new one.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        mHome.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screens.settle();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        long atBoot = nextAlarm();
        // Two hours past the current hour, wrapped at 24 (23 becomes 1), so the time-change
        // broadcast must move the alarm off the boot value.
        com.mirotia.framework.util.PrefManager.setInt(mHome, "automatic_backup_hour", (java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY) + 2) % 24);
        mHome.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Screens.settle();
        assertTrue(nextAlarm() != atBoot);

        File automatic = new File(mStorage, "xfit-pr/automatic_backup");
        automatic.mkdirs();
        // Twelve old automatic backups, named so that name order is age order.
        for (int day = 1; day <= 12; day++) {
            new File(automatic, String.format("2020-01-%02d_22-00-00", day)).createNewFile();
        }
        // A stored token key and secret let the service upload, which the check on the remote
        // folder confirms.
        com.mirotia.framework.util.PrefManager.setString(mHome, "DROPBOX_TOKEN_KEY_ com.mirotia.crossfitpr", "key");
        com.mirotia.framework.util.PrefManager.setString(mHome, "DROPBOX_TOKEN_SECRET_ com.mirotia.crossfitpr", "secret");

        // Called directly, the receiver only records the started service in the shadow
        // application, so the test builds and starts that service itself.
        new BackupAlarmReceiver().onReceive(mHome, new Intent(mHome, BackupAlarmReceiver.class));
        Intent start = shadowOf(mHome.getApplication()).getNextStartedService();
        assertEquals(BackupAppService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BackupAppService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager)mHome.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted when the service finishes, so waiting for it waits for the
        // backup.
        Screens.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        File[] kept = files(automatic);
        // Twelve old files plus one new backup make 13, trimmed to 10: the three oldest go, so
        // kept[0] is the fourth-oldest name and kept[9] is the new backup, whose name lacks the
        // old prefix.
        assertEquals(10, kept.length);
        assertEquals("2020-01-04_22-00-00", kept[0].getName());
        assertFalse(kept[9].getName().startsWith("2020"));
        assertEquals(1, files(new File(mDropboxFolder.getRoot(), "automatic_backup")).length);
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        // Tapping the notification opens the backup manager.
        assertEquals(BackupManagerActivity.class.getName(),
                shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backupSettingRowsStoreTheirChoices() {
        BackupManagerActivity manager = Screens.start(BackupManagerActivity.class);
        // Each tap flips a checkbox row; the stored value reads false afterwards.
        tapRow(manager, "Enable Automatic Backups", 0);
        assertFalse(BackupManagerActivity.shouldPerformAutomaticBackup(manager));
        tapRow(manager, "Notification", 0);
        assertFalse(BackupManagerActivity.shouldAlertForAutomaticBackup(manager));
        tapRow(manager, "Scheduled Backup Time", 0);
        // The tap opens a time picker, the latest dialog; setting 6:30 and pressing positive
        // stores hour and minute separately.
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog)org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateTime(6, 30);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals(6, BackupManagerActivity.getBackupTimeHour(manager));
        assertEquals(30, BackupManagerActivity.getBackupTimeMinute(manager));
    }
}
