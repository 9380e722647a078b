/*
 * Holds one RSS item's fields and turns it into a LogFiller for the feed it belongs to. Text is
 * taken from the trimmed description, falling back to the trimmed content. The LogFiller date
 * starts from this item's pubdate. It may be moved forward one day, depending on how the date of
 * the feed's first item compares with today and whether the hour is before 20:00. mPubdate is the
 * shared state read by getLogFiller, getDateForLogFiller and addOneDayToDate.
 */
package com.mirotia.crossfitpr.util.rss;

import com.mirotia.crossfitpr.data.LogFiller;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Represents an item inside of the RSS document
 */
public class Item {
    /**
     * -1 until an id is assigned through the full constructor or setId.
     */
    private long mId = -1;
    
    private URL mLink;                                      // link
    
    private String mGuid;                                   // guid
    
    private String mTitle;                                  // title
    private String mDescription;                            // description
    private String mContent;                                // content
    private URL mImage = null;
    
    private Calendar mPubdate;                              // pubDate
    
    private List<Enclosure> mEnclosures;
    
    /**
     * Starts with an empty mutable enclosure list and the current time as pubdate, so addEnclosure
     * and getPubdate work at once.
     */
    public Item() {
        mEnclosures = new ArrayList<Enclosure>();
        mPubdate = Calendar.getInstance();
    }
    /**
     * Unlike the no-arg constructor, a null pubdate leaves mPubdate null, and the enclosure list
     * is kept as passed, so addEnclosure needs it non-null and mutable.
     */
    public Item(long id, URL link, String guid, String title, String description, String content, URL image, Date pubdate, boolean favorite, boolean read, List<Enclosure> enclosures) {
        mId = id;
        
        mLink = link;
        
        mGuid = guid;
        
        mTitle = title;
        mDescription = description;
        mContent = content;
        mImage = image;
        
        if (pubdate != null) {
            mPubdate = Calendar.getInstance();
            mPubdate.setTime(pubdate);
        }
        
        mEnclosures = enclosures;
    }
    
    public void setId(long id) {
        mId = id;
    }
    
    public long getId() {
        return mId;
    }
    
    public void setLink(URL link) {
        mLink = link;
    }
    
    public URL getLink() {
        return mLink;
    }
    
    public void setGuid(String guid) {
        mGuid = guid;
    }
    
    public String getGuid() {
        return mGuid;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }
    
    public String getTitle() {
        return mTitle;
    }
    
    public void setDescription(String description) {
        mDescription = description;
    }
    
    public String getDescription() {
        return mDescription;
    }
    
    public void setContent(String content) {
        mContent = content;
    }
    
    public String getContent() {
        return mContent;
    }
    
    public void setImage(URL image) {
        mImage = image;
    }
    
    public URL getImage() {
        return mImage;
    }
    
    /**
     * A null date yields the current time instead of null, so after this call getPubdate is never
     * null.
     */
    public void setPubdate(Date pubdate) {
        mPubdate = Calendar.getInstance();
        
        if (pubdate != null) {
            mPubdate.setTime(pubdate);
        }
    }
    
    public Calendar getPubdate() {
        return mPubdate;
    }
    
    public void addEnclosure(Enclosure enclosure){
        mEnclosures.add(enclosure);
    }
    
    public void setEnclosures(List<Enclosure> enclosures) {
        mEnclosures = enclosures;
    }
    
    public List<Enclosure> getEnclosures() {
        return mEnclosures;
    }
    
    /**
     * Blank text counts as missing: a description of only spaces with content " Run " gives "Run".
     * When both are blank it returns placeholder text, so the result is never null.
     */
    public String getFormattedContent() {
        String desc = (getDescription() == null) ? null : getDescription().trim();
        if (desc == null || desc.length() <= 0) {
            desc = (getContent() == null) ? null : getContent().trim();
        }
        
        if (desc == null || desc.length() <= 0) {
            desc = "No content found";
        }
        
        return desc;
    }
    
