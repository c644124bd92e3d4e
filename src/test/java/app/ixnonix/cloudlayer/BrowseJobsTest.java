/*
 * Robolectric tests for browsing members: the paged online grid in MainActivity, the per-member
 * sheet opened by tapping a card, SearchActivity's checks, SearchResults' filtering and paging,
 * and ShowUserProfile. Members are made directly on the backend by seed, whose emails, Firebase
 * ids and OneSignal ids end in the run value, so each test's ids are new. signIn writes the local
 * Users record, and a null id leaves a guest. Cards are reached with tap or sheet, which open a
 * member's sheet dialog and click one of its rows. Sent pushes are counted through
 * OneSignal.sentNotifications to show that a repeated report sends nothing.
 */
package app.ixnonix.cloudlayer;

import static app.ixnonix.cloudlayer.Jobs.waitFor;
import static app.ixnonix.cloudlayer.Jobs.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.ixnonix.cloudlayer.admin.Control_User;
import app.ixnonix.cloudlayer.chat.ChatUserActivity;
import app.ixnonix.cloudlayer.users.LoginActivity;
import app.ixnonix.cloudlayer.users.ShowUserProfile;
import app.ixnonix.cloudlayer.users.Users;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.android.controller.ActivityController;
import com.android.volley.RequestQueue;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Year;

import backend.BackendServer;

