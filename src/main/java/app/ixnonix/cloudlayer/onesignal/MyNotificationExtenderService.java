/*
 * Takes each incoming OneSignal push, decides whether to show it, and builds the notification that
 * appears. onNotificationProcessing first resets the per-push fields. It then works out whether a
 * user is signed in and whether the push is aimed at them, and bumps the unread counter for chat
 * senders. It then shows the notification at once, or, when the app is in the background and a
 * sender is named, first fetches the sender profile (GetUserData) and photo (LoadImageGlide).
 * Instance fields carry state across these asynchronous steps and are read only when
 * SendNotificationOneSignal builds the notification.
 */
package app.ixnonix.cloudlayer.onesignal;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.VolleyMultipartRequest;
import app.ixnonix.cloudlayer.VolleySingleton;
import app.ixnonix.cloudlayer.chat.CountReadUnreadMessages;
import app.ixnonix.cloudlayer.users.Users;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationExtenderService extends NotificationExtenderService {

    /**
     * Sender photo delivered by Glide; when it is still null at display time, the notification
     * gets no large icon.
     */
    Bitmap remote_picture = null;
    String push_name;
    String onesignal_user_sender_auto;
    /**
     * Photo path from the profile response, either an absolute URL or a path that is prefixed with
     * photos_url before loading.
     */
    String push_photo = null;
    /**
     * Copy of receivedResult.isAppInFocus, read later by the extender (priority) and by the
     * display gate in SendNotificationOneSignal.
     */
    Boolean appInFocus = false;

    // Initializing Shared prefs values for push users and private msgs
    boolean send_push_users;
    /**
     * Set to false when Users holds no id; SendNotificationOneSignal then shows nothing.
     */
    boolean userSignedIn = true;
    /**
     * Set to false only when the payload's "yourID" names a different user; the unread counter is
     * then not bumped and no profile is fetched.
     */
    boolean pushIsForMe = true;
    /**
     * Called by OneSignal once per received push; the display itself may happen later, inside a
     * network or image callback.
     */
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        // The API endpoint is the websitedomain resource followed by the apilink resource, and is
        // passed to GetUserData.
        String URL_RETRIEVE_USERS_INFO = (getResources().getString(R.string.websitedomain)+getResources().getString(R.string.apilink));
        // Each push starts from the defaults, as one instance may handle several
        remote_picture = null;
        push_photo = null;
        appInFocus = false;
        userSignedIn = true;
        pushIsForMe = true;
        // Accessing Gettters
        Users user = new Users(getApplicationContext());
        String id_user = user.GetUserID();
        // Check is user is logged or not
        if(id_user== null)
        {
            userSignedIn = false;
            // A placeholder id keeps the counter's constructor from receiving null when nobody is
            // signed in.
            id_user = "no_one_user";
        }
        // Start run message counter
        CountReadUnreadMessages countMsg = new CountReadUnreadMessages(MyNotificationExtenderService.this, id_user);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "pushsusers" defaults to true, so users who never changed the setting still receive
        // pushes.
        send_push_users = sharedPrefs.getBoolean("pushsusers",true);
        JSONObject data = receivedResult.payload.additionalData;
        String senderUserId = null;
        // The payload may carry no additional data, so data can be null; a missing "yourID" yields
        // null and the push is treated as meant for this user.
        String point_to_user = data == null ? null : data.optString("yourID",null);
        String user_id_true = user.GetUserID();
        if(point_to_user!=null){
            if(!point_to_user.equals(user_id_true))
            {
                pushIsForMe = false;
            }
        }


        // App in Focus
        if (receivedResult.isAppInFocus)
        {
            appInFocus = true;
        }
        // In the foreground the notification is shown straight away, with no profile fetch and so
        // no large icon.
        if (receivedResult.isAppInFocus && data != null)
        {
            senderUserId = data.optString("senderUserId", null);
            // Senders other than the fixed id are counted as unread for this user; both branches
            // then show the notification.
            if(senderUserId != null && !senderUserId.equals("55f975a34c80e") && pushIsForMe){
                countMsg.AddNewUserCounter(senderUserId);
                SendNotificationOneSignal();
            }else{
                SendNotificationOneSignal();
            }
        }
        else if (data != null && !receivedResult.isAppInFocus)
        {
            senderUserId = data.optString("senderUserId", null);
            // In the background a counted sender's profile is fetched first, and the display
            // happens in GetUserData's or LoadImageGlide's callbacks.
            if(senderUserId != null && !senderUserId.equals("55f975a34c80e") && pushIsForMe){
                countMsg.AddNewUserCounter(senderUserId);
                GetUserData(senderUserId,URL_RETRIEVE_USERS_INFO);
            }else{
                SendNotificationOneSignal();
            }
        }else
            {
                // A push without additional data is shown as a plain notification.
                SendNotificationOneSignal();
            }

        // App in Focus Show no push for the private msg
        if (receivedResult.isAppInFocus && senderUserId != null && !senderUserId.equals("55f975a34c80e")) {

            OneSignal.clearOneSignalNotifications();
        }
        // Returning true tells OneSignal not to show its own default notification, so only the
        // displayNotification calls above produce one.
        return true;
    }

    /**
     * Called from several paths (direct, profile callbacks, image callbacks); each call builds
     * fresh settings from the fields' current values.
     */
    public void SendNotificationOneSignal(){

        // Override here the Settings have been set into OneSignal Server
        OverrideSettings overrideSettings = new OverrideSettings();
        // The extender runs while displayNotification builds the notification, so it sees
        // remote_picture and appInFocus as they are at that moment.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                if(remote_picture!=null) {
                    builder.setSmallIcon(R.drawable.ic_noti);
                    builder.setLargeIcon(remote_picture);
                }else{
                    builder.setSmallIcon(R.drawable.ic_noti);
                }
                builder.setVibrate(null);
                // "ff9934" parsed as base 16 gives 0xFF9934 = 16750900; its top (alpha) byte is
                // zero.
                builder.setColor(new BigInteger("ff9934", 16).intValue());
                builder.setAutoCancel(true);
                // Maximum priority is applied only when the app is not in front.
                if (!appInFocus) {
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                }
                // The beep plays each time the extender builds a notification.
                playBeep();
                return builder;
            }
        };
        // Display needs the user's push setting or an app in front, plus a signed-in user; for
        // example, with pushsusers off and the app in the background nothing is shown.
        if(send_push_users || appInFocus){
            if(userSignedIn)
            displayNotification(overrideSettings);
        }
    }

    // User Profile Data
    private void GetUserData(final String get_user_id, final String url) {
        //  Retrieve the sender's profile from the server
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The response body is decoded with the platform default charset.
                        String resultResponse = new String(response.data);
                        try {
                            JSONObject result = new JSONObject(resultResponse);
                            // getJSONObject and getString throw when a key is missing, including
                            // country_code, so such a response lands in the catch and shows a
                            // notification without a photo.
                            JSONObject user_dataObj = result.getJSONObject("user_info");
                            push_photo = user_dataObj.getString("photo");
                            push_name = user_dataObj.getString("nickname");
                            onesignal_user_sender_auto = user_dataObj.getString("onesignal_id");
                            user_dataObj.getString("country_code");
                            if (push_photo != null) {
                                // An empty photo path skips the image load and shows the
                                // notification without a large icon.
                                if (!push_photo.equals("")) {
                                    // Absolute URLs load as they are; otherwise, for example,
                                    // "a.jpg" becomes the photos_url resource followed by "a.jpg".
                                    if (push_photo.startsWith("http")) {
                                        LoadImageGlide(push_photo);
                                    } else {
                                        push_photo = getResources().getString(R.string.photos_url) + push_photo;
                                        LoadImageGlide(push_photo);
                                    }
                                } else {
                                    SendNotificationOneSignal();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            SendNotificationOneSignal();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // networkResponse is null when no HTTP reply arrived, for example on a
                        // timeout or when no connection could be made.
                        NetworkResponse errorRes = error.networkResponse;
                        String stringData = "Unknown error";
                        if(errorRes == null){
                            // The class is compared exactly, so subclasses of these errors keep
                            // "Unknown error".
                            if(error.getClass().equals(TimeoutError.class)){
                                stringData = "Request timeout";
                            }else if(error.getClass().equals(NoConnectionError.class)){
                                stringData = "Failed to connect server";
                            }
                        }else{
                            String result = new String(errorRes.data); // Response body
                            try {
                                JSONObject response = new JSONObject(result);

                                String status = response.getString("status");
                                String message = response.getString("message");
                                Log.e("Error Status", status);
                                Log.e("Error Message", message);
                                // A status code combines with the server's message; for example,
                                // 401 with message "Expired" gives "Expired Please login again".
                                if (errorRes.statusCode == 404) {
                                    stringData = "Resource not found";
                                } else if (errorRes.statusCode == 401) {
                                    stringData = message+" Please login again";
                                } else if (errorRes.statusCode == 400) {
                                    stringData = message+" Check your inputs";
                                } else if (errorRes.statusCode == 500) {
                                    stringData = message+" Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // stringData is only logged; every error path still ends in a notification
                        // without a photo.
                        Log.i("Error", stringData);
                        error.printStackTrace();
                        SendNotificationOneSignal();
                        }
                }) {

            /*
             * Sending post parametrs
             * to web server
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The version may be null when the package lookup fails; HashMap stores the null
                // value.
                String app_version_android = GetVersionUser();
                params.put("cmd", "fetchUserInfo");
                params.put("app-version-android", app_version_android);
                params.put("userId", get_user_id);
                return params;
            }
        };
        // The request runs asynchronously, so this method returns before any notification is
        // shown.
        VolleySingleton.getInstance(this).addToRequestQueue(volleyMultipartRequest);

    }
    /**
     * Returns the app's versionName, or null when the PackageManager is missing or the package
     * cannot be found.
     */
    public String GetVersionUser(){
        String version = null;
        PackageManager manager = getPackageManager();
        if (manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException ignore) {
            }
        }
        return version;
    }
    public void playBeep() {
        try {
            // Builds a raw-resource URI from the package name and the resource id of R.raw.beep.
            Uri notification = Uri.parse("android.resource://app.ixnonix.cloudlayer/" + R.raw.beep);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            // getRingtone can return null; the resulting exception is caught below and no sound
            // plays.
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Both the success and the failure callback end in a display, so one load attempt leads to one
     * notification either way.
     */
    public void LoadImageGlide(String image){
                Glide.with(this)
                .asBitmap()
                .load(image)
                .into(new SimpleTarget<Bitmap>(){
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap is stored in the field so that the extender in
                        // SendNotificationOneSignal sets it as the large icon.
                        remote_picture = resource;
                        SendNotificationOneSignal();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        SendNotificationOneSignal();
                    }
                });

    }
}
