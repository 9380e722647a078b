/*
 * Plain holder for an RSS enclosure's id, MIME type and URL, set through the full constructor or
 * the setters.
 */
package com.mirotia.crossfitpr.util.rss;

import java.net.URL;

public class Enclosure {
    /**
     * -1 marks an enclosure with no id yet, which is the state the no-arg constructor leaves.
     */
    private long mId = -1;
    private String mMime;
    private URL mURL;
    
    public Enclosure() {}
    public Enclosure(long id, String mime, URL url) {
        mId = id;
        mMime = mime;
        mURL = url;
    }
    
    public void setId(long id) {
        mId = id;
    }
    
    public long getId() {
        return mId;
    }
    
    public void setMime(String mime) {
        mMime = mime;
    }
    
    public String getMime() {
        return mMime;
    }
    
    public void setURL(URL url) {
        mURL = url;
    }
    
    public URL getURL() {
        return mURL;
    }
}
