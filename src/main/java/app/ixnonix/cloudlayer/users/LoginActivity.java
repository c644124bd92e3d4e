/*
 * Validates the typed email and password, then signs in with Firebase Auth. Only after that
 * succeeds does it post a fetchUserInfo request with the email, and the returned user_info is
 * stored in Users. The login button stays disabled and the progress dialog stays open from the tap
 * until the server answers. Every failure path dismisses the dialog and re-enables the button. A
 * server failure after a successful Firebase sign-in goes through LoginFailed, so no Firebase
 * session remains when the login did not complete.
 */
package app.ixnonix.cloudlayer.users;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.GetInformation;
import app.ixnonix.cloudlayer.MainActivity;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.VolleyMultipartRequest;
import app.ixnonix.cloudlayer.VolleySingleton;
import app.ixnonix.cloudlayer.admin.AskControl;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in with email and password: Firebase sign-in, then the user's data from the server into Users.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Matched in onActivityResult to recognise the result coming back from ResetEmail.
     */
    private static final int REQUEST_RESET_EMAIL = 1;

    EditText _emailText, _passwordText;
    Button _loginButton;
    TextView _signupLink, _resetLink;

    private FirebaseAuth mAuth;
    ProgressDialog dialog;
    /**
     * upLoadServerUri is the API endpoint, built by joining two string resources; versionuser is
     * sent with each request as app-version-android.
     */
    String upLoadServerUri, versionuser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);
        mAuth = FirebaseAuth.getInstance();
        upLoadServerUri = getString(R.string.websitedomain) + getString(R.string.apilink);
        versionuser = new GetInformation(this).GetVersionUser();

        _emailText = findViewById(R.id.input_email);
        _passwordText = findViewById(R.id.input_password);
        _loginButton = findViewById(R.id.btn_login);
        _signupLink = findViewById(R.id.link_signup);
        _resetLink = findViewById(R.id.link_reset);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        _signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                // Finishing here means that leaving SignupActivity does not come back to this
                // screen.
                finish();
            }
        });
        _resetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so that the email entered in ResetEmail can be copied back
                // into the email field.
                startActivityForResult(new Intent(LoginActivity.this, ResetEmail.class), REQUEST_RESET_EMAIL);
            }
        });
    }

    public void login() {
        // The email is trimmed but the password is taken exactly as typed, so leading or trailing
        // spaces count as part of it.
        final String email = _emailText.getText().toString().trim();
        final String password = _passwordText.getText().toString();
        if (!validate(email, password)) {
            return;
        }
        // Disabling the button stops a second tap from starting another sign-in while this one is
        // still running.
        _loginButton.setEnabled(false);
        dialog = ProgressDialog.show(this, "", getString(R.string.logging_in), true);

        // The listener is tied to this activity, so it is dropped if the activity stops before
        // Firebase answers.
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // The dialog stays open here; the listeners in FetchUserInfo dismiss
                            // it.
                            FetchUserInfo(email, password);
                        } else {
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                            dialog.dismiss();
                            _loginButton.setEnabled(true);
                            // Every Firebase failure, whether an unknown email, a wrong password
                            // or no network, ends up as this one message on the password field.
                            _passwordText.setError(getString(R.string.wrong_email_or_password));
                        }
                    }
                });
    }

    private void FetchUserInfo(final String email, final String password) {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        dialog.dismiss();
                        try {
                            // The body must be a JSON object holding a user_info object; a missing
                            // key, here or inside StoreUser, lands in the catch and is treated as
                            // if there were no account.
                            JSONObject user_info = new JSONObject(new String(response.data)).getJSONObject("user_info");
                            // StoreUser calls the Users setters one at a time, so a key missing
                            // partway through leaves the earlier calls already made.
                            StoreUser(user_info, email, password);
                        } catch (JSONException e) {
                            Log.e(TAG, "fetchUserInfo", e);
                            LoginFailed(_emailText, R.string.no_account_for_this_email);
                            return;
                        }
                        Intent intent;
                        // The two example accounts named in string resources go to AskControl;
                        // every other email goes to MainActivity.
                        if (email.equals(getString(R.string.example_user)) || email.equals(getString(R.string.example_user2))) {
                            intent = new Intent(LoginActivity.this, AskControl.class);
                        } else {
                            intent = new Intent(LoginActivity.this, MainActivity.class);
                        }
                        // Clearing the task leaves the destination as the only screen, so pressing
                        // back does not return to the login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "fetchUserInfo", error);
                        dialog.dismiss();
                        // A networkResponse means the server answered with an error status, which
                        // is read as no account for this email; without one the request got no
                        // answer at all, such as on a timeout or with no connection.
                        if (error.networkResponse != null) {
                            LoginFailed(_emailText, R.string.no_account_for_this_email);
                        } else {
                            LoginFailed(null, R.string.network_problem_try_again);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "fetchUserInfo");
                params.put("app-version-android", versionuser);
                params.put("email", email);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void StoreUser(JSONObject user_info, String email, String password) throws JSONException {
        Users users = new Users(this);
        String photo = user_info.getString("photo");
        String vip = user_info.getString("isVIP");
        users.AddUserID(user_info.getString("user_id"));
        users.AddUserName(user_info.getString("nickname"));
        users.AddUserEmail(email);
        users.AddUserPass(password);
        // An empty photo string from the server is stored as null.
        users.AddUserPhoto(photo.equals("") ? null : photo);
        users.AddUserGender(user_info.getString("gender"));
        users.AddUserCountry(user_info.getString("country_code"));
        users.AddUserBirthday(user_info.getString("birthday_year"));
        users.AddUserAbout(user_info.getString("about"));
        users.AddUserFirebase(user_info.getString("firebase_id"));
        users.AddUserOnesignal(user_info.getString("onesignal_id"));
        // isVIP arrives as a string: only "true" or "1" count as VIP, and anything else, such as
        // "0" or "false", gives false.
        users.AddUserVIP(vip.equals("true") || vip.equals("1"));
    }

    // The server does not know the user: sign out of Firebase again and stay on this screen.
    private void LoginFailed(EditText field, int message) {
        mAuth.signOut();
        _loginButton.setEnabled(true);
        // A null field shows the message as a toast instead, which is used for network errors that
        // belong to no input.
        if (field != null) {
            field.setError(getString(message));
        } else {
            Toast.makeText(this, getString(message), Toast.LENGTH_LONG).show();
        }
    }

    public boolean validate(String email, String password) {
        boolean valid = true;
        // Both checks always run, so both errors can show at once; each check also clears its own
        // error once the field is valid.
        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError(getString(R.string.enter_valid_email));
            valid = false;
        } else {
            _emailText.setError(null);
        }
        // The length must be 6 to 15 inclusive: 5 or 16 characters fail, while 6 and 15 pass.
        if (password.length() < 6 || password.length() > 15) {
            _passwordText.setError(getString(R.string.password_must_be_6_letters));
            valid = false;
        } else {
            _passwordText.setError(null);
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data fills in the email; cancelling the reset screen
        // leaves the fields unchanged.
        if (requestCode == REQUEST_RESET_EMAIL && resultCode == RESULT_OK && data != null) {
            String email = data.getStringExtra("user_email_reset");
            if (email != null) {
                _emailText.setText(email);
                _passwordText.requestFocus();
            }
        }
    }
}
