/*
 * Exercises framework screens reached from the home and demo activities: menu entries, the share,
 * rate and bug-report intents, the app list loaded from a LocalServer, and the integer and date
 * pickers. Menus open either through a KEYCODE_MENU key event or a click on actionbar_item1, and
 * chooseInMenu picks an entry by its label. Activities a screen would start are checked by class
 * name or intent through Screens.nextStarted and nextIntent. Picker results come back through
 * callbacks that write into arrays, since a lambda can only capture effectively final locals.
 */
package com.mirotia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.BackupManagerActivity;
import com.mirotia.crossfitpr.HomeActivity;
import com.mirotia.crossfitpr.LocalServer;
import com.mirotia.crossfitpr.PrefsActivity;
import com.mirotia.crossfitpr.R;
import com.mirotia.crossfitpr.Screens;
import com.mirotia.framework.app.DatePickerDialog;
import com.mirotia.framework.app.IntegerPickerDialog;
import com.mirotia.framework.app.MoreAppsActivity;
import com.mirotia.framework.util.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrameworkScreensTest {

    /**
     * Reads the action bar's own title view rather than Activity.getTitle().
     */
    private static String title(Activity activity) {
        return ((TextView)activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    @Test
    public void homeMenuItemsDoTheirJobs() {
        HomeActivity home = Screens.start(HomeActivity.class);
        // Labels and expected classes pair by index. The menu is reopened on each pass before the
        // next choice.
        String[] screens = { "Backup Manager", "Preferences", "More Apps" };
        Class<?>[] classes = { BackupManagerActivity.class, PrefsActivity.class, MoreAppsActivity.class };
        for (int i = 0; i < screens.length; i++) {
            home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            Screens.chooseInMenu(screens[i]);
            assertEquals(classes[i].getName(), Screens.nextStarted(home));
        }

        // Share goes through a chooser, so the actual share intent sits in the chooser's
        // EXTRA_INTENT.
        Screens.click(home, R.id.actionbar_item1);
        Screens.chooseInMenu("Share");
        Intent chooser = Screens.nextIntent(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Using XFit PR on my "));

        Screens.click(home, R.id.actionbar_item1);
        Screens.chooseInMenu("Rate");
        // Rate opens the store details page for the app's own package.
        assertEquals("market://details?id=com.mirotia.crossfitpr", Screens.nextIntent(home).getDataString());

        Screens.click(home, R.id.actionbar_item1);
        Screens.chooseInMenu("Bug Report");
        assertEquals("Submit a Bug Report", ((TextView)Screens.dialog().findViewById(R.id.dialog_title)).getText().toString());
        // The bug report's input is the first child of view_content. Its text becomes the body of
        // a message/rfc822 intent, the email type.
        EditText report = (EditText)((android.view.ViewGroup)Screens.dialog().findViewById(R.id.view_content)).getChildAt(0);
        report.setText("The timer froze");
        Screens.pressInDialog(R.id.positive_button);
        Intent email = Screens.nextIntent(home);
        assertEquals("message/rfc822", email.getType());
        assertEquals("The timer froze", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void demoScreenMenu() {
        // Add and Dialpad only toast their own labels here, while More Apps starts
        // MoreAppsActivity.
        _becks7113FrameworkActivity demo = Screens.start(_becks7113FrameworkActivity.class);
        assertEquals("Hello World!", title(demo));
        Screens.click(demo, R.id.actionbar_item1);
        Screens.chooseInMenu("Add");
        assertEquals("Add", ShadowToast.getTextOfLatestToast());
        demo.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Screens.chooseInMenu("Dialpad");
        assertEquals("Dialpad", ShadowToast.getTextOfLatestToast());
        Screens.click(demo, R.id.actionbar_item1);
        Screens.chooseInMenu("More Apps");
        assertEquals(MoreAppsActivity.class.getName(), Screens.nextStarted(demo));
    }

    @Test
    public void moreAppsListsTheServersAppsWithTheirActions() throws Exception {
        Screens.connectWifi();
        try (LocalServer server = new LocalServer()) {
            // company_name.php supplies the name used in "Apps by ...". The package query returns
            // three apps listed in sortPriority order, with image URLs on a path the server does
            // not serve.
            server.serve("/company_name.php", "Mirotia Test\n")
                  .serve("/?package=com.mirotia.crossfitpr", "[{\"appName\":\"XFit PR\",\"appDescription\":\"Logs\","
                          + "\"packageName\":\"com.mirotia.crossfitpr\",\"imageUrl\":\"" + server.url("/none.png") + "\",\"price\":\"$1.99\",\"sortPriority\":\"1\"},"
                          + "{\"appName\":\"Free One\",\"appDescription\":\"Free app\",\"packageName\":\"com.example.free\","
                          + "\"imageUrl\":\"" + server.url("/none.png") + "\",\"price\":\"$0.00\",\"sortPriority\":\"2\"},"
                          + "{\"appName\":\"Paid One\",\"appDescription\":\"Paid app\",\"packageName\":\"com.example.paid\","
                          + "\"imageUrl\":\"" + server.url("/none.png") + "\",\"price\":\"$2.99\",\"sortPriority\":\"3\"}]\n");
            // The URL preference is set before the activity is built, so its requests go to the
            // local server.
            PrefManager.setString(RuntimeEnvironment.getApplication(), MoreAppsActivity.PREF_APPLICATION_INFO_URL, server.url("/"));
            MoreAppsActivity apps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
            ListView list = apps.getListView();
            // Waits for both the adapter and the title, since they come from two different served
            // paths.
            Screens.waitFor(() -> list.getAdapter() != null && title(apps).startsWith("Apps by"));
            assertEquals("Apps by Mirotia Test", title(apps));
            assertEquals(3, list.getAdapter().getCount());
            // Row 0 is this app's own package, so it offers Open. The $0.00 app offers Download
            // and the $2.99 one Purchase.
            String[] buttons = { "Open", "Download", "Purchase" };
            for (int i = 0; i < 3; i++) {
                Button button = (Button)list.getAdapter().getView(i, null, list).findViewById(R.id.button);
                assertEquals(buttons[i], button.getText().toString());
            }
            // Download on the free app opens the store details page for com.example.free.
            list.getAdapter().getView(1, null, list).findViewById(R.id.button).performClick();
            assertEquals("market://details?id=com.example.free", Screens.nextIntent(apps).getDataString());
        }
    }

    @Test
    public void moreAppsFailedFetchShowsTheErrorDialog() throws Exception {
        Screens.connectWifi();
        // No paths are registered on this server, so the fetch fails and the error dialog shows;
        // OK then finishes the activity.
        try (LocalServer server = new LocalServer()) {
            PrefManager.setString(RuntimeEnvironment.getApplication(), MoreAppsActivity.PREF_APPLICATION_INFO_URL, server.url("/"));
            MoreAppsActivity apps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
            Screens.waitFor(() -> Screens.dialog() != null);
            assertEquals("Error Encountered", ((TextView)Screens.dialog().findViewById(R.id.dialog_title)).getText().toString());
            Screens.pressInDialog(R.id.positive_button);
            assertTrue(apps.isFinishing());
        }
    }

    @Test
    public void integerPickerArrowsStepAndClamp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] chosen = { -1 };
        // Starting at 1, the down arrow leaves 1, so the value does not go to 0. Two ups then
        // deliver 3 to the callback on OK.
        new IntegerPickerDialog(activity, "Count", 1, Typeface.DEFAULT).executeSelection(value -> chosen[0] = value);
        Screens.touch(Screens.dialog().findViewById(R.id.integer_down));
        assertEquals("1", ((TextView)Screens.dialog().findViewById(R.id.integer)).getText().toString());
        Screens.touch(Screens.dialog().findViewById(R.id.integer_up));
        Screens.touch(Screens.dialog().findViewById(R.id.integer_up));
        Screens.pressInDialog(R.id.positive_button);
        assertEquals(3, chosen[0]);
    }

    @Test
    public void datePickerArrowsCarryAndClampTheDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] chosen = new int[3];
        // Month 12 is December: months are one-based here, as the callback's 3 for March confirms.
        new DatePickerDialog(activity, true, 2024, 12, 31).executeDateSelection((y, m, d) -> {
            chosen[0] = y; chosen[1] = m; chosen[2] = d;
        });
        // Up from December carries into January of the next year and keeps day 31. A second up
        // reaches February, whose 28 days in 2025 clamp the day, and day up then carries to March
        // 1.
        Screens.touch(Screens.dialog().findViewById(R.id.month_up));
        assertEquals("January 31, 2025", ((TextView)Screens.dialog().findViewById(R.id.dialog_title)).getText().toString());
        Screens.touch(Screens.dialog().findViewById(R.id.month_up));
        Screens.touch(Screens.dialog().findViewById(R.id.day_up));
        Screens.pressInDialog(R.id.positive_button);
        assertEquals(2025, chosen[0]);
        assertEquals(3, chosen[1]);
        assertEquals(1, chosen[2]);
    }
}
