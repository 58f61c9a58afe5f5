/*
 * Forwards calls from Unity to the PartyTrack SDK: start initialises it with the application
 * context, and payment reports a purchase.
 */
package com.valvirio.mevius;

import com.unity3d.player.UnityPlayer;

import it.partytrack.sdk.Track;

public class PartyTrack {
	public static void start() {
		Track.start(UnityPlayer.currentActivity.getApplicationContext(), 0, "YOUR_PARTYTRACK_APP_KEY");
	}

	public static void payment(String event_name, float price, String currency, int quantity) {
		Track.payment(event_name, price, currency, quantity);
	}
}
