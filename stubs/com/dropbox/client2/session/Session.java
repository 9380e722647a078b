/*
 * Stand-in for the Dropbox client library's session type (see DropboxAPI).
 */
package com.dropbox.client2.session;

public interface Session {
    enum AccessType { APP_FOLDER }

    boolean isLinked();
}
