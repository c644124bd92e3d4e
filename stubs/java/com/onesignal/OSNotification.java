// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here:
// a notification the user opened.
package com.onesignal;

public class OSNotification {
	public OSNotificationPayload payload;
}
