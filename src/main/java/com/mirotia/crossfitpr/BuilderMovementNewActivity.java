/*
 * Collects one custom movement name from the user, validates it and stores it through UserInfoDb,
 * then hands the name back to whichever activity started it. onCreate sets the result to cancelled
 * up front, so leaving by the cancel button or back reports RESULT_CANCELED. saveMovement is the
 * only path that changes that: it rejects empty, overlong or already stored names with an error
 * dialog and keeps the screen open, and otherwise adds the movement, returns RESULT_OK with the
 * name under EXTRA_MOVEMENT_NAME and finishes.
 */
package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotia.crossfitpr.data.GeneralMovement;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.util.Constants;
import com.mirotia.framework.util.ErrorHandler;
import com.mirotia.framework.util.Utility;

public class BuilderMovementNewActivity extends Activity implements View.OnClickListener{

    /**
     * Key under which the saved name is returned; BuilderWodNewActivity reads it to select the new
     * movement in the row that asked for it.
     */
    public static final String EXTRA_MOVEMENT_NAME = "movement_name";

    private UserInfoDb mUserInfoDb;
    private EditText mMovement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.movement_new);
        // Default result for every exit; only a successful save replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        mUserInfoDb = new UserInfoDb(this);

        TextView label = (TextView) findViewById(R.id.label);
        label.setText("Enter the movement name (i.e. \"Push-ups,\" \"Squats,\" etc.)");

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        mMovement = (EditText) findViewById(R.id.movement_value);
    }

    private void saveMovement() {
        // Trimmed before every check, so "  Squats " is checked and stored as "Squats" and
        // whitespace-only input counts as empty.
        String newMovement = mMovement.getText().toString().trim();

        // Each failing check only shows a dialog and does not finish, so the user can correct the
        // text and press save again.
        if(newMovement.length() <= 0) {
            ErrorHandler.display(BuilderMovementNewActivity.this, "Invalid Movement",
                "Please enter a value for your custom movement");
        }
        else if(newMovement.length() > Constants.MaxLength.MOVEMENT_VALUE) {
            ErrorHandler.display(BuilderMovementNewActivity.this, "Invalid Movement",
                "The value for your custom movement must be 100 characters or less");
        }
        else {
            // make sure we don't already have a movement with this name
            GeneralMovement movementCheck = mUserInfoDb.getMovement(newMovement);
            // Any non-null lookup for the trimmed name is treated as a clash, and nothing is
            // added.
            if(movementCheck != null) {
                ErrorHandler.display(BuilderMovementNewActivity.this,
                    "Movement Already Exists", "You already have a movement that is named \"" +
                        newMovement + "\"");
            }
            else {
                GeneralMovement movement = new GeneralMovement(-1, newMovement);

                mUserInfoDb.addMovement(movement);
                Utility.hideKeyboard(BuilderMovementNewActivity.this);

                // Let the user know everything was successful
                Toast.makeText(BuilderMovementNewActivity.this, "Movement Saved", Toast.LENGTH_SHORT).show();
                // The launching intent is reused as the result data, carrying the new name back to
                // the caller.
                Intent i = getIntent();
                i.putExtra(EXTRA_MOVEMENT_NAME, newMovement);
                setResult(RESULT_OK, i);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.cancel:
                // Finishes with the RESULT_CANCELED set in onCreate.
                finish();
                break;
            case R.id.save:
                saveMovement();
                break;
        }
    }


}
