/*
 * Fetches and parses an RSS feed through FeedHandler.parseUrl in doInBackground, then reports the
 * outcome to an optional delegate. doInBackground calls rssOnStart and passes the delegate's
 * action bar to the parser. onComplete maps the response code to one delegate callback, saves any
 * alternate URL through PrefsActivity.setRssUrl on success, and then calls rssOnComplete. Every
 * delegate call is guarded, so with a null delegate the task only parses and, on success, saves
 * the alternate URL.
 */
package com.mirotia.crossfitpr.util.rss;

import android.content.Context;

import com.mirotia.crossfitpr.PrefsActivity;
import com.mirotia.framework.util.AsynchronousTask;
import com.mirotia.framework.widget.ActionBar;

public class RetrieveRssTask extends AsynchronousTask<String, FeedHandler.FeedResponse> {
    private Context mContext;
    private RetrieveRssTaskDelegate mDelegate;
    
    /**
     * Callbacks the task reports to; rssGetActionBar supplies the action bar handed to the parser.
     */
    public static interface RetrieveRssTaskDelegate {
        public void rssOnStart();
        public void rssOnComplete();
        public void rssInvalidUrl();
        public void rssUrlDoesntExist();
        public void rssInvalidRssFeed();
        public void rssFeedRetrieved(Feed feed);
        public ActionBar rssGetActionBar();
    }
    
    public RetrieveRssTask(Context context, RetrieveRssTaskDelegate delegate) {
        mContext = context;
        mDelegate = delegate;
    }

    @Override
    protected FeedHandler.FeedResponse doInBackground(String url) {
        if (mDelegate != null) {
            mDelegate.rssOnStart();
        }
        
        return FeedHandler.parseUrl(mContext, url, (mDelegate == null) ? null : mDelegate.rssGetActionBar());
    }
    
    @Override
    protected void onComplete(FeedHandler.FeedResponse response) {
        // Expects a non-null response; any code not listed reaches default, and then only
        // rssOnComplete follows.
        switch(response.getResponseCode()) {
            case INVALID_URL:
                if (mDelegate != null) {
                    mDelegate.rssInvalidUrl();
                }
                break;
            case URL_DOESNT_EXIST:
                if (mDelegate != null) {
                    mDelegate.rssUrlDoesntExist();
                }
                break;
            case INVALID_RSS:
                if (mDelegate != null) {
                    mDelegate.rssInvalidRssFeed();
                }
                break;
            case SUCCESS:
                if (response.hasAlternateUrl()) {
                    // The value returned by setRssUrl replaces the alternate URL before the feed
                    // is passed on.
                    response.setAlternateUrl(PrefsActivity.setRssUrl(mContext, response.getAlternateUrl()));
                }
                
                if (mDelegate != null) {
                    mDelegate.rssFeedRetrieved(response.getFeed());
                }
                break;
            default:
                break;
        }
        
        // Runs after every branch, error cases included.
        if (mDelegate != null) {
            mDelegate.rssOnComplete();
        }
    }
}
