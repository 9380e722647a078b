/*
 * Checks network connectivity, finds a non-loopback local IP address and downloads a URL's body as
 * UTF-8 text. getResponseFromUrl asks for compressed responses and unwraps gzip or deflate
 * according to the Content-Encoding header. It reads through MonitoredInputStream, which counts
 * bytes and reports percent progress to registered ProgressListener objects roughly every
 * hundredth of the declared length. The static helpers catch their own exceptions and return
 * false, null or an empty string instead of throwing.
 */
package com.mirotia.framework.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class InternetDataInfo {
    /**
     * Determines if there is an active connection to WiFi or to a cellular
     * network.
     * 
     * @Param
     *          <b>context</b> - the context of the activity that is calling
     *          this method.
     * @return - (boolean) true if there is an internet connection available,
     *         otherwise FALSE.
     */
    public static boolean isConnectedToInternet(Context context) {
        // Only networks whose type name is WIFI or MOBILE, ignoring case, count. Any other
        // connected type yields false, and any exception, such as from a null service, also
        // returns false.
        try {
            boolean isWiFiConnected = false, isMobileConnected = false;
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo[] networkInfo = cm.getAllNetworkInfo();

            for (NetworkInfo net : networkInfo) {
                if ((net != null) && net.isAvailable()) {
                    if (net.getTypeName().equalsIgnoreCase("WIFI")) {
                        if (net.isConnected()) {
                            isWiFiConnected = true;
                        }
                    }
                    if (net.getTypeName().equalsIgnoreCase("MOBILE")) {
                        if (net.isConnected()) {
                            isMobileConnected = true;
                        }
                    }
                }
            }
            return (isWiFiConnected || isMobileConnected);

        } catch (Exception e) {
            return false;
        }
    }

    public static String getLocalIpAddress() {
        try {
            // Returns the first non-loopback address in interface enumeration order, which may be
            // IPv4 or IPv6. Null means none was found or the enumeration threw.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) { return inetAddress.getHostAddress()
                            .toString(); }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the response body of the given URL as UTF-8 text. Returns an
     * empty string if the request fails.
     */
    public static String getResponseFromUrl(String urlString) {
        return getResponseFromUrl(urlString, null);
    }

    /**
     * Returns an empty string on any failure, such as a malformed URL or a connection error, so an
     * empty result cannot be told apart from an empty body.
     */
    public static String getResponseFromUrl(String urlString,
            ProgressListener progressListener) {
        String output = "";

        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // setFollowRedirects is static, so it sets the default for every HttpURLConnection
            // created afterwards in the process.
            HttpURLConnection.setFollowRedirects(true);

            // Offering gzip and deflate means the body may arrive compressed, which is why the
            // stream is unwrapped below.
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");

            // determine the encoding of the response
            InputStream is = null;
            // getContentEncoding sends the request, so the header above must be set before this
            // call.
            String encoding = conn.getContentEncoding();

            // For deflate, Inflater(true) expects raw deflate data without the zlib header and
            // checksum.
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(conn.getInputStream());
            } else if (encoding != null
                    && encoding.equalsIgnoreCase("deflate")) {
                is = new InflaterInputStream(conn.getInputStream(),
                        new Inflater(true));
            } else {
                is = conn.getInputStream();
            }

            // getContentLength gives the size of the body as sent, and -1 when unknown. With
            // compression, progress therefore compares decompressed bytes against the compressed
            // size, and the cap keeps it at 100.
            MonitoredInputStream mis = new MonitoredInputStream(is,
                    conn.getContentLength());

            // add the change listener we passed in
            if (progressListener != null) {
                mis.addChangeListener(progressListener);
            }

            // 1024 squared divided by 8 gives 131,072 bytes, used both as the read buffer and as
            // the initial capacity of bos.
            int bufferLength = (int) Math.pow(1024, 2) / 8; // no larger than
            // 128KiB
            byte[] buffur = new byte[bufferLength];

            ByteArrayOutputStream bos = new ByteArrayOutputStream(bufferLength);

            int read = 0;
            while ((read = mis.read(buffur)) != -1) {
                bos.write(buffur, 0, read);
            }

            // The whole body is collected before decoding, so a multi-byte UTF-8 character split
            // across two reads is still decoded intact.
            ByteBuffer bb = ByteBuffer.wrap(bos.toByteArray());
            output = Charset.forName("UTF-8").decode(bb).toString();
        } catch (Exception e) {

        }

        return output;
    }

    /**
     * Wraps a stream to count the bytes passing through it and to notify listeners with a
     * percentage. The skip, mark and reset overrides keep the count in step with the stream's
     * position.
     */
    public static class MonitoredInputStream extends FilterInputStream {
        private long mLocation = 0, mMark = 0, mLastTriggeredLocation = 0;
        private List<ProgressListener> mListeners = new ArrayList<ProgressListener>();

        /**
         * mThreshold is one hundredth of mTotal, so 50,000 gives 500. A total below 100, or -1,
         * makes it 0, and then every change notifies.
         */
        private int mThreshold, mTotal;

        public MonitoredInputStream(InputStream delegate, int totalSize)
                throws IOException {
            super(delegate);

            // stream size in bytes
            this.mTotal = totalSize;

            // number of bytes read before executing listener(s)
            this.mThreshold = (int) (this.mTotal / 100);
        }

        /**
         * Duplicates, found with equals, are ignored, so a listener is notified once per change.
         */
        public void addChangeListener(ProgressListener l) {
            if (!mListeners.contains(l)) {
                mListeners.add(l);
            }
        }

        public void removeChangeListener(ProgressListener l) {
            mListeners.remove(l);
        }

        public long getProgress() {
            return mLocation;
        }

        /**
         * Notifies once the position has moved at least mThreshold bytes, in either direction,
         * since the last notification. The percent is l*100/mTotal capped at 100: with mTotal
         * 50,000 and l 12,345 it is 24. A negative result, as with a total of -1, becomes 100. A
         * zero total with l above 0 divides to infinity, which the cap also turns into 100.
         */
        protected void triggerChanged(long l) {
            int progress = 0;

            if (mThreshold <= 0
                    || (Math.abs(l - mLastTriggeredLocation) >= mThreshold)) {
                // determine percent read
                progress = Math.min(100, (int) (l * 1.0 / mTotal * 100.0));

                if (progress < 0) {
                    progress = 100;
                }

                // Because the position is stored before listeners run, the retry in the catch
                // below notifies again only when mThreshold is 0 or less.
                mLastTriggeredLocation = l;

                if (mListeners.size() > 0) {
                    try {
                        for (ProgressListener pl : mListeners) {
                            pl.handleProgress(progress);
                        }
                    } catch (ConcurrentModificationException e) {
                        // in case listeners change at the same time
                        triggerChanged(l);
                    }
                }
            }
        }

        @Override
        public int read() throws IOException {
            // The position is passed before it is incremented, so the reported location trails the
            // byte count by one.
            int value = super.read();
            if (value != -1) {
                triggerChanged(mLocation++);
            }
            return value;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Only positive counts move the position; -1 at end of stream and 0 leave it
            // unchanged.
            int count = super.read(b, off, len);
            if (count > 0) {
                mLocation += count;
                triggerChanged(mLocation);
            }
            return count;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            if (skipped > 0) {
                mLocation += skipped;
                triggerChanged(mLocation);
            }
            return skipped;
        }

        @Override
        public void mark(int readlimit) {
            // mMark remembers the byte count so that reset can restore it; whether marking works
            // depends on the wrapped stream.
            super.mark(readlimit);
            mMark = mLocation;
        }

        @Override
        public void reset() throws IOException {
            super.reset();

            // Listeners hear of a rewind only when the position actually moves back.
            if (mLocation != mMark) {
                mLocation = mMark;
                triggerChanged(mLocation);
            }
        }
    }

}
