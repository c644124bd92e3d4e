// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here:
// a push as NotificationExtenderService.onNotificationProcessing gets it.
package com.onesignal;

public class OSNotificationReceivedResult {
	public OSNotificationPayload payload;
	public boolean isAppInFocus;
}
