// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here:
// how the user opened a notification (the notification itself, or one of its buttons: actionID).
package com.onesignal;

public class OSNotificationAction {
	public enum ActionType {
		Opened, ActionTaken
	}

	public ActionType type;
	public String actionID;
}
