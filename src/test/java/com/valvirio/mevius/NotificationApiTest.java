/*
 * Follows a notification end to end. A channel is created, and createNotification schedules an
 * alarm whose firing reaches AlarmReceiver, which posts on that channel. clearNotifications must
 * then remove both what is shown and what is still scheduled.
 */
package com.valvirio.mevius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationApiTest {

    @Test
    public void alarmPostsTheNotificationUntilCleared() throws Exception {
        MeviusActivity activity = Host.launch();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notificationManager = activity.getSystemService(NotificationManager.class);

        NotificationApi.createNotificationChannel("News");
        assertEquals("News", notificationManager.getNotificationChannel(NotificationApi.CHANNEL_ID).getName());

        long before = System.currentTimeMillis();
        NotificationApi.createNotification("Stamina", "Your stamina is full", 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        long delay = alarm.getTriggerAtMs() - before;
        // The trigger time is taken inside the call, so it lies between before + 60000 and now +
        // 60000. If 3 ms passed, delay is 60000 to 60003.
        assertTrue(delay >= 60000 && delay <= 60000 + System.currentTimeMillis() - before);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarm.operation.send();
        // send only queues the broadcast, and idle delivers it to AlarmReceiver.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals(NotificationApi.CHANNEL_ID, notification.getChannelId());
        assertEquals("Stamina", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your stamina is full", notification.extras.getString(Notification.EXTRA_TEXT));

        // A second, one-hour alarm is pending at the clear, so the clear must cancel alarms as
        // well as shown notifications.
        NotificationApi.createNotification("Gift", "A gift is waiting", 3600000);
        NotificationApi.clearNotifications();
        assertEquals(0, shadowOf(notificationManager).size());
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }
}