    /**
     * Makes the same description-then-content choice as getFormattedContent but uses an empty
     * string when both are blank. The date is set only when this item has a pubdate.
     */
    public LogFiller getLogFiller(Feed feed) {
        String desc = (getDescription() == null) ? null : getDescription().trim();
        if (desc == null || desc.length() <= 0) {
            desc = (getContent() == null) ? null : getContent().trim();
        }
        
        if (desc == null || desc.length() <= 0) {
            desc = "";
        }
        
        LogFiller lf = new LogFiller();
        lf.setDescription(desc);
        lf.setName(getTitle());

        if (getPubdate() != null) {
            lf.setDate(getDateForLogFiller(feed));
        }
        
        return lf;
    }
    
    /**
     * Uses the feed's first item as the newest and compares it with the current date and hour
     * against a threshold of 20. Any exception falls back to the unshifted pubdate.
     */
    private Calendar getDateForLogFiller(Feed feed) {
        try {
            Calendar pubDate = getPubdate();
            if (pubDate == null) {
                return null;
            }
            
            // An empty item list throws here, and the catch below then returns the raw pubdate.
            Item newestPubdateKnown = feed.getItems().get(0);
            Calendar newestPubDate = newestPubdateKnown.getPubdate();
            
            if (newestPubDate != null) {
                Calendar now = Calendar.getInstance();
                int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
                
                final int TIME_THRESHOLD = 20;
                
                boolean lastPubDateWasThisMonthNow = false;
                // Year and month are matched first, so the same day number in another month does
                // not count as today.
                if (newestPubDate.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
                        newestPubDate.get(Calendar.MONTH) == now.get(Calendar.MONTH)) {
                    lastPubDateWasThisMonthNow = true;
                }
                boolean lastPubDateIsTodayNow = false;
                if (lastPubDateWasThisMonthNow &&
                        newestPubDate.get(Calendar.DATE) == now.get(Calendar.DATE)) {
                    lastPubDateIsTodayNow = true;
                }
                boolean lastPubDateWasYesterdayNow = false;
                // Yesterday is counted back from now, so it also matches across a month or year.
                Calendar yesterday = (Calendar) now.clone();
                yesterday.add(Calendar.DATE, -1);
                // Not set when the newest item is already today, so at most one of today and
                // yesterday holds.
                if (!lastPubDateIsTodayNow &&
                        newestPubDate.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) &&
                        newestPubDate.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                    lastPubDateWasYesterdayNow = true;
                }
                
                boolean lastPubDateWasSundayInFeedPersepctive = false;
                // Set when the newest item's date falls on a Saturday.
                if (newestPubDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    lastPubDateWasSundayInFeedPersepctive = true;
                }
                boolean todayIsSunday = false;
                if (now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    todayIsSunday = true;
                }
                
                // First rule: the newest item is from yesterday or a Saturday, and it is before
                // 20:00. For example, a Saturday item seen at 10:00 on Monday is shifted one day.
                if ((lastPubDateWasYesterdayNow || lastPubDateWasSundayInFeedPersepctive) &&
                        hourOfDay < TIME_THRESHOLD) {
                    pubDate = addOneDayToDate(pubDate);
                } else if (lastPubDateIsTodayNow &&
                        hourOfDay >= TIME_THRESHOLD) {
                    // Today workout is still visible and it's after 8pm
                    pubDate = addOneDayToDate(pubDate);
                } else if (todayIsSunday &&
                        !lastPubDateWasYesterdayNow &&
                        !lastPubDateIsTodayNow &&
                        hourOfDay < TIME_THRESHOLD) {
                    // Third rule: it is Sunday before 20:00 and the newest item is older than
                    // yesterday.
                    pubDate = addOneDayToDate(pubDate);
                }
            }
            
            // Unchanged when the newest item has no pubdate or no rule matched.
            return pubDate;
        } catch (Exception e) {
            return getPubdate();
        }
    }
    
    private Calendar addOneDayToDate(Calendar date) {
        // Copies only year, month and date onto the current instant, so the result keeps today's
        // time of day. Adding to DAY_OF_YEAR rolls over, e.g. 31 Dec becomes 1 Jan of the next
        // year.
        Calendar actualDate = Calendar.getInstance();
        actualDate.set(Calendar.YEAR, date.get(Calendar.YEAR));
        actualDate.set(Calendar.MONTH, date.get(Calendar.MONTH));
        actualDate.set(Calendar.DATE, date.get(Calendar.DATE));
        actualDate.add(Calendar.DAY_OF_YEAR, 1);
        
        return actualDate;
    }
    
}
