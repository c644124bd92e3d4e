/*
 * Screen where a signed-in user changes their Firebase password. The button calls ChangePass,
 * which reads both fields and runs validate against length limits and the password stored by
 * Users. CheckAuthCredential then re-authenticates with the intent's email and the old password,
 * and ChangePasswordFirebase sets the new password, stores it locally and shows a dialog that
 * closes the screen. The button stays disabled during this chain and onSignupFailed re-enables it
 * on each failure path.
 */
package app.ixnonix.cloudlayer.users;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ChangeUserPassword extends AppCompatActivity   {

    /**
     * Assigned in GetUserData with findViewById, so it is null until then.
     */
    ProgressBar loadpic;

    @BindView(R.id.input_oldpass) EditText _oldpassText;
    @BindView(R.id.input_newpass) EditText _newpassText;
    @BindView(R.id.btn_updatepass) Button _updatepassButton;
    @BindView(R.id.textNameUser) TextView _UserInformation;
    @BindView(R.id.imageuser) ImageView _ImageUser;

    /**
     * UserPass holds the entered old password; UserEmail comes from the "user_email" intent extra
     * and is null when that extra is absent.
     */
    String UserPass, UserEmail;
    String UserUpdatePass;
    private FirebaseAuth mAuth;
    private static final String TAG = "SignupActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_userpass);

        mAuth = FirebaseAuth.getInstance();
        // Set Titile bar to the activity
        String title = getResources().getString(R.string.change_password);
        ActionBar actionBar = getSupportActionBar();
        // The theme must supply an action bar, since the result is used without a null check.
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(title);

        // Binding must follow setContentView and precede GetUserData, which writes to the bound
        // views.
        ButterKnife.bind(this);

        GetUserData();

        // Get Intents Values
        Intent intent = getIntent();
        UserEmail = intent.getStringExtra("user_email");

        _updatepassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePass();
            }
        });
    }
    public void ChangePass() {
        Log.d(TAG, "Sign change pass");
        // The inputs are copied into fields because the asynchronous Firebase callbacks read them
        // later.
        UserPass = _oldpassText.getText().toString();
        UserUpdatePass = _newpassText.getText().toString();

        if (!validate()) {
            onSignupFailed();
            return;
        }

        // Disabling the button blocks a second submission; only the failure paths re-enable it,
        // and success leaves through the dialog.
        _updatepassButton.setEnabled(false);
        CheckAuthCredential();

    }
    public void CheckAuthCredential(){
        // Re-authenticate with the email and the entered current password
        final ProgressDialog progressDialog = new ProgressDialog(ChangeUserPassword.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.data_verified));
        progressDialog.show();

        // The credential pairs the intent's email with the entered old password.
        AuthCredential credential = EmailAuthProvider
                .getCredential(UserEmail, UserPass);
        // The current Firebase user must exist here; this screen assumes someone is signed in.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firebaseUser.reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The progress dialog is dismissed before branching, so it closes on
                        // success and on failure.
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            Log.d(TAG, "User re-authenticated.");
                            // The password is updated only after re-authentication has succeeded.
                            ChangePasswordFirebase();
                        } else {
                            Log.d(TAG, "User re-authentication failed.");
                            _oldpassText.setError(getResources().getString(R.string.your_old_password_is_incorrect));
                            onSignupFailed();
                        }
                    }
                });

    }

    public void ChangePasswordFirebase(){

        final ProgressDialog progressDialog = new ProgressDialog(ChangeUserPassword.this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.changing_password));
        progressDialog.show();

        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        String newPassword = UserUpdatePass;

        firebaseUser.updatePassword(newPassword)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, getResources().getString(R.string.user_password_updated));
                            // Store the new password
                            Users users = new Users(ChangeUserPassword.this);
                            // The new password is saved locally so that validate compares against
                            // it on the next change.
                            users.AddUserPass(UserUpdatePass);
                            AlertRefresh(getResources().getString(R.string.user_password_updated), true);

                        } else {
                            // Firebase's error text, such as a rejection of the password, is shown
                            // on the new-password field.
                            _newpassText.setError(task.getException().getMessage());
                            onSignupFailed();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    public void onSignupFailed() {
        _updatepassButton.setEnabled(true);
    }
    /**
     * Checks run in order and stop at the first failure. Both passwords must be 6 to 15 characters
     * inclusive, so "abc" (3) and a 16-character entry both fail.
     */
    public boolean validate() {
        Users users = new Users(this);
        String saveuserpass = users.GetUserPass();

        if (UserPass.isEmpty() || UserPass.length() < 6 || UserPass.length() > 15) {
            _oldpassText.setError(getResources().getString(R.string.password_must_be_6_letters));
            return false;
        } else {
            _oldpassText.setError(null);
        }

        if (UserUpdatePass.isEmpty() || UserUpdatePass.length() < 6 || UserUpdatePass.length() > 15) {
            _newpassText.setError(getResources().getString(R.string.password_must_be_6_letters));
            return false;
        } else {
            _newpassText.setError(null);
        }

        // The local comparisons run only when Users has a stored password; otherwise only the
        // lengths are checked before Firebase judges.
        if (saveuserpass != null && UserPass != null && !saveuserpass.equals(UserPass)) {
            _oldpassText.setError(getResources().getString(R.string.your_old_password_is_incorrect));
            return false;
        }

        // Rejects a new password equal to the stored one; for example, stored "secret1" with new
        // "secret1" fails.
        if (saveuserpass != null && UserPass != null && saveuserpass.equals(UserUpdatePass)) {
            _newpassText.setError((getResources().getString(R.string.the_new_password_matches_the_old_one)));
            return false;
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id=item.getItemId();
        // The toolbar's up arrow closes the screen.
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the header with the name and photo held by Users; a null photo leaves the image view
     * unchanged.
     */
    private void GetUserData(){
        Users users = new Users(ChangeUserPassword.this);
        String username = users.GetUserName();
        String userphoto = users.GetUserPhoto();

        _UserInformation.setText(username);
        loadpic = (ProgressBar) findViewById(R.id.progresspic);
        if(userphoto!=null) {
            // Relative photo paths are prefixed with the photos_url resource, while absolute URLs
            // are used as they are.
            if (!userphoto.startsWith("http")) {
                userphoto = getResources().getString(R.string.photos_url) + userphoto;
            }
            LoadImage(userphoto);
        }
    }
    public void LoadImage(String image) {
        loadpic.setVisibility(View.VISIBLE);

        RequestOptions options = new RequestOptions();
        // The profile drawable is shown while loading and when the load fails.
        options.placeholder(R.drawable.profile);
        options.error(R.drawable.profile);

        Glide.with(ChangeUserPassword.this)
                .setDefaultRequestOptions(options)
                .load(image)
                .into(_ImageUser);

        loadpic.setVisibility(View.GONE);
    }

    /**
     * Shows a dialog that cannot be cancelled; its OK button closes the screen only when
     * finishornot is true.
     */
    public void AlertRefresh(String message, final Boolean finishornot ){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChangeUserPassword.this, R.style.AppCompatAlertDialogStyle);
        // Setting Dialog Title
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        // Setting Dialog Message
        alertDialogBuilder.setMessage(message);
        // Setting Icon to Dialog
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setCancelable(false);

        // Setting OK Button
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(finishornot) {
                    ChangeUserPassword.this.finish();
                }
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
