/*
 * Robolectric tests that drive the start and account screens from their entry points: the splash
 * with its terms dialog, welcome, signup, login, reset by phone, the fingerprint lock, the control
 * passphrase and the main menu. Before every test, setUp calls BackendServer.ensureStarted and
 * then reset, so a test sees no accounts made by another. Most tests first make an account with
 * signUp, which goes through SignupActivity itself and waits for MainActivity. Started activities
 * are read from the application shadow's queue, and each assertStarted or waitStarted call takes
 * one intent off it in order. So a test drains or consumes every start it does not check before it
 * asserts the next one.
 */
package app.ixnonix.cloudlayer;

import static app.ixnonix.cloudlayer.Jobs.waitFor;
import static app.ixnonix.cloudlayer.Jobs.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import app.ixnonix.cloudlayer.admin.AskControl;
import app.ixnonix.cloudlayer.chat.ChatActivity;
import app.ixnonix.cloudlayer.users.ChangeUserPassword;
import app.ixnonix.cloudlayer.users.EditUserProfile;
import app.ixnonix.cloudlayer.users.FingerprintActivity;
import app.ixnonix.cloudlayer.users.LoginActivity;
import app.ixnonix.cloudlayer.users.ResetEmail;
import app.ixnonix.cloudlayer.users.SignupActivity;
import app.ixnonix.cloudlayer.users.UserAdsAndMessages;
import app.ixnonix.cloudlayer.users.Users;

