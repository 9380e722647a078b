package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.mirotia.crossfitpr.data.UserInfoDb;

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
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mirotia.crossfitpr");
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Screens.start(HomeActivity.class, launch);

        assertEquals("Named WODs", ((TextView)home.findViewById(R.id.named_wods_icon)).getText().toString());
        SQLiteDatabase db = new UserInfoDb(home).getReadableDatabase();
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN ('my_logs','my_prs','my_movements','my_custom_wods')", null);
        assertEquals(4, tables.getCount());
        tables.close();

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
    public void eachIconStartsItsScreen() {
        HomeActivity home = Screens.start(HomeActivity.class);
        int[] icons = { R.id.add_icon, R.id.logs_icon, R.id.pr_icon, R.id.rss_icon, R.id.named_wods_icon,
                R.id.demos_icon, R.id.converter_icon };
        Class<?>[] screens = { LogNewActivity.class, LogsActivity.class, PrsActivity.class, RssActivity.class,
                NamedWodsActivity.class, DemosActivity.class, ConverterActivity.class };
        for (int i = 0; i < icons.length; i++) {
            Screens.click(home, icons[i]);
            assertEquals(screens[i].getName(), Screens.nextStarted(home));
        }
        Screens.click(home, R.id.builder_icon);
        Screens.chooseInDialog(1);
        assertEquals(BuilderMovementsActivity.class.getName(), Screens.nextStarted(home));
        Screens.click(home, R.id.builder_icon);
        Screens.chooseInDialog(0);
        assertEquals(BuilderWodsActivity.class.getName(), Screens.nextStarted(home));
        Class<?>[] timers = { TimerCountdownActivity.class, TimerStopwatchActivity.class, TimerTabataActivity.class };
        for (int i = 0; i < timers.length; i++) {
            Screens.click(home, R.id.timers_icon);
            Screens.chooseInDialog(i);
            assertEquals(timers[i].getName(), Screens.nextStarted(home));
        }
        assertFalse(Screens.dialog() != null && Screens.dialog().findViewById(R.id.list_view).isShown());
    }
}
