/*
 * Shows the posts of an RSS feed whose URL is stored through PrefsActivity, and lets the user log
 * a post or open it in a web view. onCreate either starts loading the saved URL or prompts for a
 * feed. The prompt's answer arrives through mRssSetHandler, which loads a new URL or finishes the
 * activity when none is set. retrieveRss cancels any running RetrieveRssTask and starts a new one
 * with this activity as its delegate. The task reports back through the rss* callbacks, which
 * drive the spinner, the action-bar items, and either the post list or a status message in the
 * empty view. mRssUrl holds the URL last requested and mFeed the last feed delivered.
 */
package com.mirotia.crossfitpr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirotia.crossfitpr.app.XFitPRActivity;
import com.mirotia.crossfitpr.util.rss.Feed;
import com.mirotia.crossfitpr.util.rss.Item;
import com.mirotia.crossfitpr.util.rss.RetrieveRssTask;
import com.mirotia.framework.app.AlertDialog;
import com.mirotia.framework.util.DateFormatter;
import com.mirotia.framework.util.ErrorHandler;
import com.mirotia.framework.util.PrefManager;
import com.mirotia.framework.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class RssActivity extends XFitPRActivity implements RetrieveRssTask.RetrieveRssTaskDelegate {

    /**
     * Marks that the one-time feed confirmation prompt has been shown; once it is true, a saved
     * URL loads without asking.
     */
    private static final String PREF_KEY_HAS_SET_RSS = "has_set_rss_url";

    private RetrieveRssTask mRssRetrievalTask;
    private String mRssUrl;
    private ListView mListView;
    private TextView mEmptyView;
    private Feed mFeed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.rss);

        mListView = (ListView) findViewById(android.R.id.list);
        mEmptyView = (TextView) findViewById(android.R.id.empty);
        String rssUrl = PrefsActivity.getRssUrl(this);
        // A null or empty saved URL counts as no feed, so the user is prompted instead of loading.
        if(rssUrl != null && rssUrl.length() > 0) {
            retrieveRss(rssUrl);

            //prompt once to confirm the feed
            if(!PrefManager.getBoolean(this, PREF_KEY_HAS_SET_RSS, false)) {
                // The flag is stored before the prompt appears, so the prompt is shown at most
                // once even if the user cancels it.
                PrefManager.setBoolean(this, PREF_KEY_HAS_SET_RSS, true);
                // Loading has already started; if the user confirms a different URL, rssSet starts
                // a new retrieval, which cancels this one first.
                PrefsActivity.changeRssFeed(this, mRssSetHandler);
            }
        }
        else {
            PrefsActivity.changeRssFeed(this, mRssSetHandler);
        }
    }

    /**
     * Receives the results of PrefsActivity's feed prompt. In both callbacks a null or empty link
     * means no feed is set, and the activity finishes because it has nothing to show.
     */
    private PrefsActivity.OnRssSetHandler mRssSetHandler = new PrefsActivity.OnRssSetHandler() {

        @Override public void rssSet(String rssLink) {
            if(rssLink == null || rssLink.length() <= 0) {
                //user chose not to set their RSS feed. Revert to previous view
                RssActivity.this.finish();
            }
            else {
                //launch retrieval task
                if(!rssLink.equals(mRssUrl)) {
                    // Skipped when the confirmed URL equals the one last requested, so confirming
                    // the current feed does not restart loading.
                    retrieveRss(rssLink);
                }
            }
        }

        @Override public void cancelled(String rssLink) {
            // On cancel, a non-empty link leaves the current view and any running retrieval
            // untouched.
            if(rssLink == null || rssLink.length() <= 0) {
                //user chose not to set their RSS feed. Revert to previous view
                RssActivity.this.finish();
            }
        }
    };

    @Override
    public void finish() {
        // Overridden so that exits through finish(), including the handler's, stop a running
        // retrieval before the activity closes.
        cancelFeedRetrieval();
        super.finish();
    }

    private void retrieveRss(String rssUrl) {
        // A task for a previous URL is cancelled before the new one starts, so the old feed cannot
        // be the one that is loading.
        cancelFeedRetrieval();

        // Hides the previous feed's action-bar items; rssOnComplete sets the edit item again and
        // handleRetrievedFeed sets the web-site item.
        this.mActionBar.setLogo(R.drawable.actionbar_logo);
        this.mActionBar.hideItem1(true);
        this.mActionBar.hideItem2(true);
        this.mActionBar.hideItem3(true);

        this.mRssUrl = rssUrl;
        // The empty view also serves as the status line: it shows Loading... here, and later No
        // Posts Found or an error text.
        this.mEmptyView.setText("Loading...");
        this.mEmptyView.setVisibility(View.VISIBLE);
        this.mListView.setVisibility(View.GONE);

        mRssRetrievalTask = new RetrieveRssTask(this, this);
        mRssRetrievalTask.execute(new String[] { rssUrl });
    }

    private void cancelFeedRetrieval() {
        // Cancels only a task that exists, is running and is not already cancelled, but the
        // spinner is stopped in every case, even when there is no task.
        if(mRssRetrievalTask != null
                && mRssRetrievalTask.isRunning()
                && !mRssRetrievalTask.isCancelled()) {
            mRssRetrievalTask.cancel(true);
            this.mActionBar.setLogo(R.drawable.actionbar_logo);
        }
        this.mActionBar.stopSpinner(true);
    }

    private void handleRetrievedFeed(Feed feed) {

        // Stored so the Add to Logs action can pass the whole feed to getLogFiller.
        mFeed = feed;
        String title = feed.getTitle();
        // A missing or blank title leaves the action-bar title unchanged.
        if(title != null && title.trim().length() > 0) {
            mActionBar.setTitle(title.trim());
        }
        // A null home page becomes the empty string, which skips adding the web-site button.
        final String website = feed.getHomePage() == null ? "" : feed.getHomePage().toString().trim();
        if(website.length() > 0) {
            mActionBar.setItem2(new ActionBar.ItemType(R.drawable.ic_actionbar_action), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(RssActivity.this, WebViewActivity.class);
                    i.putExtra(WebViewActivity.KEY_WEBVIEW_URL, website);
                    RssActivity.this.startActivity(i);
                }
            });
        }

        List<Item> items = feed.getItems();
        // A null item list is treated as empty, so the No Posts Found branch covers both cases.
        if(items == null) {
            items = new ArrayList<Item>();
        }

        if(items.size() <= 0) {
            mEmptyView.setText("No Posts Found");
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mListView.setAdapter(new RssItemAdapter(this, items));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Reads the item from the AdapterView by position rather than from a held
                    // list, so it always matches the adapter currently attached.
                    Item rssItem = (Item) (adapterView.getItemAtPosition(i));
                    displayOptionsForItem(rssItem);
                }
            });

            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    final Item rssItem = (Item) (adapterView.getItemAtPosition(i));
                    displayOptionsForItem(rssItem);
                    return true;
                }
            });
        }
    }

    private void displayOptionsForItem(final Item rssItem) {

        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(rssItem.getTitle());
        // The switch below depends on this order: index 0 is Add to Logs and index 1 is More Info.
        AlertDialog.AlertDialogAdapter actionAdapter = new AlertDialog.AlertDialogAdapter(this,
                new AlertDialog.AlertDialogItem[] {
                        new AlertDialog.AlertDialogItem(this, "Add to Logs", R.drawable.ic_dialogitem_add),
                        new AlertDialog.AlertDialogItem(this, "More Info", R.drawable.ic_dialogitem_info),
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
                        //Add To Logs
                        Intent i = new Intent(RssActivity.this, LogNewActivity.class);
                        // The log form is filled from this item together with mFeed, which
                        // handleRetrievedFeed sets before the list and its click handlers exist.
                        rssItem.getLogFiller(mFeed).putToIntent(i);
                        i.putExtra(LogNewActivity.EXTRA_NEEDS_TO_CREATE_ACTIVITY_ON_FINISH, true);
                        RssActivity.this.startActivity(i);
                        break;
                    case 1:
                        //More Info
                        Intent i2 = new Intent(RssActivity.this, WebViewActivity.class);
                        i2.putExtra(WebViewActivity.KEY_WEBVIEW_URL, rssItem.getLink().toString());
                        RssActivity.this.startActivity(i2);
                        break;

                }
            }
        });

        dialog.show();
    }

    private void alertInvalidUrl() {
        // Each failure replaces the list with a short status in the empty view, then shows a
        // fuller message in a dialog.
        mEmptyView.setText("Invalid Website");
        mEmptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        ErrorHandler.display(this, "Invalid Website", "Please make sure that you have entered a valid website. The URL you entered appears to have an unrecognized format.");
    }

    private void alertUrlDoesntExist() {
        mEmptyView.setText("Website Doesn't Exist");
        mEmptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        ErrorHandler.display(this, "Website Doesn't Exist", "Please make sure that the website you entered actually exists. " + this.getString(R.string.app_name) + " was unable to communicate with the url you entered.");
    }

    private void alertInvalidRssFeed() {
        mEmptyView.setText("Invalid RSS Feed");
        mEmptyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        // Instead of a plain error, an incompatible feed reopens PrefsActivity's prompt with
        // mRssSetHandler, so the answer follows the same rssSet and cancelled rules as the first
        // prompt.
        PrefsActivity.alertUsersFeedIsNotCompatible(this, mRssSetHandler);
    }

    @Override
    public void rssInvalidUrl() {
        alertInvalidUrl();
    }

    @Override
    public void rssUrlDoesntExist() {
        alertUrlDoesntExist();
    }

    @Override
    public void rssInvalidRssFeed() {
        alertInvalidRssFeed();
    }

    @Override
    public void rssFeedRetrieved(Feed feed) {
        handleRetrievedFeed(feed);
    }

    @Override
    public void rssOnComplete() {
        mActionBar.stopSpinner(true);
        // When a retrieval ends, the edit item is set so the user can change the feed; rssOnStart
        // hides it while loading, so the feed cannot be changed from the action bar mid-retrieval.
        mActionBar.setItem1(ActionBar.ItemType.EDIT, new View.OnClickListener() {
            @Override public void onClick(View view) {
                PrefsActivity.changeRssFeed(RssActivity.this, mRssSetHandler);
            }
        });
    }

    @Override
    public void rssOnStart() {
        mActionBar.startSpinner();
        mActionBar.hideItem1(true);
    }

    @Override
    public ActionBar rssGetActionBar() {
        // Gives the task the same action bar that this activity updates.
        return mActionBar;
    }

    /**
     * Uses the same view-holder pattern as the list of records, but with the list_item_row layout.
     */
    private class RssItemAdapter extends ArrayAdapter<Item> {

        private int mLayoutResourceId = R.layout.list_item_row;
        private List<Item> mItems;

        public RssItemAdapter(Context context, List<Item> items) {
            super(context, R.layout.list_item_row, items);
            mItems = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            RssItemHolder holder;

            if(row == null) {
                LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
                row = inflater.inflate(mLayoutResourceId, parent, false);

                holder = new RssItemHolder();

                holder.title = (TextView)row.findViewById(R.id.title);
                holder.date = (TextView)row.findViewById(R.id.title_description);
                holder.date.setVisibility(View.VISIBLE);
                holder.subtitle = (TextView)row.findViewById(R.id.subtitle);
                holder.image = (ImageView)row.findViewById(R.id.image);
                holder.image.setVisibility(View.GONE);

                row.setTag(holder);

            }
            else {
                holder = (RssItemHolder)row.getTag();
            }

            Item rssItem = mItems.get(position);
            // Feed titles can contain markup, so they are rendered through Html.fromHtml rather
            // than shown as raw text.
            holder.title.setText(Html.fromHtml(rssItem.getTitle()));
            holder.date.setText("Posted On: " + DateFormatter.formatDateAndTime(rssItem.getPubdate()));
            // The subtitle falls back from trimmed description to trimmed content to a fixed
            // placeholder; for example, a description of only spaces trims to empty, so the
            // content is shown instead.
            String description = rssItem.getDescription() == null ? null : rssItem.getDescription().trim();
            if(description == null || description.length() <= 0) {
                description = rssItem.getContent() == null ? null : rssItem.getContent().trim();
            }
            if(description == null || description.length() <= 0) {
                description = "[no description]";
            }
            // The chosen text is rendered as HTML, so markup in a post appears as formatted text
            // instead of tags.
            holder.subtitle.setText(Html.fromHtml(description));

            return row;
        }

        private class RssItemHolder {
            TextView title;
            TextView date;
            TextView subtitle;
            ImageView image;
        }
    }
}
