/*
 * Checks the activity's service wrappers. These are Cloud Messaging registration and its error,
 * and the advertising id lookup when Play Services can't answer. They also include PartyTrack
 * events reaching the SDK's log and the achievements reset's -1 when its request fails.
 */
package com.valvirio.mevius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void registersForCloudMessagingOrReportsTheError() {
        MeviusActivity activity = Host.launch();
        activity.registerCloudMessaging("123456789012");
        assertTrue(activity.isRegisteringCloudMessaging());
        Host.await(activity::isRegisteringCloudMessaging);
        assertNotNull(activity.getCloudMessagingRegistrationId());
        assertNull(activity.getCloudMessagingError());

        // A numeric sender id registers with no error. This non-numeric one gives INVALID_SENDER
        // and clears the earlier id.
        activity.registerCloudMessaging("my-project");
        Host.await(activity::isRegisteringCloudMessaging);
        assertNull(activity.getCloudMessagingRegistrationId());
        assertEquals("INVALID_SENDER", activity.getCloudMessagingError());
    }

    @Test
    public void advertisingIdRequestWithoutPlayServicesEndsWithNoId() {
        MeviusActivity activity = Host.launch();
        activity.requestAdvertisingId();
        assertTrue(activity.isRequestingAdvertisingId());
        Host.await(activity::isRequestingAdvertisingId);
        // A failed lookup gives a null result, which onPostExecute turns into no id and tracking
        // off.
        assertNull(activity.getAdvertisingId());
        assertFalse(activity.isTrackingEnabled());
    }

    @Test
    public void partyTrackEventsReachTheSdk() {
        Host.launch();
        PartyTrack.start();
        PartyTrack.payment("gem100", 0.99f, "USD", 2);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PartyTrack");
        // start and payment each log one line. The payment line is "payment", the id, the price,
        // the currency and "x" with the count.
        assertEquals(2, logs.size());
        assertEquals("payment gem100 0.99 USD x2", logs.get(1).msg);
    }

    @Test
    public void achievementsResetThatCannotReachTheServerGivesBackItsFailure() throws Exception {
        // get blocks until doInBackground returns, so no main-looper pumping is needed.
        assertEquals(Integer.valueOf(-1), new AchievementsResetAllApi().execute("access-token").get());
    }
}
