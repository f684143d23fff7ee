/*
 * The constructor builds the broadcast PendingIntent once. setAlarm schedules it with
 * AlarmManager, and cancelAlarm removes it. Both calls act on that same PendingIntent.
 */
package com.fenroLix.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Repeats the broadcast that PendingPaymentAlarmReceiver answers, carrying the customer's
 * telefono and pin.
 */
public class PendingPaymentAlarm {

	public static final String ACTION = "com.fenroLix.alarms.PendingPaymentAlrmReceiver";

	private final AlarmManager alarmManager;
	private final PendingIntent pendingIntent;

	public PendingPaymentAlarm(Context context, String tel, String pin) {
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION);
		intent.setClass(context, PendingPaymentAlarmReceiver.class);
		intent.putExtra("telefono", tel);
		intent.putExtra("pin", pin);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every instance resolve to one
		// PendingIntent. The newest telefono and pin replace the extras, and cancelAlarm on any
		// instance cancels the alarm another set.
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * First broadcast after ms, then every ms.
	 */
	public void setAlarm(long ms) {
		// RTC_WAKEUP wakes the device. ms 60000 gives the first broadcast a minute from now and
		// one each minute after.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ms, ms, pendingIntent);
	}

	public void cancelAlarm() {
		alarmManager.cancel(pendingIntent);
	}
}
