package com.mirotia.framework.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that {@link OnBootReceiver} sets, takes the wake lock and starts the
 * subclass's {@link WakefulIntentService}.
 */
public abstract class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WakefulIntentService.getLock(context).acquire();
        context.startService(new Intent(context, getAppServiceClass()));
    }

    public abstract Class<?> getAppServiceClass();
}
