package com.mirotia.crossfitpr.util.rss;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * An RSS channel: its title, its home page and its items in document order (newest first).
 */
public class Feed {
    private String mTitle;
    private URL mHomePage;
    private List<Item> mItems = new ArrayList<Item>();

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setHomePage(URL homePage) {
        mHomePage = homePage;
    }

    public URL getHomePage() {
        return mHomePage;
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    public List<Item> getItems() {
        return mItems;
    }
}