/** Browsing members: the online grid, the user sheet, the search form, its results and a member's profile. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
    /**
     * Static so the static helpers can use them; setUp assigns both before every test.
     */
    static Application app;
    static String run;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
        // A fresh value per test, appended by seed, fb and os to emails and ids.
        run = String.valueOf(System.nanoTime());
    }

    /** Registers a member (firebase id fb(name), OneSignal id os(name)); returns its user_id. */
    static String seed(String name, String gender, String country, String year, String... more) throws Exception {
        String[] kv = {"cmd", "registerUser", "email", name + run + "@browse.test", "nickname", name, "gender", gender,
                "country_code", country, "birthday_year", year, "aboutUser", "about " + name, "firebase_id", fb(name), "onesignal_id", os(name)};
        return post(java.util.stream.Stream.concat(java.util.Arrays.stream(kv), java.util.Arrays.stream(more)).toArray(String[]::new)).getString("user_id");
    }

    static String fb(String name) { return "fb" + name + run; }

    static String os(String name) { return "os" + name + run; }

    static String s(int res) { return app.getString(res); }

    /** The signed-in member as LoginActivity keeps it (Users); a null id is a guest. */
    static void signIn(String id, String name, String email) {
        Users u = new Users(app);
        u.cleardata();
        if (id == null) return;
        u.AddUserID(id);
        u.AddUserName(name);
        u.AddUserEmail(email);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Resetting afterwards keeps the next wait from matching this toast again.
     */
    static void waitToast(int res) throws InterruptedException {
        waitFor("toast " + s(res), () -> s(res).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    static int count(RecyclerView rv) { return rv.getAdapter().getItemCount(); }

    /** A finger tap on the card at pos (RecyclerTouchListener), then a click on the sheet's row id. */
    static Dialog sheet(RecyclerView rv, int pos, int id) {
        rv.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // no double tap
        tap(rv, rv.getLayoutManager().findViewByPosition(pos));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("sheet shown", d.isShowing());
        d.findViewById(id).performClick();
        idle();
        return d;
    }

    /**
     * A down and an up 20 ms apart at the view's centre. The view's left and top are relative to
     * the RecyclerView, which receives the events.
     */
    static void tap(RecyclerView rv, View v) {
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Runs send, then the main looper until the app's request has been answered and the answer handed over. */
    static void answered(Runnable send) {
        RequestQueue queue = ReflectionHelpers.getField(VolleySingleton.getInstance(app), "mRequestQueue");
        boolean[] done = {false};
        RequestQueue.RequestEventListener listener = (request, event) -> done[0] |= event == RequestQueue.RequestEvent.REQUEST_FINISHED;
        queue.addRequestEventListener(listener);
        send.run();
        waitFor("the answer", () -> done[0]);
        queue.removeRequestEventListener(listener);
    }

    /**
     * Message of the latest AlertDialog, where the screens put refusals and confirmations.
     */
    static String alert() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Takes the next started intent off the queue, or null when none is left.
     */
    static Intent started() { return shadowOf(app).getNextStartedActivity(); }

    static String startedClass() { return started().getComponent().getClassName(); }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    @Test
    public void onlineGridPagesRefreshesAndShowsCards() throws Exception {
        signIn(seed("Admin", "m", "CA", "1980"), "Admin", s(R.string.example_user));
        // Each member gets its own carrier, so the card can be matched to its carrier text.
        for (int i = 1; i <= 31; i++) seed("U" + i, "m", "CA", "1990", "carrier", "Airtel" + i);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.card_recycler_view);
        waitFor("first page", () -> count(rv) == 30);
        View card = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("U31", text(card, R.id.txtname));
        assertTrue(text(card, R.id.txtcountry).endsWith("Canada"));
        assertEquals(View.GONE, card.findViewById(R.id.picgold).getVisibility());
        assertTrue(text(card, R.id.txtemail).endsWith("U31" + run + "@browse.test")); // admins only
        assertTrue(text(card, R.id.txtcarrier).endsWith("Airtel31"));

        rv.scrollToPosition(29);
        waitFor("next page", () -> count(rv) == 32);

        seed("Newcomer", "f", "FR", "1995");
        rv.scrollToPosition(0);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swiperefresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // A refresh goes back to one page of 30, with the member registered since on top.
        waitFor("refreshed first page", () -> count(rv) == 30 && rv.getLayoutManager().findViewByPosition(0) != null
                && "Newcomer".equals(text(rv.getLayoutManager().findViewByPosition(0), R.id.txtname)));
    }

    @Test
    public void userSheetOnTheGrid() throws Exception {
        String me = seed("Me", "m", "CA", "1985"), ann = seed("Ann", "f", "CA", "1990"), bob = seed("Bob", "m", "FR", "1992");
        signIn(me, "Me", "me" + run + "@browse.test");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.card_recycler_view);
        waitFor("grid", () -> count(rv) == 3);
        while (started() != null) ; // MyPermission's permission request

        // A plain member's sheet hides the admin row; chat on Bob opens ChatUserActivity with
        // Bob's ids.
        assertEquals(View.GONE, sheet(rv, 0, R.id.txt_chat).findViewById(R.id.txt_admin).getVisibility());
        Intent chat = started();
        assertEquals(ChatUserActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("getuserid"));
        assertEquals(fb("Bob"), chat.getStringExtra("getuserfirebase"));
        // Chatting with oneself is refused with an alert and starts nothing.
        sheet(rv, 2, R.id.txt_chat);
        assertEquals(s(R.string.you_can_not_talk_to_yourself), alert());
        assertNull(started());
        sheet(rv, 1, R.id.txt_profile);
        Intent profile = started();
        assertEquals(ShowUserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann, profile.getStringExtra("getuserid"));

        sheet(rv, 1, R.id.txt_like);
        waitToast(R.string.liked);
        sheet(rv, 1, R.id.txt_favorite);
        waitToast(R.string.added_fav);
        // The push count before the first report. After a second report it must have grown by
        // exactly one.
        int sent = OneSignal.sentNotifications().size();
        sheet(rv, 1, R.id.txt_block);
        yes();
        waitToast(R.string.report_sent);
        // The report's push goes to Ann's OneSignal id.
        assertEquals(os("Ann"), OneSignal.sentNotifications().get(sent).getJSONArray("include_player_ids").getString(0));
        sheet(rv, 1, R.id.txt_block);
        yes();
        assertEquals(s(R.string.already_report), alert());
        assertEquals(sent + 1, OneSignal.sentNotifications().size());

        // the member leaves a grid before the answer to a like comes
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView leftRv = left.get().findViewById(R.id.card_recycler_view);
        waitFor("second grid", () -> count(leftRv) == 3);
        // The like is sent and that grid destroyed before its answer arrives. The test only
        // requires that handling the late answer does not fail.
        answered(() -> {
            sheet(leftRv, 1, R.id.txt_like);
            left.pause().stop().destroy();
        });
        while (started() != null) ;

        // Changing the stored email to example_user2 makes the sheet show the admin row, which
        // opens Control_User.
        new Users(app).AddUserEmail(s(R.string.example_user2));
        assertEquals(View.VISIBLE, sheet(rv, 0, R.id.txt_admin).findViewById(R.id.txt_admin).getVisibility());
        Intent admin = started();
        assertEquals(Control_User.class.getName(), admin.getComponent().getClassName());
        // Bob was seeded without a carrier, and the admin screen is given "NOT SMARTPHONE" for
        // him.
        assertEquals("NOT SMARTPHONE", admin.getStringExtra("getusercarrier"));

        // As a guest, a like asks the member to register, and agreeing opens LoginActivity.
        signIn(null, null, null);
        sheet(rv, 0, R.id.txt_like);
        assertEquals(s(R.string.go_register), alert());
        yes();
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void searchFormChecksAndStartsResults() throws Exception {
        signIn(seed("Me", "m", "CA", "1985"), "Me", "me" + run + "@browse.test");
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // setText with false fills these choice fields without opening their filter dropdowns.
        AutoCompleteTextView country = a.findViewById(R.id.spnr_country), km = a.findViewById(R.id.spnr_kelometer);
        assertEquals(app.getResources().getStringArray(R.array.countries_name_chat_en).length, country.getAdapter().getCount());

        // With no country, the search is refused on the country field and nothing starts.
        a.findViewById(R.id.btn_search).performClick();
        assertEquals(s(R.string.select_country), country.getError().toString());
        assertNull(started());

        // Choosing "3 kilometer" brings up an alert and clears the distance, and no search starts.
        km.setText("3 kilometer", false);
        a.findViewById(R.id.btn_search).performClick();
        assertEquals(s(R.string.you_have_chosen_a_search_for_someone_close), alert());
        assertEquals("", km.getText().toString());
        assertNull(started());

        country.setText("Canada", false);
        shadowOf(a).clickMenuItem(R.id.clean);
        assertEquals("", country.getText().toString());

        country.setText("Canada", false);
        ((AutoCompleteTextView) a.findViewById(R.id.spnr_gender)).setText("female", false);
        ((AutoCompleteTextView) a.findViewById(R.id.spnr_purpose)).setText("friendship", false);
        km.setText("50 kilometer", false);
        a.findViewById(R.id.btn_search).performClick();
        Intent i = started();
        assertEquals(SearchResults.class.getName(), i.getComponent().getClassName());
        // The form passes codes, not labels: female becomes "f" and friendship "1". The distance
        // is passed as "50", and search_age_to is null because no age was chosen.
        assertEquals("Canada f 1 50 null", i.getStringExtra("search_country") + " " + i.getStringExtra("search_gender") + " "
                + i.getStringExtra("search_purpose") + " " + i.getStringExtra("search_kilometer") + " " + i.getStringExtra("search_age_to"));
    }

    @Test
    public void searchResultsFilterPageAndAskGuestsToRegister() throws Exception {
        // 31 matching women in Canada born in 1990 and looking for purposes 0 and 1, which is one
        // more than a page.
        for (int i = 1; i <= 31; i++) post("cmd", "submitUserMoreInfo", "user_id", seed("Hit" + i, "f", "CA", "1990"), "looking_for", "0,1");
        String[] misses = {"FR f 1990 1", "CA m 1990 1", "CA f 1970 1", "CA f 1990 2"}; // each misses one filter
        // Each miss is seeded from its four fields; hashCode of the line gives each a distinct
        // nickname.
        for (String m : misses) {
            String[] f = m.split(" ");
            post("cmd", "submitUserMoreInfo", "user_id", seed("Miss" + m.hashCode(), f[1], f[0], f[2]), "looking_for", f[3]);
        }
        post("cmd", "submitUserMoreInfo", "user_id", seed("Traveller", "m", "FR", "1980"), "looking_for", "4");
        // Searches run as a guest; the guest sheet check below depends on it.
        signIn(null, null, null);
        // "Travel together" on the search form (code 4) finds the one member who ticked it, not "maybe marriage" (3)
        SearchActivity form = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((AutoCompleteTextView) form.findViewById(R.id.spnr_purpose)).setText("Travel together", false);
        form.findViewById(R.id.btn_search).performClick();
        SearchResults travel = Robolectric.buildActivity(SearchResults.class, started()).setup().get();
        waitFor("one traveller", () -> travel.contactListMore.size() == 1 && "Traveller".equals(travel.contactListMore.get(0).get("nickname")));
        // The filters are given as extras: country Canada, gender f, purpose 1, and birth years
        // 1985 to 1995. Every Hit matches them, and each Miss fails one.
        Intent search = new Intent(app, SearchResults.class).putExtra("search_country", "Canada").putExtra("search_gender", "f")
                .putExtra("search_purpose", "1").putExtra("search_age_from", "1985").putExtra("search_age_to", "1995");
        SearchResults a = Robolectric.buildActivity(SearchResults.class, search).setup().get();
        RecyclerView rv = a.findViewById(R.id.card_recycler_view);
        waitFor("first page", () -> count(rv) == 30);
        rv.scrollToPosition(29);
        // Scrolling to position 29 loads the last hit; no miss may appear among the 31.
        waitFor("next page", () -> count(rv) == 31);
        for (java.util.HashMap<String, String> u : a.contactListMore) assertTrue(u.get("nickname").startsWith("Hit"));

        // Position 30 is the card loaded by the second page.
        sheet(rv, 30, R.id.txt_chat); // a guest's chat tap: asked to register
        assertEquals(s(R.string.go_register), alert());
        yes();
        assertEquals(LoginActivity.class.getName(), startedClass());

        // a tap on an old card while a pull to refresh waits for its answer opens no sheet
        Dialog last = ShadowDialog.getLatestDialog();
        // Moves the clock a second on, so the coming tap is not paired with the previous one as a
        // double tap.
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1)); // no double tap
        a.DoRefresh();
        tap(rv, rv.getChildAt(0));
        // The latest dialog is still the old one, so the tap opened no sheet while the refresh
        // waited.
        assertSame(last, ShadowDialog.getLatestDialog());
        waitFor("first page again", () -> count(rv) == 30);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileShowsInfoPhotosVisitSheetAndShare() throws Exception {
        String me = seed("Me", "m", "CA", "1985");
        signIn(me, "Me", "me" + run + "@browse.test");
        // a white picture as main photo and as image1..3, put in storage as AddMorePics does
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        white.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Eve's pictures are put under the storage URL followed by her Firebase id, with the four
        // names main and image1 to image3.
        StorageReference dir = FirebaseStorage.getInstance().getReferenceFromUrl(s(R.string.firbase_storage_url) + fb("Eve"));
        for (String n : new String[]{"main", "image1", "image2", "image3"}) dir.child(n).putBytes(png.toByteArray());
        String photo = dir.child("main").getDownloadUrl().getResult().toString();
        String eve = seed("Eve", "f", "CA", "1990", "photo_path", photo);
        // looking_for "1,4" is shown as "friendship Travel together". Height is not sent and stays
        // hidden.
        post("cmd", "submitUserMoreInfo", "user_id", eve, "weight", "60", "kids", "2", "looking_for", "1,4");

        Intent open = new Intent(app, ShowUserProfile.class).putExtra("getuserid", eve).putExtra("getnameuser", "Eve")
                .putExtra("getphotouser", photo).putExtra("getonesignaluser", os("Eve")).putExtra("getuseriage", "1990")
                .putExtra("getuserabout", "about Eve").putExtra("getuseracountry", "CA").putExtra("getuseravip", "false")
                .putExtra("getuserfirebase", fb("Eve")).putExtra("getusergender", "f");
        ShowUserProfile a = Robolectric.buildActivity(ShowUserProfile.class, open).setup().get();
        View root = a.getWindow().getDecorView();
        assertEquals("Eve " + s(R.string.profile), a.getTitle().toString());
        // The age shown is the current year minus the birth year passed in getuseriage.
        assertEquals("age: " + (Year.now().getValue() - 1990) + " Year", text(root, R.id.txtuserage));
        assertEquals("From a state: Canada", text(root, R.id.txtusercountry));
        assertEquals(View.GONE, a.findViewById(R.id.img_golden).getVisibility());
        waitFor("extra info", () -> a.findViewById(R.id.txtuserweight).getVisibility() == View.VISIBLE);
        assertEquals("Weight: 60", text(root, R.id.txtuserweight));
        assertEquals("The relationship I am looking for:  friendship Travel together", text(root, R.id.txtuserlookingfor));
        assertEquals(View.GONE, a.findViewById(R.id.txtuserheight).getVisibility()); // "-1"
        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.slider)).getChildAt(0);
        // The slider's first child is a ViewPager whose adapter must hold all four stored
        // pictures.
        waitFor("main photo and image1..3", () -> pager.getAdapter().getCount() == 4);
        // Opening the profile records a visit in Eve's whoseemyprofile document, under the
        // viewer's id as field name.
        String visit = FirebaseFirestore.getInstance().collection("whoseemyprofile").document(eve).get().getResult().getString(me);
        assertTrue(visit, visit.startsWith("visited####Me####"));

        // another member's profile opened over this one: this one still acts on Eve
        Robolectric.buildActivity(ShowUserProfile.class, new Intent(open).putExtra("getuserid", seed("Max", "m", "CA", "1991"))
                .putExtra("getnameuser", "Max").putExtra("getonesignaluser", os("Max")).putExtra("getuserfirebase", fb("Max"))).setup();
        // The contact sheet on a profile hides its profile row; chat starts with Eve's Firebase
        // id.
        assertEquals(View.GONE, contact(a, R.id.txt_chat).findViewById(R.id.txt_profile).getVisibility());
        assertEquals(fb("Eve"), started().getStringExtra("getuserfirebase"));
        contact(a, R.id.txt_like);
        waitToast(R.string.like_sent);
        int sent = OneSignal.sentNotifications().size();
        contact(a, R.id.txt_block);
        yes();
        waitToast(R.string.report_sent);
        assertEquals(os("Eve"), OneSignal.sentNotifications().get(sent).getJSONArray("include_player_ids").getString(0));
        contact(a, R.id.txt_block);
        yes();
        assertEquals(s(R.string.already_report), alert());
        assertEquals(sent + 1, OneSignal.sentNotifications().size());

        shadowOf(a).clickMenuItem(R.id.shareuser);
        Intent[] share = new Intent[1];
        // The share intent is polled for because it starts later than the menu click.
        waitFor("share", () -> (share[0] = started()) != null);
        Intent send = share[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(s(R.string.app_text_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The shared file is read from the app's external Pictures directory under the URI's last
        // path segment.
        byte[] file = java.nio.file.Files.readAllBytes(new java.io.File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES),
                image.getLastPathSegment()).toPath()); // the provider's "shared" folder
        Bitmap shared = BitmapFactory.decodeByteArray(file, 0, file.length);
        int dark = 0;
        // Counts pixels in the bottom 50 rows whose red value is below 100. The source picture is
        // all white, so these pixels must come from drawing on it.
        for (int y = 150; y < 200; y++) for (int x = 0; x < 200; x++) if (Color.red(shared.getPixel(x, y)) < 100) dark++;
        assertTrue("the title is drawn at the bottom", dark > 20);
        // A point near the top must stay pure white, so the picture itself was kept.
        assertEquals(Color.WHITE, shared.getPixel(100, 20));
    }

    /**
     * Opens the profile's contact sheet from its menu, clicks the row id and runs the main looper
     * so the click's work is done.
     */
    static Dialog contact(ShowUserProfile a, int id) {
        shadowOf(a).clickMenuItem(R.id.contact);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        idle();
        return d;
    }
}
