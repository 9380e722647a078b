/*
 * Stand-in for the Dropbox client library's transfer progress callback (see DropboxAPI).
 */
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
