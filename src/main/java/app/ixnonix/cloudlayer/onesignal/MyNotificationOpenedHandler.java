/*
 * Reacts to a tap on a OneSignal notification. It logs the optional "customkey" extra and, for an
 * action button, its id. It then opens ChatActivity whatever the payload holds.
 */
package app.ixnonix.cloudlayer.onesignal;

import android.content.Intent;
import android.util.Log;

import app.ixnonix.cloudlayer.MyApplication;
import app.ixnonix.cloudlayer.chat.ChatActivity;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // This block gets called when the user reacts to a notification received
        OSNotificationAction.ActionType actionType = result.action.type;
        // additionalData is null when the push carried no custom data; that case is guarded below.
        JSONObject data = result.notification.payload.additionalData;
        String customKey;

        if (data != null) {
            customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }

        if (actionType == OSNotificationAction.ActionType.ActionTaken) {
            Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
        }

        // Open the chat screen
        Intent chatIntent = new Intent(MyApplication.getContext(), ChatActivity.class);
        // NEW_TASK is required to start an activity from the application context; REORDER_TO_FRONT
        // brings an existing ChatActivity forward instead of stacking another.
        chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        MyApplication.getContext().startActivity(chatIntent);
    }
}
