/*
 * Shows one item of an RSS feed in a home-screen widget and lets the user step through the items.
 * Every broadcast the provider receives starts the subclass's update service with a refresh
 * action. The service, an IntentService, fetches and parses the configured feed, saves each item's
 * date, title and description as string arrays in preferences, and draws item 0. The previous and
 * next buttons start the same service with a click action that carries a numeric suffix, and the
 * service then redraws from the saved arrays and the stored index without fetching again.
 * Subclasses supply the service class, the widget class and the layout.
 */
package com.mirotia.crossfitpr.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.mirotia.crossfitpr.ChangeRssFeedActivity;
import com.mirotia.crossfitpr.HomeActivity;
import com.mirotia.crossfitpr.PrefsActivity;
import com.mirotia.crossfitpr.R;
import com.mirotia.crossfitpr.RssActivity;
import com.mirotia.crossfitpr.util.rss.Feed;
import com.mirotia.crossfitpr.util.rss.FeedHandler;
import com.mirotia.crossfitpr.util.rss.Item;
import com.mirotia.framework.util.DateFormatter;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.util.Utility;

import java.util.Calendar;
import java.util.List;

public abstract class RssWidgetAbstract extends AppWidgetProvider {
	private static final String ACTION_CLICK = "com.mirotia.crossfitpr.action.ACTION_CLICK";
	private static final String ACTION_REFRESH = "com.mirotia.crossfitpr.action.ACTION_REFRESH";
	/**
	 * Used when the service gets a null intent or one with no action, so such starts refresh the
	 * feed.
	 */
	private static final String ACTION_DEFAULT = ACTION_REFRESH;
	
	/**
	 * Appended to ACTION_CLICK as decimal text to form each button's action; for example,
	 * ACTION_CLICK + 2 means next. onHandleIntent strips the prefix and parses the rest.
	 */
	private static final int EXTRA_CLICK_ID_PREVIOUS = 1;
	private static final int EXTRA_CLICK_ID_NEXT = 2;
	private static final int EXTRA_CLICK_ID_SCROLL_UP = 3;
	private static final int EXTRA_CLICK_ID_SCROLL_DOWN = 4;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Perform the update in a service
		Intent updateIntent = new Intent(context, getServiceClass());
		updateIntent.setAction(ACTION_REFRESH);
		context.startService(updateIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Whatever the broadcast's action, it becomes a refresh. The manager and ids are passed as
		// null because onUpdate does not use them.
		onUpdate(context, null, null);
	}
	
	/**
	 * Sends an implicit broadcast with the app's update action. Any provider of this class that
	 * receives it refreshes, since onReceive ignores the action.
	 */
	public static void update(Context context) {
		Intent i = new Intent();
		i.setAction("com.mirotia.crossfitpr.action.UPDATE_APP");
		context.sendBroadcast(i);
	}

	public abstract Class<?> getServiceClass();
	
	public static abstract class UpdateServiceAbstract extends IntentService {
		/**
		 * These keys are the same for every subclass's service, so the large and medium widgets
		 * read and overwrite one shared saved feed and selected index.
		 */
		private static final String PREF_KEY_FEED_SELECTED_INDEX = "widget_feed_selected_index";
		private static final String PREF_KEY_FEED_DATES = "widget_feed_item_dates";
		private static final String PREF_KEY_FEED_TITLES = "widget_feed_item_titles";
		private static final String PREF_KEY_FEED_DESCRIPTIONS = "widget_feed_item_descriptions";
		private static final String PREF_KEY_FEED_HEADER = "widget_feed_header";
		
		/**
		 * Each start is handled on the service's worker thread, so the feed is not fetched on the
		 * main thread, and the service stops itself once every start is handled.
		 */
		public UpdateServiceAbstract() {
			super("RssWidgetUpdateService");
		}
		
