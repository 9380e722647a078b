/*
 * Builds a custom WOD from a name, a description, a completion type and a list of exercise rows,
 * then stores it through UserInfoDb. Each ExerciseWrapper inflates one row into
 * mMovementsContainer with a spinner over the shared mMovements list, which merges custom and
 * predefined names without duplicates and sorts them ignoring case. Rows are pushed and popped at
 * the end of mExercises, and the add and remove buttons are enabled so the count stays between 1
 * and 15. A row's create button opens BuilderMovementNewActivity and records itself in
 * mRowSelectedToAddMovement, so onActivityResult can reload the names, refresh every spinner and
 * select the new one in that row. saveWod gathers the rows top to bottom, stores the WOD and
 * returns its name under EXTRA_WOD_NAME.
 */
package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mirotia.crossfitpr.data.CustomWod;
import com.mirotia.crossfitpr.data.GeneralMovement;
import com.mirotia.crossfitpr.data.NamedWod;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.util.RequestCode;
import com.mirotia.framework.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class BuilderWodNewActivity extends Activity implements View.OnClickListener{

    public static final String EXTRA_WOD_NAME = "wod_name";

    private UserInfoDb mUserInfoDb;
    private EditText mName;
    private EditText mDescription;
    /**
     * Set by a row just before it launches the movement screen, and cleared once the new movement
     * has been selected in that row.
     */
    private ExerciseWrapper mRowSelectedToAddMovement;
    /**
     * One list shared by every row's spinner; replaced as a whole in onActivityResult, after which
     * each row must rebuild its adapter.
     */
    private List<String> mMovements;
    /**
     * Only the end is pushed or popped, but getExercises reads by index from 0, the oldest row,
     * which matches the on-screen order because each row's view is appended to the container.
     */
    private Stack<ExerciseWrapper> mExercises;
    private ViewGroup mMovementsContainer;
    private Spinner mWodTypeSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_wod_new);
        setResult(RESULT_CANCELED);

        mUserInfoDb = new UserInfoDb(this);

        mMovementsContainer =
            (ViewGroup) findViewById(R.id.wod_manager_workout_container);
        mName = (EditText) findViewById(R.id.wod_manager_new_title);
        mDescription = (EditText) findViewById(R.id.wod_manager_new_completion_description);
        mWodTypeSpinner = (Spinner) findViewById(R.id.wod_manager_select_type);

        findViewById(R.id.wod_manager_remove_movement).setOnClickListener(this);
        findViewById(R.id.wod_manager_add_movement).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        mExercises = new Stack<ExerciseWrapper>();
        // Must be loaded, and mMovementsContainer found, before addMovementRow, because the
        // ExerciseWrapper constructor fills its spinner from mMovements and adds itself to the
        // container.
        mMovements = getWodBuilderMovements();

        // The spinner's entries are these strings, which is why saveWod can cast the selected item
        // to String.
        List<String> wodTypes = Arrays.asList(NamedWod.CompletionMethod.getStrings());
        ArrayAdapter<String> movementAdapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item, wodTypes);
        movementAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWodTypeSpinner.setAdapter(movementAdapter);

        // add one blank movement row
        addMovementRow();
    }

    private void addMovementRow() {
        ExerciseWrapper row = new ExerciseWrapper();
        mExercises.push(row);

        // With 1 row remove is disabled, and at 15 rows add is disabled, so the buttons keep the
        // row count from 1 to 15.
        findViewById(R.id.wod_manager_remove_movement).setEnabled(mExercises.size() > 1);
        findViewById(R.id.wod_manager_add_movement).setEnabled(
            mExercises.size() < 15);
    }

    private void removeMovementRow() {
        // The guard keeps at least one row even if this runs when only one is left.
        if(mExercises.size() > 1) {
            ExerciseWrapper row = mExercises.pop();
            // Popping only drops the wrapper; the row's view must also be detached from the
            // container.
            row.remove();
        }

        findViewById(R.id.wod_manager_remove_movement).setEnabled(mExercises.size() > 1);
        findViewById(R.id.wod_manager_add_movement).setEnabled(
            mExercises.size() < 15);
    }

    /**
     * Custom names are added before predefined ones, and Utility.listContains skips names already
     * present, so a custom movement named like a predefined one appears once; null or empty names
     * are skipped.
     */
    private List<String> getWodBuilderMovements() {
        List<GeneralMovement> customMovements = mUserInfoDb.getAllMovements();
        GeneralMovement.Defined[] definedMovements = GeneralMovement.getWodBuilderMovements();
        List<String> movementNames = new ArrayList<String>();

        for(GeneralMovement movement : customMovements) {
            if(movement.getName() != null && movement.getName().length() > 0 &&
                    !Utility.listContains(movementNames, movement.getName()))
                movementNames.add(movement.getName());
        }

        for(GeneralMovement.Defined movement : definedMovements) {
            if(movement.getName() != null && movement.getName().length() > 0 &&
                    !Utility.listContains(movementNames, movement.getName()))
                movementNames.add(movement.getName());
        }

        // Sorting ignores case, so "air squat" and "Box Jump" are ordered by letters alone.
        Collections.sort(movementNames, new Utility.CaseInsensitiveComparator());

        return movementNames;
    }

    /**
     * One string per row in row order, each built by CustomWod.exercisesToString from the selected
     * movement and the trimmed weight/height and reps texts, which may be empty.
     */
    private String[] getExercises() {
        String[] exercises = new String[mExercises.size()];
        for(int i = 0; i < mExercises.size(); i++) {
            ExerciseWrapper row = mExercises.get(i);
            exercises[i] = CustomWod.exercisesToString(row.getMovement(),
                row.getWeightOrHeight(), row.getReps());
        }
        return exercises;
    }

    private void saveWod() {
        CustomWod wod = new CustomWod(-1);

        wod.setName(mName.getText().toString().trim());
        wod.setDescription(mDescription.getText().toString().trim());
        wod.setCompletion((String)mWodTypeSpinner.getSelectedItem());
        wod.setExercises(getExercises());

        // Only the name has a fallback; the description, completion type and exercise rows are
        // saved as entered.
        if(wod.getName().length() <= 0) {
            wod.setName(CustomWod.DEFAULT_NAME);
        }

        mUserInfoDb.addCustomWod(wod);

        Utility.hideKeyboard(BuilderWodNewActivity.this);
        Toast.makeText(BuilderWodNewActivity.this, "WOD Saved", Toast.LENGTH_SHORT).show();
        Intent i = getIntent();
        // Returns the name actually stored, which may be CustomWod.DEFAULT_NAME.
        i.putExtra(EXTRA_WOD_NAME, wod.getName());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.wod_manager_remove_movement:
                removeMovementRow();
                break;
            case R.id.wod_manager_add_movement:
                addMovementRow();
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.save:
                saveWod();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RequestCode.CREATE_MOVEMENT is used only by a row's "create new movement" button. The
        // list is reloaded so every spinner offers the new movement, while each row keeps its
        // current choice.
        if(resultCode == RESULT_OK && requestCode == RequestCode.CREATE_MOVEMENT) {
            // Read before the rows are refreshed so it can be selected in the requesting row.
            String newMovement = data.getStringExtra(BuilderMovementNewActivity.EXTRA_MOVEMENT_NAME);
            mMovements = getWodBuilderMovements();
            for(ExerciseWrapper row : mExercises) {
                row.refreshMovements();
                // Only the row that launched the movement screen gets the new name; the others
                // keep their previous choice through refreshMovements.
                if(mRowSelectedToAddMovement == row) {
                    row.setSelectedMovement(newMovement);
                    mRowSelectedToAddMovement = null;
                }
            }
        }
    }

    private class ExerciseWrapper implements View.OnClickListener {
        private ViewGroup mRow;
        private Spinner mMovementSpinner;
        private EditText mWeightOrHeight;
        private EditText mReps;

        public ExerciseWrapper() {
            // Inflated without a parent and then appended to the container, so each new row
            // appears below the existing ones.
            mRow = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_wod_new_row, null);
            mMovementSpinner = (Spinner) mRow.findViewById(R.id.wod_manager_movement_name);
            mWeightOrHeight = (EditText) mRow.findViewById(R.id.wod_manager_movement_weight_or_height);
            mReps = (EditText) mRow.findViewById(R.id.wod_manager_movement_reps);

            mRow.findViewById(R.id.wod_manager_create_new_movement).setOnClickListener(this);

            // On a fresh row the spinner has no adapter yet, so the saved selection is null and
            // nothing is reselected; the spinner starts on the first name.
            refreshMovements();
            mMovementsContainer.addView(mRow);
        }

        public void remove() {
            // Any exception from removeView is caught and printed instead of being thrown to the
            // click handler.
            try {
                mMovementsContainer.removeView(mRow);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void refreshMovements() {
            // The name is kept rather than the position because positions shift when mMovements
            // gains an entry: "Squat" at index 3 becomes index 4 if a new name sorts before it.
            String selectedItem = (String) mMovementSpinner.getSelectedItem();
            ArrayAdapter<String> movementAdapter = new ArrayAdapter<String>(BuilderWodNewActivity.this,
                android.R.layout.simple_spinner_item, mMovements);
            movementAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mMovementSpinner.setAdapter(movementAdapter);
            setSelectedMovement(selectedItem);
        }

        public void setSelectedMovement(String movementName) {
            if(movementName != null) {
                // Exact, case-sensitive linear search; a null or unknown name leaves the current
                // selection unchanged.
                for(int i = 0; i < mMovements.size(); i++) {
                    if(movementName.equals(mMovements.get(i))) {
                        mMovementSpinner.setSelection(i, true);
                        return;
                    }
                }
            }
        }

        public String getMovement() {
            return (String) mMovementSpinner.getSelectedItem();
        }

        public String getWeightOrHeight() {
            return mWeightOrHeight.getText().toString().trim();
        }

        public String getReps() {
            return mReps.getText().toString().trim();
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.wod_manager_create_new_movement:
                    // Recorded before launching so the result can be routed back to this row.
                    mRowSelectedToAddMovement = this;
                    startActivityForResult(new Intent(BuilderWodNewActivity.this,
                        BuilderMovementNewActivity.class),
                        RequestCode.CREATE_MOVEMENT);
                    break;
            }
        }
    }
}
