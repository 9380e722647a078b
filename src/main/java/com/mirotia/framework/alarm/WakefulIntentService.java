package com.mirotia.framework.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that holds a partial wake lock while it works, so the device does not sleep
 * between the alarm and the end of {@link #doWakefulWork(Intent)}. {@link OnAlarmReceiver} takes
 * the lock before it starts the service.
 */
public abstract class WakefulIntentService extends IntentService {

    private static final String LOCK_NAME = "com.mirotia.framework.alarm.WakefulIntentService";
    private static PowerManager.WakeLock sLock;

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    static synchronized PowerManager.WakeLock getLock(Context context) {
        if (sLock == null) {
            PowerManager pm = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            sLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
        }
        return sLock;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = getLock(this);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
