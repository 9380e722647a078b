/*
 * Runs a fetch-then-parse pipeline: parseUrl checks the address, download reads the whole body
 * into memory, and parse tries it as RSS. Only when parsing fails is the same body searched as
 * HTML for a feed link. That link is fetched by a nested parseUrl call with link-following off, so
 * the lookup goes at most one page deep. Every failure, thrown or not, becomes a FeedResponseCode
 * instead of an exception. The caller's spinner covers the whole call, including the nested fetch.
 */
package com.mirotia.crossfitpr.util.rss;

import android.content.Context;
import android.util.Xml;

import com.mirotia.framework.widget.ActionBar;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches an RSS document and parses it into a {@link Feed}. When the address answers with a web
 * page that names its feed in a &lt;link rel="alternate" type="application/rss+xml"&gt; tag, that
 * feed is read instead and its address is returned as the alternate URL.
 */
public class FeedHandler {

    public enum FeedResponseCode { SUCCESS, INVALID_URL, URL_DOESNT_EXIST, INVALID_RSS }

    /**
     * Carries a non-null feed only with SUCCESS; every other code is built with a null feed.
     */
    public static class FeedResponse {
        private FeedResponseCode mResponseCode;
        private Feed mFeed;
        /**
         * Set only when the feed came from a followed page link and that fetch succeeded.
         */
        private String mAlternateUrl;

        FeedResponse(FeedResponseCode code, Feed feed) {
            mResponseCode = code;
            mFeed = feed;
        }

        public FeedResponseCode getResponseCode() { return mResponseCode; }
        public Feed getFeed() { return mFeed; }
        public boolean hasAlternateUrl() { return mAlternateUrl != null; }
        public String getAlternateUrl() { return mAlternateUrl; }
        public void setAlternateUrl(String alternateUrl) { mAlternateUrl = alternateUrl; }
    }

