package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.data.BasicWod;
import com.mirotia.crossfitpr.data.CustomWod;
import com.mirotia.crossfitpr.data.NamedWod;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.util.RequestCode;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.ActionBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This Activity is used to allow the user to see a list of Custom WODs they have
 * saved and allows them to delete and add WODs.
 * 
 * The Activity contains an ActionBar using:
 *   ACTION_ITEM_1: Delete All WODs
 *   ACTION_ITEM_2: Add New WOD
 */
public class BuilderWodsActivity extends XFitPRActivity {
    
    /**
     * Loaded by refreshWods and also read by the click listeners by position, so it must stay the
     * same list object the adapter shows.
     */
    private List<CustomWod> mWods;
    private UserInfoDb mUserInfoDb;
    
    private ListView mListView;
    private View mEmptyView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.custom_wods);
        
        mUserInfoDb = new UserInfoDb(this);

        // Reference needed Views
        mListView = (ListView)findViewById(android.R.id.list);
        mEmptyView = findViewById(android.R.id.empty);

        // Setup ActionBar actions
        mActionBar.setItem1(ActionBar.ItemType.DELETE, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                deleteAllWods();
            }
            
        });
        mActionBar.setItem2(ActionBar.ItemType.ADD, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                addNewWod();
            }
            
        });
        
        // Loads the list on creation. refreshWods also decides whether the Delete action and the
        // empty view are shown.
        refreshWods();
    }
    

    /**
     * Refreshes the list of WODs and updates the list view
     */
    private void refreshWods() {
        // Query the database for WODs.
        mWods = mUserInfoDb.getCustomWods(null, null);
        
        // If we have WODs, display them.  Otherwise, show the Empty View.
        if (mWods.size() > 0) {
            // Save the list view state, then sort and display
            // the list of WODs.  Finally, restore the list
            // view state.
            Parcelable listState = mListView.onSaveInstanceState();
            sortWods(mWods);
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // A new adapter is built over mWods on each refresh, so list positions match the
            // sorted order just applied.
            mListView.setAdapter(new CustomWodAdapter(this, mWods));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    // The position maps straight into mWods because the adapter is backed by that
                    // same list.
                    displayOptionsForWod(mWods.get(position));
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    displayOptionsForWod(mWods.get(position));
                    // Returning true consumes the long press, so the plain click listener does not
                    // also fire for it.
                    return true;
                }
            });
            // Restoring the state saved before the adapter was replaced keeps the scroll position,
            // so a refresh after a delete does not jump back to the top.
            mListView.onRestoreInstanceState(listState);
            
            // Make sure the Delete action is showing
            mActionBar.showItem1();
        } else {
            // Otherwise, make sure the action bar items
            // reflect that there are no WODs to delete/display.
            mActionBar.hideItem1(false);
            
            // Display the list none view
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Sorts the list of custom WODs.
     * 
     * @param wods - The list of WODs to sort.
     */
    private void sortWods(List<CustomWod> wods) {
        
        // Sort by name, then completion method, then description.
        Collections.sort(mWods, new Comparator<CustomWod>(){

            @Override
            public int compare(CustomWod w1, CustomWod w2) {
                // Ties fall through from name to completion display name to description, and case
                // is ignored at each step. For example, "fran" and "Fran" with the same completion
                // are ordered by description. All three values must be non-null for every WOD.
                int result = w1.getName().compareToIgnoreCase(w2.getName());
                
                if (result == 0) {
                    result = w1
                    .getCompletion().getDisplayName()
                    .compareToIgnoreCase(
                            w2.getCompletion().getDisplayName());
                }
                
                if (result == 0) {
                    result = w1.getDescription().compareToIgnoreCase(w2.getDescription());
                }
                
                return result;
            }
            
        });
        
    }

    
    /**
     * Launches the activity to add a new WOD.
     */
    private void addNewWod() {
        // RequestCode.CREATE_WOD is the value onActivityResult checks before refreshing, so change
        // both together.
        startActivityForResult(new Intent(this, BuilderWodNewActivity.class), RequestCode.CREATE_WOD);
    }
    
    
    /**
     * Prompts the user to confirm and delete all WODs.
     */
    private void deleteAllWods() {
        // Prompt the user to confirm the delete action
        AlertDialog confirmDelete = new AlertDialog(this);
        confirmDelete.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
        confirmDelete.setMessage("Are you sure you want to delete all of your custom WODs? This action cannot be undone.");
        confirmDelete.setPositiveButton("Delete All", new Runnable(){
            @Override
            public void run() {
                // Delete the wods
                // and refresh the wod list
                // when finished
                mUserInfoDb.deleteAllCustomWods(new Runnable(){
                    @Override
                    public void run() {
                        // The refresh is handed to deleteAllCustomWods as a callback instead of
                        // being called after it, so it runs whenever that method invokes it.
                        refreshWods();
                    }
                });
            }
        });
        confirmDelete.setNegativeButton("Cancel", null);
        confirmDelete.show();
    }
    
    
    /**
     * Displays a short list of options for a given WOD.
     * 
     * @param wod - The selected WOD.
     */
    private void displayOptionsForWod(final CustomWod wod) {
        
        // Display a list of options for the WOD
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle("Select an option:");
        AlertDialog.AlertDialogAdapter adapter = new AlertDialog.AlertDialogAdapter(this, 
                new AlertDialog.AlertDialogItem[]{
                new AlertDialog.AlertDialogItem(this, 
                        "More Info", R.drawable.ic_dialogitem_info),
                new AlertDialog.AlertDialogItem(this, 
                        "Delete", R.drawable.ic_dialogitem_delete)});
        dialog.setAdapter(adapter, new AlertDialog.SimpleOnListItemSelectedListener(){
            @Override
            public void itemSelected(int position, long id) {
                // Positions follow the order of the item array above: 0 is More Info and 1 is
                // Delete.
                if (position == 0) {
                    viewMoreInfoForWod(wod);
                } else if (position == 1) {
                    deleteWod(wod);
                }
            }
            // Only single selection is used, so the multiple-selection callback does nothing.
            @Override
            public void multipleItemsSelected(Integer[] positions) {}
        });
        dialog.show();
    }
    
    
    /**
     * Displays the More Info screen of a given WOD.
     * 
     * @param wod - The selected WOD.
     */
    private void viewMoreInfoForWod(final CustomWod wod) {
        // Display the title, completion WOD,
        // exercises and description.
        AlertDialog viewDialog = new AlertDialog(this);
        // An empty name is shown as "[no name]", the same text the list row uses.
        viewDialog.setTitle(wod.getName().length() == 0 ? CustomWod.DEFAULT_NAME : wod.getName(), 
                R.drawable.ic_dialog_wod);
        // An UNDEFINED completion adds no line. Otherwise two breaks follow the name, so the
        // exercise list starts after a blank line.
        String completionText = wod.getCompletion() == NamedWod.CompletionMethod.UNDEFINED ? "" : 
            wod.getCompletion().getDisplayName() + "<br /><br />";
        // The message is HTML. Each exercise gets a bullet entity prefix and entries are joined by
        // breaks, so two exercises A and B give "&#149; A<br />&#149; B".
        String exercisesList = Utility.implode("<br />", 
                Utility.addToBeginningOfEachString("&#149; ", wod.getExercises()));
        String message =  completionText +
            exercisesList + "<br /><br />" + 
            wod.getDescription();
        viewDialog.setMessage(message);
        
        // Set the Delete the wod
        viewDialog.setPositiveButton("Delete", new Runnable(){
            @Override
            public void run() {
                // Goes through the confirmation in deleteWod rather than deleting directly.
                deleteWod(wod);
            }
        });
        
        // Allow the user to close the window
        viewDialog.setNegativeButton("Close", null);
        
        // Display the dialog
        viewDialog.show();
    }
    
    
    /**
     * Prompts the user for confirmation and deletes a WOD
     * if the user confirms.
     * 
     * @param wod - The selected WOD.
     */
    private void deleteWod(final CustomWod wod) {
        // Prompt the user to verify the delete action
        AlertDialog confirmDelete = new AlertDialog(this);
        confirmDelete.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
        confirmDelete.setMessage("Are you sure you want to delete this WOD? This cannot be undone.");
        confirmDelete.setPositiveButton("Delete", new Runnable(){
            @Override
            public void run() {
                // Delete the wod and refresh the list
                mUserInfoDb.deleteCustomWod(wod);
                // Unlike deleting all WODs, this reload runs as soon as deleteCustomWod returns.
                refreshWods();
            }
        });
        confirmDelete.setNegativeButton("Cancel", null);
        confirmDelete.show();
        
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, 
            Intent data) {        
        // If we just added a new WOD, refresh the WOD list
        if (resultCode == RESULT_OK && requestCode == RequestCode.CREATE_WOD) {
            refreshWods();
        }
    }
    
    
    /**
     * A class for displaying a WOD row in the list
     * of WODs.
     */
    private class CustomWodAdapter extends ArrayAdapter<CustomWod> {
        
        private int mLayoutResourceId = R.layout.list_item_row;
        private List<CustomWod> mItems;

        public CustomWodAdapter(Context context, List<CustomWod> items) {
            super(context, R.layout.list_item_row, items);
            mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            GenericWodHolder holder;

            // If we need another view,
            // inflate a new view
            if (v == null) {
                LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                // Passing the parent with false takes layout parameters from the list without
                // attaching the row to it, since the ListView adds the row itself.
                v = inflater.inflate(mLayoutResourceId, parent, false);

                // Reference and cache
                // commonly used wod views
                holder = new GenericWodHolder();
                holder.title = (TextView) v.findViewById(R.id.title);
                holder.score = (TextView) v.findViewById(R.id.title_description);
                // The row layout is shared, so the score and image slots are hidden for custom
                // WODs.
                holder.score.setVisibility(View.GONE);
                holder.description = (TextView) v.findViewById(R.id.subtitle);
                // Long descriptions are cut to two lines and end in an ellipsis.
                holder.description.setMaxLines(2);
                holder.description.setEllipsize(TextUtils.TruncateAt.END);
                holder.image = (ImageView) v.findViewById(R.id.image);
                holder.image.setVisibility(View.GONE);

                // The holder is stored as the tag, so recycled rows skip the findViewById lookups.
                v.setTag(holder);
            } else {
                // Use the previously inflated
                // view and reference the
                // cached views
                holder = (GenericWodHolder) v.getTag();
            }

            // Set the values of each view
            BasicWod wod = mItems.get(position);
            // A null or empty title falls back to "[no name]".
            holder.title.setText(wod.getTitle() == null || 
                    wod.getTitle().length() <= 0 ? CustomWod.DEFAULT_NAME : wod.getTitle());
            holder.description.setText(wod.getWodDescription(PrefsActivity.Defaults.UNITS));

            return v;
        }

        private class GenericWodHolder {
            TextView title;
            TextView score;
            TextView description;
            ImageView image;
        }
    }


}
