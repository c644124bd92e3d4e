// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here
// (the served 3.16.1 does not start: it needs an app id and Firebase messaging, and it posts to
// onesignal.com). A plain stand-in with the members the app calls:
// - startInit(ctx).setNotificationOpenedHandler(h).init() keeps the handler and gives this install a
//   player id (kept in the app's preferences; getPermissionSubscriptionState() reports it);
// - postNotification(json, handler) records what was sent; sentNotifications() lists it (oldest
//   first) for tests and logs it (tag OneSignal);
// - the push host's side, for a start or a test: deliverPush(ctx, json, inFocus) starts the app's
//   NotificationExtenderService (the service with action com.onesignal.NotificationExtender) with the
//   push as the host would, pushIntent(ctx, json, inFocus) is that Intent (under Robolectric:
//   Robolectric.buildService(TheService.class, intent).create().startCommand(0, 1)); json is a
//   notification as postNotification takes it (headings/contents "en" -> title/body, "data" ->
//   additionalData);
// - openNotification(json) is the user opening that notification: the opened handler is called on
//   the calling thread with action type Opened;
// - clearOneSignalNotifications() removes the notifications that displayNotification posted.
package com.onesignal;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class OneSignal {
	private static final String TAG = "OneSignal";
	static final String ACTION_EXTENDER = "com.onesignal.NotificationExtender";
	static final String EXTRA_NOTIFICATION = "com.onesignal.notification";
	static final String EXTRA_IN_FOCUS = "com.onesignal.inFocus";

	public interface NotificationOpenedHandler {
		void notificationOpened(OSNotificationOpenResult result);
	}

	public interface PostNotificationResponseHandler {
		void onSuccess(JSONObject response);

		void onFailure(JSONObject response);
	}

	public static class Builder {
		private final Context context;
		private NotificationOpenedHandler openedHandler;

		Builder(Context context) {
			this.context = context;
		}

		public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
			openedHandler = handler;
			return this;
		}

		public void init() {
			OneSignal.init(context, openedHandler);
		}
	}

	private static Context appContext;
	private static NotificationOpenedHandler openedHandler;
	private static String playerId;
	private static final List<JSONObject> sent = new ArrayList<>();
	private static final Set<Integer> shown = new LinkedHashSet<>();

	private OneSignal() {
	}

	public static Builder startInit(Context context) {
		return new Builder(context);
	}

	private static synchronized void init(Context context, NotificationOpenedHandler handler) {
		appContext = context.getApplicationContext();
		openedHandler = handler;
		SharedPreferences prefs = appContext.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
		playerId = prefs.getString("player_id", null);
		if (playerId == null) {
			playerId = UUID.randomUUID().toString();
			prefs.edit().putString("player_id", playerId).apply();
		}
	}

	/** null until init() has run. */
	public static synchronized OSPermissionSubscriptionState getPermissionSubscriptionState() {
		return appContext == null ? null : new OSPermissionSubscriptionState(new OSSubscriptionState(playerId));
	}

	public static void postNotification(JSONObject json, PostNotificationResponseHandler handler) {
		JSONObject copy;
		try {
			copy = new JSONObject(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		synchronized (OneSignal.class) {
			sent.add(copy);
		}
		Log.i(TAG, "postNotification " + copy);
		if (handler != null) {
			try {
				JSONObject answer = new JSONObject().put("id", UUID.randomUUID().toString());
				answer.put("recipients", copy.has("include_player_ids") ? copy.getJSONArray("include_player_ids").length() : 0);
				handler.onSuccess(answer);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Copies of the notifications posted so far, oldest first. */
	public static synchronized List<JSONObject> sentNotifications() {
		List<JSONObject> copies = new ArrayList<>();
		for (JSONObject json : sent) {
			try {
				copies.add(new JSONObject(json.toString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return copies;
	}

	public static void clearOneSignalNotifications() {
		List<Integer> ids;
		Context context;
		synchronized (OneSignal.class) {
			ids = new ArrayList<>(shown);
			shown.clear();
			context = appContext;
		}
		if (context == null) return;
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int id : ids) manager.cancel(id);
	}

	/** The Intent the push host starts the app's extender service with, or null if the app has none. */
	public static Intent pushIntent(Context context, JSONObject notification, boolean isAppInFocus) {
		Intent intent = new Intent(ACTION_EXTENDER).setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (services.isEmpty()) return null;
		intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
		intent.putExtra(EXTRA_NOTIFICATION, notification.toString());
		intent.putExtra(EXTRA_IN_FOCUS, isAppInFocus);
		return intent;
	}

	/** Delivers a push to this device as the push host would; false if the app has no extender service. */
	public static boolean deliverPush(Context context, JSONObject notification, boolean isAppInFocus) {
		Intent intent = pushIntent(context, notification, isAppInFocus);
		if (intent == null) return false;
		context.startService(intent);
		return true;
	}

	/** The user opens the notification: the opened handler (if any) hears it. */
	public static void openNotification(JSONObject notification) {
		NotificationOpenedHandler handler;
		synchronized (OneSignal.class) {
			handler = openedHandler;
		}
		if (handler == null) return;
		OSNotificationOpenResult result = new OSNotificationOpenResult();
		result.notification = new OSNotification();
		result.notification.payload = payload(notification);
		result.action = new OSNotificationAction();
		result.action.type = OSNotificationAction.ActionType.Opened;
		handler.notificationOpened(result);
	}

	static OSNotificationPayload payload(JSONObject notification) {
		OSNotificationPayload payload = new OSNotificationPayload();
		JSONObject headings = notification.optJSONObject("headings");
		JSONObject contents = notification.optJSONObject("contents");
		payload.title = headings == null ? null : headings.optString("en", null);
		payload.body = contents == null ? null : contents.optString("en", null);
		payload.additionalData = notification.optJSONObject("data");
		return payload;
	}

	static synchronized void shown(Context context, int id) {
		if (appContext == null) appContext = context.getApplicationContext();
		shown.add(id);
	}
}
