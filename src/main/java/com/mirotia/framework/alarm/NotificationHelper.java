/*
 * Posts a platform notification built from a small Notification value object, and removes it
 * again. Each helper is fixed at construction to one notification id and one PendingIntent request
 * code. Because displayNotification posts under that id, a second call replaces the earlier
 * notification rather than adding one, and clearNotification removes exactly that one. The caller
 * fills a Notification with an icon and title plus optional intent, details, count and ringtone;
 * fields left unset reach displayNotification as null or zero.
 */
package com.mirotia.framework.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NotificationHelper {

    private Context mContext;
    private int mNotificationId;
    private int mUniqueIntentId;

    /**
     * Two helpers built with the same notificationId post over and cancel each other's
     * notification.
     */
    public NotificationHelper(Context context, int notificationId, int uniqueIntentId) {
        mContext = context;
        mNotificationId = notificationId;
        mUniqueIntentId = uniqueIntentId;
    }

    public void displayNotification(Notification notification) {
        NotificationManager mNotificationManager = 
            (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // The notification's timestamp is the moment it is posted.
        android.app.Notification actualNotification = 
            new android.app.Notification(notification.getIconResource(), notification.getTitle(), System.currentTimeMillis());
        
        // mUniqueIntentId is the request code that separates this PendingIntent from others for
        // the same activity. FLAG_UPDATE_CURRENT gives an existing matching PendingIntent this
        // intent's extras.
        PendingIntent pIntent = PendingIntent.getActivity(
                mContext,
                mUniqueIntentId,
                notification.getIntent(), 
                PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Fills the standard layout with title and details; tapping the notification fires
        // pIntent.
        actualNotification.setLatestEventInfo(mContext, notification.getTitle(), notification.getDetails(), pIntent);
        
        // A count of zero or less leaves number unset, so no count is shown; setCount(3) shows 3.
        if (notification.getCount() > 0) {
            actualNotification.number = notification.getCount();
        }
        
        // A null ringtone URI leaves the notification without sound.
        actualNotification.sound = notification.getRingtoneUri();
        // Vibrate patterns alternate off and on durations in milliseconds: wait 0, vibrate 250,
        // pause 200, vibrate 250.
        actualNotification.vibrate = new long[] { 0, 250, 200, 250 };
        
        mNotificationManager.notify(mNotificationId, actualNotification);
    }

    /**
     * Uses the context passed in, not mContext, and cancels every notification of the app, not
     * only this helper's id.
     */
    public void clearAllNotifications(Context context) {
        NotificationManager mNotificationManager = 
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Removes only the notification posted under this helper's id.
     */
    public void clearNotification(Context context) {
        NotificationManager mNotificationManager = 
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(mNotificationId);
    }

    /**
     * Only the icon and title are set by the constructor; the other fields are set through their
     * setters as needed.
     */
    public static class Notification {
        private int mIconResource;
        private String mTitle;
        private Intent mIntent;
        private String mDetails;
        private int mCount;
        private Uri mRingtoneUri;

        public Notification(int iconResource, String title) {
            mIconResource = iconResource;
            mTitle = title;
        }

        public void setIntent(Intent intent) {
            mIntent = intent;
        }

        public int getIconResource() {
            return mIconResource;
        }

        public String getTitle() {
            return mTitle;
        }

        public Intent getIntent() {
            return mIntent;
        }

        public void setDetails(String details) {
            mDetails = details;
        }

        public String getDetails() {
            return mDetails;
        }

        public void setCount(int count) {
            mCount = count;
        }

        public int getCount() {
            return mCount;
        }

        public void setRingtoneUri(Uri uri) {
            mRingtoneUri = uri;
        }

        public Uri getRingtoneUri() {
            return mRingtoneUri;
        }
    }

}
