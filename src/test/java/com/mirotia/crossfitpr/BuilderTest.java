/*
 * Drives the custom WOD and movement builder screens through their views under Robolectric, and
 * checks each step against both the on-screen lists and the database. setUp starts the home screen
 * and opens a UserInfoDb on it, so every test shares that storage. Tests seed rows straight into
 * the database, reach the builder lists through the home builder icon and its chooser, then work
 * through row option dialogs, action bar items and the new-item forms. Each dialog choice or
 * button press must follow the tap that opened that dialog.
 */
package com.mirotia.crossfitpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mirotia.crossfitpr.data.CustomWod;
import com.mirotia.crossfitpr.data.GeneralMovement;
import com.mirotia.crossfitpr.data.UserInfoDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuilderTest {

    /**
     * Home screen each test starts from; it is also the context for the database and the sender of
     * the builder chooser.
     */
    private HomeActivity mHome;
    /**
     * Read directly to confirm what the screens saved or deleted, and written directly to seed
     * rows without going through the form.
     */
    private UserInfoDb mDb;

    @Before
    public void setUp() {
        mHome = Screens.home();
        mDb = new UserInfoDb(mHome);
    }

    /**
     * Stores a one-exercise timed WOD under the given name, so the list screen has rows without
     * any form input.
     */
    private void addWod(String name) {
        CustomWod wod = new CustomWod(-1);
        wod.setName(name);
        wod.setExercises(new String[] { "Row, 500 m" });
        wod.setCompletion("Timed");
        wod.setDescription("For time");
        mDb.addCustomWod(wod);
    }


    @Test
    public void wodBuilderListMoreInfoDeleteAndDeleteAll() {
        addWod("Alpha");
        addWod("Bravo");
        addWod("Charlie");
        // The builder icon opens a chooser; item 0 leads to the custom WOD list, which startNext
        // expects to be the next activity.
        Screens.click(mHome, R.id.builder_icon);
        Screens.chooseInDialog(0);
        BuilderWodsActivity wods = Screens.startNext(mHome, BuilderWodsActivity.class);
        ListView list = (ListView)wods.findViewById(android.R.id.list);
        // One row for each of the three seeded WODs.
        assertEquals(3, list.getAdapter().getCount());

        // Option 0 on the first row opens a details dialog titled with that WOD's name; the
        // negative button only dismisses it.
        Screens.tapRow(list, 0);
        Screens.chooseInDialog(0);
        assertEquals("Alpha", Screens.dialogTitle());
        Screens.pressInDialog(R.id.negative_button);

        // Row 1 is "Bravo"; option 1 asks for confirmation, and the positive button deletes it.
        Screens.tapRow(list, 1);
        Screens.chooseInDialog(1);
        Screens.pressInDialog(R.id.positive_button);
        // Both counts are checked, so the adapter must be refreshed after the delete and not just
        // the table changed.
        assertEquals(2, mDb.getCustomWods().size());
        assertEquals(2, list.getAdapter().getCount());

        // Action bar item 2 starts the new-WOD form for a result rather than as a plain start.
        Screens.click(wods, R.id.actionbar_item2);
        assertEquals(BuilderWodNewActivity.class.getName(),
                shadowOf(wods).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Action bar item 1 deletes every custom WOD after confirmation; the test polls until the
        // table is empty instead of assuming the delete finished inside the click.
        Screens.click(wods, R.id.actionbar_item1);
        Screens.pressInDialog(R.id.positive_button);
        Screens.waitFor(() -> mDb.getCustomWods().isEmpty());
        // Lets queued UI work run so the list can switch to its empty view before visibility is
        // checked.
        Screens.settle();
        assertTrue(wods.findViewById(android.R.id.empty).isShown());
    }

    @Test
    public void newWodRowsStayBetweenOneAndFifteenAndBlankNameSavesAsNoName() {
        BuilderWodNewActivity form = Screens.start(BuilderWodNewActivity.class);
        ViewGroup rows = (ViewGroup)form.findViewById(R.id.wod_manager_workout_container);
        assertEquals(1, rows.getChildCount());
        // With a single row the remove button is already disabled, so the lower bound holds from
        // the start.
        assertFalse(form.findViewById(R.id.wod_manager_remove_movement).isEnabled());
        for (int i = 0; i < 20; i++) {
            if (form.findViewById(R.id.wod_manager_add_movement).isEnabled()) {
                Screens.click(form, R.id.wod_manager_add_movement);
            }
        }
        assertEquals(15, rows.getChildCount());
        for (int i = 0; i < 20; i++) {
            if (form.findViewById(R.id.wod_manager_remove_movement).isEnabled()) {
                Screens.click(form, R.id.wod_manager_remove_movement);
            }
        }
        assertEquals(1, rows.getChildCount());

        ((Spinner)form.findViewById(R.id.wod_manager_select_type)).setSelection(1);
        ((EditText)rows.findViewById(R.id.wod_manager_movement_reps)).setText("20");
        ((EditText)form.findViewById(R.id.wod_manager_new_completion_description)).setText("20 minutes");
        // The name field is never filled, so saving tests the blank-name path.
        Screens.click(form, R.id.save);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // A blank name is stored and returned as "[no name]" in both the result intent and the
        // saved row.
        assertEquals("[no name]", shadowOf(form).getResultIntent().getStringExtra("wod_name"));
        CustomWod saved = mDb.getCustomWods().get(0);
        assertEquals("[no name]", saved.getName());
        // Spinner position 1 maps to the AMRAP completion type.
        assertEquals("AMRAP", saved.getCompletion().getDisplayName());
        // The reps typed into the single remaining row are carried into its exercise text.
        assertTrue(saved.getExercises()[0].contains("20"));
    }

    @Test
    public void newWodRowCreatesAMovementInline() {
        BuilderWodNewActivity form = Screens.start(BuilderWodNewActivity.class);
        Screens.click(form, R.id.wod_manager_add_movement);
        // The second row is used so the test can tell the result reaches the row that asked, not
        // just the first one.
        ViewGroup second = (ViewGroup)((ViewGroup)form.findViewById(R.id.wod_manager_workout_container)).getChildAt(1);
        second.findViewById(R.id.wod_manager_create_new_movement).performClick();
        // The request intent is kept so it can both start the movement form and be matched when
        // the result is delivered.
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        BuilderMovementNewActivity movementForm = Screens.start(BuilderMovementNewActivity.class, asked);
        ((EditText)movementForm.findViewById(R.id.movement_value)).setText("Atlas Stone");
        Screens.click(movementForm, R.id.save);
        // Robolectric does not return results by itself, so the movement form's result is handed
        // back to the WOD form by hand.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(movementForm).getResultIntent());
        assertEquals("Atlas Stone", ((Spinner)second.findViewById(R.id.wod_manager_movement_name)).getSelectedItem());
    }

    @Test
    public void movementManagerListsDeletesAndRefusesBlankOrExistingNames() {
        mDb.addMovement(new GeneralMovement(-1, "Farmer Carry"));
        mDb.addMovement(new GeneralMovement(-1, "Sled Push"));
        Screens.click(mHome, R.id.builder_icon);
        // Chooser item 1 leads to the movement list.
        Screens.chooseInDialog(1);
        BuilderMovementsActivity movements = Screens.startNext(mHome, BuilderMovementsActivity.class);
        ListView list = (ListView)movements.findViewById(android.R.id.list);
        // Lays out the rows so getChildAt returns views; without it the list has no children to
        // read.
        shadowOf(list).populateItems();
        assertEquals("Farmer Carry", ((TextView)list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        // Option 0 on the first row deletes "Farmer Carry" after confirmation, leaving one
        // movement.
        Screens.tapRow(list, 0);
        Screens.chooseInDialog(0);
        Screens.pressInDialog(R.id.positive_button);
        assertEquals(1, mDb.getAllMovements().size());

        Screens.click(movements, R.id.actionbar_item2);
        BuilderMovementNewActivity form = Screens.start(BuilderMovementNewActivity.class,
                shadowOf(movements).getNextStartedActivityForResult().intent);
        EditText name = (EditText)form.findViewById(R.id.movement_value);
        // A name of only spaces is refused with "Invalid Movement", so whitespace counts as blank.
        name.setText("   ");
        Screens.click(form, R.id.save);
        assertEquals("Invalid Movement", Screens.dialogTitle());
        // "Sled Push" is still stored, so reusing it is refused as a duplicate.
        name.setText("Sled Push");
        Screens.click(form, R.id.save);
        assertEquals("Movement Already Exists", Screens.dialogTitle());
        // A new name is saved, returned in the "movement_name" extra, and brings the count back to
        // 2.
        name.setText("Yoke Walk");
        Screens.click(form, R.id.save);
        assertEquals("Yoke Walk", shadowOf(form).getResultIntent().getStringExtra("movement_name"));
        assertEquals(2, mDb.getAllMovements().size());

        // Action bar item 1 deletes every movement; the test polls until none remain.
        Screens.click(movements, R.id.actionbar_item1);
        Screens.pressInDialog(R.id.positive_button);
        Screens.waitFor(() -> mDb.getAllMovements().isEmpty());
        assertTrue(mDb.getAllMovements().isEmpty());
    }
}