		@Override
		protected void onHandleIntent(Intent intent) {
			String action;
			if (intent == null) {
				action = ACTION_DEFAULT;
			} else if (intent.getAction() == null) {
				action = ACTION_DEFAULT;
			} else {
				action = intent.getAction();
			}

			if (action.equals(ACTION_REFRESH)) {
				initializeViews(this);
				refreshFeed(this);
			} else if (action.startsWith(ACTION_CLICK)) {
				try {
					// For a suffix of "3" this parses 3. A suffix that is not a number throws and
					// is only logged, so the widget stays as it was.
					int requestCode = Integer.parseInt(action.replace(ACTION_CLICK, ""));
					
					switch (requestCode) {
						case EXTRA_CLICK_ID_NEXT:
							incrementViewedItem();
							break;
						case EXTRA_CLICK_ID_PREVIOUS:
							decrementViewedItem();
							break;
						case EXTRA_CLICK_ID_SCROLL_UP:
							scrollUp();
							break;
						case EXTRA_CLICK_ID_SCROLL_DOWN:
							scrollDown();
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		public abstract Class<?> getAppWidgetClass();
		
		public abstract int getLayoutResource();
		
		/**
		 * Shows a loading state before the network fetch by replacing the widget's views with a
		 * "Loading..." header and an empty body, with the date hidden.
		 */
		public void initializeViews(Context context) {
			ComponentName thisWidget = new ComponentName(this, getAppWidgetClass());
	    AppWidgetManager manager = AppWidgetManager.getInstance(this);

			RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutResource());
	    
			updateViews.setViewVisibility(R.id.rss_widget_body_header, View.VISIBLE);
			updateViews.setViewVisibility(R.id.rss_widget_date, View.GONE);
			updateViews.setTextViewText(R.id.rss_widget_header, "Loading...");
			updateViews.setTextViewText(R.id.rss_widget_body_header, "");
			updateViews.setTextViewText(R.id.rss_widget_body, "");
			updateViews.setTextViewText(R.id.rss_widget_date, "");
			
	    manager.updateAppWidget(thisWidget, updateViews);
		}

		public void refreshFeed(Context context) {
			ComponentName thisWidget = new ComponentName(this, getAppWidgetClass());
	    AppWidgetManager manager = AppWidgetManager.getInstance(this);

			RemoteViews updateViews = new RemoteViews(context.getPackageName(), getLayoutResource());
			setClickListeners(updateViews);

			FeedHandler.FeedResponse response = FeedHandler.parseUrl(context, PrefsActivity.getRssUrl(this), null, true);
			String headerText = "RSS Feed";
			
			// On failure the header stays "RSS Feed" and the saved arrays and index are left
			// alone, so previous and next still page through the last saved feed.
			if (response.getResponseCode() == FeedHandler.FeedResponseCode.SUCCESS) {
				// store the alternate url if one was returned
				if (response.getAlternateUrl() != null) {
					PrefsActivity.setRssUrl(this, response.getAlternateUrl());
				}

				Feed feed = response.getFeed();
				headerText = feed.getTitle() == null ? "RSS Feed" : feed.getTitle();
				
				List<Item> items = feed.getItems();
				if (items != null && items.size() > 0) {
					// Saved before setFeedItem because setFeedItem reads the items back from
					// preferences, not from this list.
					saveFeed(items);
					setFeedItem(updateViews, 0);
				} else {
					removeSavedFeed();
					updateViews.setTextViewText(R.id.rss_widget_body, "No feed items found");
				}
			}

			// Stored so that setViewedItem can redraw the header without fetching again.
			PrefManager.setString(this, PREF_KEY_FEED_HEADER, headerText);
			updateViews.setTextViewText(R.id.rss_widget_header, Html.fromHtml(headerText));
	    manager.updateAppWidget(thisWidget, updateViews);
		}
		
		/**
		 * Every PendingIntent uses request code 0 and no flags. The service intents still stay
		 * distinct because their actions differ, whereas an id carried only in an extra would not
		 * tell them apart.
		 */
		private void setClickListeners(RemoteViews updateViews) {
	    // set the settings intent
	    Intent i = new Intent(this, ChangeRssFeedActivity.class);
	    PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
	    updateViews.setOnClickPendingIntent(R.id.rss_widget_settings, pi);

	    // set the previous intent
	    i = new Intent(this, this.getClass());
	    i.setAction(ACTION_CLICK + EXTRA_CLICK_ID_PREVIOUS);
	    pi = PendingIntent.getService(this, 0, i, 0);
	    updateViews.setOnClickPendingIntent(R.id.rss_widget_previous, pi);
	    
	    // set the next intent
	    i = new Intent(this, this.getClass());
	    i.setAction(ACTION_CLICK + EXTRA_CLICK_ID_NEXT);
	    pi = PendingIntent.getService(this, 0, i, 0);
	    updateViews.setOnClickPendingIntent(R.id.rss_widget_next, pi);

	    // set the refresh intent
	    i = new Intent(this, this.getClass());
	    i.setAction(ACTION_REFRESH);
	    pi = PendingIntent.getService(this, 0, i, 0);
	    updateViews.setOnClickPendingIntent(R.id.rss_widget_refresh, pi);

	    // set the home intent
	    i = new Intent(this, HomeActivity.class);
	    pi = PendingIntent.getActivity(this, 0, i, 0);
	    updateViews.setOnClickPendingIntent(R.id.rss_widget_logo, pi);
	    
	    // set the widget intent
	    i = new Intent(this, RssActivity.class);
	    pi = PendingIntent.getActivity(this, 0, i, 0);
	    updateViews.setOnClickPendingIntent(R.id.rss_widget, pi);
		}
		
		/**
		 * Stores index as the selected item before validating it, then draws the title,
		 * description and date from the saved arrays. If any array is missing, empty or shorter
		 * than index + 1, it only shows a toast and leaves those views as the caller set them.
		 */
		private void setFeedItem(RemoteViews updateViews, int index) {
			PrefManager.setInt(this, PREF_KEY_FEED_SELECTED_INDEX, index);
			String[] dates = PrefManager.getStringArray(this, PREF_KEY_FEED_DATES, null);
			String[] titles = PrefManager.getStringArray(this, PREF_KEY_FEED_TITLES, null);
			String[] descriptions = PrefManager.getStringArray(this, PREF_KEY_FEED_DESCRIPTIONS, null);

			if (dates == null || titles == null || descriptions == null ||
					dates.length <= 0 || titles.length <= 0 || descriptions.length <= 0 ||
					!(index + 1 <= dates.length) || !(index + 1 <= titles.length) ||
					!(index + 1 <= descriptions.length)) {
				Toast.makeText(this, "Bad RSS Feed", Toast.LENGTH_SHORT).show();
			} else {
				String itemDesc = descriptions[index];
				String itemTitle = titles[index];

				// Titles are trimmed when saved, so a blank title hides the title row instead of
				// showing an empty line.
				if (itemTitle.length() <= 0) {
					updateViews.setViewVisibility(R.id.rss_widget_body_header, View.GONE);
				} else {
					updateViews.setViewVisibility(R.id.rss_widget_body_header, View.VISIBLE);
					updateViews.setTextViewText(R.id.rss_widget_body_header, Html.fromHtml(itemTitle));
				}
				
				// Newlines become <br /> because Html.fromHtml treats plain line breaks as spaces.
				updateViews.setTextViewText(R.id.rss_widget_body, Html.fromHtml(itemDesc.replace("\n", "<br />")));

				// saveFeed leaves this slot null when the item had no publication date.
				if (dates[index] == null) {
					updateViews.setViewVisibility(R.id.rss_widget_date, View.GONE);
				} else {
					try {
						// Parses the yyyy-MM-dd_HH-mm-ss form that saveFeed writes; for example,
						// month text "03" becomes Calendar month 2 because Calendar months start
						// at 0. Any missing or non-numeric part throws and hides the date.
						String[] dateTime = Utility.explode("_", dates[index]);
						String[] date = Utility.explode("-", dateTime[0]);
						String[] time = Utility.explode("-", dateTime[1]);
						
						// Only the six parsed fields are set, so the milliseconds keep the current
						// time's value.
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
						cal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
						cal.set(Calendar.SECOND, Integer.parseInt(time[2]));
						cal.set(Calendar.YEAR, Integer.parseInt(date[0]));
						cal.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
						cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
						
						updateViews.setViewVisibility(R.id.rss_widget_date, View.VISIBLE);
						updateViews.setTextViewText(R.id.rss_widget_date, "Posted On: " + DateFormatter.formatDateAndTime(cal));
					} catch (Exception e) {
						updateViews.setViewVisibility(R.id.rss_widget_date, View.GONE);
					}
				}
			}
		}
		
		private void decrementViewedItem() {
			int currentlyViewing = PrefManager.getInt(this, PREF_KEY_FEED_SELECTED_INDEX, 0);
			setViewedItem(currentlyViewing - 1);
		}
		
		private void incrementViewedItem() {
			int currentlyViewing = PrefManager.getInt(this, PREF_KEY_FEED_SELECTED_INDEX, 0);
			setViewedItem(currentlyViewing + 1);
		}
		
		private void setViewedItem(int currentlyViewing) {
			String[] dates = PrefManager.getStringArray(this, PREF_KEY_FEED_DATES, null);
			if (dates != null) {
				// Clamps into 0..length-1, so previous on the first item stays on item 0 and next
				// on the last item stays there. An empty saved array gives -1, and setFeedItem
				// then shows the toast.
				int nextViewing = Math.min(dates.length - 1, Math.max(0, currentlyViewing));

				ComponentName thisWidget = new ComponentName(this, getAppWidgetClass());
		    AppWidgetManager manager = AppWidgetManager.getInstance(this);

		    RemoteViews updateViews = new RemoteViews(getPackageName(), getLayoutResource());
		    // The new views replace the widget whole, so they carry the buttons and header too.
		    setClickListeners(updateViews);
		    updateViews.setTextViewText(R.id.rss_widget_header,
		    		Html.fromHtml(PrefManager.getString(this, PREF_KEY_FEED_HEADER, "RSS Feed")));
		    setFeedItem(updateViews, nextViewing);
				manager.updateAppWidget(thisWidget, updateViews);
			}
		}

		private void scrollUp() {
		}
		
		private void scrollDown() {
		}

		/**
		 * Flattens the items into three parallel arrays with one slot per item, so index i refers
		 * to the same item in all three. Dates become zero-padded yyyy-MM-dd_HH-mm-ss strings,
		 * with the Calendar month raised by one.
		 */
		private void saveFeed(List<Item> items) {
			if (items == null || items.size() <= 0) {
				removeSavedFeed();
			} else {
				String[] dates = new String[items.size()];
				String[] titles = new String[items.size()];
				String[] descriptions = new String[items.size()];

				for (int i = 0; i < items.size(); i++) {
					Item item = items.get(i);
					
					if (item.getPubdate() != null) {
						String date = Utility.implode("-",
								Integer.toString(item.getPubdate().get(Calendar.YEAR)),
								Utility.formatTimeValue(item.getPubdate().get(Calendar.MONTH) + 1, 2),
								Utility.formatTimeValue(item.getPubdate().get(Calendar.DAY_OF_MONTH), 2));
						
						String time = Utility.implode("-",
								Utility.formatTimeValue(item.getPubdate().get(Calendar.HOUR_OF_DAY), 2),
								Utility.formatTimeValue(item.getPubdate().get(Calendar.MINUTE), 2),
								Utility.formatTimeValue(item.getPubdate().get(Calendar.SECOND), 2));

						dates[i] = Utility.implode("_", date, time);
					}
					
					titles[i] = item.getTitle() == null ? "" : item.getTitle().trim();
					descriptions[i] = item.getFormattedContent();
				}
				
				PrefManager.setStringArray(this, PREF_KEY_FEED_DATES, dates);
				PrefManager.setStringArray(this, PREF_KEY_FEED_TITLES, titles);
				PrefManager.setStringArray(this, PREF_KEY_FEED_DESCRIPTIONS, descriptions);
			}
		}
		
		private void removeSavedFeed() {
			PrefManager.setStringArray(this, PREF_KEY_FEED_DATES, null);
			PrefManager.setStringArray(this, PREF_KEY_FEED_TITLES, null);
			PrefManager.setStringArray(this, PREF_KEY_FEED_DESCRIPTIONS, null);
		}
	}
}
