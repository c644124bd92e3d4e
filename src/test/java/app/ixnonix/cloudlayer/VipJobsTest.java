/*
 * Robolectric tests for the paid offers: the VIP and coin plan lists, the "who viewed my profile"
 * offer, and the dialogs MainActivity shows at start. setUp starts the backend replacement, and
 * each test builds its screens directly. Jobs.waitFor runs the main looper until rows or a toast
 * appear. Billing stays unpaid unless a test sets the static Billing.paid field, which it restores
 * in a finally block. tag, taken from nanoTime, keeps each test's user IDs apart from earlier
 * tests and runs.
 */
package app.ixnonix.cloudlayer;

import static app.ixnonix.cloudlayer.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import app.ixnonix.cloudlayer.users.ShowUserProfile;
import app.ixnonix.cloudlayer.users.Users;
import backend.BackendServer;
import billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String tag = String.valueOf(System.nanoTime());

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
    }

    @Test
    public void plansAreListedAndATapIsAnsweredUnpaid() throws Exception {
        // Both screens use the same recycler_payments id and are expected to list five plans. A
        // tap on the first row of either, while unpaid, must end in the "did not go through"
        // toast.
        for (Class<? extends Activity> screen : List.of(PaymentAreaNew.class, CoinsArea.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler_payments);
            // The adapter can hold items before any row view exists, and getChildAt below needs
            // laid-out rows.
            waitFor(() -> list.getChildCount() > 0);
            assertEquals(5, list.getAdapter().getItemCount());
            String first = app.getResources().getStringArray(screen == CoinsArea.class ? R.array.coins_packages_names : R.array.vip_plans_names)[0];
            assertEquals(first, ((TextView) list.getChildAt(0).findViewById(R.id.txtname)).getText().toString());
            tap(list, 0);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(app.getString(R.string.purchase_did_not_go_through), ShadowToast.getTextOfLatestToast());
            // Without the reset, the next screen's waitFor would see this screen's toast at once
            // and pass too early.
            ShadowToast.reset();
        }
    }

    @Test
    public void visitorsRecordedByShowUserProfileAreOfferedThenShownOnceBought() throws Exception {
        // The device's user is Alice ("a" + tag) while Bob's profile opens, which records her as
        // Bob's visitor. The user then becomes Bob ("b" + tag) to read his visitors.
        Users me = new Users(app);
        me.AddUserID("a" + tag);
        me.AddUserName("Alice");
        me.AddUserGender("f");
        Intent profile = new Intent(app, ShowUserProfile.class).putExtra("getuserid", "b" + tag).putExtra("getnameuser", "Bob")
                .putExtra("getuseravip", "false").putExtra("getphotouser", "").putExtra("getuseriage", "1990")
                .putExtra("getuseracountry", "US").putExtra("getuserfirebase", "fb" + tag).putExtra("getusergender", "m");
        Robolectric.buildActivity(ShowUserProfile.class, profile).setup();
        me.AddUserID("b" + tag);
        me.AddUserName("Bob");

        RecyclerView offers = Robolectric.buildActivity(WhoSeeMyProfile.class).setup().get().findViewById(R.id.recycler_payments);
        // Row 1 carries the visitor count, so at least two rows must be laid out before it is
        // read.
        waitFor(() -> offers.getChildCount() > 1);
        assertEquals(3, offers.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.members_viewed_your_profile, 1),
                ((TextView) offers.getChildAt(1).findViewById(R.id.txtabout)).getText().toString());
        tap(offers, 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.purchase_did_not_go_through), ShadowToast.getTextOfLatestToast());

        // Paid (set by the test alone): see_my_profile opens the visitors list
        ShadowToast.reset();
        // Moves the looper clock 500 ms past the first tap, so the second tap is not taken as a
        // double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // no double tap
        ReflectionHelpers.setStaticField(Billing.class, "paid", true);
        try {
            tap(offers, 0);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            ReflectionHelpers.setStaticField(Billing.class, "paid", false);
        }
        assertEquals(app.getString(R.string.purchase_went_through), ShadowToast.getTextOfLatestToast());
        // Buying this offer turns on only see_my_profile; VIP status stays off.
        assertTrue(me.GetSeeMyProfile());
        assertFalse(me.GetUserVIP());
        // A fresh screen is built because the paid state is read when the screen starts, and the
        // list then shows exactly one visitor row, Alice.
        RecyclerView visitors = Robolectric.buildActivity(WhoSeeMyProfile.class).setup().get().findViewById(R.id.recycler_payments);
        waitFor(() -> visitors.getChildCount() == 1);
        assertEquals("Alice", ((TextView) visitors.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void eachStartOfTheMainScreenRunsTheNags() throws Exception {
        Users me = new Users(app);
        me.AddUserName("Carol");
        me.AddUserID("c" + tag);
        me.AddUserGender("f");
        // The rating and VIP offer counters start at 0 and the photo counter at 1. The test
        // expects only the rating and golden-user dialogs, in that order, and expects the photo
        // counter to drop to 0 with no photo dialog.
        app.getSharedPreferences("RATTINGAPP", Context.MODE_PRIVATE).edit().putInt("remember_soon", 0).commit();
        app.getSharedPreferences("PHOTOPROFILE", Context.MODE_PRIVATE).edit().putInt("remember_set_photo", 1).commit();
        app.getSharedPreferences("OFFERSVIP", Context.MODE_PRIVATE).edit().putInt("remember_soon_offer", 0).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> titles = new ArrayList<>();
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            titles.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
        }
        assertEquals(List.of(app.getString(R.string.rate_the_app), app.getString(R.string.golden_user_btn)), titles);
        assertEquals(0, app.getSharedPreferences("PHOTOPROFILE", Context.MODE_PRIVATE).getInt("remember_set_photo", -1));
    }

    /** A finger's tap in the middle of the list's row. */
    private static void tap(RecyclerView list, int row) {
        // row is a child index among the views on screen, not an adapter position. Coordinates are
        // taken relative to the list because the events go to the list itself. UP follows DOWN 50
        // ms later at the same point, which makes a click rather than a long press.
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
