package com.mirotia.crossfitpr;

/** Small RSS documents for the local server. */
public final class Feeds {

    private Feeds() {}

    /** A feed with a home page and one post per title/description pair, newest first. */
    public static String rss(String title, String... posts) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>").append(title).append("</title><link>http://127.0.0.1/box</link>");
        for (int i = 0; i < posts.length; i += 2) {
            xml.append("<item><title>").append(posts[i]).append("</title><link>http://127.0.0.1/box/").append(i)
               .append("</link><description>").append(posts[i + 1]).append("</description><pubDate>Mon, 0")
               .append(9 - i / 2).append(" Jun 2025 08:00:00 +0000</pubDate></item>");
        }
        return xml.append("</channel></rss>\n").toString();
    }
}
