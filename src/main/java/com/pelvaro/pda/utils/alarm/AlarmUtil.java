/*
 * Schedules a repeating RTC_WAKEUP alarm that broadcasts to AlarmReceiver every given number of
 * hours. The first firing comes one full interval after the call.
 */
package com.pelvaro.pda.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 定时任务：按固定间隔（小时）重复触发AlarmReceiver
 */
public class AlarmUtil {

    private static final int REQUEST_CODE = 0;

    /**
     * 设置重复闹钟，重复设置时替换之前的闹钟
     *
     * @param context
     * @param hours 间隔小时数
     */
    public static void setRepeatAlarm(Context context, int hours) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The same request code and an Intent for the same component give a matching PendingIntent
        // on every call, so setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // hours is widened to long by the multiplication, so 6 hours gives 21,600,000 ms.
        long interval = hours * AlarmManager.INTERVAL_HOUR;
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
                interval, pendingIntent);
    }
}
