/*
 * Lists the user's personal records from UserInfoDb, sorted, in a sectioned list, and lets the
 * user add one, edit or delete one, or delete them all. refreshPrs is the one path that reloads
 * records from the database and rebuilds the adapters. It runs at creation, after a confirmed
 * single delete, when deleteAllPrs signals completion, and when PrEditActivity returns RESULT_OK
 * for RequestCode.CREATE_PR. Adding and editing both open PrEditActivity; only editing passes a
 * record id.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.data.PersonalRecord;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.util.RequestCode;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.util.DateFormatter;
import com.mirotia.framework.widget.ActionBar;
import com.mirotia.framework.widget.SectionListView;

import java.util.Collections;
import java.util.List;

public class PrsActivity extends XFitPRActivity {

    private ListView mListView;
    private View mEmptyView;
    private UserInfoDb mUserInfoDb;
    /**
     * Holds the list from the last refreshPrs call; the click handlers index into it by position,
     * so it is replaced together with the adapter on every reload.
     */
    private List<PersonalRecord> mPersonalRecords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes the layout to the base class before any view lookup; the action bar and
        // findViewById calls below depend on that content view being set.
        super.onCreate(savedInstanceState, R.layout.prs);

        //Action Bar Setup
        mActionBar.setItem1(ActionBar.ItemType.DELETE,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllPrs();
            }
        });

        mActionBar.setItem2(ActionBar.ItemType.ADD,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewPr();
            }
        });

        // The database and both views must be assigned before refreshPrs runs, since it reads all
        // three.
        mUserInfoDb = new UserInfoDb(this);
        mListView = (ListView) findViewById(android.R.id.list);
        mEmptyView = findViewById(android.R.id.empty);
        refreshPrs();

    }

    private void refreshPrs() {
        mPersonalRecords = mUserInfoDb.getAllPrs();
        if(mPersonalRecords.size() > 0) {
            // Saves the scroll position before the adapter is replaced, so the restore at the end
            // of this branch keeps a reload after an edit or delete from jumping back to the top.
            Parcelable listState = mListView.onSaveInstanceState();
            // Sorts in place by PersonalRecord's natural ordering, before the adapter is built,
            // because the adapter and the click handlers read this same list object by position.
            Collections.sort(mPersonalRecords);
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            // PrsAdapter draws each row and SectionListView.Adapter wraps it; a fresh pair is
            // built on every reload instead of updating the old one.
            SectionListView.Adapter adapter = new SectionListView.Adapter(this, getLayoutInflater(), new PrsAdapter(this, mPersonalRecords));
            mListView.setAdapter(adapter);
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position is used directly as an index into mPersonalRecords, the sorted
                    // list handed to PrsAdapter.
                    displayOptionsForPr(mPersonalRecords.get(position));
                }
            });
            adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    displayOptionsForPr(mPersonalRecords.get(position));
                    return true;
                }
            });
            mListView.onRestoreInstanceState(listState);
        }
        else {
            // With no records, the list is hidden and the empty view shown; any earlier adapter
            // stays attached but is not visible.
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void displayOptionsForPr(final PersonalRecord pr) {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(pr.getName());
        // Item order matters: the switch below treats index 0 as Edit and index 1 as Delete.
        AlertDialog.AlertDialogAdapter actionAdapter = new AlertDialog.AlertDialogAdapter(this,
                new AlertDialog.AlertDialogItem[] {
                        new AlertDialog.AlertDialogItem(this, "Edit", R.drawable.ic_dialogitem_edit),
                        new AlertDialog.AlertDialogItem(this, "Delete", R.drawable.ic_dialogitem_delete),
                }
        );

        dialog.setAdapter(actionAdapter, new AlertDialog.SimpleOnListItemSelectedListener() {
            @Override
            public void multipleItemsSelected(Integer[] selectedItems) {

            }

            @Override
            public void itemSelected(int itemIndex, long itemId) {
                switch (itemIndex) {
                    case 0:
                        //Edit
                        Intent i = new Intent(PrsActivity.this, PrEditActivity.class);
                        // The id tells PrEditActivity which record to load; addNewPr sends no id.
                        i.putExtra(PrEditActivity.EXTRA_PR_ID, pr.getId());
                        // RequestCode.CREATE_PR is the one onActivityResult checks before
                        // reloading; addNewPr uses it too.
                        startActivityForResult(i, RequestCode.CREATE_PR);
                        break;
                    case 1:
                        //Delete
                        final AlertDialog adialog = new AlertDialog(PrsActivity.this);
                        adialog.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
                        adialog.setMessage("Are you sure you want to delete this PR? This cannot be undone.");
                        adialog.setPositiveButton("Delete", new Runnable() {
                            @Override
                            public void run() {
                                mUserInfoDb.deletePr(pr);
                                // Reloads as soon as deletePr returns, whereas deleteAllPrs
                                // reloads only when its completion Runnable runs.
                                refreshPrs();
                            }
                        });
                        adialog.setNegativeButton("Cancel", null);
                        adialog.show();
                        break;

                }
            }
        });

        dialog.show();
    }

    /**
     * Opens the editor without a record id; the outcome comes back through onActivityResult under
     * RequestCode.CREATE_PR.
     */
    private void addNewPr() {
        Intent i = new Intent(this, PrEditActivity.class);
        startActivityForResult(i, RequestCode.CREATE_PR);
    }

    private void deleteAllPrs() {
        AlertDialog adialog = new AlertDialog(this);
        adialog.setTitle("Confirm Delete", R.drawable.ic_dialog_alert);
        adialog.setMessage("Are you sure you want to delete all of your PRs? This action cannot be undone.");
        adialog.setPositiveButton("Delete All", new Runnable() {
            @Override
            public void run() {
                // The reload is passed as a callback rather than called afterwards, so refreshPrs
                // runs when deleteAllPrs invokes it and not before.
                mUserInfoDb.deleteAllPrs(new Runnable() {
                    @Override
                    public void run() {
                        refreshPrs();
                    }
                });
            }
        });
        adialog.setNegativeButton("Cancel", null);
        adialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled edit, leaves the list as it is;
        // only RequestCode.CREATE_PR triggers a reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RequestCode.CREATE_PR:
                    //PR edited
                    refreshPrs();
                    break;
            }
        }
    }

    /**
     * Builds one row per record using a view holder: a recycled row carries its PrHolder in its
     * tag, so findViewById runs only when a row is first inflated.
     */
    private class PrsAdapter extends ArrayAdapter<PersonalRecord> {

        private int mLayoutResourceId = R.layout.pr_item_row;
        private List<PersonalRecord> mItems;

        public PrsAdapter(Context context, List<PersonalRecord> items) {
            super(context, R.layout.pr_item_row, items);
            mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            PrHolder holder;

            if(row == null) {
                // The cast requires the adapter's context to be an Activity, which holds because
                // refreshPrs passes this.
                LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
                row = inflater.inflate(mLayoutResourceId, parent, false);

                holder = new PrHolder();

                holder.title = (TextView)row.findViewById(R.id.title);
                holder.date = (TextView)row.findViewById(R.id.title_description);
                // Visibility is set once at inflation, date shown and image hidden, and recycled
                // rows keep those settings.
                holder.date.setVisibility(View.VISIBLE);
                holder.description = (TextView)row.findViewById(R.id.subtitle);
                holder.image = (ImageView)row.findViewById(R.id.image);
                holder.image.setVisibility(View.GONE);

                row.setTag(holder);

            }
            else {
                holder = (PrHolder)row.getTag();
            }

            PersonalRecord pr = mItems.get(position);
            holder.title.setText(pr.getName());
            // The date format is read from the user's preference on every bind, so a changed
            // setting shows up on the next redraw.
            holder.date.setText(DateFormatter.formatDateNumbers(pr.getDate(), PrefsActivity.getDateFormat(getContext())));
            holder.description.setText(pr.getValue());

            return row;
        }

        private class PrHolder {
            TextView title;
            TextView date;
            TextView description;
            ImageView image;
        }
    }
}
