/*
 * Tells the alarm framework to run BackupAppService when the backup alarm fires.
 */
package com.mirotia.crossfitpr.backup;

import com.mirotia.framework.alarm.OnAlarmReceiver;

public class BackupAlarmReceiver extends OnAlarmReceiver {

	@Override
	public Class<?> getAppServiceClass() {
		return BackupAppService.class;
	}
	
}
