/*
 * On any broadcast it receives, schedules a repeating wakeup alarm that broadcasts to a
 * subclass-chosen receiver, and records in a preference that the alarm is set. Subclasses supply
 * the receiver class, start time, interval and a unique id. The id serves both as the
 * PendingIntent request code and as part of the preference key, so cancelAlarm and hasSetAlarm
 * find the same alarm and flag that onReceive created.
 */
package com.mirotia.framework.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirotia.framework.util.PrefManager;

public abstract class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        /**
         * Use the methods provided by subclasses to set the alarm on boot.
         */
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        
        Intent alarmIntent = new Intent(context, getAlarmReceiverClass());
        // With the same receiver class and request code, a repeat call yields a matching
        // PendingIntent, so setRepeating replaces the earlier alarm rather than adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(context, getUniqueId(), alarmIntent,
                0);

        // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device, so getStartTime
        // must return a value on that clock.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, getStartTime(context),
                getRepeatingInterval(context), pi);

        PrefManager.setBoolean(context, getPrefKey(), true);
    }

    public void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, getAlarmReceiverClass());
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, leaving nothing to
        // cancel.
        PendingIntent pi = PendingIntent.getBroadcast(context, getUniqueId(), intent,
                PendingIntent.FLAG_NO_CREATE);
        
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
        }
        // hasSetAlarm no longer reports the cancelled alarm.
        PrefManager.setBoolean(context, getPrefKey(), false);
    }

    public boolean hasSetAlarm(Context context) {
        return PrefManager.getBoolean(context, getPrefKey(), false);
    }

    private String getPrefKey() {
        // An id of 5 gives the key ending in 5, so subclasses with different ids keep separate
        // flags.
        return "on_boot_reciever_alarm_set" + getUniqueId();
    }

    public abstract Class<?> getAlarmReceiverClass();

    public abstract long getStartTime(Context context);

    public abstract long getRepeatingInterval(Context context);

    public abstract int getUniqueId();
}
