// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here:
// what the NotificationOpenedHandler is told when the user opens a notification.
package com.onesignal;

public class OSNotificationOpenResult {
	public OSNotification notification;
	public OSNotificationAction action;
}
