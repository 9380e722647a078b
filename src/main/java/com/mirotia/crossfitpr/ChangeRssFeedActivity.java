package com.mirotia.crossfitpr;

import android.os.Bundle;

import com.mirotia.crossfitpr.app.XFitPRActivity;

/**
 * Helps the user change his/her RSS Feed URL.
 */
public class ChangeRssFeedActivity extends XFitPRActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.change_rss_feed);
        
        // Set the default result (cancelled)
        setResult(RESULT_CANCELED);

        // Prompt the user to change settings
        PrefsActivity.changeRssFeed(this, new PrefsActivity.OnRssSetHandler(){
            @Override
            public void rssSet(String rssUrl) {
                // Each callback sets its result before finishing. The caller therefore sees OK
                // only when a feed was set, and leaving before any callback keeps the cancelled
                // default.
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void cancelled(String rssUrl) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

}
