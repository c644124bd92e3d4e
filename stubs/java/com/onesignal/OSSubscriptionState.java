// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here:
// this device's push subscription; getUserId() is its player id, which senders put in
// include_player_ids.
package com.onesignal;

public class OSSubscriptionState {
	private final String userId;

	OSSubscriptionState(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
