// Stand-in for OneSignal 3.x (com.onesignal:OneSignal), a push service that can't be reached here:
// the base of the app's service that sees each push before it is shown. The push host starts it with
// the push (OneSignal.deliverPush / OneSignal.pushIntent); onStartCommand hands the push to
// onNotificationProcessing on the main thread. Returning false lets the push be shown as it is;
// returning true leaves showing it to the subclass, which calls displayNotification (now or later)
// to post a real Android notification, changed by the OverrideSettings' extender.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public abstract class NotificationExtenderService extends Service {
	private static final String CHANNEL = "push";
	private static final Random RANDOM = new Random();

	public static class OverrideSettings {
		public NotificationCompat.Extender extender;
		public Integer androidNotificationId;
	}

	private OSNotificationReceivedResult current;

	protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String notification = intent == null ? null : intent.getStringExtra(OneSignal.EXTRA_NOTIFICATION);
		if (notification != null) {
			OSNotificationReceivedResult received = new OSNotificationReceivedResult();
			try {
				received.payload = OneSignal.payload(new JSONObject(notification));
			} catch (JSONException e) {
				throw new IllegalArgumentException("Not a notification: " + notification, e);
			}
			received.isAppInFocus = intent.getBooleanExtra(OneSignal.EXTRA_IN_FOCUS, false);
			current = received;
			if (!onNotificationProcessing(received)) displayNotification(null);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push notifications",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		OSNotificationPayload payload = current.payload;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
				.setSmallIcon(getApplicationInfo().icon)
				.setContentTitle(payload.title != null ? payload.title : getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText(payload.body)
				.setAutoCancel(true);
		if (overrideSettings != null && overrideSettings.extender != null) builder.extend(overrideSettings.extender);
		int id = overrideSettings != null && overrideSettings.androidNotificationId != null
				? overrideSettings.androidNotificationId : RANDOM.nextInt(Integer.MAX_VALUE);
		manager.notify(id, builder.build());
		OneSignal.shown(this, id);
		OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
		result.androidNotificationId = id;
		return result;
	}
}
