/*
 * Pairs a text to look for with a feed address to use instead, for two sites; findString and
 * replaceString return each half of a pair.
 */
package com.mirotia.crossfitpr.util.rss;

public enum RssUrlSanitizer {
    CROSSFIT_MAIN    ("crossfit.com",                   "feeds.feedburner.com/crossfit/eRTq?format=xml"),
    CROSSFIT_ENDURANCE("crossfitendurance.com",         "www.crossfitendurance.com/feed/rss");
    
    private String mFindUrl;
    private String mReplaceUrl;
    
    private RssUrlSanitizer(String find, String replace) {
        mFindUrl = find;
        mReplaceUrl = replace;
    }
    
    public String findString() {
        return mFindUrl;
    }
    
    public String replaceString() {
        return mReplaceUrl;
    }
}
