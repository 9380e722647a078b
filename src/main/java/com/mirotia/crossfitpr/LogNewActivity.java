/*
 * Screen for creating or editing a workout log. onCreate reads the Intent through LogFiller. If
 * the Intent holds a log, the fields are prefilled and autofill is hidden; otherwise the date
 * defaults to today, a chooser of custom and bundled WODs is built, and an RSS fetch may start.
 * Both autofill choosers hand a LogFiller back to fillLogInfo. RetrieveRssTask reports through the
 * rss* callbacks, which build the RSS chooser or, once the user has asked for the feed, report
 * errors. saveLog runs on Save or Back and either opens the Logs screen or returns the log's year
 * and month as a result.
 */
package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.data.BasicWod;
import com.mirotia.crossfitpr.data.LogFiller;
import com.mirotia.crossfitpr.data.NamedWod;
import com.mirotia.crossfitpr.data.NamedWodsDb;
import com.mirotia.crossfitpr.data.UserInfoDb;
import com.mirotia.crossfitpr.data.WodLog;
import com.mirotia.crossfitpr.util.Units;
import com.mirotia.crossfitpr.util.rss.Feed;
import com.mirotia.crossfitpr.util.rss.Item;
import com.mirotia.crossfitpr.util.rss.RetrieveRssTask;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.app.DatePickerDialog;
import com.mirotia.framework.util.Constants;
import com.mirotia.framework.util.DateFormatter;
import com.mirotia.framework.util.ErrorHandler;
import com.mirotia.framework.util.Utility;
import com.mirotia.framework.widget.ActionBar;
import com.mirotia.framework.widget.QuickAction3D;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LogNewActivity extends XFitPRActivity implements View.OnClickListener, RetrieveRssTask.RetrieveRssTaskDelegate {

	/**
	 * Intent extra key; HomeActivity sets it to true, and when it is absent the flag reads false.
	 */
	public static final String EXTRA_NEEDS_TO_CREATE_ACTIVITY_ON_FINISH = "needs_to_create_activity_on_finish";
	
	private boolean mNeedsToCreateActivityOnFinish;
	
	private Calendar mDate;
	private NamedWodsDb mNamedWodsDb;
	private UserInfoDb mUserInfoDb;
	
	/**
	 * Set by fillLogInfo to the filler's id, or to -1 when the Intent holds no log, and handed to
	 * the WodLog constructor in saveLog.
	 */
	private int mPreviousLogId;

	private View mDateButton;
	private EditText mNameInput;
	private EditText mTypeInput;
	private EditText mDescriptionInput;
	private EditText mNotesInput;
	private CheckBox mIsPrInput;
	private View mAutofillButton;
	private AlertDialog mWodChooserDialog;
	/**
	 * Holds the WODs in the same order as the rows of mWodChooserDialog, so a selected row
	 * position indexes straight into this list.
	 */
	private List<BasicWod> mWods;
	private AlertDialog mRssChooserDialog;
	private RetrieveRssTask mRetrieveRssTask;
	private Feed mRssFeed;
	/**
	 * Becomes true once the user explicitly requests the feed. Until then, fetch failures stay
	 * silent and a fetched feed is only prepared, not shown.
	 */
	private boolean mUserAskedForRssFeed;
	/**
	 * Called back after the user edits the feed URL: an empty or null URL closes this screen, and
	 * any other value forces a new fetch.
	 */
	private PrefsActivity.OnRssSetHandler mRssSetHandler = new PrefsActivity.OnRssSetHandler() {
		@Override public void rssSet(String rssUrl) {
			if(rssUrl == null || rssUrl.length() <= 0) {
				finish();
			} else {
				initializeRss(true);
			}
		}
		@Override public void cancelled(String previousRssUrl) {
			if(previousRssUrl == null || previousRssUrl.length() <= 0) {
				
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.log_new);
		
		mUserInfoDb = new UserInfoDb(this);
		mNamedWodsDb = new NamedWodsDb(this);
		
		mAutofillButton = this.findViewById(R.id.new_log_autofill);
		mDateButton = this.findViewById(R.id.new_log_date);
		mAutofillButton.setOnClickListener(this);
		mDateButton.setOnClickListener(this);
		
		this.findViewById(R.id.new_log_save).setOnClickListener(this);
		
		mNameInput = (EditText)this.findViewById(R.id.new_log_name);
		mTypeInput = (EditText)this.findViewById(R.id.new_log_type);
		mDescriptionInput = (EditText)this.findViewById(R.id.new_log_description);
		mNotesInput = (EditText)this.findViewById(R.id.new_log_notes);
		mIsPrInput = (CheckBox)this.findViewById(R.id.new_log_is_pr);
		
		Intent intent = this.getIntent();
		// A missing Intent counts the same as no flag, i.e. false.
		mNeedsToCreateActivityOnFinish = intent == null ? false : intent.getBooleanExtra(EXTRA_NEEDS_TO_CREATE_ACTIVITY_ON_FINISH, false);
		
		mUserAskedForRssFeed = false;
		// Passing true makes a prefilled log with no date fall back to today. When prefill
		// succeeds, the WOD chooser is never built, which is safe only because fillLogInfo also
		// hides the autofill button that would open it.
		if(!fillLogInfo(new LogFiller(intent), true)) {
			setDate(Calendar.getInstance());
			initializeWods();
			initializeRss(false);
		}
	}
	
	
	@Override
	public void finish() {
		// Stops a running fetch so its callbacks do not try to build dialogs for a closed screen.
		if(mRetrieveRssTask != null && mRetrieveRssTask.isRunning()) {
			mRetrieveRssTask.cancel(true);
		}
		super.finish();
	}
	
	
	/**
	 * Returns true and fills every field when the filler holds valid data, otherwise clears
	 * mPreviousLogId to -1 and returns false. overrideDate is true only from onCreate; autofill
	 * passes false, so a filler with no date keeps the date already picked.
	 */
	private boolean fillLogInfo(LogFiller logFiller, boolean overrideDate) {
		if(logFiller.isValidLogFiller()) {
			// hide autofill button since we're going to pre-fill it
			mAutofillButton.setVisibility(View.GONE);
			
			// Autofill also replaces this id with whatever the chosen filler returns, so the saved
			// WodLog gets that id.
			mPreviousLogId = logFiller.getId();
			
			Calendar c = logFiller.getDate();
			if(c == null && overrideDate) {
				c = Calendar.getInstance();
			}
			if(c != null) {
				setDate(c);
			}
			mNameInput.setText(Html.fromHtml(logFiller.getName()));
			mTypeInput.setText(Html.fromHtml(logFiller.getCompletionType()));
			// Newlines become <br /> because HTML parsing collapses them. For example,
			// "21-15-9\nThrusters" stays on two lines instead of showing as "21-15-9 Thrusters".
			mDescriptionInput.setText(Html.fromHtml(logFiller.getDescription().replace("\n", "<br />")));
			mNotesInput.setText(Html.fromHtml(logFiller.getNotes().replace("\n", "<br />")));
			mIsPrInput.setChecked(logFiller.isPr());
			
			// move to notes input
			mNotesInput.requestFocus();
			
			return true;
		} else {
			mPreviousLogId = -1;
			return false;
		}
	}
	

	
	/* AUTOFILL *********************************************************************/
	
	private void displayAutofillOptions() {
		QuickAction3D quickAction = new QuickAction3D(this, Constants.QUICKACTION_3D_DEFAULT_ORIENTATION);

		quickAction.addActionItem(0, "Autofill from my box's posts", R.drawable.ic_quickaction_rss);
		quickAction.addActionItem(1, "Autofill from Named WODs", R.drawable.ic_quickaction_wod);

		quickAction.setOnActionItemClickListener(new QuickAction3D.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction3D source, int pos, int actionId) {
				switch(actionId) {
					case 0: autofillFromRss(); break;
					case 1: autofillFromNamedWods(); break;
				}
			}
		});
		quickAction.show(mAutofillButton);
	}
	
	
	private void autofillFromRss() {
		// If the feed is not loaded yet, a forced fetch sets mUserAskedForRssFeed.
		// rssFeedRetrieved then builds the dialog and calls back here, taking the else branch to
		// show it.
		if(mRssFeed == null || mRssChooserDialog == null) {
			initializeRss(true);
		} else {
			mRssChooserDialog.show();
		}
	}
	
	
	private void autofillFromNamedWods() {
		// if it's already showing, don't show it again
		if(!mWodChooserDialog.isShowing()) {
			mWodChooserDialog.show();
		}
	}
	
	
	
	/* DATE *************************************************************************/

	private void setDate(Calendar date) {
		mDate = date;
		TextView dateDisplay = (TextView)mDateButton.findViewById(R.id.text);
		dateDisplay.setText(DateFormatter.formatDateSimple(mDate));
	}


	private void changeDate() {
		// Calendar months are zero-based while this dialog takes 1 to 12, so March (Calendar value
		// 2) is passed as 3.
		DatePickerDialog datePicker = new DatePickerDialog(this, true, mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH) + 1, mDate.get(Calendar.DAY_OF_MONTH));
		datePicker.executeDateSelection(new DatePickerDialog.DateChosenListener() {
			@Override
			public void onDateChosen(int year, int month, int day) {
				// A fresh Calendar keeps the current time of day; only year, month and day are
				// replaced. The month is shifted back to zero-based.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, month - 1);
				c.set(Calendar.DAY_OF_MONTH, day);
				setDate(c);
			}

		});
	}
	

	
	/* ACTIVITY INITIALIZERS ********************************************************/
	
	private void initializeRss(boolean forceInitialization) {
		if(forceInitialization) {
			mUserAskedForRssFeed = true;
		}
		
		boolean automaticallyInitialize = PrefsActivity.shouldAutomaticallyGatherRss(this);
		
		// Starts a new task only when the user forced it or automatic gathering is on, and only if
		// no task exists or the last one is no longer running or was cancelled. This keeps two
		// fetches from running at once.
		if((forceInitialization || automaticallyInitialize) && 
				(mRetrieveRssTask == null || !mRetrieveRssTask.isRunning() || mRetrieveRssTask.isCancelled())) {
				mRetrieveRssTask = new RetrieveRssTask(this, this);
				mRetrieveRssTask.execute(new String[]{ PrefsActivity.getRssUrl(this) });
		}
	}
	
	
	private void initializeWods() {
		// only initialize if it hasn't already been done
		if(mWods == null || mWodChooserDialog == null) {
			// Custom WODs and bundled named WODs are merged and then sorted by title. The dialog
			// rows are built from this sorted list, so row positions match mWods indices.
			mWods = new ArrayList<BasicWod>();
			mWods.addAll(mUserInfoDb.getCustomWods(null, null));
			mWods.addAll(mNamedWodsDb.getWods());
			Collections.sort(mWods, new Comparator<BasicWod>() {
				@Override
				public int compare(BasicWod w1, BasicWod w2) {
					return w1.compareTo(w2, NamedWod.Sort.TITLE);
				}
			});
			
			List<AlertDialog.AlertDialogItem> dialogItems = new ArrayList<AlertDialog.AlertDialogItem>();
			// The chosen units change only the description text shown under each title.
			Units unitType = PrefsActivity.getUnits(this);
			for(BasicWod wod : mWods) {
				dialogItems.add(new AlertDialog.AlertDialogItem(wod.getTitle(), wod.getWodDescription(unitType)));
			}
			
			mWodChooserDialog = new AlertDialog(this);
			mWodChooserDialog.setTitle("Select a WOD:");
			mWodChooserDialog.setAdapter(new AlertDialog.AlertDialogAdapter(this, dialogItems), new AlertDialog.SimpleOnListItemSelectedListener() {
				@Override public void multipleItemsSelected(Integer[] items) {}
				@Override
				public void itemSelected(int which, long id) {
					// false keeps the date already picked, since a WOD filler need not carry one.
					fillLogInfo(mWods.get(which).getLogFiller(LogNewActivity.this), false);
				}
			});
			Log.i("creating", "creating dialog");
		}
	}

	
	
	/* SAVING ***********************************************************************/
	
	private void saveLog(boolean alertUserOnError) {
		// Reuses mPreviousLogId, so a log loaded for editing keeps its id when saved.
		WodLog log = new WodLog(mPreviousLogId);
		
		log.setDate(mDate);
		log.setName(mNameInput.getText().toString().trim());
		log.setWodType(mTypeInput.getText().toString().trim());
		log.setDescription(mDescriptionInput.getText().toString().trim());
		log.setNotes(mNotesInput.getText().toString().trim());
		log.setIsPr(mIsPrInput.isChecked());
		
		// Notes are required. The Save button passes true and keeps the screen open with an error,
		// while Back passes false and closes the screen without storing anything.
		if(log.getNotes().length() <= 0) {
			if(alertUserOnError) {
				ErrorHandler.display(this, "Blank Field", "Result/Notes cannot be blank");
			} else {
				this.finish();
			}
		} else {
			mUserInfoDb.addLog(log);
			if (PrefsActivity.shouldShareLogs(this)) {
				log.share(this);
			}
			
			// A log in January gives EXTRA_MONTH 1, because the zero-based Calendar month is
			// shifted by one in both branches.
			if(mNeedsToCreateActivityOnFinish) {
				// create Logs activity since this Activity was not called from that
				Intent logs = new Intent(this, LogsActivity.class);
				logs.putExtra(LogsActivity.EXTRA_YEAR, mDate.get(Calendar.YEAR));
				logs.putExtra(LogsActivity.EXTRA_MONTH, mDate.get(Calendar.MONTH) + 1);
				this.startActivity(logs);
			} else {
				// we were called from the Logs Activity, so return to it
				Intent returnIntent = getIntent();
				returnIntent.putExtra(LogsActivity.EXTRA_YEAR, mDate.get(Calendar.YEAR));
				returnIntent.putExtra(LogsActivity.EXTRA_MONTH, mDate.get(Calendar.MONTH) + 1);
				setResult(Activity.RESULT_OK, returnIntent);
			}
			
			Utility.hideKeyboard(this);
			Toast.makeText(this, "Log Saved", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	
	
	
	/* CLICK LISTENER ***************************************************************/
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_log_date:
			changeDate();
			break;
		case R.id.new_log_autofill:
			displayAutofillOptions();
			break;
		case R.id.new_log_save:
			saveLog(true);
			break;
		}
	}
	
	// Save Log on Back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. saveLog(false) finishes the screen whether or not the log was
		// saved, so the default back handling is never needed.
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			saveLog(false);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	

	/* RSS **************************************************************************/
	
	@Override
	public void rssInvalidUrl() {
		// Errors are silent during an automatic fetch. Once the user asked, a toast is shown and
		// the feed setting reopens, with mRssSetHandler retrying or closing the screen afterwards.
		if(mUserAskedForRssFeed) {
			Toast.makeText(this, "The URL you entered is invalid", Toast.LENGTH_SHORT).show();
			PrefsActivity.changeRssFeed(this, mRssSetHandler);
		}
	}
	@Override
	public void rssUrlDoesntExist() {
		if(mUserAskedForRssFeed) {
			Toast.makeText(this, "The URL you entered does not exist", Toast.LENGTH_SHORT).show();
			PrefsActivity.changeRssFeed(this, mRssSetHandler);
		}
	}
	@Override
	public void rssInvalidRssFeed() {
		if(mUserAskedForRssFeed) {
			PrefsActivity.alertUsersFeedIsNotCompatible(this, mRssSetHandler);
		}
	}
	
	
	@Override
	public void rssFeedRetrieved(Feed feed) {
		mRssFeed = feed;
		// A null feed, a missing item list or an empty one are all handled as an incompatible
		// feed.
		if(mRssFeed == null || mRssFeed.getItems() == null || mRssFeed.getItems().size() <= 0) {
			rssInvalidRssFeed();
		} else {
			List<AlertDialog.AlertDialogItem> dialogItems = new ArrayList<AlertDialog.AlertDialogItem>();

			String description;
			for(Item rssItem : mRssFeed.getItems()) {
				// The shown text falls back from description to content to a placeholder. An item
				// whose description is "  " and whose content is "Fran" shows "Fran".
				description = rssItem.getDescription() == null ? null : rssItem.getDescription().trim();
				if(description == null || description.length() <= 0) {
					description = rssItem.getContent() == null ? null : rssItem.getContent().trim();
				}
				if(description == null || description.length() <= 0) {
					description = "[no description]";
				}
				
				dialogItems.add(new AlertDialog.AlertDialogItem(rssItem.getTitle(), description));
			}

			mRssChooserDialog = new AlertDialog(this);
			mRssChooserDialog.setTitle("Autofill from RSS feed:");
			mRssChooserDialog.setAdapter(new AlertDialog.AlertDialogAdapter(this, dialogItems), new AlertDialog.SimpleOnListItemSelectedListener() {
				@Override public void multipleItemsSelected(Integer[] items) {}
				@Override
				public void itemSelected(int which, long id) {
					// Rows were added in feed item order, so which indexes the same item in
					// mRssFeed.
					fillLogInfo(mRssFeed.getItems().get(which).getLogFiller(mRssFeed), false);
				}
			});
			// After an automatic fetch the dialog is only built; autofillFromRss shows it later
			// when the user picks RSS autofill.
			if(mUserAskedForRssFeed) {
				autofillFromRss();
			}
		}
	}
	
	@Override
	public void rssOnComplete() {
		// The action bar spinner runs from rssOnStart to here, for the duration of a fetch.
		mActionBar.stopSpinner(true);
	}
	@Override
	public void rssOnStart() {
		mActionBar.startSpinner();
	}
	@Override
	public ActionBar rssGetActionBar() {
		return mActionBar;
	}
	
}
