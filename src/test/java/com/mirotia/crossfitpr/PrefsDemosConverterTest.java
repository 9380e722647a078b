/*
 * Drives the preferences screen and several other screens through Robolectric and checks the
 * results. Preference rows and dialog choices are tapped through the Screens helpers.
 * PrefsActivity's static readers must then return the chosen value, and the log, PR, named WOD,
 * log form and countdown screens must act on it. The demos list must hand a video to a player that
 * can resolve it, or offer a download dialog when none can. The converter must list the
 * conversions of numeric input and show nothing otherwise. Each test starts from a fresh
 * HomeActivity, and values written to preferences in one step are read by every later step of the
 * same test.
 */
package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.SoundPool;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.data.NamedWod;
import com.mirotia.crossfitpr.data.PersonalRecord;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.data.WodLog;
import com.mirotia.crossfitpr.util.Units;
import com.mirotia.framework.util.DateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PrefsDemosConverterTest {

    /**
     * Started anew before each test; the menu, demos and converter tests open their next screen
     * from it, and the date test also uses it as the Context for the database and preferences.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() {
        // Screens.home settles the main looper, so the first-run install has finished before any
        // test reads or writes the database.
        mHome = Screens.home();
    }

    /**
     * Finds the row by its visible title rather than a fixed position, so reordering the
     * preference rows does not break the tests as long as each title text stays the same.
     */
    private static void tapRow(PrefsActivity prefs, String title) {
        ListView list = prefs.getListView();
        // The shadow list has no child views until populateItems lays them out; without it
        // getChildAt returns null.
        shadowOf(list).populateItems();
        // getPositionForView accepts the title's TextView because it looks up the list row that
        // contains that view.
        int position = list.getPositionForView(Screens.findByText(list, title));
        list.performItemClick(list.getChildAt(position), position, position);
        // Lets the click's dialog or preference write run on the main looper before the caller
        // inspects it.
        Screens.settle();
    }

    @Test
    public void eachPreferenceRowStoresTheChoiceItsReaderReturns() {
        // The menu key opens the options popup that chooseInMenu then reads as the newest popup
        // window.
        mHome.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Screens.chooseInMenu("Preferences");
        PrefsActivity prefs = Screens.startNext(mHome, PrefsActivity.class);
        assertEquals("Preferences", ((TextView)prefs.findViewById(R.id.actionbar_title)).getText().toString());

        // Each pair of dialog position and reader value pins the order of the dialog's choices:
        // position 1 gives METRIC, the second DateFormat constant and TITLE, and countdown
        // position 2 gives 5.
        tapRow(prefs, "Default Units");
        Screens.chooseInDialog(1);
        assertEquals(Units.METRIC, PrefsActivity.getUnits(prefs));
        tapRow(prefs, "Date Format");
        Screens.chooseInDialog(1);
        assertEquals(DateFormat.values()[1], PrefsActivity.getDateFormat(prefs));
        tapRow(prefs, "Sort Named WODs");
        Screens.chooseInDialog(1);
        assertEquals(NamedWod.Sort.TITLE, PrefsActivity.getNamedWodSort(prefs));
        tapRow(prefs, "Countdown From");
        Screens.chooseInDialog(2);
        assertEquals(5, PrefsActivity.getCountdownCount(prefs));

        // The titles and the readers in before and after are matched by index, so adding a
        // checkbox needs an entry in all three arrays. Each tap flips one checkbox, so the test
        // holds whatever the defaults are.
        String[] checkboxes = { "Automatically Share Logs", "View All Logs", "Automatically Gather RSS", "Alert Sounds", "Show Countdown" };
        boolean[] before = { PrefsActivity.shouldShareLogs(prefs), PrefsActivity.shouldViewAllLogsAtOnce(prefs),
                PrefsActivity.shouldAutomaticallyGatherRss(prefs), PrefsActivity.shouldPlayTimerAudio(prefs), PrefsActivity.shouldPlayThreeTwoOneGo(prefs) };
        for (String row : checkboxes) {
            tapRow(prefs, row);
        }
        boolean[] after = { PrefsActivity.shouldShareLogs(prefs), PrefsActivity.shouldViewAllLogsAtOnce(prefs),
                PrefsActivity.shouldAutomaticallyGatherRss(prefs), PrefsActivity.shouldPlayTimerAudio(prefs), PrefsActivity.shouldPlayThreeTwoOneGo(prefs) };
        for (int i = 0; i < before.length; i++) {
            assertEquals(checkboxes[i], !before[i], after[i]);
        }

        // This row opens the feed-website dialog, which the negative button closes before the
        // backup row is tapped.
        tapRow(prefs, "RSS Feed Website");
        assertEquals("Set the website of your box's RSS feed.", Screens.dialogTitle());
        Screens.pressInDialog(R.id.negative_button);
        tapRow(prefs, "Backup & Restore Manager");
        assertEquals(BackupManagerActivity.class.getName(), Screens.nextStarted(prefs));
    }

    /**
     * Starts the screen fresh so it reads the current date format preference, then returns the
     * description text of the row at position. In the PR list, position 0 is a section header, so
     * position 1 is the first record.
     */
    private static String rowDate(Class<? extends android.app.Activity> screen, int listId, int position) {
        ListView list = (ListView)Screens.start(screen).findViewById(listId);
        shadowOf(list).populateItems();
        return ((TextView)list.getChildAt(position).findViewById(R.id.title_description)).getText().toString();
    }

    @Test
    public void logAndPrRowsShowDatesInTheChosenFormat() {
        // One log and one PR share a date, so both screens must format the same stored value.
        UserInfoDb db = new UserInfoDb(mHome);
        WodLog log = new WodLog(-1);
        log.setName("Fran");
        log.setDate("2026-12-17");
        log.setWodType("Timed");
        log.setDescription("For time");
        log.setNotes("3:45");
        db.addLog(log);
        PersonalRecord pr = new PersonalRecord(-1);
        pr.setType(PersonalRecord.Type.MOVEMENT);
        pr.setName("Deadlift");
        pr.setValue("315 lbs");
        pr.setDate("2026-12-17");
        db.addPr(pr);
        PrefsActivity.setShouldViewAllLogsAtOnce(mHome, true);

        PrefsActivity prefs = Screens.start(PrefsActivity.class);
        // Each pair holds a dialog position and the expected text; position 1, for example, puts
        // the month first. The order 1, 0, 2 makes every step change the format, so a screen that
        // kept an older format fails.
        String[][] choices = { { "1", "12/17/2026" }, { "0", "2026/12/17" }, { "2", "17/12/2026" } };
        for (String[] choice : choices) {
            tapRow(prefs, "Date Format");
            Screens.chooseInDialog(Integer.parseInt(choice[0]));
            assertEquals(choice[1], rowDate(LogsActivity.class, R.id.section_list, 1));
            assertEquals(choice[1], rowDate(PrsActivity.class, android.R.id.list, 1));
        }
    }

    @Test
    public void screensFollowUnitsSharingSoundAndCountdownCount() {
        // Metric units are chosen first, so the named WOD dialog for Fran is expected to give the
        // thruster weight in kilograms.
        PrefsActivity prefs = Screens.start(PrefsActivity.class);
        tapRow(prefs, "Default Units");
        Screens.chooseInDialog(1);
        NamedWodsActivity wods = Screens.start(NamedWodsActivity.class);
        // The named WOD list gets its adapter only after background work, so the rows are read
        // only once the adapter is set.
        Screens.waitFor(() -> ((ListView)wods.findViewById(android.R.id.list)).getAdapter() != null);
        ListView list = (ListView)wods.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        int fran = list.getPositionForView(Screens.findByText(list, "Fran"));
        list.performItemClick(list.getChildAt(fran), fran, fran);
        String details = ((TextView)Screens.dialog().findViewById(R.id.dialog_message)).getText().toString();
        assertTrue(details, details.contains("Thrusters 43 kg"));

        // With sharing on, saving a log must launch a chooser intent rather than only storing the
        // log.
        tapRow(prefs, "Automatically Share Logs");
        LogNewActivity form = Screens.start(LogNewActivity.class);
        ((EditText)form.findViewById(R.id.new_log_notes)).setText("done");
        Screens.click(form, R.id.new_log_save);
        assertEquals(Intent.ACTION_CHOOSER, Screens.nextIntent(form).getAction());

        // Countdown position 4 makes the timer show 7 right after start and play the first beep.
        tapRow(prefs, "Countdown From");
        Screens.chooseInDialog(4);
        TimerCountdownActivity timer = Screens.start(TimerCountdownActivity.class);
        Screens.click(timer, R.id.timer_start_stop);
        assertEquals("7", ((TextView)timer.findViewById(R.id.label)).getText().toString());
        assertTrue(played(timer, R.raw.beep_1));

        // Both taps turn off settings that earlier steps left on. Without the countdown the button
        // reads Stop at once, and without alert sounds the second beep never plays.
        tapRow(prefs, "Alert Sounds");
        tapRow(prefs, "Show Countdown");
        TimerCountdownActivity quiet = Screens.start(TimerCountdownActivity.class);
        Screens.click(quiet, R.id.timer_start_stop);
        assertEquals("Stop", ((TextView)quiet.findViewById(R.id.timer_start_stop)).getText().toString());
        assertFalse(played(quiet, R.raw.beep_2));
    }

    /**
     * Reaches the timer's private sound pool by the field names mSoundEffects and mSoundPool.
     * Renaming either field in the app breaks this helper at run time, not at compile time.
     */
    private static boolean played(TimerCountdownActivity timer, int sound) {
        Object effects = ReflectionHelpers.getField(timer, "mSoundEffects");
        SoundPool pool = ReflectionHelpers.getField(effects, "mSoundPool");
        return shadowOf(pool).wasResourcePlayed(sound);
    }

    @Test
    public void demosHandTheVideoToAPlayerOrOfferOne() {
        Screens.click(mHome, R.id.demos_icon);
        DemosActivity demos = Screens.startNext(mHome, DemosActivity.class);
        ListView list = (ListView)demos.findViewById(android.R.id.list);
        // Pins the number of demo entries the list offers.
        assertEquals(49, list.getAdapter().getCount());
        // Makes startActivity throw when no activity resolves an intent, so without a registered
        // player the first tap must end in the download dialog rather than a started intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Download Video Player", Screens.dialogTitle());
        Screens.pressInDialog(R.id.negative_button);

        // Registers a player for exactly this action, URI and type; row 1 maps to the back squat
        // video, so the second tap must start this intent.
        Intent video = new Intent(Intent.ACTION_VIEW);
        video.setDataAndType(Uri.parse(DemosActivity.DEMO_DIRECTORY + "back_squat.mp4"), "video/*");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new android.content.pm.ActivityInfo();
        player.activityInfo.packageName = "com.example.player";
        player.activityInfo.name = "Player";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(video, player);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent played = Screens.nextIntent(demos);
        assertEquals(DemosActivity.DEMO_DIRECTORY + "back_squat.mp4", played.getDataString());
        assertEquals("video/*", played.getType());
    }

    @Test
    public void converterShowsEachConversion() {
        Screens.click(mHome, R.id.converter_icon);
        ConverterActivity converter = Screens.startNext(mHome, ConverterActivity.class);
        ((EditText)converter.findViewById(R.id.text)).setText("70");
        // For 70, the standard factors give 31.75 kg, 154.3 lb, 1.778 m and 177.8 cm, shown as 31,
        // 154, 1.7 and 177, so each figure is cut short instead of rounded.
        assertEquals("70 lb = 31 kg\n70 kg = 154 lb\n70 in = 1.7 m\n70 in = 177 cm",
                ((TextView)converter.findViewById(R.id.description)).getText().toString());
        ((EditText)converter.findViewById(R.id.text)).setText("x");
        // Input that is not a number clears the description instead of leaving the last
        // conversions.
        assertEquals("", ((TextView)converter.findViewById(R.id.description)).getText().toString());
    }
}
