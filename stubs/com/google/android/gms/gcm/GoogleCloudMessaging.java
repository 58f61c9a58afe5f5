/*
 * Stand-in for Google Cloud Messaging's client (play-services-gcm, which no registry serves). It
 * reaches no server: register issues a registration id made from this app's package and the
 * sender ids, and refuses a sender id that is not a project number, as the server does.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging
{
    private final Context mContext;

    private GoogleCloudMessaging(Context context)
    {
        mContext = context;
    }

    public static GoogleCloudMessaging getInstance(Context context)
    {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException
    {
        for (String senderId : senderIds)
            if (senderId == null || !senderId.matches("[0-9]+"))
                throw new IOException("INVALID_SENDER");
        String app = mContext.getPackageName() + ":" + String.join(",", senderIds);
        // Unlike the real client, which gets the id from a server, this stub derives the same UUID
        // for the same package and senders.
        return UUID.nameUUIDFromBytes(app.getBytes()).toString();
    }

    public void close() {}
}
