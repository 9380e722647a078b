/*
 * Stand-in for the Dropbox client library's Android session (see DropboxAPI). The sign-in is a
 * plain stand-in: startAuthentication succeeds at once, with no account behind it, and
 * finishAuthentication hands out a made-up token pair.
 */
package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.util.UUID;

public class AndroidAuthSession implements Session {
    private final AppKeyPair mAppKeys;
    private boolean mAuthenticated;
    private AccessTokenPair mTokens;

    public AndroidAuthSession(AppKeyPair appKeys, AccessType type) {
        mAppKeys = appKeys;
    }

    public void startAuthentication(Context context) {
        mAuthenticated = true;
    }

    public boolean authenticationSuccessful() {
        return mAuthenticated;
    }

    public String finishAuthentication() throws IllegalStateException {
        if (!mAuthenticated) {
            throw new IllegalStateException();
        }
        mAuthenticated = false;
        mTokens = new AccessTokenPair(mAppKeys.key + "-" + UUID.randomUUID(), UUID.randomUUID().toString());
        return mTokens.key;
    }

    public AccessTokenPair getAccessTokenPair() {
        return mTokens;
    }

    public void setAccessTokenPair(AccessTokenPair tokens) {
        mTokens = tokens;
    }

    public void unlink() {
        mTokens = null;
    }

    @Override
    public boolean isLinked() {
        return mTokens != null;
    }
}
