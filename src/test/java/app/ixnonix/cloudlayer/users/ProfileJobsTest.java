/*
 * Drives the profile screens as a user would (sign-up, editing, extra photos, extra data, password
 * change and the ads choice) and checks the results in the local Users store, on the backend
 * through Jobs.post, and in Firebase Auth, Firestore and Storage. Each test signs up a fresh user
 * through SignupActivity and then opens the screen under test with open(). Photo flows go through
 * pickAndCrop, which answers the album request and runs the UCrop screen. Background work is
 * awaited with waitFor, and stored or shown pictures are compared loosely with near(), since they
 * pass through JPEG compression.
 */
package app.ixnonix.cloudlayer.users;

import static app.ixnonix.cloudlayer.Jobs.answerAlbum;
import static app.ixnonix.cloudlayer.Jobs.post;
import static app.ixnonix.cloudlayer.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ixnonix.cloudlayer.R;

import backend.BackendServer;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screens' jobs, each against the backend replacement and the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {
    /**
     * Used for both password fields at sign-up and later as the correct old password.
     */
    private static final String PASS = "secret12";
    /**
     * Three colours that lie far apart for near(): RED against GREEN differs by 210+180+10=400,
     * far above the threshold of 90.
     */
    private static final int RED = Color.rgb(230, 20, 20), GREEN = Color.rgb(20, 200, 40), BLUE = Color.rgb(20, 40, 230);
    private Application app;

    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the camera and album flows can run without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Glide outlives a test's application; the next test's user may get the same id, so the same photo URLs. */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void editUserProfile() throws Exception {
        String email = signUp();
        Users me = new Users(app);
        EditUserProfile a = open(EditUserProfile.class, email);
        // The screen is filled from the sign-up data: name "Rami" and gender "male".
        assertEquals("Rami", a._newnameText.getText().toString());
        assertEquals("male", a._newspnrgender.getText().toString());
        assertTrue(a._UserEmail.getText().toString().endsWith(email));

        // A two-letter name is rejected at once with the three-character error, and the button
        // stays enabled.
        a._newnameText.setText("Al");
        a._updateNameButton.performClick();
        assertEquals(a.getString(R.string.type_3_characters), a._newnameText.getError().toString());
        assertTrue(a._updateNameButton.isEnabled());

        // A new main photo from the album: picked, compressed, cropped, uploaded; saved with the next Save
        a._ImageEdit.performClick();
        // Item 1 of the photo dialog is the album choice, which pickAndCrop expects as an
        // ACTION_GET_CONTENT request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickAndCrop(a, BLUE);
        // After the upload, new_url_photo is a download URL whose path holds the user's id,
        // followed by a query.
        waitFor(() -> a.new_url_photo.startsWith("http"));
        assertTrue(a.new_url_photo.contains("ixnonix/ProfileImage/" + me.GetUserID() + "?"));
        a._newnameText.setText("Alicia");
        a._updateNameButton.performClick();
        waitFor(() -> a.getString(R.string.your_account_has_been_successfully_updated_it_will_appear_to_all_users)
                .equals(message()));
        assertEquals("Alicia", me.GetUserName());
        assertEquals(a.new_url_photo, me.GetUserPhoto());
        // The user's Firestore document is keyed by the Firebase id stored in Users.
        Task<DocumentSnapshot> doc = FirebaseFirestore.getInstance().collection("users").document(me.GetUserFirebase()).get();
        waitFor(doc::isComplete);
        assertEquals("Alicia", doc.getResult().getString("nickname"));
        assertEquals(me.GetUserPhoto(), doc.getResult().getString("photo"));

        // Shown again from its download URL; then deleted
        EditUserProfile b = open(EditUserProfile.class, email);
        waitFor(() -> shows(b._ImageUser, BLUE));
        b._ImageEdit.performClick();
        // Item 2 of the same dialog is delete, which is confirmed with the positive button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting clears the local photo to null and leaves the backend's photo field empty.
        waitFor(() -> me.GetUserPhoto() == null);
        assertEquals(b.getString(R.string.your_profile_photo_has_been_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("", post("cmd", "fetchUserInfo", "email", email).getJSONObject("user_info").getString("photo"));
    }

    @Test
    public void addMorePics() throws Exception {
        signUp();
        Users me = new Users(app);
        // Slot 2 tapped with slot 1 free: the photo goes to slot 1 and, with no main photo, becomes the main photo
        AddMorePics a = open(AddMorePics.class, null);
        a._Image2.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        pickAndCrop(a, RED);
        // Waits for all three: the main photo stored locally, the progress dialog closed and the
        // main image showing red.
        waitFor(() -> me.GetUserPhoto() != null && !a.dialog_global.isShowing() && shows(a._ImageUser, RED));
        assertTrue(me.GetUserPhoto().contains("ixnonix/ProfileImage/" + me.GetUserID() + "?"));

        // Three extra photos, each added to the lowest free slot
        AddMorePics b = open(AddMorePics.class, null);
        int[] colors = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) {
            b._Image3.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            pickAndCrop(b, colors[i]);
            int slot = i + 1;
            // Each pass waits for its photo in storage and for the progress dialog to close before
            // the next tap.
            waitFor(() -> stored(slot) != null && !b.dialog_global.isShowing());
        }
        // Opened again, it shows them; slot 1 deleted: slot 3's photo moves up into it and slot 3 is empty again
        AddMorePics c = open(AddMorePics.class, null);
        waitFor(() -> shows(c._Image1, RED) && shows(c._Image2, GREEN) && shows(c._Image3, BLUE));
        c._img_remove1.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The move ends with image3 gone from storage and image1 present again.
        waitFor(() -> stored(3) == null && stored(1) != null && !c.dialog_global.isShowing());
        assertTrue(near(stored(1), BLUE) && near(stored(2), GREEN));
        assertEquals(View.INVISIBLE, c._img_remove3.getVisibility());
        // The main photo is still set after an extra photo is deleted.
        assertTrue(me.GetUserPhoto().contains("ixnonix/ProfileImage/" + me.GetUserID() + "?"));
        // Opened again, slot 1 shows the photo that moved up, not the one that was there before
        AddMorePics d = open(AddMorePics.class, null);
        waitFor(() -> shows(d._Image1, BLUE) && shows(d._Image2, GREEN));
    }

    @Test
    public void addMoreData() throws Exception {
        signUp();
        AddMoreData a = open(AddMoreData.class, null);
        // The choices are set as text taken straight from the screen's own arrays.
        a._spnr_weight.setText(a.weight_list[3]);
        a._spnr_body.setText(a.body_list[2]);
        // Index 1 of the kids list is not the "no children" option.
        assertFalse(a.kids_list[1].contains(a.getString(R.string.i_have_no_children)));
        a._spnr_kids.setText(a.kids_list[1]);
        a._updateRalationShip.performClick();
        // Ticks purposes 1 and 3 and confirms.
        choose(1, 3);
        a._updateRalationShip.performClick(); // opened again, the dialog keeps the confirmed choice
        choose();
        a._updateLanguages.performClick();
        // Languages are chosen over two openings: item 0, then item 2, and both end up in the
        // saved text.
        choose(0);
        a._updateLanguages.performClick();
        choose(2);
        a._updateMoreData.performClick();
        waitFor(() -> a.getString(R.string.your_additional_data_has_been_saved).equals(message()));
        AddMoreData b = open(AddMoreData.class, null);
        waitFor(() -> b._spnr_body.getText().toString().equals(b.body_list[2]));
        assertEquals(b.weight_list[3], b._spnr_weight.getText().toString());
        assertEquals(b.kids_list[1], b._spnr_kids.getText().toString());
        String purposes = ((TextView) b.findViewById(R.id.txt_relationship)).getText().toString();
        String[] list = b.getResources().getStringArray(R.array.purpose_list);
        // The purposes are shown one per line, each followed by a newline, in array order.
        assertTrue(purposes.endsWith("\n" + list[1] + "\n" + list[3] + "\n"));
        String languages = ((TextView) b.findViewById(R.id.txt_languages)).getText().toString();
        String[] spoken = b.getResources().getStringArray(R.array.languages_list);
        assertTrue(languages.contains(spoken[0]) && languages.contains(spoken[2]));

        // a save that the server refuses is told
        BackendServer.reset();
        // After the reset, the server no longer holds this user, and the save ends in the
        // network-problem message.
        b._updateMoreData.performClick();
        waitFor(() -> b.getString(R.string.there_is_a_network_problem_update_failed).equals(message()));
    }

    @Test
    public void changeUserPassword() throws Exception {
        String email = signUp();
        ChangeUserPassword a = open(ChangeUserPassword.class, email);
        a._oldpassText.setText("wrong123");
        a._newpassText.setText("newpass99");
        a._updatepassButton.performClick();
        // The error appears right after the click, with no wait.
        assertEquals(a.getString(R.string.your_old_password_is_incorrect), a._oldpassText.getError().toString());
        assertTrue(a._updatepassButton.isEnabled());

        a._oldpassText.setText(PASS);
        a._updatepassButton.performClick();
        waitFor(() -> a.getString(R.string.user_password_updated).equals(message()));
        // The new password is kept locally and also accepted by FirebaseAuth for the same email.
        assertEquals("newpass99", new Users(app).GetUserPass());
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "newpass99");
        waitFor(signIn::isComplete);
        assertTrue(signIn.isSuccessful());
    }

    @Test
    public void userAdsAndMessages() throws Exception {
        String email = signUp();
        UserAdsAndMessages a = open(UserAdsAndMessages.class, null);
        a.mailrules.setChecked(true);
        a.smsrules.setChecked(true);
        a._acceptButton.performClick();
        // Ticking both the mail and the SMS choices stores adsType "3" on the backend, which is
        // polled until it shows.
        waitFor(() -> "3".equals(post("cmd", "fetchUserInfo", "email", email).optJSONObject("user_info").optString("adsType")));
    }

    /** Signs a new user up through SignupActivity: Firebase account, registerUser, users/<firebase_id>, Users. */
    private String signUp() throws Exception {
        // A unique email for each sign-up, from System.nanoTime().
        String email = "p" + System.nanoTime() + "@cloudlayer.test";
        SignupActivity s = Robolectric.buildActivity(SignupActivity.class).setup().get();
        s._nameText.setText("Rami");
        s._emailText.setText(email);
        s._emailText2.setText(email);
        s._passwordText.setText(PASS);
        s._passwordagainText.setText(PASS);
        // Age and country are taken from the resource arrays, at index 10 and index 3.
        s._spnrage.setText(s.getResources().getStringArray(R.array.ages)[10]);
        s._spnrcountry.setText(s.getResources().getStringArray(R.array.countries_name_chat_en)[3]);
        s._spnrgender.setText("male");
        s._signupButton.performClick();
        // A user id in Users marks sign-up as complete.
        waitFor(() -> new Users(app).GetUserID() != null);
        while (shadowOf(s).getNextStartedActivityForResult() != null) {
            // the main screen that SignupActivity goes on to is not opened here
        }
        return email;
    }

    private <T extends Activity> T open(Class<T> screen, String email) {
        // Every screen gets user_email; it is null for the screens that do not use it.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("user_email", email)).setup().get();
    }

    /**
     * Plays the photo album as Android would (it answers with a new photo of the colour), then runs the crop screen
     * that the screen asks for and hands its result back.
     */
    private void pickAndCrop(Activity a, int color) throws Exception {
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        answerAlbum(a, pick.intent, color);
        // Compression runs in the background, so the test waits until the screen has asked for the
        // crop.
        waitFor(() -> s.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = s.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        int compressed = 0; // JPEGs that SiliCompressor wrote into folders of the cache directory
        // Counts .jpg files in the subfolders of the cache directory, which shows that compression
        // ran before cropping.
        for (File dir : app.getCacheDir().listFiles(File::isDirectory)) compressed += dir.list((d, n) -> n.endsWith(".jpg")).length;
        assertTrue("compressed", compressed > 0);
        UCropActivity c = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // After the click on button1, the crop screen's result code and intent are handed back to
        // the screen through receiveResult.
        c.findViewById(android.R.id.button1).performClick();
        s.receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    /** The extra photo in slot n of the signed-in user, decoded, or null when the slot is empty. */
    private Bitmap stored(int n) {
        // The storage path is the storage URL, then the user's Firebase id, then imageN.
        Task<Uri> url = FirebaseStorage.getInstance().getReferenceFromUrl(app.getString(R.string.firbase_storage_url)
                + new Users(app).GetUserFirebase()).child("image" + n).getDownloadUrl();
        // The download-URL task is not awaited, so an unfinished or failed lookup returns null and
        // callers keep polling.
        if (!url.isSuccessful()) return null;
        // The picture is fetched from its download URL and decoded; any failure there also returns
        // null.
        try (InputStream in = new URL(url.getResult().toString()).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean shows(ImageView v, int color) {
        // Only a BitmapDrawable can match, so a drawable of any other type counts as not showing
        // the colour.
        return v.getDrawable() instanceof BitmapDrawable && near(((BitmapDrawable) v.getDrawable()).getBitmap(), color);
    }

    /** Whether the picture's centre has about this colour. */
    private static boolean near(Bitmap b, int c) {
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Sums the absolute channel differences at the centre pixel; for example, a pixel of
        // (25,45,220) against BLUE (20,40,230) gives 5+5+10=20, which passes, while against RED it
        // gives 440.
        return Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 90;
    }

    private static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null unless a dialog is showing, so a waitFor on the message keeps polling until the
        // result dialog appears.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** Ticks the items of the open multi-choice dialog and presses OK. */
    private static void choose(int... items) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (int i : items) shadowOf(d).clickOnItem(i);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work from the OK click runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
