package app.ixnonix.cloudlayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The README's start command: starts the backend replacement, launches Splashscreen as the launcher
 * would, follows the app to each screen it opens, prints which Activity is showing and writes a PNG of
 * each screen (with its dialog, if one is open) under target/screens/.
 * -Dsteps="step;step;..." acts as a user would, one step at a time (default: tap:Agree):
 *   tap:ID | tap:Button text | tapitem:ID=POSITION | type:ID=text | menu:ID | back | restart | clear | wait:SECONDS
 *   | push (the push host hands the last notification the app sent to this device's extender service)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();
    private int shot;

    @Test
    public void start() throws Exception {
        BackendServer.ensureStarted();
        launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
        String steps = System.getProperty("steps", "tap:Agree");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) perform(step.trim());
        }
        System.out.println("START: done; screens in " + new File("target/screens").getAbsolutePath());
    }

    private void perform(String step) throws Exception {
        System.out.println("START: step " + step);
        Activity current = current();
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.onBackPressed(); else current.onBackPressed();
        } else if (step.equals("restart")) {
            for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
            open.clear();
            launch(new Intent(RuntimeEnvironment.getApplication(), Splashscreen.class));
            return;
        } else if (step.equals("clear")) {
            // As Settings > Apps > Clear data does: the app's own preferences go, the servers keep their accounts.
            for (ActivityController<? extends Activity> c : open) c.pause().stop().destroy();
            open.clear();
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
            Robolectric.buildService(app.ixnonix.cloudlayer.onesignal.MyNotificationExtenderService.class,
                    com.onesignal.OneSignal.pushIntent(RuntimeEnvironment.getApplication(), sent.get(sent.size() - 1), false))
                    .create().startCommand(0, 1);
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(step.substring(5)) * 1000);
        } else if (step.startsWith("menu:")) {
            current.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(id(step.substring(5))));
        } else if (step.startsWith("type:")) {
            String[] kv = step.substring(5).split("=", 2);
            ((TextView) find(kv[0])).setText(kv[1]);
            return;
        } else if (step.startsWith("tap:")) {
            find(step.substring(4)).performClick();
        }
        follow();
    }

    private void launch(Intent intent) throws Exception {
        start(intent);
        follow();
    }

    /** Opens every Activity that the app started, until it starts no more. */
    private void follow() throws Exception {
        settle(1500);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) snapshot();
        // The splash screen waits 3.5 s on its own thread before it starts the next screen.
        long deadline = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < deadline) {
            if (next == null) {
                settle(300);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Activity top = current();
                boolean splashWaiting = top instanceof Splashscreen && !dialogShowing();
                if (next == null && !splashWaiting && !top.isFinishing()) return;
                continue;
            }
            start(next);
            settle(1500);
            snapshot();
            next = null;
            deadline = System.currentTimeMillis() + 1500;
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("START: the app asks the system for " + intent.getAction() + " " + intent);
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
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
        if (v instanceof Button && ((Button) v).getText().toString().equalsIgnoreCase(text)) return v;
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

    /** Lets the main looper run (network answers, animations, delayed posts) for a while. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The app's clock moves on with the real one, so delayed posts and tap timings behave.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