import backend.BackendServer;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The start and account jobs, each from its start, against the backend replacement and the Firebase stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Shared by the tests and helpers for preferences, resources and the shadow that records
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so every test starts against an emptied backend.
     */
    @Before
    public void setUp() {
        BackendServer.ensureStarted();
        BackendServer.reset();
    }

    /**
     * Checks both answers to the terms dialog: declining finishes the splash, and agreeing on a
     * fresh splash leads a member with no stored name to the welcome screen.
     */
    @Test
    public void splashAsksAgainAfterNotAgreeAndSendsANewUserToWelcome() throws Exception {
        // setup() runs create, start and resume, which is enough for the terms dialog to be the
        // latest dialog.
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        assertEquals("Terms of use", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());

        // Declining stored nothing, so a second splash shows the dialog again and the latest
        // dialog is its dialog.
        splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The splash starts its next screen from splashTread; joining it makes sure that start is
        // recorded before assertStarted reads the queue.
        splash.splashTread.join();
        // Agreeing stores 13 under app_first_time; splashSendsARegisteredUserToMain seeds this
        // same value so that no dialog is shown.
        assertEquals(13, app.getSharedPreferences("MyAPP", 0).getInt("app_first_time", 0));
        assertStarted(WelcomeUsers.class);
    }

    @Test
    public void splashSendsARegisteredUserToMain() throws Exception {
        app.getSharedPreferences("MyAPP", 0).edit().putInt("app_first_time", 13).commit();
        // A stored user name is all this test sets up for a registered member; no account exists
        // on the backend.
        new Users(app).AddUserName("Rana");
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestDialog());
        splash.splashTread.join();
        assertStarted(MainActivity.class);
    }

    @Test
    public void welcomeLeadsToLoginSignupOrMainAsGuest() {
        // The three clicks are checked in order, because each assertStarted removes the intent it
        // reads.
        WelcomeUsers welcome = Robolectric.buildActivity(WelcomeUsers.class).setup().get();
        welcome.findViewById(R.id.btn_login).performClick();
        assertStarted(LoginActivity.class);
        welcome.findViewById(R.id.btn_signup).performClick();
        assertStarted(SignupActivity.class);
        welcome.findViewById(R.id.btn_guest).performClick();
        assertStarted(MainActivity.class);
    }

    @Test
    public void signupShowsAMistakeOnItsFieldAndSendsNothingThenCreatesTheAccount() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        String email = "s" + System.nanoTime() + "@test.example";
        fillSignup(signup, email, email.replace("s", "x"));
        signup.findViewById(R.id.btn_signup).performClick();
        // The mismatch is reported on the second email field itself.
        assertEquals(app.getString(R.string.emails_do_not_match), ((EditText) signup.findViewById(R.id.input_email2)).getError().toString());
        // Idling, sleeping and idling again lets any late start or answer show up before the test
        // asserts that nothing started.
        idleFor(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        // No user id was stored, which shows the invalid form reached no account creation.
        assertNull(new Users(app).GetUserID());

        ((EditText) signup.findViewById(R.id.input_email2)).setText(email);
        signup.findViewById(R.id.btn_signup).performClick();
        waitStarted(MainActivity.class);
        Users users = new Users(app);
        assertEquals("Rana", users.GetUserName());
        assertEquals(email, users.GetUserEmail());
        assertEquals("m", users.GetUserGender());
        // The Firebase id kept in Users must be the uid of the user FirebaseAuth is now signed in
        // as.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), users.GetUserFirebase());
        assertNotNull(users.GetUserID());
    }

    @Test
    public void loginRefusesAWrongPasswordThenFillsUsersFromTheServer() {
        // The account is made, its id remembered, then local data cleared and Firebase signed out,
        // so login must fetch everything back from the server.
        String email = signUp();
        String userId = new Users(app).GetUserID();
        new Users(app).cleardata();
        FirebaseAuth.getInstance().signOut();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final EditText password = login.findViewById(R.id.input_password);
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        password.setText("wrong99");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong-password error is set only after the sign-in answer arrives, so the test polls
        // for it.
        waitFor(() -> password.getError() != null);
        assertEquals(app.getString(R.string.wrong_email_or_password), password.getError().toString());
        assertFalse(login.isFinishing());

        password.setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitStarted(MainActivity.class);
        Users users = new Users(app);
        assertEquals(userId, users.GetUserID());
        assertEquals("Rana", users.GetUserName());
        // Login keeps the password that was typed, alongside the profile fields fetched from the
        // server.
        assertEquals("secret1", users.GetUserPass());
        assertEquals("m", users.GetUserGender());
        assertFalse(users.GetUserVIP());
    }

    @Test
    public void resetEmailFindsTheEmailByPhoneAndLoginShowsIt() throws Exception {
        String[] names = app.getResources().getStringArray(R.array.countries_name_chat_en);
        String[] codes = app.getResources().getStringArray(R.array.countries_list_telephone_code);
        // The full number is "+" plus the first country's dialling code plus the local digits
        // without their leading zero. The screens are given "05550100" and the country entry "name
        // - code", and the test expects them to store this full form.
        String phone = "+" + codes[0] + "5550100";
        String email = signUp();
        UserAdsAndMessages ads = Robolectric.buildActivity(UserAdsAndMessages.class).setup().get();
        ((EditText) ads.findViewById(R.id.spnr_country_code)).setText(names[0] + " - " + codes[0]);
        ((EditText) ads.findViewById(R.id.input_telephone)).setText("05550100");
        ((CheckBox) ads.findViewById(R.id.chkrules_sms)).setChecked(true);
        // The SMS rules box is ticked so that accepting sends the number. The test then polls the
        // backend's getUserEmailByPhone command until it returns this account's email.
        ads.findViewById(R.id.btn_accept).performClick();
        waitFor(() -> email.equals(post("cmd", "getUserEmailByPhone", "phone", phone).optString("email")));
        // After the phone is saved, local data and the Firebase session are cleared, as for a
        // member who has forgotten the address.
        new Users(app).cleardata();
        FirebaseAuth.getInstance().signOut();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_reset).performClick();
        // LoginActivity opens ResetEmail for a result; the recorded request is kept so its answer
        // can be delivered back later.
        IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(ResetEmail.class.getName(), forResult.intent.getComponent().getClassName());

        // ResetEmail is built from the very intent login started, as if the system had launched
        // it.
        ResetEmail reset = Robolectric.buildActivity(ResetEmail.class, forResult.intent).setup().get();
        ((EditText) reset.findViewById(R.id.spnr_country_code)).setText(names[0] + " - " + codes[0]);
        ((EditText) reset.findViewById(R.id.input_telephone)).setText("05550100");
        // The first accept sends a code to the phone, and the code field becomes visible once that
        // is done.
        reset.findViewById(R.id.btn_accept).performClick();
        final View code = reset.findViewById(R.id.input_code_match);
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        ((EditText) code).setText(PhoneAuthProvider.codeSentTo(phone));
        reset.findViewById(R.id.btn_accept).performClick();
        // A progress dialog shows while the lookup runs; the wait ends only when a different
        // dialog, the one with the found email, is showing.
        waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestDialog().isShowing());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(reset.isFinishing());

        // Hands ResetEmail's result code and intent to login, whose result handling must put the
        // email into its email field.
        shadowOf(login).receiveResult(forResult.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals(email, ((EditText) login.findViewById(R.id.input_email)).getText().toString());
    }

    @Test
    public void fingerprintLockTurnedOnFromTheMenuUnlocksToMain() throws Exception {
        signUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_fingerprint);
        // A fresh RoboMenu is created and prepared so the fingerprint item's checked state is read
        // as the activity now sets it, after the click.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_fingerprint).isChecked());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started (its permission request) is not followed here
        }

        // The terms answer is stored in advance, so the splash goes straight to its next screen.
        app.getSharedPreferences("MyAPP", 0).edit().putInt("app_first_time", 13).commit();
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        splash.splashTread.join();
        // The same FingerprintActivity intent is used for both runs below.
        Intent next = assertStarted(FingerprintActivity.class);
        Robolectric.buildActivity(FingerprintActivity.class, next).setup(); // no sensor: log in with the password
        assertStarted(LoginActivity.class);

        // With hardware detected and one finger enrolled, the lock starts nothing and waits for
        // authentication.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FingerprintActivity lock = Robolectric.buildActivity(FingerprintActivity.class, next).setup().get();
        assertNull(shadowOf(app).getNextStartedActivity());
        sensor.authenticationSucceeds();
        assertStarted(MainActivity.class);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void askControlLogsOutOnAWrongPassphrase() {
        signUp();
        AskControl ask = Robolectric.buildActivity(AskControl.class).setup().get();
        ((EditText) ask.findViewById(R.id.txtask)).setText("not the passphrase");
        ask.findViewById(R.id.btnok).performClick();
        assertStarted(WelcomeUsers.class);
        assertNull(new Users(app).GetUserName());
        assertNull(new Users(app).GetUserID());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void mainHostsUsersOnlineAndItsMenuStartsEachPart() {
        String email = signUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(main.findViewById(R.id.coordinatorLayoutmain));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof UsersOnline);

        int[] items = {R.id.menu_search, R.id.menu_chats, R.id.menu_who_viewed, R.id.menu_edit_profile,
                R.id.menu_change_password, R.id.menu_add_pics, R.id.menu_add_data, R.id.menu_ads, R.id.menu_vip, R.id.menu_coins};
        Class<?>[] parts = {SearchActivity.class, ChatActivity.class, WhoSeeMyProfile.class, EditUserProfile.class,
                ChangeUserPassword.class, app.ixnonix.cloudlayer.users.AddMorePics.class, app.ixnonix.cloudlayer.users.AddMoreData.class,
                app.ixnonix.cloudlayer.users.UserAdsAndMessages.class, PaymentAreaNew.class, CoinsArea.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent started = assertStarted(parts[i]);
            // Only the profile and password screens receive the signed-in email as user_email.
            if (parts[i] == EditUserProfile.class || parts[i] == ChangeUserPassword.class) {
                assertEquals(email, started.getStringExtra("user_email"));
            }
        }
        // Share and contact start a chooser, so the real send intent is read from the chooser's
        // EXTRA_INTENT.
        shadowOf(main).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.googleplay), share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).clickMenuItem(R.id.menu_contact);
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        // The mail body must contain the member's email.
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(email));
        shadowOf(main).clickMenuItem(R.id.menu_tell_friends);
        assertEquals(app.getString(R.string.tellfriends), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // ---- helpers ----

    /** Creates an account through SignupActivity; the password is "secret1". */
    private String signUp() {
        // Same form as fillSignup gives, with matching emails, so the account is created and
        // MainActivity starts.
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        String email = "u" + System.nanoTime() + "@test.example";
        fillSignup(signup, email, email);
        signup.findViewById(R.id.btn_signup).performClick();
        waitStarted(MainActivity.class);
        return email;
    }

    /**
     * Fills every signup field with a valid value. Only email2 varies, so a caller can make
     * exactly one field invalid. The choice fields are set as text to their first array entry, or
     * to "male" for gender.
     */
    private void fillSignup(Activity a, String email, String email2) {
        ((EditText) a.findViewById(R.id.input_name)).setText("Rana");
        ((EditText) a.findViewById(R.id.input_email)).setText(email);
        ((EditText) a.findViewById(R.id.input_email2)).setText(email2);
        ((EditText) a.findViewById(R.id.input_password)).setText("secret1");
        ((EditText) a.findViewById(R.id.input_password_again)).setText("secret1");
        ((EditText) a.findViewById(R.id.input_aboutu)).setText("Hello");
        ((EditText) a.findViewById(R.id.spnr_age)).setText(app.getResources().getStringArray(R.array.ages)[0]);
        ((EditText) a.findViewById(R.id.spnr_country)).setText(app.getResources().getStringArray(R.array.countries_name_chat_en)[0]);
        ((EditText) a.findViewById(R.id.spnr_gender)).setText("male");
    }

    /**
     * Clicks a button of the latest dialog, then runs the main looper so work posted by the click,
     * such as finishing or starting, has happened before the caller asserts.
     */
    private void clickDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent off the queue, so an earlier unread start makes this fail
     * against the wrong class.
     */
    private Intent assertStarted(Class<?> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * For starts that come only after a network answer. The one-slot array lets the polled lambda
     * keep the intent it took off the queue.
     */
    private void waitStarted(Class<?> cls) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Idles before and after a real sleep, so work posted before the sleep and work posted by
     * background threads during it both run.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
