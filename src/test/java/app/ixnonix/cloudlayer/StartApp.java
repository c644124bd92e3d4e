package app.ixnonix.cloudlayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * The README's start command: starts the backend replacement, launches Splashscreen as the launcher
 * would, follows the app to each screen it opens, prints which Activity is showing and writes a PNG of
 * each screen (with its dialog, if one is open) under target/screens/. The device has a fingerprint sensor with one
 * enrolled finger. A screen that a screen started for a result hands its result back when it closes, and each SMS
 * code that the phone sign-in sends is printed.
 * -Dsteps="step;step;..." acts as a user would, one step at a time (default: tap:Agree):
 *   tap:ID | tap:Button text | tapitem:ID=POSITION | type:ID=text | menu:ID | back | restart | clear | wait:SECONDS
 *   | push (the push host hands the last notification the app sent to this device's extender service)
 *   | open (the user taps the last delivered notification) | finger (the enrolled finger touches the sensor)
 *   | pick:COLOUR (the album answers the app's last request for a picture with a new photo of that colour)
 * In a step, {sms} stands for the last SMS code printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    private int shot;
    /** What the app started for a result, each with the screen that asked: {Activity, IntentForResult}. */
    private final List<Object[]> asked = new ArrayList<>();
    /** A screen opened for a result, and the request that its result answers. */
    private final Map<Activity, Object[]> answerTo = new HashMap<>();
    private org.json.JSONObject delivered;
    private int smsShown;
    private String lastSms = "";

    @Test
    public void start() throws Exception {
        BackendServer.ensureStarted();
        sensor().setIsHardwareDetected(true);
        sensor().setDefaultFingerprints(1);
        launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
        String steps = System.getProperty("steps", "tap:Agree");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) perform(step.trim());
        }
        System.out.println("START: done; screens in " + new File("target/screens").getAbsolutePath());
    }

    private void perform(String step) throws Exception {
        step = step.replace("{sms}", lastSms); // the member reads the last SMS code off the phone
        System.out.println("START: step " + step);
        Activity current = current();
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.onBackPressed(); else current.onBackPressed();
        } else if (step.equals("restart")) {
            closeApp();
            launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
            return;
        } else if (step.equals("clear")) {
            // As Settings > Apps > Clear data does: the app's own preferences go, the servers keep their accounts.
            closeApp();
            String[] files = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs").list();
            for (String f : files == null ? new String[0] : files) {
                RuntimeEnvironment.getApplication().getSharedPreferences(f.replace(".xml", ""), 0).edit().clear().commit();
            }
            launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
            return;
        } else if (step.startsWith("tapitem:")) {
            String[] kv = step.substring(8).split("=", 2);
            View item = ((android.view.ViewGroup) find(kv[0])).getChildAt(Integer.parseInt(kv[1]));
            int[] at = new int[2];
            item.getLocationInWindow(at);
            float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
            long now = android.os.SystemClock.uptimeMillis();
            View root = current().getWindow().getDecorView();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        } else if (step.equals("push")) {
            List<org.json.JSONObject> sent = com.onesignal.OneSignal.sentNotifications();
            delivered = sent.get(sent.size() - 1);
            Robolectric.buildService(app.ixnonix.cloudlayer.onesignal.MyNotificationExtenderService.class,
                    com.onesignal.OneSignal.pushIntent(RuntimeEnvironment.getApplication(), delivered, false))
                    .create().startCommand(0, 1);
        } else if (step.equals("open")) {
            com.onesignal.OneSignal.openNotification(delivered);
        } else if (step.equals("finger")) {
            sensor().authenticationSucceeds();
        } else if (step.startsWith("pick:")) {
            pick(step.substring(5));
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)) * 1000);
        } else if (step.startsWith("menu:")) {
            current.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(id(step.substring(5))));
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            ((TextView) find(kv[0])).setText(kv[1]);
            return;
        } else if (step.startsWith("tap:")) {
            View v = find(step.substring(4));
            if (v.getParent() instanceof android.widget.AdapterView) { // an item of a dialog's list
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
        }
        follow();
    }

    /** Closes every screen of the app, and the dialog still open on one. */
    private void closeApp() {
        for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
        open.clear();
        asked.clear();
        answerTo.clear();
        if (dialogShowing()) ShadowDialog.getLatestDialog().dismiss();
    }

    private static ShadowFingerprintManager sensor() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /** Answers the app's last request for a picture as the album does: with a new photo of the colour. */
    private void pick(String colour) throws Exception {
        Object[] request = null;
        for (Object[] r : asked) {
            if (Intent.ACTION_GET_CONTENT.equals(((IntentForResult) r[1]).intent.getAction())) request = r;
        }
        if (request == null) throw new IllegalStateException("the app has not asked for a picture");
        asked.remove(request);
        Jobs.answerAlbum((Activity) request[0], ((IntentForResult) request[1]).intent, Color.parseColor(colour));
    }

    /** Keeps what the screen on top started for a result, and hands closed screens' results back. */
    private void results() {
        if (open.isEmpty()) return;
        IntentForResult r;
        while ((r = shadowOf(current()).getNextStartedActivityForResult()) != null) asked.add(new Object[]{current(), r});
        for (ActivityController<? extends Activity> c : open) {
            Object[] request = answerTo.get(c.get());
            if (request != null && c.get().isFinishing()) {
                answerTo.remove(c.get());
                shadowOf((Activity) request[0]).receiveResult(((IntentForResult) request[1]).intent,
                        shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
            }
        }
    }

    private void launch(Intent intent) throws Exception {
        start(intent);
        follow();
    }

    /** Opens every Activity that the app started, until it starts no more. */
    private void follow() throws Exception {
        settle(1500);
        results();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) snapshot();
        // The splash screen waits 3.5 s on its own thread before it starts the next screen.
        long deadline = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < deadline) {
            if (next == null) {
                settle(300);
                results();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Activity top = current();
                boolean splashWaiting = top instanceof Splashscreen && !dialogShowing();
                if (next == null && !splashWaiting && !top.isFinishing()) return;
                continue;
            }
            start(next);
            settle(1500);
            results();
            snapshot();
            next = null;
            deadline = System.currentTimeMillis() + 1500;
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("START: the app asks the system for " + intent.getAction() + " " + intent);
            if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // The user taps Allow in the system's permission dialog.
                org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(current()).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
                current().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
                System.out.println("START: the user allows " + String.join(", ", r.requestedPermissions));
            }
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Object[] request = null;
        for (Object[] r : asked) {
            if (((IntentForResult) r[1]).intent.filterEquals(intent)) request = r;
        }
        asked.remove(request);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        if (request != null) answerTo.put(c.get(), request);
        System.out.println("START: showing " + cls.getName());
    }

    /** The screen on top: the last opened one that is not closing. */
    private Activity current() {
        for (int i = open.size() - 1; i > 0; i--) {
            if (!open.get(i).get().isFinishing()) return open.get(i).get();
        }
        return open.get(0).get();
    }

    private boolean dialogShowing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private View find(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> roots = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(current().getWindow().getDecorView());
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        for (View root : roots) {
            View v = id != 0 ? root.findViewById(id) : null;
            if (v == null) v = byText(root, name);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + name + " on " + current().getClass().getName());
    }

    private static View byText(View v, String text) {
        boolean listItem = v.getParent() instanceof android.widget.AdapterView;
        if ((v instanceof Button || listItem && v instanceof TextView) && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = byText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Lets the main looper run (network answers, animations, delayed posts) for a while; prints new SMS codes. */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The app's clock moves on with the real one, so delayed posts and tap timings behave.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        for (; smsShown < sms.size(); smsShown++) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("SMS code for (\\S+): (\\d+)").matcher(sms.get(smsShown).msg);
            if (!m.find()) continue;
            lastSms = m.group(2);
            System.out.println("START: SMS to " + m.group(1) + " : " + lastSms);
        }
    }

    private void snapshot() throws Exception {
        Activity a = current();
        View root = a.getWindow().getDecorView();
        if (root.getWidth() == 0) return;
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawARGB(120, 0, 0, 0);
            canvas.save();
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName()));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("START: " + a.getClass().getSimpleName() + " -> " + out.getPath());
    }
}
