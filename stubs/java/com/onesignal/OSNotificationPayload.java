// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here:
// what a push carries, its title and body (headings.en / contents.en of the sent notification) and
// the sender's data (its "data" object).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
	public String title;
	public String body;
	public JSONObject additionalData;
}
