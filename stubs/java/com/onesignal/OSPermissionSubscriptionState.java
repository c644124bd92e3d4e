// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here:
// the answer of OneSignal.getPermissionSubscriptionState().
package com.onesignal;

public class OSPermissionSubscriptionState {
	private final OSSubscriptionState subscriptionStatus;

	OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
		this.subscriptionStatus = subscriptionStatus;
	}

	public OSSubscriptionState getSubscriptionStatus() {
		return subscriptionStatus;
	}
}
