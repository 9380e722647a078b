/*
 * Supplies the alarm framework with a daily repeating alarm that starts at the user's chosen
 * backup time and fires BackupAlarmReceiver.
 */
package com.mirotia.crossfitpr.backup;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.mirotia.crossfitpr.BackupManagerActivity;
import com.mirotia.framework.alarm.OnBootReceiver;

import java.util.Calendar;

public class BackupBootReciever extends OnBootReceiver {
	private static final int ID = 659781;

	@Override
	public long getStartTime(Context context) {
		int hour = BackupManagerActivity.getBackupTimeHour(context);
		int minute = BackupManagerActivity.getBackupTimeMinute(context);
		Calendar now = Calendar.getInstance();
		Calendar nextAlert = Calendar.getInstance();
		nextAlert.set(Calendar.HOUR_OF_DAY, hour);
		nextAlert.set(Calendar.MINUTE, minute);
		
		long nextAlertMilliseconds = nextAlert.getTimeInMillis();
		long currentTimeMilliseconds = now.getTimeInMillis();
		if(nextAlertMilliseconds < currentTimeMilliseconds)
			nextAlertMilliseconds += AlarmManager.INTERVAL_DAY;
		
		long delay = nextAlertMilliseconds - currentTimeMilliseconds;
		return SystemClock.elapsedRealtime() + delay;
	}

	@Override
	public long getRepeatingInterval(Context context) {
		return AlarmManager.INTERVAL_DAY;
	}

	@Override
	public int getUniqueId() {
		return ID;
	}

	@Override
	public Class<?> getAlarmReceiverClass() {
		return BackupAlarmReceiver.class;
	}
}
