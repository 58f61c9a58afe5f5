/*
 * Schedules delayed local notifications for a Unity game as AlarmManager broadcasts to
 * AlarmReceiver, and clears them again. createNotification derives a code from the title and
 * message and records it in private SharedPreferences. It then sets an alarm whose intent carries
 * that code as its data URI, with the title and message as extras. clearNotifications reads the
 * recorded codes and rebuilds matching intents to cancel each alarm. It then forgets the codes and
 * removes any shown notifications. Every method takes its context from
 * UnityPlayer.currentActivity.
 */
package com.valvirio.mevius;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.Set;

public class NotificationApi {

    /**
     * Doubles as the notification channel id and the name of the SharedPreferences file that holds
     * the scheduled codes.
     */
    public static final String CHANNEL_ID = "com.valvirio.mevius";
    // The codes of the alarms that createNotification scheduled, for clearNotifications to cancel.
    private static final String SCHEDULED_CODES = "codes";

    public static void clearNotifications() {
        Activity activity = UnityPlayer.currentActivity;
        // Each alarm matches only an intent with its own data URI, so every scheduled code is
        // cancelled by name; the codes are kept across restarts, as the alarms are.
        SharedPreferences preferences = activity.getSharedPreferences(CHANNEL_ID, Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (String code : preferences.getStringSet(SCHEDULED_CODES, new HashSet<String>())) {
            Intent intent = new Intent(activity, AlarmReceiver.class);
            intent.setData(Uri.fromParts("mevius-notify", code, null));
            // Request code 0 and the same data URI make this PendingIntent match the scheduled
            // one; extras play no part in the match.
            PendingIntent sender = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(sender);
        }
        // The codes are dropped only after every alarm has been cancelled.
        preferences.edit().remove(SCHEDULED_CODES).apply();

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes all of the app's shown notifications, including ones not posted through these
        // alarms.
        notificationManager.cancelAll();
    }


    /**
     * delay is in milliseconds, since it is added to System.currentTimeMillis().
     */
    public static void createNotification(String title, String message, int delay) {
        Activity activity = UnityPlayer.currentActivity;
    	// Equal title and message pairs give equal codes. For example, "a" (hash 97) and "b" (hash
    	// 98) give 97 ^ 98 = 3.
    	int code = title.hashCode() ^ message.hashCode();
        SharedPreferences preferences = activity.getSharedPreferences(CHANNEL_ID, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back.
        Set<String> codes = new HashSet<String>(preferences.getStringSet(SCHEDULED_CODES, new HashSet<String>()));
        codes.add(Integer.toString(code));
        preferences.edit().putStringSet(SCHEDULED_CODES, codes).apply();
    	Intent intent = new Intent(activity, AlarmReceiver.class);
    	intent.setData(Uri.fromParts("mevius-notify", Integer.toString(code), null));
    	intent.putExtra("com.valvirio.mevius.TITLE", title);
    	intent.putExtra("com.valvirio.mevius.MESSAGE", message);

        // Scheduling the same code again replaces the earlier alarm, and FLAG_UPDATE_CURRENT
        // replaces its extras.
        PendingIntent sender = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        // RTC uses wall-clock time and does not wake the device, so the broadcast may arrive only
        // once the device is awake.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delay, sender);
    }


    public static void createNotificationChannel(String name) {
        Activity activity = UnityPlayer.currentActivity;
        // NotificationChannel exists only from Android 8.0, and older versions need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
