/*
 * Stand-in for the Dropbox client library's checked exception (see DropboxAPI).
 */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
    public DropboxException(String message) {
        super(message);
    }
}
