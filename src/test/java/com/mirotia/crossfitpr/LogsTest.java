/*
 * Tests the logs screens under Robolectric: the month list and its stepping, the all-logs section
 * list, the row options dialog, search, deletes, the new and edit log form, autofill, and personal
 * record rules. setUp seeds two March 2025 logs and one April 2025 log, and every count asserted
 * below depends on those three rows. Helpers start the logs screen for a given month, lay out its
 * list, read row titles, and pick menu items through the menu key. The local server supplies the
 * RSS feed for autofill.
 */
package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.data.PersonalRecord;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.data.WodLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    /**
     * Home screen that starts the logs screens and the new-log form, and the context for the
     * database.
     */
    private HomeActivity mHome;
    /**
     * Used to seed logs and to check what the screens stored or deleted.
     */
    private UserInfoDb mDb;

    @Before
    public void setUp() {
        mHome = Screens.home();
        mDb = new UserInfoDb(mHome);
        // The notes are chosen so that a search for "pause" matches only Grace.
        addLog("Fran", "2025-03-10", "3:45", false);
        addLog("Cindy", "2025-03-20", "22 rounds", false);
        addLog("Grace", "2025-04-02", "2:10 with a pause", false);
    }

    /**
     * Every seeded log is "Timed" with the description "For time", so a search for "time" matches
     * all three.
     */
    private void addLog(String name, String date, String notes, boolean isPr) {
        WodLog log = new WodLog(-1);
        log.setName(name);
        log.setDate(date);
        log.setWodType("Timed");
        log.setDescription("For time");
        log.setNotes(notes);
        log.setIsPr(isPr);
        mDb.addLog(log);
    }

    /**
     * Months are one-based: passing 3 gives the "March 2025" title.
     */
    private LogsActivity logsFor(int year, int month) {
        Intent intent = new Intent(mHome, LogsActivity.class);
        intent.putExtra(LogsActivity.EXTRA_YEAR, year);
        intent.putExtra(LogsActivity.EXTRA_MONTH, month);
        return Screens.start(LogsActivity.class, intent);
    }

    private static ListView list(Activity logs) {
        ListView list = (ListView)logs.findViewById(R.id.default_list);
        // Lays out the rows so getChildAt returns row views.
        shadowOf(list).populateItems();
        return list;
    }

    private static String rowTitle(ListView list, int position) {
        return ((TextView)list.getChildAt(position).findViewById(R.id.title)).getText().toString();
    }

    /**
     * Sends a menu key press to open the options menu, then picks an item by its title.
     */
    private static void menu(Activity activity, String item) {
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Screens.chooseInMenu(item);
    }


    @Test
    public void logsByMonthStepAndShowAll() {
        // Checks that the home logs icon opens LogsActivity, then replaces that screen with a
        // fixed month so the results do not depend on today's date.
        Screens.click(mHome, R.id.logs_icon);
        LogsActivity logs = Screens.startNext(mHome, LogsActivity.class);
        logs = logsFor(2025, 3);
        assertEquals("March 2025", ((TextView)logs.findViewById(R.id.actionbar_logs_title)).getText().toString());
        assertEquals(2, list(logs).getAdapter().getCount());
        // Cindy (March 20) is listed ahead of Fran (March 10), so rows run newest first.
        assertEquals("Cindy", rowTitle(list(logs), 0));

        // The right arrow steps forward one month, to April.
        Screens.touch(logs.findViewById(R.id.actionbar_logs_right));
        assertEquals("April 2025", ((TextView)logs.findViewById(R.id.actionbar_logs_title)).getText().toString());
        assertEquals("Grace", rowTitle(list(logs), 0));

        // "View All Logs" sets the preference and switches to a sectioned list.
        menu(logs, "View All Logs");
        assertTrue(PrefsActivity.shouldViewAllLogsAtOnce(logs));
        ListView sections = (ListView)logs.findViewById(R.id.section_list);
        shadowOf(sections).populateItems();
        // Five rows: an April header and Grace, then a March header, Cindy and Fran, with the
        // newest month first.
        assertEquals(5, sections.getAdapter().getCount());
        assertEquals("April 2025", ((TextView)sections.getChildAt(0)).getText().toString());
        // Row 3 is Cindy: 0 is the April header, 1 Grace, 2 the March header.
        Screens.tapRow(sections, 3);
        // The details dialog title is the log name followed by its date in simple format.
        assertEquals("Cindy (" + com.mirotia.framework.util.DateFormatter.formatDateSimple(mDb.getLogsForMonth(2025, 3).get(0).getDate()) + "):",
                Screens.dialogTitle());
        // A newly started month screen is checked while the view-all preference is still set.
        assertTrue(logsFor(2025, 3).findViewById(R.id.listView).isShown());
    }

    @Test
    public void logOptionsEditDeleteAndViewAllForName() {
        LogsActivity logs = logsFor(2025, 3);
        ListView list = list(logs);
        // Row 1 is Fran, since rows run newest first; option 1 shares it through a chooser whose
        // wrapped text starts with the name.
        Screens.tapRow(list, 1);
        Screens.chooseInDialog(1);
        Intent share = Screens.nextIntent(logs);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).startsWith("Fran"));

        // A consumed long press keeps the lifted finger's click from opening the options again.
        longPress(list, 1);
        // Only dialogs holding a "More info" item are counted, so exactly one options dialog must
        // be up after the long press.
        assertEquals(1, countShownDialogs());

        // Option 2 starts the edit form for a result, already filled from Fran's log.
        Screens.chooseInDialog(2);
        Intent edit = shadowOf(logs).getNextStartedActivityForResult().intent;
        LogNewActivity form = Screens.start(LogNewActivity.class, edit);
        assertEquals("Fran", ((EditText)form.findViewById(R.id.new_log_name)).getText().toString());
        assertEquals("3:45", ((EditText)form.findViewById(R.id.new_log_notes)).getText().toString());

        // Option 4 filters the list by the log's name, leaving Fran's single March row.
        Screens.tapRow(list, 1);
        Screens.chooseInDialog(4);
        assertEquals("Fran", ((EditText)logs.findViewById(R.id.actionbar_search_text)).getText().toString());
        assertEquals(1, list(logs).getAdapter().getCount());

        // Row 0 of the filtered list is Fran; option 3 deletes it after confirmation, leaving only
        // Cindy in March.
        Screens.tapRow(list(logs), 0);
        Screens.chooseInDialog(3);
        Screens.pressInDialog(R.id.positive_button);
        assertEquals(1, mDb.getLogsForMonth(2025, 3).size());
    }

    /** Holds a finger on the row past the long-press timeout, then lifts it. */
    private static void longPress(ListView list, int position) {
        View row = list.getChildAt(position);
        // The touch point is the row's centre in the list's coordinates, using the row's top
        // offset for y.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper for twice the long-press timeout lets the long-press callback
        // fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
        // The up event is timed 1000 ms after the down event.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle();
    }

    /**
     * Counts showing dialogs that contain a "More info" view, so other dialogs are ignored.
     */
    private static int countShownDialogs() {
        int shown = 0;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Screens.findByText((android.view.ViewGroup)dialog.getWindow().getDecorView(), "More info") != null) {
                shown++;
            }
        }
        return shown;
    }

    @Test
    public void searchFiltersByEveryFieldAndBackEndsIt() {
        LogsActivity logs = logsFor(2025, 3);
        menu(logs, "Search");
        // The "Search" menu item shows the search bar in the action bar.
        assertTrue(logs.findViewById(R.id.actionbar_search).isShown());
        EditText search = (EditText)logs.findViewById(R.id.actionbar_search_text);
        // "pause" matches Grace from April while March is shown, so search covers every month, not
        // just the shown one.
        search.setText("pause");
        Screens.settle();
        assertEquals(1, list(logs).getAdapter().getCount());
        assertEquals("Grace", rowTitle(list(logs), 0));
        // "time" matches all three through the shared "For time" description.
        search.setText("time");
        Screens.settle();
        assertEquals(3, list(logs).getAdapter().getCount());
        // Back closes search and restores March's two rows.
        logs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.settle();
        assertFalse(logs.findViewById(R.id.actionbar_search).isShown());
        assertEquals(2, list(logs).getAdapter().getCount());
    }

    @Test
    public void deleteTheShownMonthThenEverything() {
        LogsActivity logs = logsFor(2025, 3);
        // Delete option 1 removes only the shown month, which the test checks by polling March and
        // finding April's one log untouched.
        menu(logs, "Delete");
        Screens.chooseInDialog(1);
        Screens.pressInDialog(R.id.positive_button);
        Screens.waitFor(() -> mDb.getLogsForMonth(2025, 3).isEmpty());
        Screens.settle();
        assertTrue(logs.findViewById(android.R.id.empty).isShown());
        assertEquals(1, mDb.getLogsForMonth(2025, 4).size());

        // Delete option 0 removes every log; the test polls until none remain.
        menu(logs, "Delete");
        Screens.chooseInDialog(0);
        Screens.pressInDialog(R.id.positive_button);
        Screens.waitFor(() -> mDb.getAllLogs(null).isEmpty());
        assertTrue(mDb.getAllLogs(null).isEmpty());
    }

    @Test
    public void newLogFromHomeSavesAndOpensItsMonth() {
        Screens.click(mHome, R.id.add_icon);
        LogNewActivity form = Screens.startNext(mHome, LogNewActivity.class);
        ((EditText)form.findViewById(R.id.new_log_name)).setText("Helen");
        Screens.click(form, R.id.new_log_save);
        // Saving with a name but empty notes is refused with "Blank Field".
        assertEquals("Blank Field", Screens.dialogTitle());

        ((EditText)form.findViewById(R.id.new_log_notes)).setText("11:20");
        ((CheckBox)form.findViewById(R.id.new_log_is_pr)).setChecked(true);
        Screens.click(form, R.id.new_log_save);
        // A valid save finishes the form, shows a "Log Saved" toast and opens the logs screen.
        assertTrue(form.isFinishing());
        assertEquals("Log Saved", ShadowToast.getTextOfLatestToast());
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(LogsActivity.class.getName(), opened.getComponent().getClassName());
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Calendar months are zero-based, so adding 1 matches the one-based month extra for
        // today's month.
        assertEquals(today.get(java.util.Calendar.MONTH) + 1, opened.getIntExtra(LogsActivity.EXTRA_MONTH, -1));
        // Exactly one activity is started after the save.
        assertNull(Screens.nextIntent(form));
        // Checking the PR box stores a WOD-type record whose value is the notes text.
        assertEquals("11:20", mDb.getPr("Helen", PersonalRecord.Type.WOD).getValue());
    }

    @Test
    public void autofillFromNamedWodsAndFromTheBoxsFeed() throws Exception {
        // The server closes when the try block ends, even if an assertion fails.
        try (LocalServer server = new LocalServer()) {
            // The feed holds one post whose title is "Monday WOD" and whose description is
            // "Deadlift 5-5-5".
            server.serve("/feed.xml", Feeds.rss("Box WODs", "Monday WOD", "Deadlift 5-5-5"));
            PrefsActivity.setRssUrl(mHome, server.url("/feed.xml"));
            LogNewActivity form = Screens.start(LogNewActivity.class);
            Screens.click(form, R.id.new_log_autofill);
            Screens.chooseInMenu("Autofill from Named WODs");
            // The first named WOD fills the name "Annie" and the type "Timed".
            Screens.chooseInDialog(0);
            assertEquals("Annie", ((EditText)form.findViewById(R.id.new_log_name)).getText().toString());
            assertEquals("Timed", ((EditText)form.findViewById(R.id.new_log_type)).getText().toString());

            Screens.click(form, R.id.new_log_autofill);
            Screens.chooseInMenu("Autofill from my box's posts");
            // The feed is fetched over HTTP, so the test polls until the feed's choice dialog
            // appears instead of expecting it right away.
            Screens.waitFor(() -> Screens.dialog() != null && "Autofill from RSS feed:".equals(Screens.dialogTitle()));
            Screens.chooseInDialog(0);
            // The post title fills the name and its description fills the description field.
            assertEquals("Monday WOD", ((EditText)form.findViewById(R.id.new_log_name)).getText().toString());
            assertEquals("Deadlift 5-5-5", ((EditText)form.findViewById(R.id.new_log_description)).getText().toString());
        }
    }

    @Test
    public void prLogReplacesThatNamesPrAndUnflagsOlderLogs() {
        PersonalRecord movementPr = new PersonalRecord(-1);
        movementPr.setType(PersonalRecord.Type.MOVEMENT);
        movementPr.setName("Fran");
        movementPr.setValue("old");
        movementPr.setDate("2024-01-01");
        mDb.addPr(movementPr);
        addLog("Fran", "2025-05-01", "3:30", true);
        addLog("Fran", "2025-06-01", "3:10", true);

        assertNull(mDb.getPr("Fran", PersonalRecord.Type.MOVEMENT));
        assertEquals("3:10", mDb.getPr("Fran", PersonalRecord.Type.WOD).getValue());
        assertFalse(mDb.getLogsForMonth(2025, 5).get(0).isPr());
        assertTrue(mDb.getLogsForMonth(2025, 6).get(0).isPr());
    }

    @Test
    public void editedLogUpdatesInPlace() {
        // Index 1 of March is Fran, since rows run newest first.
        WodLog fran = mDb.getLogsForMonth(2025, 3).get(1);
        Intent intent = new Intent(mHome, LogNewActivity.class);
        fran.getLogFiller().putToIntent(intent);
        LogNewActivity form = Screens.start(LogNewActivity.class, intent);
        // The autofill button is hidden when an existing log is edited.
        assertEquals(View.GONE, form.findViewById(R.id.new_log_autofill).getVisibility());
        ((EditText)form.findViewById(R.id.new_log_notes)).setText("3:20");
        // Back alone saves the edit; no save button is pressed.
        form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        List<WodLog> march = mDb.getLogsForMonth(2025, 3);
        assertEquals(2, march.size());
        // The id is unchanged and March still holds two logs, so the edit updates the row instead
        // of inserting a new one.
        assertEquals(fran.getId(), march.get(1).getId());
        assertEquals("3:20", march.get(1).getNotes());
        // The result carries the edited log's month so the caller can show it.
        assertEquals(3, shadowOf(form).getResultIntent().getIntExtra(LogsActivity.EXTRA_MONTH, -1));
    }
}
