// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here:
// the Android notification id that NotificationExtenderService.displayNotification posted under.
package com.onesignal;

public class OSNotificationDisplayedResult {
	public int androidNotificationId;
}
