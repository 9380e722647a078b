package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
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
}
