/*
 * Shows the user's stored custom movements as a sorted list and lets them add one, delete one, or
 * delete them all. refreshMovements is the one place that reloads from UserInfoDb and rebuilds the
 * screen: it swaps between the list and the empty view and shows the delete-all action only when
 * there is something to delete. It runs on create, after each confirmed delete, and when
 * BuilderMovementNewActivity returns RESULT_OK. mMovements is shared by the adapter and the click
 * listeners, which index it by row position, so both must be built from the same sorted list in
 * one refresh.
 */
package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.data.GeneralMovement;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.util.RequestCode;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.widget.ActionBar;

import java.util.Collections;
import java.util.List;

public class BuilderMovementsActivity extends XFitPRActivity {

    private UserInfoDb mUserInfoDb;
    private ListView mListView;
    private View mEmptyView;
    private List<GeneralMovement> mMovements;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.movements);

        mUserInfoDb = new UserInfoDb(this);

        mListView = (ListView) findViewById(android.R.id.list);
        mEmptyView = findViewById(android.R.id.empty);

        // Item 1 is the delete-all action; refreshMovements shows or hides it depending on whether
        // any movements exist.
        mActionBar.setItem1(ActionBar.ItemType.DELETE, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteAllMovements();
            }

        });

        mActionBar.setItem2(ActionBar.ItemType.ADD, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addMovement();
            }

        });

        refreshMovements();

    }

    private void refreshMovements() {
        // Reloaded from the database on every call, so the screen reflects adds and deletes made
        // since the last refresh.
        mMovements = mUserInfoDb.getAllMovements();

        // keep the list's scroll position while the adapter is replaced
        if(mMovements.size() > 0) {
            // Captured before setAdapter, which resets the list, and restored once the new adapter
            // is in place.
            Parcelable listState = mListView.onSaveInstanceState();
            // Sorts mMovements in place, the same list the adapter displays and the listeners
            // index, so a tapped position maps to the right movement.
            Collections.sort(mMovements);
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mListView.setAdapter(new MovementAdapter(this, mMovements));
            mActionBar.showItem1();
            mListView.onRestoreInstanceState(listState);

            // Tap and long press open the same options dialog; the long-press handler returns true
            // so the press is consumed and no tap follows.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View row, int position,
                                        long id) {
                    displayOptionsForMovement(mMovements.get(position));
                }

            });

            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapter, View row,
                                               int position, long id) {
                    displayOptionsForMovement(mMovements.get(position));
                    return true;
                }
            });
        }
        else {
            // With no movements the list is hidden, the empty view shown and delete-all removed
            // from the action bar.
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
            mActionBar.hideItem1(false);
        }
    }

    /**
     * Deletion takes two steps: an options list whose only entry, "Delete", sits at position 0,
     * then a confirmation dialog; only the confirmation deletes and refreshes.
     */
    private void displayOptionsForMovement(final GeneralMovement movement) {
        AlertDialog adb = new AlertDialog(BuilderMovementsActivity.this);
        adb.setTitle(movement.getName());

        AlertDialog.AlertDialogAdapter adapter = new AlertDialog.AlertDialogAdapter(this, new AlertDialog.AlertDialogItem[] {
            new AlertDialog.AlertDialogItem(this, "Delete", R.drawable.ic_dialogitem_delete)
        });
        adb.setAdapter(adapter, new AlertDialog.SimpleOnListItemSelectedListener() {
            @Override
            public void multipleItemsSelected(Integer[] positions) {
            }
            @Override
            public void itemSelected(int position, long id) {
                // Position 0 is the single "Delete" item built above; adding items to the array
                // would need new cases here.
                if(position == 0) {
                    AlertDialog confirm = new AlertDialog(BuilderMovementsActivity.this);
                    confirm.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
                    confirm.setMessage("Are you sure you want to delete this movement? " +
                            "This cannot be undone.");
                    confirm.setPositiveButton("Delete", new Runnable(){
                        @Override
                        public void run() {
                            // The movement object captured when the dialog opened is deleted, and
                            // the list is then rebuilt so positions match the database again.
                            mUserInfoDb.deleteMovement(movement);
                            refreshMovements();
                        }
                    });
                    confirm.setNegativeButton("Cancel", null);
                    confirm.show();
                }
            }
        });
        adb.show();
    }

    /**
     * Asks for confirmation before removing every custom movement.
     */
    private void deleteAllMovements() {
        AlertDialog adb = new AlertDialog(this);
        adb.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
        adb.setMessage("Are you sure you want to delete all of your custom movements? This action cannot be undone.");
        adb.setPositiveButton("Delete All", new Runnable() {
            @Override
            public void run() {
                // The refresh is handed to deleteAllMovements as a callback instead of being
                // called straight after it, unlike the single delete above.
                mUserInfoDb.deleteAllMovements(new Runnable(){
                    @Override
                    public void run() {
                        refreshMovements();
                    }
                });
            }
        });
        adb.setNegativeButton("Cancel", null);
        adb.show();
    }

    /**
     * Opens BuilderMovementNewActivity; the request code is what onActivityResult matches on.
     */
    private void addMovement() {
        // RequestCode.CREATE_MOVEMENT must match the check in onActivityResult.
        startActivityForResult(new Intent(this,
            BuilderMovementNewActivity.class),
            RequestCode.CREATE_MOVEMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or unrelated result leaves the list untouched; only a saved movement
        // triggers a reload.
        if(resultCode == RESULT_OK && requestCode == RequestCode.CREATE_MOVEMENT) {
            refreshMovements();
        }
    }


    /**
     * Renders each movement's name in a simple row, reusing recycled row views through a holder.
     */
    private class MovementAdapter extends ArrayAdapter<GeneralMovement> {

        private int mLayoutResourceId = R.layout.list_item_row_simple;
        private List<GeneralMovement> mItems;

        public MovementAdapter(Context context, List<GeneralMovement> items) {
            super(context, R.layout.list_item_row_simple, items);
            // Keeps the same list passed to the superclass, which is the sorted mMovements, so
            // getView positions match the click listeners.
            mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            MovementDemoHolder holder;

            // Inflates and looks up the title only when no recycled view is offered; the holder
            // stored in the tag saves the lookup when a view is reused.
            if (v == null) {
                // The cast holds because the adapter is always constructed with this activity as
                // its context.
                final LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                v = inflater.inflate(mLayoutResourceId, parent, false);
                holder = new MovementDemoHolder();
                holder.title = (TextView)v.findViewById(R.id.title);
                v.setTag(holder);
            } else {
                holder = (MovementDemoHolder)v.getTag();
            }

            GeneralMovement movement = mItems.get(position);
            holder.title.setText(movement.getName());

            return v;
        }

        private class MovementDemoHolder {
            TextView title;
        }

    }
}
