/*
 * Checks what the first start of the app does, run under Robolectric. One test starts from the
 * launcher intent and checks the home screen, the four database tables created on first run, and
 * the feature dialogs shown. The other writes rows into the old-format WOD and log databases
 * before the home screen starts, waits for the import to finish, and then finds those rows on the
 * logs and builder screens.
 */
package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.data.OldDBManagerLogs;
import com.mirotia.crossfitpr.data.OldDBManagerWods;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.framework.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherStartsHomeAndFirstRunInstallsDatabaseAndShowsNewFeatures() {
        // Resolves the package's launch intent, so the check follows the manifest's launcher entry
        // and not a hard-coded class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mirotia.crossfitpr");
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Screens.start(HomeActivity.class, launch);

        assertEquals("Named WODs", ((TextView)home.findViewById(R.id.named_wods_icon)).getText().toString());
        // Counting matching rows in sqlite_master shows that all four user tables exist after the
        // first start.
        SQLiteDatabase db = new UserInfoDb(home).getReadableDatabase();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('my_logs','my_prs','my_movements','my_custom_wods')", null);
        assertEquals(4, tables.getCount());
        tables.close();

        // Only dialogs still showing are counted; each must carry one of the two feature titles,
        // and exactly two must be up.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        int featureDialogs = 0;
        for (Dialog dialog : shown) {
            if (dialog.isShowing()) {
                String title = ((TextView)dialog.findViewById(R.id.dialog_title)).getText().toString();
                assertTrue(title, title.equals("Dropbox Backup (Cloud)") || title.equals("Automatic Backup"));
                featureDialogs++;
            }
        }
        assertEquals(2, featureDialogs);
    }

    @Test
    public void firstRunAfterUpgradeImportsOldLogsAndWods() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Old rows are inserted with raw SQL before Screens.home(), so the import sees them on the
        // home screen's first start.
        SQLiteDatabase oldWods = new OldDBManagerWods(app).getWritableDatabase();
        oldWods.execSQL("INSERT INTO my_wods (wod_name, wod_exercises, wod_completion, wod_completion_description)"
                + " VALUES ('Old Faithful', 'Row, 500 m', 'AMRAP', '20 minutes')");
        oldWods.close();
        // The old app stored months zero-based: 2010/3/07 is April 7th.
        SQLiteDatabase oldLogs = new OldDBManagerLogs(app).getWritableDatabase();
        oldLogs.execSQL("INSERT INTO my_logs (log_name, log_date, log_type, log_description, log_notes)"
                + " VALUES ('Old Fran', '2010/3/07', 'Timed', 'For time', '4:10')");
        oldLogs.close();

        HomeActivity home = Screens.home();
        // The import shows a progress dialog while it runs; the test waits until none is showing
        // before it reads the imported data.
        Screens.waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });

        Intent april = new Intent(home, LogsActivity.class);
        april.putExtra(LogsActivity.EXTRA_YEAR, 2010);
        // The month extra is one-based here, so the stored month 3 must come out as 4 after the
        // import.
        april.putExtra(LogsActivity.EXTRA_MONTH, 4);
        ListView logs = (ListView)Screens.start(LogsActivity.class, april).findViewById(R.id.default_list);
        // Lays out the rows so getChildAt can return the first row view.
        org.robolectric.Shadows.shadowOf(logs).populateItems();
        assertNotNull("no logs in April 2010", logs.getAdapter());
        assertEquals(1, logs.getAdapter().getCount());
        assertEquals("Old Fran", ((TextView)logs.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Chooser item 0 opens the custom WOD list, and option 0 on its first row shows the
        // imported WOD's details.
        Screens.click(home, R.id.builder_icon);
        Screens.chooseInDialog(0);
        BuilderWodsActivity wods = Screens.startNext(home, BuilderWodsActivity.class);
        Screens.tapRow((ListView)wods.findViewById(android.R.id.list), 0);
        Screens.chooseInDialog(0);
        assertEquals("Old Faithful", Screens.dialogTitle());
        String details = ((TextView)Screens.dialog().findViewById(R.id.dialog_message)).getText().toString();
        // The details text must start with the completion type and end with the completion
        // description that were stored in the old row.
        assertTrue(details, details.startsWith("AMRAP") && details.endsWith("20 minutes"));
    }
}
