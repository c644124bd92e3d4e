/*
 * Shows a screen where the user ticks mail and/or SMS boxes, can type a phone number and pick a
 * country code, and posts that choice to the server. onCreate wires the views and fills the
 * country list with "name - code" labels. The accept button turns the ticked boxes into a type
 * code and calls SetAdsIfExist, which queues a Volley multipart POST. That request reads its
 * parameters from the views and the stored user record when it asks for them. Server errors become
 * a readable message in a dialog that cannot be cancelled, and the two-argument dialog helpers can
 * also move on to another activity.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.GetInformation;
import app.ixnonix.cloudlayer.MainActivity;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.VolleyMultipartRequest;
import app.ixnonix.cloudlayer.VolleySingleton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdsAndMessages extends AppCompatActivity {
    private static final String TAG = "UserAdsAndMessages";
    @BindView(R.id.input_telephone)
    EditText _telephoneNumber;
    @BindView(R.id.btn_accept)
    Button _acceptButton;
    @BindView(R.id.spnr_country_code)
    TextView _spnrcountrycode;
    /**
     * Found with findViewById in onCreate rather than bound by ButterKnife, so they stay null
     * until onCreate has run.
     */
    CheckBox smsrules,mailrules;
    private FirebaseAuth mAuth;
    String thename,upLoadServerUri;
    ProgressDialog progressDialog;
    int serverResponseCode = 0;
    ProgressDialog dialog = null;
    Boolean RegiesterIsSuccess=false;
    /**
     * Read once in onCreate from GetInformation and sent as app-version-android with every request
     * built in SetAdsIfExist.
     */
    String versionuser=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        // The endpoint is the site domain resource followed by the API path resource. Every
        // request from SetAdsIfExist goes to this one URL and picks its action through the cmd
        // parameter.
        upLoadServerUri = getResources().getString(R.string.websitedomain)+getResources().getString(R.string.apilink);
        mAuth = FirebaseAuth.getInstance();
        GetInformation getInformation=new GetInformation(this);
        versionuser=getInformation.GetVersionUser();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("رسائل وعروضات");

        // Must come after setContentView so the annotated fields find their views, and before the
        // listener below, which would otherwise be set on a null _acceptButton.
        ButterKnife.bind(this);

        smsrules=findViewById(R.id.chkrules_sms);
        mailrules=findViewById(R.id.chkrules_mail);

        _acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 = mail, 2 = sms, 3 = both
                String gotoserver="0";
                if(mailrules.isChecked())
                    gotoserver="1";
                if(smsrules.isChecked())
                    gotoserver="2";
                // Checked last so it overrides the single-box values: with both boxes ticked the
                // earlier ifs set 1 and then 2, and this one sets 3.
                if(mailrules.isChecked() && smsrules.isChecked())
                    gotoserver="3";

                // With neither box ticked gotoserver stays 0 and nothing is sent, so this button
                // never posts type 0.
                if(mailrules.isChecked()||smsrules.isChecked())
                    SetAdsIfExist(gotoserver);
            }
        });

        // The two arrays are read as parallel lists, so the code array must be at least as long as
        // the name array and entry i must belong to name i.
        String[] thecountryname=getResources().getStringArray(R.array.countries_name_chat_en);
        String[] thecountrycode=getResources().getStringArray(R.array.countries_list_telephone_code);
        for(int i=0;i<thecountryname.length;i++) {
            // Each label is the name, then " - ", then the code. getParams rebuilds the same text
            // to find the chosen code, so changing the separator in only one place breaks that
            // lookup.
            thecountryname[i] = thecountryname[i] +" - " + thecountrycode[i];
        }

        ArrayAdapter<String> countryarray = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, thecountryname);
        // This is the same view that ButterKnife bound to _spnrcountrycode, and getParams reads
        // the chosen label back through that field.
        MaterialBetterSpinner spn = findViewById(R.id.spnr_country_code);
        spn.setAdapter(countryarray);

    }

    public void VerifyBuPhone(){
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+15555550100",        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                this,               // Activity (for callback binding)
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        Log.d(TAG, "onVerificationCompleted:" + credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        Log.w(TAG, "onVerificationFailed", e);

                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            // Invalid request
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            // The SMS quota for the project has been exceeded
                        }
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {
                        Log.d(TAG, "onCodeSent:" + verificationId);

                        String verificationCode="704920";
                        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, verificationCode);

                        signInWithPhoneAuthCredential(credential);
                    }
                });
    }
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");

                            task.getResult().getUser();
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                // The verification code entered was invalid
                            }
                        }
                    }
                });
    }
    /**
     * Runs validate. On failure it re-enables the accept button through onSignupFailed, and on
     * success it only disables the button.
     */
    public void signup() {
        Log.d(TAG, "Signup");

        if (!validate()) {
            onSignupFailed();
            return;
        }
        _acceptButton.setEnabled(false);
    }

    public void onSignupFailed() {
        _acceptButton.setEnabled(true);
    }

    /**
     * Passes when the typed text has at least three characters and clears any earlier error.
     * Otherwise it marks the field and returns false.
     */
    public boolean validate() {
        boolean valid = true;
        String telephone = _telephoneNumber.getText().toString();
        if(telephone.isEmpty() || telephone.length() < 3) {
            _telephoneNumber.setError("اكتب على الاقل 6 ارقام تلفون");
            valid = false;
        }
        else
        {
            _telephoneNumber.setError(null);
        }

        return valid;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes this screen instead of navigating to a parent.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void AlertRefresh(String textfromwebneedtocall) {
        // Back presses and outside taps cannot dismiss this dialog. The single button has no
        // listener, so tapping it only closes the dialog.
        final AlertDialog.Builder Alertbuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
        Alertbuilder.setTitle(R.string.app_name);
        Alertbuilder.setMessage(textfromwebneedtocall);
        Alertbuilder.setCancelable(false);
        Alertbuilder.setPositiveButton("حسنا", null);
        Alertbuilder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * adsType is the 1, 2 or 3 code from the accept button. The request is only queued here, and
     * its outcome arrives later on the listeners below.
     */
    private  void SetAdsIfExist(final String adsType){


        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                String resultResponse = new String(response.data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = "Unknown error";
                NetworkResponse networkResponse = error.networkResponse;
                // When there is no HTTP response, only an exact TimeoutError or NoConnectionError
                // gets its own text, because getClass().equals ignores subclasses. Every other
                // failure keeps "Unknown error".
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        errorMessage = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        errorMessage = "Failed to connect server";
                    }
                } else {
                    String result = new String(networkResponse.data);
                    try {
                        // The error body must be JSON with both status and message. If the body is
                        // not JSON or either key is missing, a JSONException is thrown and caught
                        // below, and the text stays "Unknown error".
                        JSONObject response = new JSONObject(result);
                        String status = response.getString("status");
                        String message = response.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Only these four codes change the text. For example, a 401 whose message
                        // is "Expired" gives "Expired Please login again", while a 403 keeps
                        // "Unknown error" after status and message are logged.
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message+" Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message+" Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("Error", errorMessage);
                error.printStackTrace();
                // Every failure path ends here, so the user always sees a dialog, even when it
                // carries the generic text.
                AlertRefresh(errorMessage);
            }
        })
        {

            @Override
            protected Map<String, String> getParams() {
                // The phone and country are read from the views at the moment this runs, while the
                // box choice is already fixed in adsType.
                Map<String, String> params = new HashMap<>();
                // A fresh Users object reads the stored user id from preferences, so userId is
                // null if no id was ever saved.
                Users users= new Users(UserAdsAndMessages.this);
                params.put("cmd", "setAds");
                params.put("app-version-android", versionuser);
                params.put("userId", users.GetUserID());
                params.put("adsType",adsType);
                // The phone as ResetEmail builds it: "+" + the chosen country's code + the number without its leading 0.
                String phone = _telephoneNumber.getText().toString(), region = _spnrcountrycode.getText().toString(), code = null;
                String[] names = getResources().getStringArray(R.array.countries_name_chat_en), codes = getResources().getStringArray(R.array.countries_list_telephone_code);
                // Each label is compared whole, and if several labels match, the last one wins.
                // For example, if the chosen label's code entry is "44" and the phone is
                // "0123456", the parameter becomes "+44123456".
                for (int i = 0; i < names.length; i++) if ((names[i] + " - " + codes[i]).equals(region)) code = codes[i];
                // An empty phone field sends no phone parameter at all, and only one leading 0 is
                // stripped.
                if (!phone.isEmpty()) params.put("phone", "+" + code + (phone.startsWith("0") ? phone.substring(1) : phone));
                return params;
            }

        };
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * Same kind of dialog as above, with the app icon added. When choese is true, OK opens
     * MainActivity and finishes this screen; otherwise OK only closes the dialog.
     */
    public void AlertRefresh(String textfromwebneedtocall, Boolean choese) {


        // The Intent is created before the dialog so the click listener can use it.
        final Intent intentgo = new Intent(this, MainActivity.class);
        new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(R.string.app_name).setMessage(textfromwebneedtocall).setIcon(R.mipmap.ic_launcher).setCancelable(false)

                .setPositiveButton("حسنا", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(choese)
                        {
                            startActivity(intentgo);
                            finish();
                        }
                    }
                }).show();

    }

    /**
     * Works like the two-argument AlertRefresh but opens LoginActivity. It finishes this screen so
     * that Back does not return to it.
     */
    public void AlertRefreshIntent(String textfromwebneedtocall, Boolean choese) {


        final Intent intentgo = new Intent(this, LoginActivity.class);
        new android.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(R.string.app_name).setMessage(textfromwebneedtocall).setIcon(R.mipmap.ic_launcher).setCancelable(false)

                .setPositiveButton("حسنا", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        if(choese)
                        {
                            startActivity(intentgo);
                            finish();
                        }
                    }
                }).show();

    }
}
