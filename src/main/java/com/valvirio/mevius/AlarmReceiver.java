/*
 * Runs when the scheduled alarm fires. It builds an auto-cancelling notification on
 * NotificationApi's channel, with title and text from the intent's extras, and a tap on it opens
 * MeviusActivity.
 */
package com.valvirio.mevius;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * Posts the notification that NotificationApi.createNotification scheduled. The alarm's data URI
 * carries the title/message code, which is also the notification id, so each pair shows once.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, whose extras are refreshed each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MeviusActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationApi.CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("com.valvirio.mevius.TITLE"))
                .setContentText(intent.getStringExtra("com.valvirio.mevius.MESSAGE"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id already shown replaces that notification. A data part that isn't a
        // decimal int makes parseInt throw.
        notificationManager.notify(Integer.parseInt(intent.getData().getSchemeSpecificPart()), builder.build());
    }
}
