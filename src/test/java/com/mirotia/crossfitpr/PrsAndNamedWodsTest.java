/*
 * Exercises the PR list, the PR edit form and the named WOD list through Robolectric. Each test
 * writes its records straight into UserInfoDb, then checks the rows shown, the dialogs, the
 * intents started and the records stored. addPr and customWod build records with id -1 before
 * adding them, and rows() reads section headers and entries as one list of strings. Every test
 * gets a fresh home screen and database handle from setUp.
 */
package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirotia.crossfitpr.data.CustomWod;
import com.mirotia.crossfitpr.data.GeneralMovement;
import com.mirotia.crossfitpr.data.NamedWod;
import com.mirotia.crossfitpr.data.PersonalRecord;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.data.WodLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrsAndNamedWodsTest {

    /**
     * Started fresh for each test; its startActivity queue is read when a test opens a screen from
     * home.
     */
    private HomeActivity mHome;
    /**
     * Used to seed records and to check what the screens stored.
     */
    private UserInfoDb mDb;

    @Before
    public void setUp() {
        mHome = Screens.home();
        mDb = new UserInfoDb(mHome);
    }

    /**
     * All seeded PRs share one date. The value is free text, such as a time or a weight with its
     * unit.
     */
    private void addPr(PersonalRecord.Type type, String name, String value) {
        PersonalRecord pr = new PersonalRecord(-1);
        pr.setType(type);
        pr.setName(name);
        pr.setValue(value);
        pr.setDate("2025-03-01");
        mDb.addPr(pr);
    }

    /**
     * Header rows have no R.id.title view, so the row itself is read as the TextView. A row that
     * is neither throws ClassCastException.
     */
    private static List<String> rows(ListView list) {
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = (TextView)row.findViewById(R.id.title);
            texts.add((title != null ? title : (TextView)row).getText().toString());
        }
        return texts;
    }


    @Test
    public void prListInSectionsWithEditDeleteAndDeleteAll() {
        // Seeded as Fran, Deadlift, Back Squat but expected as Movements before WODs and Back
        // Squat before Deadlift, so the list groups and orders the records itself rather than
        // keeping insertion order.
        addPr(PersonalRecord.Type.WOD, "Fran", "3:45");
        addPr(PersonalRecord.Type.MOVEMENT, "Deadlift", "315 lbs");
        addPr(PersonalRecord.Type.MOVEMENT, "Back Squat", "275 lbs");
        Screens.click(mHome, R.id.pr_icon);
        PrsActivity prs = Screens.startNext(mHome, PrsActivity.class);
        ListView list = (ListView)prs.findViewById(android.R.id.list);
        assertEquals(List.of("Movements", "Back Squat", "Deadlift", "WODs", "Fran"), rows(list));

        // Row 2 is Deadlift, after the header at 0 and Back Squat at 1. Choice 0 opens the edit
        // screen for a result, carrying the record's database id.
        Screens.tapRow(list, 2);
        assertEquals("Deadlift", Screens.dialogTitle());
        Screens.chooseInDialog(0);
        Intent edit = shadowOf(prs).getNextStartedActivityForResult().intent;
        assertEquals(PrEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(mDb.getPr("Deadlift", PersonalRecord.Type.MOVEMENT).getId(), edit.getIntExtra(PrEditActivity.EXTRA_PR_ID, -1));

        // Row 4 is Fran. Choice 1 and the confirm button delete it, and the WODs header goes with
        // its last entry.
        Screens.tapRow(list, 4);
        Screens.chooseInDialog(1);
        Screens.pressInDialog(R.id.positive_button);
        assertEquals(List.of("Movements", "Back Squat", "Deadlift"), rows(list));

        // The delete-all confirmation runs in the background, so the test waits until the database
        // is empty and then settles so the empty view is shown.
        Screens.click(prs, R.id.actionbar_item1);
        Screens.pressInDialog(R.id.positive_button);
        Screens.waitFor(() -> mDb.getAllPrs().isEmpty());
        Screens.settle();
        assertTrue(prs.findViewById(android.R.id.empty).isShown());
    }

    /**
     * Compares adapter items with equals, so the spinner's items must be Strings. A missing name
     * fails the test instead of leaving the default item selected.
     */
    private static void selectByName(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (name.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    @Test
    public void newPrSavesThenUpdatesTheSameNameAndEditLocksIt() {
        PrsActivity prs = Screens.start(PrsActivity.class);
        Screens.click(prs, R.id.actionbar_item2);
        // The form is started with the exact intent the PR list asked for, so any extras it
        // carries reach the form.
        PrEditActivity edit = Screens.start(PrEditActivity.class, shadowOf(prs).getNextStartedActivityForResult().intent);
        assertTrue(edit.findViewById(R.id.pr_select_movement_container).isShown());
        assertFalse(edit.findViewById(R.id.pr_select_wod_container).isShown());
        Screens.click(edit, R.id.segment_button_wod);
        assertTrue(edit.findViewById(R.id.pr_select_wod_container).isShown());
        selectByName((Spinner)edit.findViewById(R.id.pr_select_wod), "Murph");
        ((EditText)edit.findViewById(R.id.pr_new_value)).setText("45:10");
        Screens.click(edit, R.id.pr_submit_item);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("45:10", mDb.getPr("Murph", PersonalRecord.Type.WOD).getValue());

        // A movement PR with the same name shows that the WOD and movement records named Murph
        // stay apart.
        addPr(PersonalRecord.Type.MOVEMENT, "Murph", "1 round");
        PrEditActivity again = Screens.start(PrEditActivity.class);
        Screens.click(again, R.id.segment_button_wod);
        selectByName((Spinner)again.findViewById(R.id.pr_select_wod), "Murph");
        EditText value = (EditText)again.findViewById(R.id.pr_new_value);
        // A new char array is all '\0', so this builds a 101-character string of nines, which the
        // form rejects with the Invalid PR dialog.
        value.setText(new String(new char[101]).replace('\0', '9'));
        Screens.click(again, R.id.pr_submit_item);
        assertEquals("Invalid PR", Screens.dialogTitle());
        value.setText("42:00");
        Screens.click(again, R.id.pr_submit_item);
        // Still two records, so saving Murph as a WOD again updated the existing WOD record
        // instead of adding a third.
        assertEquals(2, mDb.getAllPrs().size());
        assertEquals("42:00", mDb.getPr("Murph", PersonalRecord.Type.WOD).getValue());
        assertEquals("1 round", mDb.getPr("Murph", PersonalRecord.Type.MOVEMENT).getValue());

        // Opening the form with an existing id locks the record: the movement spinner is disabled,
        // the type switch is hidden and the stored value is filled in.
        Intent intent = new Intent(mHome, PrEditActivity.class);
        intent.putExtra(PrEditActivity.EXTRA_PR_ID, mDb.getPr("Murph", PersonalRecord.Type.WOD).getId());
        PrEditActivity locked = Screens.start(PrEditActivity.class, intent);
        assertFalse(locked.findViewById(R.id.pr_select_movement).isEnabled());
        assertEquals(View.GONE, locked.findViewById(R.id.segment_control).getVisibility());
        assertEquals("42:00", ((EditText)locked.findViewById(R.id.pr_new_value)).getText().toString());
    }

    @Test
    public void newMovementAndWodCreatedFromThePrFormAreSelected() {
        PrEditActivity edit = Screens.start(PrEditActivity.class);
        Screens.click(edit, R.id.pr_create_new_movement);
        Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(BuilderMovementNewActivity.class.getName(), asked.getComponent().getClassName());
        // The test does the builder screen's part: it inserts the movement, then returns a result
        // with the name under the literal key movement_name, which must match the key the form
        // reads.
        GeneralMovement movement = new GeneralMovement(-1, "Zercher Squat");
        mDb.addMovement(movement);
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("movement_name", "Zercher Squat"));
        assertEquals("Zercher Squat", ((Spinner)edit.findViewById(R.id.pr_select_movement)).getSelectedItem());

        Screens.click(edit, R.id.pr_create_new_wod);
        asked = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(BuilderWodNewActivity.class.getName(), asked.getComponent().getClassName());
        mDb.addCustomWod(customWod("Zulu"));
        // As with the movement, the form is expected to reload its WOD list and select the name
        // returned under wod_name.
        shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("wod_name", "Zulu"));
        assertEquals("Zulu", ((Spinner)edit.findViewById(R.id.pr_select_wod)).getSelectedItem());
    }

    /**
     * A minimal custom WOD with one exercise line, a completion type and a description, built with
     * id -1 before it is added.
     */
    private static CustomWod customWod(String name) {
        CustomWod wod = new CustomWod(-1);
        wod.setName(name);
        wod.setExercises(new String[] { "Deadlift, 225 lbs, 5 reps" });
        wod.setCompletion("Timed");
        wod.setDescription("3 rounds");
        return wod;
    }

    @Test
    public void namedWodsInTypeSectionsWithScoresSortByTitleAndAddToLogs() {
        // The log has the custom WOD's name, so its notes are expected as that WOD's score on the
        // list.
        mDb.addCustomWod(customWod("Backyard"));
        WodLog log = new WodLog(-1);
        log.setName("Backyard");
        log.setDate("2025-03-03");
        log.setWodType("Timed");
        log.setDescription("3 rounds");
        log.setNotes("12:34");
        mDb.addLog(log);

        Screens.click(mHome, R.id.named_wods_icon);
        NamedWodsActivity wods = Screens.startNext(mHome, NamedWodsActivity.class);
        ListView list = (ListView)wods.findViewById(android.R.id.list);
        // The named WOD list fills in after background work, so the rows are read only once the
        // adapter is set.
        Screens.waitFor(() -> list.getAdapter() != null);
        List<String> shown = rows(list);
        // Only the first five rows are checked: the custom section comes before the benchmark
        // section, and entries are in name order.
        assertEquals(List.of("Custom WODs", "Backyard", "Benchmark WODs", "Annie", "Cindy"), shown.subList(0, 5));
        shadowOf(list).populateItems();
        assertEquals("12:34", ((TextView)list.getChildAt(1).findViewById(R.id.title_description)).getText().toString());
        mDb.setScoresForWods(new ArrayList<>());

        // Sorting through the menu writes the same preference the preferences screen uses, and the
        // list then groups entries under single-letter headers.
        wods.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Screens.chooseInMenu("Sort By");
        Screens.chooseInDialog(1);
        assertEquals(NamedWod.Sort.TITLE, PrefsActivity.getNamedWodSort(wods));
        assertEquals(List.of("A", "Annie", "B", "Backyard", "C", "Cindy"), rows(list).subList(0, 6));

        // Row 1 is Annie under the A header. Confirming starts the log form for a result, and that
        // intent fills in the WOD's name.
        Screens.tapRow(list, 1);
        assertEquals("Annie", Screens.dialogTitle());
        Screens.pressInDialog(R.id.positive_button);
        Intent toLogs = shadowOf(wods).getNextStartedActivityForResult().intent;
        LogNewActivity form = Screens.start(LogNewActivity.class, toLogs);
        assertEquals("Annie", ((EditText)form.findViewById(R.id.new_log_name)).getText().toString());
    }
}
