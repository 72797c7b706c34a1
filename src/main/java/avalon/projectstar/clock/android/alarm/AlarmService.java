/*
 * Handles one start command, then stops itself; any action but CREATE, even none, cancels.
 */
package avalon.projectstar.clock.android.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import avalon.clockvault.clockvault.CClockActivity6;

/**
 * Sets ("CREATE") or removes ("CANCEL") the clock's alarm at extra "notificationDate" (ms); the alarm
 * opens the clock.
 */
public class AlarmService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Same request code and target each time, so CANCEL matches the PendingIntent CREATE set,
		// and a new CREATE replaces the old alarm.
		PendingIntent alarm = PendingIntent.getActivity(this, 0,
				new Intent(this, CClockActivity6.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
				PendingIntent.FLAG_UPDATE_CURRENT);
		if ("CREATE".equals(intent.getAction())) {
			// Missing the extra gives time 0, already past, so the alarm fires at once.
			alarmManager.set(AlarmManager.RTC_WAKEUP, intent.getLongExtra("notificationDate", 0L), alarm);
		} else {
			alarmManager.cancel(alarm);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
