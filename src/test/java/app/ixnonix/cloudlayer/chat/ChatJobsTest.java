/*
 * Plays chat conversations end to end under Robolectric: messages, a photo, blocking, the chat
 * list's unread count and incoming pushes. Switching between users only rewrites the local Users
 * store through signIn, so both sides of one conversation run in the same process, and earlier
 * activities stay alive while the other user acts. Outgoing pushes are read back from
 * OneSignal.sentNotifications(), and incoming ones are replayed through
 * MyNotificationExtenderService. Every row check goes through row(), which polls until the adapter
 * holds the expected count and the row is laid out.
 */
package app.ixnonix.cloudlayer.chat;

import java.util.stream.Stream;
import java.util.Arrays;
import static app.ixnonix.cloudlayer.Jobs.answerAlbum;
import static app.ixnonix.cloudlayer.Jobs.waitFor;
import static app.ixnonix.cloudlayer.Jobs.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.onesignal.MyNotificationExtenderService;
import app.ixnonix.cloudlayer.users.ShowUserProfile;
import app.ixnonix.cloudlayer.users.Users;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * One application instance, used for resource strings, shadows and the system
     * NotificationManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A per-test suffix from System.nanoTime() that is added to every user id and email, so ids
     * differ from one test to the next.
     */
    private String run;

    @Before
    public void setUp() {
        // The server is started on first use, and reset clears what earlier tests left on it, so
        // each test begins with no stored users, messages or blocks.
        BackendServer.ensureStarted();
        BackendServer.reset();
        run = String.valueOf(System.nanoTime());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoUsersExchangeMessagesAndAPhoto() throws Exception {
        // The ids "a"+run and "b"+run are only written locally and are never registered through
        // seed.
        signIn("a" + run, "Adam");
        ChatUserActivity adam = open("b" + run, "Bella");
        send(adam, "Hello Bella");
        // The push is addressed to "os-" plus the partner's id, because chat() passes that value
        // as getonesignaluser; its data carries the sender id and the recipient id.
        JSONObject push = last();
        assertEquals("os-b" + run, push.getJSONArray("include_player_ids").getString(0));
        assertEquals("a" + run, push.getJSONObject("data").getString("senderUserId"));
        assertEquals("b" + run, push.getJSONObject("data").getString("yourID"));

        // Adam's ChatUserActivity stays open while the local user becomes Bella, which is what
        // lets the checks further on see her reply arrive in his thread.
        signIn("b" + run, "Bella");
        ChatUserActivity bella = open("a" + run, "Adam");
        RecyclerView rv = bella.findViewById(R.id.recycler_chat_thread);
        // Exactly one row: Adam's message, on Bella's side.
        View row = row(rv, 0, 1);
        assertEquals(Gravity.LEFT, side(row));
        assertEquals("Hello Bella", text(row, R.id.message));
        // The timestamp reads as the sender's name, a comma and the "now" string.
        assertEquals("Adam, " + app.getString(R.string.now), text(row, R.id.timestamp));
        send(bella, "Hi Adam");
        // Once Bella has sent, there are exactly two rows, and row 1, her own message, sits on the
        // right.
        assertEquals(Gravity.RIGHT, side(row(rv, 1, 2)));

        // Adam's open thread hears the answer on the other side
        RecyclerView arv = adam.findViewById(R.id.recycler_chat_thread);
        // In Adam's thread, row 0 is his own first message, so it is on the right.
        assertEquals(Gravity.RIGHT, side(row(arv, 0, 2)));
        assertEquals("Hi Adam", text(row(arv, 1, 2), R.id.message));

        // Bella sends a photo from the album: uploaded to storage, sent as immg://; both sides show it, a tap shows it full size
        bella.findViewById(R.id.btn_chat_photo).performClick();
        // The photo button starts an ACTION_GET_CONTENT request for a result, and answerAlbum
        // answers it with a red picture.
        ShadowActivity.IntentForResult pick = shadowOf(bella).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        answerAlbum(bella, pick.intent, Color.RED);
        for (RecyclerView thread : new RecyclerView[]{rv, arv}) {
            // A photo row hides its text view and shows imgchat; the check runs on both threads,
            // each of which must reach exactly three rows.
            waitFor(() -> row(thread, 2, 3).findViewById(R.id.message).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, row(thread, 2, 3).findViewById(R.id.imgchat).getVisibility());
        }
        assertTrue(last().getJSONObject("contents").getString("en").startsWith("immg://chat_b" + run + "_"));
        row(arv, 2, 3).findViewById(R.id.imgchat).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aBlockFromTheProfileStopsThePartnersMessagesUntilUnblocked() throws Exception {
        // Unlike the ids that signIn writes, seed registers these users on the backend, which the
        // block calls need.
        String a = seed("Adam", "m"), b = seed("Bella", "f");
        signIn(a, "Adam");
        // The extras ShowUserProfile reads for the profile it shows, here Bella's.
        Intent bellasProfile = new Intent(app, ShowUserProfile.class).putExtra("getuserid", b).putExtra("getnameuser", "Bella")
                .putExtra("getuseravip", "false").putExtra("getphotouser", "").putExtra("getuseriage", "1990")
                .putExtra("getuseracountry", "US").putExtra("getonesignaluser", "os-" + b).putExtra("getusergender", "f")
                .putExtra("getuserfirebase", "fb" + b);
        ActivityController<ShowUserProfile> profile = Robolectric.buildActivity(ShowUserProfile.class, bellasProfile).setup();
        blockItem(profile.get(), R.string.lbl_block, R.string.ask_block_member);
        // Blocking goes through the backend in the background, so the test polls isUserBlocked
        // until it reports "1".
        waitFor(() -> blockState(a, b).equals("1"));

        signIn(b, "Bella");
        ActivityController<ChatUserActivity> chat = chat(a, "Adam");
        waitFor(() -> chat.get().blockedByPartner);
        // The notification count is taken before the send, so that an unchanged count afterwards
        // proves no push went out.
        int sent = OneSignal.sentNotifications().size();
        send(chat.get(), "Why?");
        assertEquals(app.getString(R.string.chat_blocked_you), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(sent, OneSignal.sentNotifications().size());
        // The refused message is never added to the adapter.
        assertEquals(0, chat.get().mAdapter.getItemCount());

        // Adam's own block does not stop him writing; then he unblocks and Bella's next message goes through
        signIn(a, "Adam");
        ActivityController<ChatUserActivity> adams = chat(b, "Bella");
        // The flag is forced to true, then pause and resume must refresh it from the backend; Adam
        // is the one who blocked, so it goes back to false and his message goes through.
        adams.get().blockedByPartner = true;
        adams.pause().resume();
        waitFor(() -> !adams.get().blockedByPartner);
        send(adams.get(), "Sorry");
        assertEquals("Sorry", text(row(adams.get().recyclerView, 0, 1), R.id.message));
        // Pausing and resuming the profile makes it reload, so blockItem can wait for the Unblock
        // title.
        profile.pause().resume();
        blockItem(profile.get(), R.string.lbl_unblock, R.string.ask_unblock_member);
        waitFor(() -> blockState(a, b).equals("0"));
        signIn(b, "Bella");
        // Bella's chat rechecks the block on resume and clears blockedByPartner once Adam has
        // unblocked.
        chat.pause().resume();
        waitFor(() -> !chat.get().blockedByPartner);
        send(chat.get(), "Thanks");
        // Row 0 is Adam's "Sorry", so Bella's "Thanks" is row 1 of 2.
        assertEquals("Thanks", text(row(chat.get().recyclerView, 1, 2), R.id.message));
    }

    /** Waits for the profile's block item to show its title, picks it and answers Yes to its question. */
    private void blockItem(ShowUserProfile p, int title, int question) {
        // One RoboMenu is rebuilt on every poll, so the title it shows follows the profile's
        // current block state.
        RoboMenu menu = new RoboMenu(p);
        waitFor(() -> {
            menu.clear();
            p.onCreateOptionsMenu(menu);
            p.onPrepareOptionsMenu(menu);
            return app.getString(title).equals(menu.findItem(R.id.blockuser).getTitle().toString());
        });
        assertTrue(menu.findItem(R.id.blockuser).isVisible());
        shadowOf(p).clickMenuItem(R.id.blockuser);
        assertEquals(app.getString(question), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button is the Yes answer to the block or unblock question.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String blockState(String me, String other) {
        // optString returns an empty string when is_blocked is missing, so a caller waiting for
        // "1" or "0" simply keeps polling.
        return post("cmd", "isUserBlocked", "userId", me, "userId_other", other).optString("is_blocked");
    }

    @Test
    public void conversationListShowsUnreadCountUntilRead() throws Exception {
        String a = seed("Adam", "m"), b = seed("Bella", "f");
        signIn(a, "Adam");
        send(open(b, "Bella"), "Are you there?");
        JSONObject push = last();

        signIn(b, "Bella");
        // Bella's device receives Adam's push while not in focus, and the service counts it as
        // unread.
        startService(push, false);
        ActivityController<ChatActivity> list = Robolectric.buildActivity(ChatActivity.class).setup();
        ChatActivity chats = list.get();
        RecyclerView rv = chats.findViewById(R.id.recycler_chat_rooms);
        View room = row(rv, 0, 1);
        assertEquals("Adam", text(room, R.id.name));
        assertEquals("Are you there?", text(room, R.id.message));
        // An unread room shows a visible count of 1 and a bold timestamp.
        assertEquals("1", text(room, R.id.count));
        assertEquals(View.VISIBLE, room.findViewById(R.id.count).getVisibility());
        assertEquals(Typeface.BOLD, ((TextView) room.findViewById(R.id.timestamp)).getTypeface().getStyle());

        // A down event and an up event 20 ms apart at the centre of the row make a tap on the
        // first room.
        float x = room.getLeft() + room.getWidth() / 2f, y = room.getTop() + room.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        Intent thread = shadowOf(chats).getNextStartedActivity();
        assertEquals(ChatUserActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(a, thread.getStringExtra("getuserid"));
        assertEquals("os-" + a, thread.getStringExtra("getonesignaluser"));
        // Opening the thread marks it read, and pausing and resuming the list reloads it, so the
        // count is hidden and the timestamp goes back to normal style.
        Robolectric.buildActivity(ChatUserActivity.class, thread).setup();
        list.pause().resume();
        assertEquals(View.GONE, row(rv, 0, 1).findViewById(R.id.count).getVisibility());
        assertEquals(Typeface.NORMAL, ((TextView) row(rv, 0, 1).findViewById(R.id.timestamp)).getTypeface().getStyle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receivedPushCountsAndShowsTheSendersPhoto() throws Exception {
        // Sami's photo_path is the download URL of a red upload, so the service has a picture to
        // load for the notification's large icon.
        String sami = seed("Sami", "m", "photo_path", upload("face" + run).getDownloadUrl().getResult().toString());
        signIn("r" + run, "Rita");

        startService(notification("Hi Rita")
                .put("data", new JSONObject().put("senderUserId", sami).put("yourID", "r" + run)), false);
        // The counter rises right after startCommand, while the notification itself appears only
        // later, as the waitFor that follows shows.
        assertEquals(1, new CountReadUnreadMessages(app, "r" + run).GetUserCounter(sami));
        waitFor(() -> shown().size() == 1);
        assertNotNull(shown().get(0).getLargeIcon());
        assertEquals("Hi Rita", shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // a report notice from the system sender is shown at once and not counted
        startService(notification("Reported")
                .put("data", new JSONObject().put("type", "8").put("senderUserId", "55f975a34c80e").put("yourID", "r" + run)), false);
        // The report notice is already shown, with no wait, right after its service call.
        assertEquals(2, shown().size());
        assertEquals(0, new CountReadUnreadMessages(app, "r" + run).GetUserCounter("55f975a34c80e"));

        // one service handles a push meant for another member, then one for Rita: hers is counted again
        MyNotificationExtenderService service = startService(notification("Hi")
                .put("data", new JSONObject().put("senderUserId", sami).put("yourID", "x" + run)), false);
        // The same service instance handles a second start with startId 2; Rita's counter goes
        // from 1 to 2, so the push addressed to "x"+run was not counted for her.
        service.onStartCommand(OneSignal.pushIntent(app, notification("Hi again")
                .put("data", new JSONObject().put("senderUserId", sami).put("yourID", "r" + run)), false), 0, 2);
        assertEquals(2, new CountReadUnreadMessages(app, "r" + run).GetUserCounter(sami));
    }

    @Test
    public void pushWithoutDataSenderProfileOrPhotoIsStillShown() throws Exception {
        signIn("r" + run, "Rita");
        String lost = seed("Lost", "m", "photo_path", "missing" + run + ".jpg");
        // Four pushes, each missing something: one in focus with no data at all, one with no
        // sender, one from an unregistered sender, and one whose sender's photo path does not
        // exist.
        startService(notification("News"), true);
        startService(notification("No sender")
                .put("data", new JSONObject().put("yourID", "r" + run)), false);
        startService(notification("Gone")
                .put("data", new JSONObject().put("senderUserId", "gone" + run).put("yourID", "r" + run)), false);
        startService(notification("No photo")
                .put("data", new JSONObject().put("senderUserId", lost).put("yourID", "r" + run)), false);
        waitFor("four notifications", () -> shown().size() == 4);
    }

    @Test
    public void openedPushStartsTheChatList() throws Exception {
        // The sender "s"+run has no conversation with anyone, so the chat list that opens shows
        // its empty text.
        OneSignal.openNotification(notification("Hi")
                .put("data", new JSONObject().put("senderUserId", "s" + run)));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // The activity is started from the application rather than from an activity, and it
        // carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ChatActivity chats = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, chats.findViewById(R.id.txt_chat_rooms_empty).getVisibility());
    }

    /**
     * Writes to local storage only; the gender is always "m", and the push id "os-"+id matches
     * what chat() sends.
     */
    private void signIn(String id, String name) {
        Users users = new Users(app);
        users.AddUserID(id);
        users.AddUserName(name);
        users.AddUserGender("m");
        users.AddUserOnesignal("os-" + id);
    }

    private ChatUserActivity open(String id, String name) {
        return chat(id, name).get();
    }

    private ActivityController<ChatUserActivity> chat(String id, String name) {
        Intent i = new Intent(app, ChatUserActivity.class).putExtra("getuserid", id).putExtra("getnameuser", name)
                .putExtra("getphotouser", "").putExtra("getonesignaluser", "os-" + id);
        return Robolectric.buildActivity(ChatUserActivity.class, i).setup();
    }

    private void send(ChatUserActivity a, String text) {
        ((EditText) a.findViewById(R.id.input_chat_message)).setText(text);
        // Idling the main looper runs the work posted by the click before the caller makes its
        // checks.
        a.findViewById(R.id.btn_chat_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A red picture in storage, as the app uploads photos. */
    private StorageReference upload(String name) {
        // A 64 by 64 red bitmap encoded as PNG at quality 100.
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        face.compress(Bitmap.CompressFormat.PNG, 100, png);
        StorageReference ref = FirebaseStorage.getInstance().getReferenceFromUrl(app.getString(R.string.firbase_storage_url)).child(name);
        ref.putBytes(png.toByteArray());
        return ref;
    }

    /** A notification as OneSignal sends it, with its text. */
    private static JSONObject notification(String text) throws JSONException {
        // Only contents.en is set; callers add a data object when the push needs sender or
        // recipient ids.
        return new JSONObject().put("contents", new JSONObject().put("en", text));
    }

    private static JSONObject last() {
        List<JSONObject> sent = OneSignal.sentNotifications();
        // Throws when no push has been sent yet.
        return sent.get(sent.size() - 1);
    }

    private MyNotificationExtenderService startService(JSONObject push, boolean inFocus) {
        // The service is created, then started once with flags 0 and startId 1; the instance is
        // returned so a test can start it again.
        return Robolectric.buildService(MyNotificationExtenderService.class, OneSignal.pushIntent(app, push, inFocus))
                .create().startCommand(0, 1).get();
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Row pos of rv once it holds count rows. */
    private static View row(RecyclerView rv, int pos, int count) {
        // Both conditions are needed: the count must be exact, so extra rows fail the wait, and
        // the row must be laid out before findViewByPosition can return it.
        waitFor(() -> rv.getAdapter().getItemCount() == count && rv.getLayoutManager().findViewByPosition(pos) != null);
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    /** LEFT for the other's bubble (chat_item_other), RIGHT for my own (chat_item_self). */
    private static int side(View row) {
        int gravity = ((LinearLayout) row).getGravity();
        // Relative gravity is resolved for left-to-right layout, then only the horizontal bits are
        // kept; for example END becomes RIGHT.
        return Gravity.getAbsoluteGravity(gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Registers a user on the backend with Jobs.post, at the app's API address; returns the user_id. */
    private String seed(String name, String gender, String... more) throws Exception {
        String[] fields = {"cmd", "registerUser", "email", name + run + "@chat.test", "nickname", name, "gender", gender};
        // Any extra arguments are appended as further key and value pairs, such as photo_path; the
        // email is made unique with the run suffix.
        return post(Stream.concat(Arrays.stream(fields), Arrays.stream(more)).toArray(String[]::new)).getString("user_id");
    }
}
