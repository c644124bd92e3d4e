/*
 * Hosts the online users grid and turns each menu choice into a new screen, a share or mail
 * action, or a prompt to register. A user counts as registered when Users holds a user name.
 * Search, share, tell-friends and contact work for anyone. A guest who picks any later item gets
 * GoToRigester's dialog instead. The grid fragment and the reminders are added only on a fresh
 * start, not when the activity is recreated from saved state. One ShareAndLike, built in onCreate,
 * serves both the reminders and the share items.
 */
package app.ixnonix.cloudlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.chat.ChatActivity;
import app.ixnonix.cloudlayer.users.AddMoreData;
import app.ixnonix.cloudlayer.users.AddMorePics;
import app.ixnonix.cloudlayer.users.ChangeUserPassword;
import app.ixnonix.cloudlayer.users.EditUserProfile;
import app.ixnonix.cloudlayer.users.LoginActivity;
import app.ixnonix.cloudlayer.users.UserAdsAndMessages;
import app.ixnonix.cloudlayer.users.Users;

/**
 * The main screen: the online users grid (UsersOnline) and a menu to every part of the account.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate before ShowReminders or any menu handler uses it.
     */
    ShareAndLike shareAndLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        shareAndLike = new ShareAndLike(this);

        // A recreated activity gets its fragment back from saved state, so adding it again would
        // stack a second grid; the reminders are skipped on recreation as well.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_main, new UsersOnline())
                    .commit();
            ShowReminders();
        }
    }

    // Rate, profile photo and VIP reminders: each counts down once per start (see ShareAndLike).
    private void ShowReminders() {
        shareAndLike.GooglePlay();
        // The photo and VIP reminders concern the user's own account, so a guest only gets the
        // rate reminder.
        if (IsUserRigester()) {
            Users users = new Users(this);
            if (users.GetUserPhoto() == null) {
                shareAndLike.AddPhotoToYourAccount(users.GetUserGender());
            }
            if (!users.GetUserVIP()) {
                // The stored offer key, or "1" when none has been stored, goes through
                // GetWhichMessage to OfferPayments.
                String offer = getSharedPreferences("VIPOFFERS", Context.MODE_PRIVATE).getString("vip_offers", "1");
                shareAndLike.OfferPayments(shareAndLike.GetWhichMessage(offer));
            }
        }
    }

    /**
     * A stored user name is the only test of registration here; null means a guest.
     */
    public Boolean IsUserRigester() {
        return new Users(this).GetUserName() != null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The check mark is set from the stored fingerprint setting, so it follows Users rather
        // than the menu's own state.
        menu.findItem(R.id.menu_fingerprint).setChecked(new Users(this).GetUserFinger());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.menu_share) {
            shareAndLike.ShareApp();
        } else if (id == R.id.menu_tell_friends) {
            shareAndLike.TellYourFriendAbout();
        } else if (id == R.id.menu_contact) {
            // Contact is open to guests, so it sits before the registration check; the
            // registration flag is handed to StartSend.
            new SendMail(this, new Users(this).GetUserEmail())
                    .StartSend(getString(R.string.menu_contact_us), 3, IsUserRigester());
        } else if (!IsUserRigester()) {
            // Every other part works on the user's own account.
            GoToRigester();
        } else if (id == R.id.menu_chats) {
            startActivity(new Intent(this, ChatActivity.class));
        } else if (id == R.id.menu_who_viewed) {
            startActivity(new Intent(this, WhoSeeMyProfile.class));
        } else if (id == R.id.menu_edit_profile) {
            startActivity(new Intent(this, EditUserProfile.class).putExtra("user_email", new Users(this).GetUserEmail()));
        } else if (id == R.id.menu_change_password) {
            startActivity(new Intent(this, ChangeUserPassword.class).putExtra("user_email", new Users(this).GetUserEmail()));
        } else if (id == R.id.menu_add_pics) {
            startActivity(new Intent(this, AddMorePics.class));
        } else if (id == R.id.menu_add_data) {
            startActivity(new Intent(this, AddMoreData.class));
        } else if (id == R.id.menu_ads) {
            startActivity(new Intent(this, UserAdsAndMessages.class));
        } else if (id == R.id.menu_vip) {
            startActivity(new Intent(this, PaymentAreaNew.class));
        } else if (id == R.id.menu_coins) {
            startActivity(new Intent(this, CoinsArea.class));
        } else if (id == R.id.menu_fingerprint) {
            // Splashscreen sends a member with the lock on to FingerprintActivity.
            Users users = new Users(this);
            // Flips the stored setting and mirrors it on the item at once, since the menu is not
            // rebuilt here.
            boolean lock = !users.GetUserFinger();
            users.AddUserFinger(lock);
            item.setChecked(lock);
        } else {
            // Only a registered user reaches this with an unhandled id; for a guest, any id past
            // contact already ended at the registration dialog.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Yes opens the login screen; Later only closes the dialog and leaves the user on the grid.
     */
    public void GoToRigester() {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.sign_in_up)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.go_register)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                })
                .setNegativeButton(R.string.later, null)
                .show();
    }
}