    /**
     * Matches a whole link tag whose type is the RSS or RDF XML type, in single or double quotes
     * and in any case; HREF is then run on the matched tag alone.
     */
    private static final Pattern ALTERNATE_LINK = Pattern.compile(
            "<link[^>]*type=[\"']application/(?:rss|rdf)\\+xml[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * The + requires at least one character, so an empty href counts as no match.
     */
    private static final Pattern HREF = Pattern.compile("href=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public static FeedResponse parseUrl(Context context, String url, ActionBar actionBar) {
        return parseUrl(context, url, actionBar, true);
    }

    /**
     * @param actionBar shows the spinner while the feed downloads; may be null
     * @param checkForAlternateUrl whether a web page's feed link is followed
     */
    public static FeedResponse parseUrl(Context context, String url, ActionBar actionBar, boolean checkForAlternateUrl) {
        // -1 when there is no action bar; the finally block only stops a spinner it started.
        int spinner = actionBar == null ? -1 : actionBar.startSpinner();
        try {
            URL address;
            try {
                // A null address becomes the empty string, which has no protocol and so lands in
                // INVALID_URL, as do addresses like "example" without a scheme.
                address = new URL(url == null ? "" : url.trim());
            } catch (MalformedURLException e) {
                return new FeedResponse(FeedResponseCode.INVALID_URL, null);
            }
            // Null covers unreachable hosts, timeouts and any non-2xx answer alike, all reported
            // as URL_DOESNT_EXIST.
            byte[] body = download(address);
            if (body == null) {
                return new FeedResponse(FeedResponseCode.URL_DOESNT_EXIST, null);
            }
            Feed feed = parse(body);
            if (feed != null) {
                return new FeedResponse(FeedResponseCode.SUCCESS, feed);
            }
            if (checkForAlternateUrl) {
                // The body is decoded as UTF-8 only for this tag search; the RSS parse above
                // worked on the raw bytes.
                String alternate = findAlternateUrl(address, new String(body, "UTF-8"));
                if (alternate != null) {
                    // false stops a second page from being followed again, and null keeps the
                    // nested call from starting a second spinner while the outer one runs.
                    FeedResponse response = parseUrl(context, alternate, null, false);
                    if (response.getResponseCode() == FeedResponseCode.SUCCESS) {
                        // On failure the followed link's own code is returned unchanged, e.g.
                        // URL_DOESNT_EXIST when the linked feed is gone.
                        response.setAlternateUrl(alternate);
                    }
                    return response;
                }
            }
            return new FeedResponse(FeedResponseCode.INVALID_RSS, null);
        } catch (Exception e) {
            // Any unexpected exception, including one from the UTF-8 decoding, is reported as
            // INVALID_RSS.
            return new FeedResponse(FeedResponseCode.INVALID_RSS, null);
        } finally {
            if (actionBar != null) {
                actionBar.stopSpinner(spinner);
            }
        }
    }

    /** The body of a 2xx answer, or null when the address can't be reached or answers otherwise. */
    private static byte[] download(URL address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)address.openConnection();
            // Each limit is 15 s, so an unresponsive host fails within about 15 s at connect and
            // 15 s per stalled read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Integer division groups codes by hundreds: 200 and 204 pass, while 301 gives 3 and
            // 404 gives 4, both returning null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = new BufferedInputStream(connection.getInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;
            // read returns -1 at end of stream, which ends the loop.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null return for a non-2xx status.
                connection.disconnect();
            }
        }
    }

    private static String findAlternateUrl(URL base, String html) {
        Matcher link = ALTERNATE_LINK.matcher(html);
        // Only the first matching link tag is used, even when a page lists several feeds.
        if (link.find()) {
            Matcher href = HREF.matcher(link.group());
            if (href.find()) {
                try {
                    // Undoes the HTML entity for ampersands in the attribute, then resolves the
                    // href against the page address, so a relative href such as feed.xml points
                    // into the page's directory.
                    return new URL(base, href.group(1).replace("&amp;", "&")).toString();
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** The feed in an RSS 0.9x, 1.0 or 2.0 document, or null when the document is not one. */
    private static Feed parse(byte[] body) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, prefixed names such as rdf:RDF, content:encoded and dc:date
            // come back as raw qualified names, which the string comparisons below rely on.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser take the charset from the XML declaration.
            parser.setInput(new ByteArrayInputStream(body), null);
            // Anything whose first element is not rss or rdf:RDF, such as an HTML page, gives
            // null, which makes parseUrl look for a feed link.
            if (parser.nextTag() != XmlPullParser.START_TAG
                    || !(parser.getName().equals("rss") || parser.getName().equals("rdf:RDF"))) {
                return null;
            }
            Feed feed = new Feed();
            // Null while outside an item, so title and link met there are treated as channel
            // fields.
            Item item = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("item")) {
                        item = new Item();
                    } else if (name.equals("enclosure") && item != null) {
                        Enclosure enclosure = new Enclosure();
                        enclosure.setMime(parser.getAttributeValue(null, "type"));
                        enclosure.setURL(toUrl(parser.getAttributeValue(null, "url")));
                        item.addEnclosure(enclosure);
                    } else if (name.equals("title") || name.equals("link") || name.equals("description")
                            || name.equals("content:encoded") || name.equals("pubDate") || name.equals("dc:date")
                            || name.equals("guid")) {
                        // nextText leaves the parser on this element's end tag, so the END_TAG
                        // branch below never sees these fields.
                        String text = parser.nextText().trim();
                        if (item == null) {
                            // Only the first channel title and link are kept, so a later one
                            // outside any item, such as an image's title, cannot overwrite them.
                            if (name.equals("title") && feed.getTitle() == null) {
                                feed.setTitle(text);
                            } else if (name.equals("link") && feed.getHomePage() == null) {
                                feed.setHomePage(toUrl(text));
                            }
                        } else if (name.equals("title")) {
                            item.setTitle(text);
                        } else if (name.equals("link")) {
                            item.setLink(toUrl(text));
                        } else if (name.equals("description")) {
                            item.setDescription(text);
                        } else if (name.equals("content:encoded")) {
                            item.setContent(text);
                        } else if (name.equals("guid")) {
                            item.setGuid(text);
                        } else {
                            // Both pubDate and dc:date reach this last branch, and the later one
                            // in an item wins.
                            item.setPubdate(toDate(text));
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
                    // An item joins the feed only at its closing tag, which keeps document order.
                    feed.addItem(item);
                    item = null;
                }
            }
            // A channel with no items still counts as a feed.
            return feed;
        } catch (Exception e) {
            return null;
        }
    }

    private static URL toUrl(String text) {
        try {
            return new URL(text);
        } catch (Exception e) {
            // A null or malformed value gives null, so one bad link leaves that field empty
            // instead of failing the whole parse.
            return null;
        }
    }

    private static Date toDate(String text) {
        // Tried in order: weekday form with numeric zone, then named zone, then no weekday, then
        // ISO 8601 with offset, then date alone. Locale.US lets English day and month names parse
        // on any device locale.
        String[] formats = { "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm:ss Z",
                "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd" };
        for (String format : formats) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text);
            } catch (Exception e) {
                // try the next format
            }
        }
        // Null when no format fits, leaving the item's pubdate unset.
        return null;
    }
}
