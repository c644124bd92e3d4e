/*
 * Robolectric tests of the admin screens Control_User and EditUserPics against the backend
 * replacement, which is started and reset before each test. signIn registers an account through
 * Jobs.post and stores its email in Users, so the app treats the device as signed in as that
 * account. Screens are built directly from intent extras. Outcomes are checked in the backend's
 * fetchUserInfo answer, OneSignal's list of sent notifications, the next started intent, toasts,
 * and the storage replacement's files. tag keeps the emails, player ids and storage folders of
 * different tests apart.
 */
package app.ixnonix.cloudlayer.admin;

import static app.ixnonix.cloudlayer.Jobs.waitFor;
import static app.ixnonix.cloudlayer.Jobs.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.users.Users;
import backend.BackendServer;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.onesignal.OneSignal;
import stubs.Settings;

@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final String tag = String.valueOf(System.nanoTime());

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        BackendServer.reset();
    }

    @Test
    public void adminSavesAnotherUsersName() throws Exception {
        signIn("admin@cloudlayer.test");
        String userId = register("user" + tag + "@cloudlayer.test");
        Intent intent = new Intent(app, Control_User.class).putExtra("getuserid", userId).putExtra("getnameuser", "Oldname")
                .putExtra("getusergender", "f").putExtra("getuseriage", "1990").putExtra("getuservip", "true")
                .putExtra("getphotouser", "p.jpg").putExtra("getonesignaluser", "os" + tag).putExtra("getuserfirebase", "fb" + tag);
        Control_User screen = Robolectric.buildActivity(Control_User.class, intent).setup().get();
        // The extra getuservip "true" makes the golden badge visible, and gender "f" is shown as
        // "female".
        assertEquals(View.VISIBLE, screen.img_golden.getVisibility());
        assertEquals("female", screen._newspnrgender.getText().toString());

        screen._newnameText.setText("Newname");
        screen._updateNameButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.admin_user_saved), ShadowToast.getTextOfLatestToast());
        // The backend must hold the new nickname and keep the gender that register gave the user.
        JSONObject info = post("cmd", "fetchUserInfo", "userId", userId).getJSONObject("user_info");
        assertEquals("Newname", info.getString("nickname"));
        assertEquals("f", info.getString("gender"));

        screen._special_message.setText("Hello " + tag);
        screen.findViewById(R.id.btn_send_special).performClick();
        // Read right after the click with no wait, so the send is expected to be recorded
        // synchronously.
        List<JSONObject> sent = OneSignal.sentNotifications();
        JSONObject last = sent.get(sent.size() - 1);
        assertEquals("Hello " + tag, last.getJSONObject("contents").getString("en"));
        assertEquals("os" + tag, last.getJSONArray("include_player_ids").getString(0));

        screen.findViewById(R.id.btn_edit_pics).performClick();
        Intent pics = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditUserPics.class.getName(), pics.getComponent().getClassName());
        // Joined into one string so that a single assertion checks that all three extras are
        // passed on to EditUserPics.
        assertEquals("fb" + tag + " true p.jpg", pics.getStringExtra("getuserfirebase") + " " + pics.getStringExtra("getuservip") + " " + pics.getStringExtra("getuserpic"));
    }

    @Test
    public void nonAdminIsClosedOutOfEditUserPics() throws Exception {
        signIn("user" + tag + "@cloudlayer.test");
        EditUserPics screen = Robolectric.buildActivity(EditUserPics.class,
                new Intent(app, EditUserPics.class).putExtra("getuserfirebase", "fb" + tag)).setup().get();
        // The screen closes itself once it finds the signed-in account is not an admin, which can
        // happen after setup, hence the wait.
        waitFor(screen::isFinishing);
    }

    @Test
    public void adminDeletesImage1OfAUserWithThreePhotos() throws Exception {
        signIn("admin@cloudlayer.test");
        // Seeds image1 to image3 in the folder named by the getuserfirebase extra, each with
        // distinct bytes to tell them apart later.
        StorageReference photos = FirebaseStorage.getInstance().getReferenceFromUrl(app.getString(R.string.firbase_storage_url)).child("fb" + tag);
        for (int i = 1; i <= 3; i++) {
            photos.child("image" + i).putBytes(("photo" + i).getBytes(StandardCharsets.UTF_8));
        }
        EditUserPics screen = Robolectric.buildActivity(EditUserPics.class,
                new Intent(app, EditUserPics.class).putExtra("getuserfirebase", "fb" + tag)).setup().get();
        // The third remove button turns visible only once all three photos have loaded.
        waitFor(() -> screen._img_remove3.getVisibility() == View.VISIBLE);

        screen._img_remove1.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // makeback is set by the screen after the deletion. Afterwards image3 is gone, image1 no
        // longer holds photo1 and image2 is unchanged, and the screen stays open.
        waitFor(() -> screen.makeback && screen._img_remove3.getVisibility() == View.INVISIBLE);
        assertFalse(photos.child("image3").getDownloadUrl().isSuccessful());
        assertNotEquals("photo1", read("image1"));
        assertEquals("photo2", read("image2"));
        assertFalse(screen.isFinishing());

        // a photo already gone from storage: the admin is told, and Up still closes the screen
        photos.child("image2").delete();
        // image2 is already deleted in storage, so this removal fails. Any toast counts as the
        // admin being told.
        ShadowToast.reset();
        screen._img_remove2.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Up (android.R.id.home) must still finish the screen after the failed removal.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    /** Registers the user and leaves them signed in on this device, as LoginActivity does. */
    private void signIn(String email) throws Exception {
        register(email);
        new Users(app).AddUserEmail(email);
    }

    /**
     * Every account gets the nickname "Oldname" and gender "f", and the first test's gender
     * assertion relies on the latter.
     */
    private String register(String email) throws Exception {
        // optString: the admin may already be registered with a backend that another test run started
        return post("cmd", "registerUser", "email", email, "nickname", "Oldname", "gender", "f").optString("user_id");
    }

    /** A stored photo's bytes, from the storage replacement's folder. */
    private String read(String photo) throws Exception {
        // Path is storage.dir / "fb" + tag / photo name, decoded as UTF-8 to compare with the
        // seeded text.
        return new String(Files.readAllBytes(Paths.get(Settings.get("storage.dir"), "fb" + tag, photo)), StandardCharsets.UTF_8);
    }
}
