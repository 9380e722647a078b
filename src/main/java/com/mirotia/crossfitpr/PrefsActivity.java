package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirotia.crossfitpr.app.XFitPRPrefsActivity;
import com.mirotia.crossfitpr.data.NamedWod;
import com.mirotia.crossfitpr.data.NamedWod.Sort;
import com.mirotia.crossfitpr.util.Units;
import com.mirotia.crossfitpr.util.rss.RssUrlSanitizer;
import com.mirotia.crossfitpr.widget.RssWidgetAbstract;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.app.AlertDialog.AlertDialogAdapter;
import com.mirotia.framework.app.AlertDialog.AlertDialogItem;
import com.mirotia.framework.app.AlertDialog.SimpleOnListItemSelectedListener;
import com.mirotia.framework.app.PrefsActivity.PreferenceItem;
import com.mirotia.framework.util.DateFormat;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class PrefsActivity extends XFitPRPrefsActivity {

	/**
	 * Bounds of the beep-count dialog. Each value from MINIMUM_BEEPS to MAXIMUM_BEEPS inclusive
	 * gets one row.
	 */
	private final static int MINIMUM_BEEPS = 3;
	private final static int MAXIMUM_BEEPS = 10;

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  PREFERENCE KEYS
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	private static class Keys {
		/**
		 * These strings are the stored preference names. Changing one makes previously saved
		 * values for it unreachable, and readers fall back to Defaults.
		 */
		public final static String TIMER_AUDIO = "play_timer_notifications";
		public final static String TIMER_THREE_TWO_ONE_GO = "timer_play_three_two_one_go";
		public final static String RSS_GATHER_AUTOMATICALLY = "gather_rss_automatically";
		public final static String DATE_FORMAT = "date_format";
		public final static String SHOULD_SHARE_LOGS = "should_share_logs";
		public final static String UNITS = "unit_type";
		public final static String RSS_URL = "rss_url";
		public final static String TIMER_COUNTDOWN_COUNT = "timer_three_two_one_go_count";
		public final static String SORT_NAMED_WODS = "sort_named_wods";
		public final static String VIEW_ALL_LOGS_AT_ONCE = "view_all_logs_at_once";
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  DEFAULT VALUES
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public static class Defaults {
		/**
		 * Returned whenever the matching key has not been stored yet.
		 */
		public final static boolean TIMER_AUDIO = true;
		public final static boolean TIMER_THREE_TWO_ONE_GO = true;
		public final static boolean RSS_GATHER_AUTOMATICALLY = true;
		public final static boolean SHOULD_SHARE_LOGS = false;
		public final static boolean VIEW_ALL_LOGS_AT_ONCE = false;
		public final static DateFormat DATE_FORMAT = DateFormat.MONTH_DAY_YEAR;
		public final static Units UNITS = Units.IMPERIAL;
		public final static String RSS_URL = "http://feeds.feedburner.com/crossfit/eRTq?format=xml";
		public final static int TIMER_COUNTDOWN_COUNT = 3;
		public final static NamedWod.Sort SORT_NAMED_WODS = NamedWod.Sort.TYPE;
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  PUBLIC STATIC METHODS
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * Gets whether or not the user has configured the app to play audio 
	 * notifications during timers (beep beep beep)
	 * @param context the context to perform the shared preferences lookup with
	 * @return whether timer audio should be played
	 */
	public static boolean shouldPlayTimerAudio(Context context) {
		return PrefManager.getBoolean(context, Keys.TIMER_AUDIO, Defaults.TIMER_AUDIO);
	}

	/**
	 * Gets whether or not the user has configured the app to display and play 
	 * "Three! Two! One! Go!"
	 * during a timer
	 * @param context the context to perform the shared preferences lookup with
	 * @return whether to say three two one go
	 */
	public static boolean shouldPlayThreeTwoOneGo(Context context) {
		return PrefManager.getBoolean(context, Keys.TIMER_THREE_TWO_ONE_GO, Defaults.TIMER_THREE_TWO_ONE_GO);
	}

	/**
	 * Gets whether or not the RSS feed should be gathered automatically
	 * to fill in known workouts when adding logs
	 * @param context the context to perform the shared preferences lookup with
	 * @return whether to automatically read the RSS feed
	 */
	public static boolean shouldAutomaticallyGatherRss(Context context) {
		return PrefManager.getBoolean(context, Keys.RSS_GATHER_AUTOMATICALLY, Defaults.RSS_GATHER_AUTOMATICALLY);
	}
	
	/**
	 * Gets whether or not a daily log should be shared when it's initially saved
	 * @param context the context to perform the shared preferences lookup with
	 * @return whether to automatically ask to share the log
	 */
	public static boolean shouldShareLogs(Context context) {
		return PrefManager.getBoolean(context, Keys.SHOULD_SHARE_LOGS, Defaults.SHOULD_SHARE_LOGS);
	}
	
	/**
	 * Gets whether or not the user views all of their logs at once while browsing,
	 * or catergorized by month
	 * @param context the context to perform the shared preferences lookup with
	 * @return whether or not to diplay all logs at once or organized by month
	 */
	public static boolean shouldViewAllLogsAtOnce(Context context) {
		return PrefManager.getBoolean(context, Keys.VIEW_ALL_LOGS_AT_ONCE, Defaults.VIEW_ALL_LOGS_AT_ONCE);
	}
	
	/**
	 * Sets whether or not the user views all of their logs at once while browsing,
	 * or catergorized by month
	 * @param context the context to perform the shared preferences lookup with
	 * @param shouldViewAllAtOnce whether or not to diplay all logs at once or organized by month
	 */
	public static void setShouldViewAllLogsAtOnce(Context context, boolean shouldViewAllAtOnce) {
		PrefManager.setBoolean(context, Keys.VIEW_ALL_LOGS_AT_ONCE, shouldViewAllAtOnce);
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  FORMATTING
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * Displays an item selection dialog that lets the user select
	 * their preferred DateFormat
	 */
	private void changeDateFormat() {
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("Select the date format you prefer");

		final DateFormat[] formats = DateFormat.values();
		final AlertDialogItem[] dialogItems = new AlertDialogItem[formats.length];

		// Used only to pre-check the matching radio row. If nothing matches, no row is checked.
		final DateFormat selectedDateFormat = getDateFormat(this);
		for (int i = 0; i < formats.length; i++) {
			dialogItems[i] = new AlertDialogItem(formats[i].getLabel());
			dialogItems[i].shouldShowRadioButton = true;
			dialogItems[i].radioButtonChecked = selectedDateFormat == formats[i];
		}

		dialog.setAdapter(new AlertDialogAdapter(this, dialogItems), 
				new SimpleOnListItemSelectedListener() {
			@Override
			public void itemSelected(int position, long id) {
				// The list position equals the enum index because the items were built in values()
				// order.
				setDateFormat(position);
			}
			@Override
			public void multipleItemsSelected(Integer[] indexes) {}
		});
		dialog.show();
	}

	/**
	 * Sets the date format preference
	 * @param index the index of the date format selected
	 */
	private void setDateFormat(int index) {
		// Stored as the enum ordinal, so this position must match DateFormat.values() order.
		// Reordering or inserting constants changes what saved values mean.
		final DateFormat[] formats = DateFormat.values();
		// Any index outside 0..length-1 is stored as 0, the first format. It is not replaced by
		// Defaults.DATE_FORMAT.
		if (index <= 0 || index >= formats.length) {
			index = 0;
		}
		PrefManager.setInt(this, Keys.DATE_FORMAT, index);
	}

	/**
	 * @param context the context to perform the shared preferences lookup with
	 * @return the user's preferred date format
	 */
	public static DateFormat getDateFormat(Context context) {
		final DateFormat[] formats = DateFormat.values();
		// An unset preference falls back to the default's ordinal. A stale or corrupt index falls
		// back to the first constant instead, which is the default only if that constant comes
		// first.
		int index = PrefManager.getInt(context, Keys.DATE_FORMAT, Defaults.DATE_FORMAT.ordinal());
		if (index <= 0 || index >= formats.length) {
			index = 0;
		}
		return formats[index];
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  UNITS
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * Displays an item selection dialog that lets the user select
	 * their preferred units (kg, lbs, in, cm, etc.)
	 */
	private void changeUnits() {
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("Select the type of units you want shown");

		final Units[] unitTypes = Units.values();
		final AlertDialogItem[] dialogItems = new AlertDialogItem[unitTypes.length];

		final Units selectedUnits = getUnits(this);
		for (int i = 0; i < unitTypes.length; i++) {
			dialogItems[i] = new AlertDialogItem(
					unitTypes[i].getLabel(),
					unitTypes[i].getSubLabel()
					);
			dialogItems[i].shouldShowRadioButton = true;
			dialogItems[i].radioButtonChecked = selectedUnits == unitTypes[i];
		}

		dialog.setAdapter(new AlertDialogAdapter(this, dialogItems), 
				new SimpleOnListItemSelectedListener() {
			@Override
			public void itemSelected(int position, long id) {
				// The position maps directly to a Units ordinal because dialogItems follow
				// values() order.
				setUnits(position);
			}
			@Override
			public void multipleItemsSelected(Integer[] indexes) {}
		});
		dialog.show();
	}

	/**
	 * Sets the units preference
	 * @param index the index of the unit selected
	 */
	private void setUnits(int index) {
		// Same ordinal scheme as date format: the dialog position, the stored int and
		// Units.values() order must all agree.
		final Units[] units = Units.values();
		if (index <= 0 || index >= units.length) {
			index = 0;
		}
		PrefManager.setInt(this, Keys.UNITS, index);
	}

	/**
	 * @param context the context to perform the shared preferences lookup with
	 * @return the user's preferred units
	 */
	public static Units getUnits(Context context) {
		final Units[] units = Units.values();
		// Out-of-range stored values resolve to Units.values()[0] rather than Defaults.UNITS.
		int index = PrefManager.getInt(context, Keys.UNITS, Defaults.UNITS.ordinal());
		if (index <= 0 || index >= units.length) {
			index = 0;
		}
		return units[index];
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  COUNTDOWN
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * Displays an item selection dialog that lets the user select
	 * how many times the timer countdown beeps
	 * (how many "beep beep beep" before the timer starts)
	 */
	private void changeCountdownCount() {
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle("Select the number of beeps to play during a countdown");

		// With 3 and 10 this gives 8 rows, labelled 3 through 10.
		final int NUMBER_OF_RADIO_ITEMS = MAXIMUM_BEEPS - MINIMUM_BEEPS + 1;
		final AlertDialogItem[] dialogItems = new AlertDialogItem[NUMBER_OF_RADIO_ITEMS];

		final int selectedCount = getCountdownCount(this);
		for (int i = 0; i < dialogItems.length; i++) {
			final String label = Integer.toString(i + MINIMUM_BEEPS);
			String subLabel = "";
			// Builds the spoken sequence counting down to 1. For i = 0 (3 beeps) the sublabel is
			// "3, 2, 1, GO!".
			for (int j = i + MINIMUM_BEEPS; j > 0; j--) {
				subLabel += j + ", ";
			}
			subLabel += "GO!";
			dialogItems[i] = new AlertDialogItem(label, subLabel);
			dialogItems[i].shouldShowRadioButton = true;
			// Row i stands for i + MINIMUM_BEEPS beeps. A stored count outside 3..10 leaves every
			// row unchecked.
			dialogItems[i].radioButtonChecked = selectedCount == i + MINIMUM_BEEPS;
		}

		dialog.setAdapter(new AlertDialogAdapter(this, dialogItems), 
				new SimpleOnListItemSelectedListener() {
			@Override
			public void itemSelected(int position, long id) {
				// Turns the row position back into a beep count, so the value written is always
				// between MINIMUM_BEEPS and MAXIMUM_BEEPS.
				setCountdownCount(position + MINIMUM_BEEPS);
			}
			@Override
			public void multipleItemsSelected(Integer[] indexes) {}
		});
		dialog.show();
	}

	/**
	 * Sets the timer countdown count preference
	 * @param count the timer countdown count
	 */
	private void setCountdownCount(int count) {
		PrefManager.setInt(this, Keys.TIMER_COUNTDOWN_COUNT, count);
	}

	/**
	 * @param context the context to perform the shared preferences lookup with
	 * @return the user's preferred timer countdown length
	 */
	public static int getCountdownCount(Context context) {
		// Returns whatever int is stored, with no range check, unlike the enum-backed getters.
		return PrefManager.getInt(context, Keys.TIMER_COUNTDOWN_COUNT, 
				Defaults.TIMER_COUNTDOWN_COUNT);
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  RSS FEED
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * Displays an dialog to allow the user to set the URL
	 * of the RSS feed for the website that their crossfit 
	 * box posts their daily workouts. Attempts to sanitize
	 * the input to handle any inconsistencies.
	 * @param context the context to display the dialog with
	 * @param handler handles events (set and cancelled) that occur in the dialog
	 */
	public static void changeRssFeed(final Context context, final OnRssSetHandler handler) {

		// The text field is pre-filled with the current stored URL, or the default feed if none
		// was saved.
		final EditText et = new EditText(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 5, 0, 0);
		et.setLayoutParams(params);
		et.setBackgroundResource(R.drawable.textfield);
		et.setHint("http://");

		et.setLines(1);
		et.setText(getRssUrl(context));
		et.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

		final AlertDialog dialog = new AlertDialog(context);
		dialog.setTitle("Set the website of your box's RSS feed.");
		dialog.setView(et);
		dialog.setPositiveButton("Save", new Runnable() {
			@Override
			public void run() {
				// The handler gets the sanitized URL that was actually stored, not the raw text
				// typed.
				String rssUrl = et.getText().toString();
				rssUrl = setRssUrl(context, rssUrl);
				// handler may be null (see the one-argument overload). The URL is still saved in
				// that case.
				if (handler != null) {
					handler.rssSet(rssUrl);
				}
			}
		});
		// Both the Cancel button and dismissing the dialog report the URL already stored, which is
		// unchanged.
		dialog.setNegativeButton("Cancel", new Runnable() {
			@Override public void run() { 
				if (handler != null) {
					handler.cancelled(getRssUrl(context));
				}
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (handler != null) {
					handler.cancelled(getRssUrl(context));
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * An interface to interact with when an RSS feed is set or cancelled
	 */
	public interface OnRssSetHandler {
		/**
		 * Called when the RSS feed has officially been set
		 * @param rssUrl the RSS feed to be set
		 */
		public void rssSet(String rssUrl);
		/**
		 * Called when the RSS feed has been cancelled.
		 * The RSS feed hasn't been updated
		 * @param rssUrl the RSS feed that is already set
		 */
		public void cancelled(String rssUrl);
		
	}
	
	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  ERROR ALERTS
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * If the user has configured a feed that the app isn't compatible with ...
	 * This method will display an error dialog
	 * @param activity the activity that should mange the dialog (close the dialog)
	 * @param handler manages new rss feed settings
	 */
	public static void alertUsersFeedIsNotCompatible(final Activity activity,
			final OnRssSetHandler handler) {
		// Read once when the alert is built, so the message and the bug report show the URL in
		// effect at that moment.
		final String rssUrl = getRssUrl(activity);
		final AlertDialog alert = new AlertDialog(activity);
		alert.setTitle("RSS Feed Error", R.drawable.ic_dialog_alert);
		alert.setMessage("Sorry, but " + activity.getString(R.string.app_name)
				+ " was unable to read information for this feed:\n\n"
				+ rssUrl);
		alert.setPositiveButton("Ok", null);
		// Reopens the edit dialog with the same handler, so the caller still learns whether a new
		// URL was saved.
		alert.setNegativeButton("Edit", new Runnable() {
			@Override
			public void run() {
				changeRssFeed(activity, handler);
			}
		});
		alert.setNeutralButton("Report", new Runnable() {
			@Override
			public void run() {
				Utility.submitBugReport(activity, "RSS Error",
						"Auto Generated Bug Report.\n"
						+ "The RSS reader was unable to retreive information for:\n"
						+ rssUrl);
			}
		});
		alert.show();
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  GETTER/SETTERS
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * @param context the context to perform the shared preferences lookup with
	 * @return the RSS feed string that the user has set
	 */
	public static String getRssUrl(Context context) {
		return PrefManager.getString(context, Keys.RSS_URL, Defaults.RSS_URL);
	}
	
	/**
	 * Displays a dialog to change the RSS feed
	 * @param context the context to display the dialog to change the RSS feed with
	 * @see #changeRssFeed(Context, OnRssSetHandler)
	 */
	public static void changeRssFeed(Context context) {
		PrefsActivity.changeRssFeed(context, null);
	}

	/**
	 * Sanitizes the input, sets the RSS feed to a more internet friendly URL,
	 * and updates the widget if the URL changed
	 * @param context the context to perform the shared preferences edit with
	 * @param rssUrl the RSS URL to sanitize and set
	 * @return the RSS feed that has been set
	 */
	public static String setRssUrl(Context context, String rssUrl) {
		// we should update the widget if the two URLs are different

		final String oldUrl = getRssUrl(context);
		// The comparison below is between the stored URL and the sanitized input. Input that
		// differs only in whitespace, scheme or a trailing slash may therefore not count as a
		// change.
		final String newUrl = sanitizeRssUrl(rssUrl);

		// always store the URL, but only update the widget if it changed
		PrefManager.setString(context, Keys.RSS_URL, newUrl);
		// The URL is written even when unchanged. The widget refresh happens only when the stored
		// value actually differs.
		if (!oldUrl.equals(newUrl)) {
			RssWidgetAbstract.update(context);
		}
		return newUrl;
	}

	/**
	 * Runs a list of static sanitizers to transform the users URL
	 * into a consistent, internet friendly URL string that we know how to 
	 * get the data from
	 * @param rssUrl the user's desired RSS feed
	 * @return a sanitized RSS feed URL
	 */
	private static String sanitizeRssUrl(String rssUrl) {
		// Null is treated like an empty entry. Blank input is returned and stored as an empty
		// string, without adding any scheme.
		if (rssUrl == null) {
			rssUrl = "";
		}
		rssUrl = rssUrl.trim();
		if (rssUrl.length() <= 0) {
			return rssUrl;
		}

		if (rssUrl.startsWith("feed://")) {
			rssUrl = "http://" + rssUrl.substring(7);
		}

		if (!rssUrl.startsWith("http://") && !rssUrl.startsWith("https://")) {
			rssUrl = "http://" + rssUrl;
		}

		if (rssUrl.endsWith("/")) {
			rssUrl = rssUrl.substring(0, rssUrl.length() - 1);
		}

		RssUrlSanitizer[] sanitizers = RssUrlSanitizer.values();

		// Each RssUrlSanitizer is checked in enum order and the loop does not stop at a match. A
		// later sanitizer therefore sees the URL already rewritten by an earlier one.
		for (RssUrlSanitizer sanitizer : sanitizers) {
			String findString = sanitizer.findString();
			String replaceString = sanitizer.replaceString();

			if (rssUrl.equals("http://" + findString) 										// http, no www
					|| rssUrl.equals("http://www." + findString)							// http, with www
					|| rssUrl.replace("http://", "http://www.").equals("http://www." + findString)
					|| rssUrl.equals("https://" + findString)								// https, no www
					|| rssUrl.equals("https://www." + findString)							// https, with www
					|| rssUrl.replace("https://", "http://www.").equals("https://www." + findString))
			{
				// A match always yields an http URL built from the sanitizer's replacement, even
				// when the input was https.
				rssUrl = "http://" + replaceString;
			}
		}
		return rssUrl;
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  NAMED WOD SORT
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * Provides a dialog that lets the user sort how they want named WODs sorted
	 * @param context the context to display the dialog with
	 */
	public void changeNamedWodSort(Context context) {
		// Instance convenience form. No handler is notified of the choice.
		PrefsActivity.changeNamedWodSort(context, null);
	}

	/**
	 * Shows the NamedWod.Sort choices as radio rows with the current sort pre-checked, then stores
	 * the picked position as the sort ordinal.
	 */
	public static void changeNamedWodSort(final Context context, final OnNamedWodSortSetHandler handler) {
		final AlertDialog dialog = new AlertDialog(context);
		dialog.setTitle("How do you want the named WODs to be sorted?");

		final Sort[] sortTypes = Sort.values();
		final AlertDialogItem[] dialogItems = new AlertDialogItem[sortTypes.length];

		final Sort selectedSortType = getNamedWodSort(context);
		for (int i = 0; i < sortTypes.length; i++) {
			dialogItems[i] = new AlertDialogItem(
					sortTypes[i].getLabel(),
					sortTypes[i].getSubLabel()
					);
			dialogItems[i].shouldShowRadioButton = true;
			dialogItems[i].radioButtonChecked = selectedSortType == sortTypes[i];
		}

		dialog.setAdapter(new AlertDialogAdapter(context, dialogItems), 
				new SimpleOnListItemSelectedListener() {
			@Override
			public void itemSelected(int position, long id) {
				setNamedWodSort(context, position);
				if (handler != null) {
					// Re-reads the preference instead of using the position, so the handler gets
					// the value after range clamping.
					handler.sortChosen(getNamedWodSort(context));
				}
			}
			@Override
			public void multipleItemsSelected(Integer[] indexes) {}
		});
		dialog.show();
	}
	
	/**
	 * A handler to respond to any events that occur with a NamedWod.Sort
	 * when selecting to edit info about the sort
	 */
	public interface OnNamedWodSortSetHandler {
		public void sortChosen(Sort sortType);
	}

	/**
	 * Sets the NamedWod Sort preference
	 * @param index the index of the sort bype selected
	 */
	private static void setNamedWodSort(Context context, int index) {
		final Sort[] sorts = Sort.values();
		// Stored as an ordinal of Sort.values(). Out-of-range positions are saved as 0.
		if (index <= 0 || index >= sorts.length) {
			index = 0;
		}
		PrefManager.setInt(context, Keys.SORT_NAMED_WODS, index);
	}

	/**
	 * @param context the context to perform the shared preferences lookup with
	 * @return the user's preferred NamedWod Sort option
	 */
	public static Sort getNamedWodSort(Context context) {
		final Sort[] sorts = Sort.values();
		int index = PrefManager.getInt(context, Keys.SORT_NAMED_WODS, 
				Defaults.SORT_NAMED_WODS.ordinal());
		// An unset preference uses the default's ordinal, but an invalid stored index falls back
		// to the first Sort constant.
		if (index <= 0 || index >= sorts.length) {
			index = 0;
		}
		return sorts[index];
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  Activity Lifecycle Event Overrides
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("Preferences");
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 *  PREFERENCE ITEM GENERATION
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	@Override
	public List<PreferenceItem> generateItems() {
		// Items are appended in the order they should appear. Every item repeats its own section
		// label.
		final List<PreferenceItem> items = new ArrayList<PreferenceItem>();
		PreferenceItem item;

		// General
		item = new PreferenceItem();
		item.setSectionLabel("General");
		item.setTitle("Date Format");
		item.setSubtitle(null);
		item.setIsCheckboxItem(false);
		item.setShowDropdown(true);
		item.setOnClickRunnable(new Runnable() { 
			@Override 
			public void run() { PrefsActivity.this.changeDateFormat(); }
		});
		items.add(item);
		item = new PreferenceItem();
		item.setSectionLabel("General");
		item.setTitle("Default Units");
		item.setSubtitle("Click to change the default units (kg, lbs, in, cm, etc.)");
		item.setIsCheckboxItem(false);
		item.setShowDropdown(true);
		item.setOnClickRunnable(new Runnable() { 
			@Override 
			public void run() { PrefsActivity.this.changeUnits(); }
		});
		items.add(item);

		// Logs
		item = new PreferenceItem();
		item.setSectionLabel("Logs");
		item.setTitle("Automatically Share Logs");
		item.setSubtitle("When saving a log, prompt me to share the information with others");
		// Checkbox rows carry their preference key and start from the same getter the rest of the
		// app uses, so the initial state reflects the same default.
		item.setPreferenceKey(Keys.SHOULD_SHARE_LOGS);
		item.setIsCheckboxItem(true);
		item.setIsChecked(shouldShareLogs(PrefsActivity.this));
		item.setShowDropdown(false);
		// Checkbox rows have no click action of their own.
		item.setOnClickRunnable(null); 
		items.add(item);
		item = new PreferenceItem();
		item.setSectionLabel("Logs");
		item.setTitle("View All Logs");
		item.setSubtitle("When browsing you will see every log instead of just the logs for that month");
		item.setPreferenceKey(Keys.VIEW_ALL_LOGS_AT_ONCE);
		item.setIsCheckboxItem(true);
		item.setIsChecked(shouldViewAllLogsAtOnce(PrefsActivity.this));
		item.setShowDropdown(false);
		item.setOnClickRunnable(null); 
		items.add(item);

		// RSS
		item = new PreferenceItem();
		item.setSectionLabel("RSS");
		item.setTitle("RSS Feed Website");
		item.setSubtitle("Click to set your local RSS feed");
		item.setIsCheckboxItem(false);
		item.setShowDropdown(true);
		item.setOnClickRunnable(new Runnable() { 
			@Override 
			public void run() { PrefsActivity.changeRssFeed(PrefsActivity.this); }
		});
		items.add(item);
		item = new PreferenceItem();
		item.setSectionLabel("RSS");
		item.setTitle("Automatically Gather RSS");
		item.setSubtitle("Used for autofilling log info: Faster RSS performance, uses more internet data");
		item.setPreferenceKey(Keys.RSS_GATHER_AUTOMATICALLY);
		item.setIsCheckboxItem(true);
		item.setIsChecked(shouldAutomaticallyGatherRss(PrefsActivity.this));
		item.setShowDropdown(false);
		item.setOnClickRunnable(null);
		items.add(item);

		// WODs
		item = new PreferenceItem();
		item.setSectionLabel("WODs");
		item.setTitle("Sort Named WODs");
		item.setSubtitle("Click to change the way named WODs are sorted");
		item.setIsCheckboxItem(false);
		item.setShowDropdown(true);
		item.setOnClickRunnable(new Runnable() { 
			@Override 
			public void run() { PrefsActivity.changeNamedWodSort(PrefsActivity.this, null); }
		});
		items.add(item);

		// Timers
		item = new PreferenceItem();
		item.setSectionLabel("Timers");
		item.setTitle("Alert Sounds");
		item.setSubtitle("Play sound effects when using the " + getString(R.string.app_name) + " timers");
		item.setPreferenceKey(Keys.TIMER_AUDIO);
		item.setIsCheckboxItem(true);
		item.setIsChecked(shouldPlayTimerAudio(PrefsActivity.this));
		item.setShowDropdown(false);
		item.setOnClickRunnable(null); 
		items.add(item);
		item = new PreferenceItem();
		item.setSectionLabel("Timers");
		item.setTitle("Show Countdown");
		item.setSubtitle("Display a countdown screen when using the " + getString(R.string.app_name) + " timers");
		item.setPreferenceKey(Keys.TIMER_THREE_TWO_ONE_GO);
		item.setIsCheckboxItem(true);
		item.setIsChecked(shouldPlayThreeTwoOneGo(PrefsActivity.this));
		item.setShowDropdown(false);
		item.setOnClickRunnable(null); 
		items.add(item);
		item = new PreferenceItem();
		item.setSectionLabel("Timers");
		item.setTitle("Countdown From");
		item.setSubtitle("Change the number of beeps played during the countdown");
		item.setPreferenceKey(Keys.TIMER_THREE_TWO_ONE_GO);
		item.setIsCheckboxItem(false);
		item.setShowDropdown(true);
		item.setOnClickRunnable(new Runnable() { 
			@Override 
			public void run() { PrefsActivity.this.changeCountdownCount(); }
		});
		items.add(item);

		// Maintenance Stuff
		item = new PreferenceItem();
		item.setSectionLabel("Backup/Restore");
		item.setTitle("Backup & Restore Manager");
		item.setIsCheckboxItem(false); 
		item.setShowDropdown(false); 
		item.setOnClickRunnable(new Runnable() {
			@Override public void run() { BackupManagerActivity.open(PrefsActivity.this); }
		});
		items.add(item);

		item = new PreferenceItem();
		item.setSectionLabel("About");
		item.setTitle("Version");
		item.setSubtitle(getString(R.string.version_name));
		item.setIsCheckboxItem(false); 
		item.setShowDropdown(false); 
		item.setOnClickRunnable(null);
		items.add(item);

		return items;
	}

}
