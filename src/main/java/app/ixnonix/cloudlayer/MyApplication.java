/*
 * Keeps the application context in a static field for code that has no Context, and starts the
 * push service once per process.
 */
package app.ixnonix.cloudlayer;

import android.app.Application;
import android.content.Context;

import app.ixnonix.cloudlayer.onesignal.MyNotificationOpenedHandler;

import com.onesignal.OneSignal;

public class MyApplication extends Application {

    /**
     * Null until onCreate runs, so getContext returns null before the application is created.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // Push: a tap on a notification opens the chat screen.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new MyNotificationOpenedHandler())
                .init();
    }
}
