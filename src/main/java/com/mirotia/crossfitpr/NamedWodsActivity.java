/*
 * Shows the built-in named WODs together with the user's custom WODs and their scores, in a
 * sectioned, sorted list. refreshList is the hub: called with refreshWods true it starts a
 * RetrieveWodsTask, whose onComplete calls it again with false to sort mWodsList and rebuild the
 * adapters. Tapping or long-pressing a row opens an HTML dialog for that WOD, whose "Add to Logs"
 * button starts LogNewActivity. The options menu changes the sort (re-sorting without reloading)
 * or opens the WOD builder, and OK results from either child activity reload everything from the
 * databases.
 */
package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.mirotia.crossfitpr.data.NamedWodsDb;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.util.RequestCode;
import com.mirotia.crossfitpr.util.Units;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.util.AsynchronousTask;
import com.mirotia.framework.util.ProgressListener;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.ActionBar;
import com.mirotia.framework.widget.OptionsMenu;
import com.mirotia.framework.widget.SectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements BasicWod.SortDelegate so the sort type chosen in preferences, or later from the menu,
 * can be read back through getSortingType.
 */
public class NamedWodsActivity extends XFitPRActivity implements BasicWod.SortDelegate {
	
	private Units mUnitType;
	private NamedWod.Sort mSortingType;
	private NamedWodsDb mNamedWodsDb;
	private UserInfoDb mUserInfoDb;
	/**
	 * Replaced wholesale by each finished retrieval; the click listeners index it by row position,
	 * so it must stay the same list the adapter was built from.
	 */
	private List<BasicWod> mWodsList;
	private ListView mListView;
	private View mEmptyView;
	private RetrieveWodsTask mRetrievalTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.named_wods);

		// action bar
		mActionBar.setItem1(ActionBar.ItemType.MENU, new View.OnClickListener() {
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		
		// class setup
		mUnitType = PrefsActivity.getUnits(this);
		// Read before the first refresh so the initial list already uses the saved sort.
		mSortingType = PrefsActivity.getNamedWodSort(this);
		mListView = (ListView) findViewById(android.R.id.list);
		mEmptyView = findViewById(android.R.id.empty);
		mUserInfoDb = new UserInfoDb(this);
		mNamedWodsDb = new NamedWodsDb(this);
		mWodsList = new ArrayList<BasicWod>();
		
		// First load: fetch from both databases and start at the top.
		refreshList(true, true);
	}
	
	/**
	 * Two modes: true shows the empty view and reloads asynchronously; false re-sorts and
	 * redisplays the current mWodsList, optionally keeping the scroll position.
	 */
	private void refreshList(boolean refreshWods, boolean scrollToTopWhenDone) {
		Parcelable listState;

		if (refreshWods) {
			mActionBar.showProgressBar();
			// The menu button stays hidden while loading and comes back in the false branch once
			// data is shown.
			mActionBar.hideItem1(false);
			mEmptyView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			
			mRetrievalTask = new RetrieveWodsTask();
			mRetrievalTask.setScrollToTopWhenDone(scrollToTopWhenDone);
			mRetrievalTask.execute((Void)null);
		}
		else {			
			// Saved before setAdapter, because installing a new adapter resets the list's scroll
			// position.
			listState = mListView.onSaveInstanceState();
			mActionBar.showItem1();
			
			// Needed even after the task's own sort, since a sort change from the menu reaches
			// here without reloading.
			Collections.sort(mWodsList);
			
			mEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			BasicWodAdapter adapter = new BasicWodAdapter(this, mWodsList);
			SectionListView.Adapter sectAdapter = new SectionListView.Adapter(
					this, getLayoutInflater(), adapter);
			mListView.setAdapter(sectAdapter);
			
			sectAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// The click position is used directly as an index into mWodsList.
					BasicWod wod = mWodsList.get(position);
					
					// CustomWod is tested first, so a custom WOD gets the custom dialog whatever
					// else it extends; a row of any other BasicWod type does nothing.
					if (CustomWod.class.isAssignableFrom(wod.getClass())) {
						displayOptionsForWod((CustomWod)wod);
					}
					else if (NamedWod.class.isAssignableFrom(wod.getClass())) {
						displayOptionsForWod((NamedWod)wod);
					}
				}
			});
			sectAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
					BasicWod wod = mWodsList.get(position);
					
					if (CustomWod.class.isAssignableFrom(wod.getClass())) {
						displayOptionsForWod((CustomWod)wod);
					}
					else if (NamedWod.class.isAssignableFrom(wod.getClass())) {
						displayOptionsForWod((NamedWod)wod);
					}
					
					// Returning true consumes the long press so no ordinary click follows it.
					return true;
				}
			});
			
			// Only restore the saved position when the caller asked to keep it, as after logging a
			// WOD (RequestCode.CREATE_LOG). New WODs and sort changes start at the top.
			if (!scrollToTopWhenDone) {
				mListView.onRestoreInstanceState(listState);
			}
		}
	}
	
	/**
	 * Builds an HTML message: an optional completion sentence, bulleted exercises, the
	 * description, then the score in bold blue if there is one.
	 */
	private void displayOptionsForWod(final CustomWod wod) {
		AlertDialog viewDialog = new AlertDialog(this);
		// An empty name falls back to CustomWod.DEFAULT_NAME so the title is never blank.
		viewDialog.setTitle(
				wod.getName().length() == 0 ? CustomWod.DEFAULT_NAME : wod.getName(),
						R.drawable.ic_dialog_wod);
		// UNDEFINED drops the sentence; FOR_TIME, for example, gives "This WOD is a <b>timed</b>
		// workout." followed by two breaks.
		String completionText = wod.getCompletion() == NamedWod.CompletionMethod.UNDEFINED
				? ""
				: "This WOD " + getWODCompletion(wod.getCompletion()) + ".<br /><br />";
		String txt = completionText +
				Utility.implode("<br />",
						Utility.addToBeginningOfEachString("&#149; ", wod.getExercises())) +
				 "<br /><br />" + wod.getDescription();
		if (wod.getScore() != null && wod.getScore().length() > 0) {
			txt += "<br /><br />" +
					"<b><font color=\"#2EABEE\">" + wod.getScore() +
					"</font></b>";
		}
		viewDialog.setMessage(txt);
		viewDialog.setPositiveButton("Add to Logs",
				new Runnable() {
					public void run() {
						Intent intent = new Intent(NamedWodsActivity.this, LogNewActivity.class);
						// The WOD's log filler puts its data into the intent; the CREATE_LOG
						// result then reloads while keeping the scroll position.
						wod.getLogFiller(NamedWodsActivity.this).putToIntent(intent);
						startActivityForResult(intent, RequestCode.CREATE_LOG);
					}
				});
		viewDialog.setNegativeButton("Close", null);
		viewDialog.show();
	}
	
	private void displayOptionsForWod(final NamedWod wod) {
		AlertDialog viewDialog = new AlertDialog(this);
		// The message is built as HTML, with <br /> and &#149; bullets. It starts with a sentence
		// joined from two phrases, e.g. BENCHMARK with FOR_TIME gives "This is a <b>benchmark</b>
		// WOD, and is a <b>timed</b> workout."
		viewDialog.setTitle(wod.getName(), R.drawable.ic_dialog_wod);
		String txt = getWODType(wod.getWodType()) + " " +
				getWODCompletion(wod.getCompletionMethod()) + ".<br /><br />";
		// Each exercise is rendered in the current unit type, one bullet per line.
		for (int i = 0; i < wod.getExercises().length; i++) {
			txt += "&#149; " + wod.getExercises()[i].toString(mUnitType) + "<br />";
		}
		txt += "<br />" + wod.getDescription(mUnitType) + ".";
		
		if (wod.getScore() != null && wod.getScore().length() > 0) {
			txt += "<br /><br />" +
					"<b><font color=\"#2EABEE\">" + wod.getScore() +
					"</font></b>";
		}
		viewDialog.setMessage(txt);
		viewDialog.setPositiveButton("Add to Logs",
				new Runnable() {
					public void run() {
						Intent intent = new Intent(NamedWodsActivity.this, LogNewActivity.class);
						wod.getLogFiller(NamedWodsActivity.this).putToIntent(intent);
						startActivityForResult(intent, RequestCode.CREATE_LOG);
					}
				});
		viewDialog.setNegativeButton("Close", null);
		viewDialog.show();
	}
	
	/**
	 * Returns the sentence's opening phrase; the named types end with ", and" so the phrase from
	 * getWODCompletion continues it, while the default "This WOD" leads straight into it, e.g.
	 * "This WOD is an <b>AMRAP</b> workout".
	 */
	private String getWODType(NamedWod.Type wodType) {
		String result;
		
		switch (wodType) {
		case BENCHMARK:
			result = "This is a <b>benchmark</b> WOD, and";
			break;
		case NEW_GIRL:
			result = "This is one of the <b>new girl</b> WODs, and";
			break;
		case HERO:
			result = "This is a <b>hero</b> WOD, and";
			break;
		default:
			result = "This WOD";
			break;
		}
		
		return result;
	}

	/**
	 * Returns the verb phrase that follows getWODType's opening; any method not listed, such as
	 * UNDEFINED, yields an empty phrase.
	 */
	private String getWODCompletion(NamedWod.CompletionMethod wodCompletion) {
		String result;
		
		switch (wodCompletion) {
		case FOR_TIME:
			result = "is a <b>timed</b> workout";
			break;
		case AMRAP:
			result = "is an <b>AMRAP</b> workout";
			break;
		case FOR_WEIGHT:
			result = "is completed by finding a <b>maximum weight</b>";
			break;
		case FOR_MAX:
			result = "is completed by <b>maxing</b>";
			break;
		case FOR_REPS:
			result = "is completed by finding the <b>maximum reps</b> per round";
			break;
		case FOR_ROUNDS:
			result = "is completed by recording the <b>number of rounds</b> finished";
			break;
		default:
			result = "";
			break;
		}
		
		return result;
	}

	@Override
	public NamedWod.Sort getSortingType() {
		return mSortingType;
	}
	
	@Override
	public void openOptionsMenu() {
		mMenu.resetMenuItems();
		mMenu.setItemsPerLineInPortraitOrientation(2);
		mMenu.addMenuItem(0, "Sort By", R.drawable.ic_menu_sort_alphabetically);
		mMenu.addMenuItem(1, "Add WOD", R.drawable.ic_menu_add);
		mMenu.show();
	}

	@Override
	public void onMenuItemSelected(OptionsMenu.OptionsMenuItem menuItem) {
		Intent intent;
		
		switch (menuItem.getId()) {
		case 0: // sort
			PrefsActivity.changeNamedWodSort(this, new PrefsActivity.OnNamedWodSortSetHandler() {
				public void sortChosen(NamedWod.Sort sortType) {
					// Only a different choice triggers work, and it re-sorts the loaded data
					// rather than reloading, returning to the top.
					if (mSortingType != sortType) {
						mSortingType = sortType;
						refreshList(false, true);
					}
				}
			});
			break;
			
		case 1: // add wod
			intent = new Intent(this, BuilderWodNewActivity.class);
			startActivityForResult(intent, RequestCode.CREATE_WOD);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes must match the ones passed to startActivityForResult: CREATE_WOD from "Add
		// WOD", CREATE_LOG from "Add to Logs" in either dialog. Cancelled results change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestCode.CREATE_WOD) { // new wod
				// handle new wod added, refresh the NamedWods tab view
				refreshList(true, true);
			}
			else if (requestCode == RequestCode.CREATE_LOG) { // add to logs from named wod
				// Logging a WOD can change its score, so data is reloaded, but the user's place in
				// the list is kept.
				refreshList(true, false);
			}
		}
	}
	
	/**
	 * Forwards database progress to the action bar; shouldHideProgressBar decides whether progress
	 * and completion may hide the bar, so only the last stage closes it.
	 */
	private class RetrieveWodsProgress implements ProgressListener {
		private boolean shouldHideProgressBar = false;
		
		public void maxProgressDetermined(int max) {
			// A non-positive maximum is ignored, leaving the bar's previous maximum in place.
			if (max > 0)
				mActionBar.setProgressMax(max);
		}

		public void handleProgress(int progress) {
			mActionBar.setProgress(progress, shouldHideProgressBar);
		}

		public void onComplete() {
			if (shouldHideProgressBar) {
				mActionBar.hideProgressBar();
			}
		}
	}
	
	private class RetrieveWodsTask extends AsynchronousTask<Void, List<BasicWod>> {
		
		private boolean mScrollToTopWhenDone = true;

		@Override
		protected List<BasicWod> doInBackground(Void params) {
			List<BasicWod> wods = new ArrayList<BasicWod>();
			RetrieveWodsProgress progressListener = new RetrieveWodsProgress();
			// The two list loads share a listener that keeps the bar visible; scores are attached
			// afterward with one that hides it when done.
			progressListener.shouldHideProgressBar = false;
			wods.addAll(mNamedWodsDb.getWods(NamedWodsActivity.this, progressListener));
			wods.addAll(mUserInfoDb.getCustomWods(NamedWodsActivity.this, progressListener));
			
			RetrieveWodsProgress progressListenerFinal = new RetrieveWodsProgress();
			progressListenerFinal.shouldHideProgressBar = true;
			mUserInfoDb.setScoresForWods(wods, progressListenerFinal);
			// Hides the bar once all three stages have run.
			mActionBar.hideProgressBar();
			
			// The merged list is sorted here too, before onComplete hands it to refreshList.
			Collections.sort(wods);
			return wods;
		}
		
		@Override
		protected void onComplete(List<BasicWod> response) {
			// A null result empties the existing list, so the view shows nothing instead of stale
			// rows.
			if (response != null)
				mWodsList = response;
			else
				mWodsList.clear();
			
			// Carries through the scroll choice the caller set before execute.
			refreshList(false, mScrollToTopWhenDone);
		}
		
		public void setScrollToTopWhenDone(boolean scrollToTopWhenDone) {
			mScrollToTopWhenDone = scrollToTopWhenDone;
		}
	}
	
	/**
	 * Row adapter using a view holder cached in each row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class BasicWodAdapter extends ArrayAdapter<BasicWod> {
		
		private int mLayoutResourceId = R.layout.list_item_row;
		private List<BasicWod> mItems;
		private ColorStateList mScoreTextColor;
		
		public BasicWodAdapter(Context context, List<BasicWod> items) {
			super(context, R.layout.list_item_row, items);
			
			this.mItems = items;
			this.mScoreTextColor = getResources().getColorStateList(R.color.wod_score_text);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			GenericWodHolder holder;
			// Only a freshly inflated row gets a holder; recycled rows reuse the holder stored in
			// their tag.
			if (v == null) {
				LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
				v = inflater.inflate(mLayoutResourceId, parent, false);
				holder = new GenericWodHolder();
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.score = (TextView) v.findViewById(R.id.title_description);
				holder.score.setTextColor(mScoreTextColor);
				holder.description = (TextView) v.findViewById(R.id.subtitle);
				// Descriptions are cut to two lines with a trailing ellipsis.
				holder.description.setMaxLines(2);
				holder.description.setEllipsize(TextUtils.TruncateAt.END);
				holder.image = (ImageView) v.findViewById(R.id.image);
				
				// These rows never show an icon, so the image is hidden once, at inflation.
				holder.image.setVisibility(View.GONE);

				v.setTag(holder);
			}
			else {
				holder = (GenericWodHolder) v.getTag();
			}
			
			BasicWod wod = mItems.get(position);
			holder.title.setText(wod.getTitle());
    		holder.description.setText(wod.getWodDescription(mUnitType));
    		
    		// Visibility is set in both branches because a recycled row may still carry another
    		// WOD's score state.
    		if (wod.getScore() == null || wod.getScore().length() == 0) {
    			holder.score.setVisibility(TextView.GONE);
    		}
    		else { // display the score
    			holder.score.setVisibility(TextView.VISIBLE);
    			holder.score.setText(wod.getScore());
    		}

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
