/*
 * Recovers the email tied to an account by verifying the user's phone number. The accept button
 * drives a two-step flow chosen by ValidateNumber. First, StartValidate builds an international
 * number from the chosen country entry and the typed digits and asks Firebase phone auth to send a
 * code. Once onCodeSent sets ValidateNumber, the next press runs StartValidateCode, which combines
 * the typed code with the stored mVerificationId into a credential. A successful Firebase sign-in
 * triggers a Volley POST that looks up the email by PhoneNumberEND, and AlertRefreshIntent reports
 * each outcome and, on the success paths, hands the email back to the caller as the activity
 * result.
 */
package app.ixnonix.cloudlayer.users;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.GetInformation;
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
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetEmail extends AppCompatActivity {
    private static final String TAG = "StartValidateTelephone";

    /**
     * The telephone and country views must be filled in before the first press. The code field is
     * only made visible after a code has been sent.
     */
    @BindView(R.id.input_telephone) EditText _telephoneNumber;
    @BindView(R.id.input_code_match) EditText _code_match;
    @BindView(R.id.btn_accept) Button _acceptButton;
    @BindView(R.id.spnr_country_code) TextView _spnrcountrycode;

    final String PROP_FOR_VERSION = "app-version-android";


    /**
     * mVerificationId is written by onCodeSent and read by StartValidateCode. PhoneNumberEND holds
     * the full international number that the email lookup sends. EmailUserToRestore is returned to
     * the caller.
     */
    String mVerificationId, EmailUserToRestore,thename,myDomain,upLoadServerUri,versionuser,PhoneNumberEND;
    String[] countries_names,countries_code, countries_code_2;
    private FirebaseAuth mAuth;
    int serverResponseCode = 0,saveplace;
    /**
     * One shared progress dialog is recreated for each step. The Firebase callbacks dismiss it, so
     * it has to exist before VerifyByPhone or signInWithPhoneAuthCredential runs.
     */
    ProgressDialog dialog = null;
    /**
     * ValidateNumber is false until a code has been sent. It decides whether the accept button
     * requests a code or checks one.
     */
    Boolean RegiesterIsSuccess = false, ValidateNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind below, because binding looks the views up
        // in the content view.
        setContentView(R.layout.layout_reset_email);
        mAuth = FirebaseAuth.getInstance();

        GetInformation getInfo = new GetInformation(this);
        versionuser = getInfo.GetVersionUser();

        myDomain = getResources().getString(R.string.websitedomain);
        String APILINKS = getResources().getString(R.string.apilink);
        // Every Volley request in this screen posts to this single URL, the site domain joined
        // with the API path. The cmd parameter tells the server which action to run.
        upLoadServerUri = myDomain+ APILINKS;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Restore your email");
        // Binding has to happen before the click listener and the country setup below touch the
        // bound fields.
        ButterKnife.bind(this);

        _acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ValidateNumber){
                    StartValidateCode();
                }else{
                    StartValidate();
                }
            }
        });

        countries_names = getResources().getStringArray(R.array.countries_name_chat_en);
        countries_code = getResources().getStringArray(R.array.countries_list_telephone_code);
        countries_code_2 = getResources().getStringArray(R.array.countries_list_two_chat);

        // The three resource arrays are read as index-aligned, so entry j of each describes the
        // same country. For example, a name "France" with code "33" becomes the display entry
        // "France - 33".
        for(int j = 0;j<countries_names.length;j++){
            countries_names[j] = countries_names[j]+" - "+countries_code[j];
        }
        // The country is preselected from the device's two-letter ISO code. The loop does not stop
        // at a match, so if the code appears twice the last matching entry is shown.
        String userCountry = getUserCountry(ResetEmail.this);
        if(userCountry!=null){
            for(int k =0;k<countries_code_2.length;k++){
                if(countries_code_2[k].equals(userCountry)){
                    _spnrcountrycode.setText(countries_names[k]);
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ResetEmail.this, android.R.layout.simple_dropdown_item_1line,countries_names);
        // This looks up the same view id that is bound to _spnrcountrycode. Text set through that
        // field therefore appears as the spinner's selection, and picking an entry here fills the
        // text that StartValidate reads.
        MaterialBetterSpinner materialSpinner = (MaterialBetterSpinner) findViewById(R.id.spnr_country_code);
        materialSpinner.setAdapter(adapter);

    }

    /**
     * Returns the upper-case two-letter country code from the SIM. If that is unavailable and the
     * phone is not CDMA, it falls back to the network's code. Otherwise it returns null, and any
     * exception from the telephony service also ends in null.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase(Locale.US);
                }
            }
        }
        catch (Exception e) { }
        return null;
    }

    /**
     * Starts Firebase phone verification with a 60-second timeout, with callbacks bound to this
     * activity. Exactly one of the paths below continues the flow: instant sign-in, a sent code
     * awaiting input, or a failure.
     */
    public void VerifyByPhone(final String phone_number){
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phone_number,        // Phone number to verify
                60,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                ResetEmail.this,               // Activity (for callback binding)
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // This callback will be invoked in two situations:
                        // 1 - Instant verification. In some cases the phone number can be instantly
                        //     verified without needing to send or enter a verification code.
                        // 2 - Auto-retrieval. On some devices Google Play services can automatically
                        //     detect the incoming verification SMS and perform verificaiton without
                        //     user action.
                        Log.d(TAG, "onVerificationCompleted:" + credential);
                        // The number must be stored before signing in, because the email lookup
                        // triggered on success reads PhoneNumberEND when it builds its parameters.
                        PhoneNumberEND = phone_number;
                        signInWithPhoneAuthCredential(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // This callback is invoked in an invalid request for verification is made,
                        // for instance if the the phone number format is not valid.
                        Log.w(TAG, "onVerificationFailed", e);

                        // Only these two failure types show an alert. Any other failure just
                        // re-enables the button and closes the progress dialog.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            // Invalid request
                            AlertRefreshIntent("Make sure you have the phone number and the code of your country",false);
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            // The SMS quota for the project has been exceeded
                            AlertRefreshIntent("There is a problem sending the confirmation number to you, check your data and device",false);
                        }

                        _acceptButton.setEnabled(true);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {
                        // The SMS verification code has been sent to the provided phone number, we
                        // now need to ask the user to enter the code and then construct a credential
                        // by combining the code with a verification ID.
                        Log.d(TAG, "onCodeSent:" + verificationId);
                        // This switches the screen into code-entry mode. The number and country
                        // are locked so the stored PhoneNumberEND keeps matching what was
                        // verified.
                        _code_match.setVisibility(View.VISIBLE);
                        _telephoneNumber.setEnabled(false);
                        _spnrcountrycode.setEnabled(false);
                        _acceptButton.setEnabled(true);
                        _acceptButton.setText("Confirm the number sent");
                        ValidateNumber = true;
                        PhoneNumberEND = phone_number;
                        dialog.dismiss();
                        // Save verification ID so we can use it later
                        mVerificationId = verificationId;

                    }
                });
    }

    /**
     * Signs in with either an auto-completed credential or one built from the typed code. Success
     * moves on to the server lookup. Failure re-enables the button and shows an alert, with a
     * specific message for a wrong code.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(ResetEmail.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, look up the user's email
                            Log.d(TAG, "signInWithCredential:success");
                            GetUserEmailAfterValditaTelephone();
                        } else {
                            // Sign in failed, display a message and update the UI
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            _acceptButton.setEnabled(true);
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                AlertRefreshIntent("Confirmation number is not same to what was sent to you, check again",false);
                            } else {
                                AlertRefreshIntent(String.valueOf(task.getException().getMessage()), false);
                            }
                        }
                        // The dialog is dismissed on both branches. On success the Volley request
                        // that follows runs without a progress indicator.
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Posts the getUserEmailByPhone command with the app version and PhoneNumberEND. getParams
     * runs when the request is sent, so PhoneNumberEND must already be set.
     */
    public void GetUserEmailAfterValditaTelephone(){
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);
                        // parse success output
                        try {
                            JSONObject obj = new JSONObject(resultResponse);
                            // If the body has no "email" string, the catch below runs. The screen
                            // still closes with RESULT_OK, but EmailUserToRestore keeps its
                            // earlier value, which is null on a first attempt.
                            EmailUserToRestore = obj.getString("email");
                            AlertRefreshIntent("Phone number confirmed - You will be taken to the login page with email recovery",true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AlertRefreshIntent("Phone number confirmed - but not registered, you should have confirmed before!",true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String Text = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        // Without a server response, only the exact TimeoutError and
                        // NoConnectionError classes get their own text, because getClass().equals
                        // does not match subclasses. Anything else stays "Unknown error".
                        if (networkResponse == null) {
                            if(error.getClass().equals(TimeoutError.class)) {
                                // Show timeout error message
                                Text = "Request timeout";
                            }else if(error.getClass().equals(NoConnectionError.class)){
                                Text = "Failed to connect server";
                            }
                        } else {
                            String result = new String(networkResponse.data);
                            // The error body must be JSON with both "status" and "message". If
                            // either is missing, the exception leaves Text as "Unknown error".
                            // Status codes other than 404, 401, 400 and 500 also keep that text.
                            // For example, a 400 with message "Bad phone" gives "Bad phone Check
                            // your inputs".
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404){
                                    Text = "Resource not found";
                                }else if (networkResponse.statusCode == 401) {
                                    Text = message+" Please login again";
                                }else if (networkResponse.statusCode == 400) {
                                    Text = message+ " Check your inputs";
                                }else if (networkResponse.statusCode == 500) {
                                    Text = message+" Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", Text);
                        error.printStackTrace();
                        _acceptButton.setEnabled(true);
                        AlertRefreshIntent(Text, false);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "getUserEmailByPhone");
                params.put(PROP_FOR_VERSION,versionuser);
                params.put("phone",PhoneNumberEND);
                return params;
            }

        };
        //adding the request to volley
        VolleySingleton.getInstance(ResetEmail.this).addToRequestQueue(volleyMultipartRequest);

    }


    /**
     * First step of the button flow. It validates the inputs, locks the button, and builds the
     * international number before requesting a code.
     */
    public void StartValidate() {
        Log.d(TAG, "Signup");

        if (!validate()) {
            onSignupFailed();
            return;
        }

        _acceptButton.setEnabled(false);


        String phone_number = _telephoneNumber.getText().toString();
        String regionName = _spnrcountrycode.getText().toString();


        // A single leading zero is dropped before the dial code is added. For example, "0712345"
        // with the country entry whose code is "44" becomes "+44712345".
        String firstone = String.valueOf(phone_number.charAt(0));
        if(firstone.equals("0")){
            phone_number = phone_number.substring(1);
        }

        String dialCode = null;
        int w = 0;
        // The dial code is found by matching the exact display text, such as "France - 33",
        // against the decorated countries_names entries built in onCreate.
        while (w < countries_names.length) {
            if(countries_names[w].equals(regionName)){
                dialCode = countries_code[w];
            }
            w++;
        }

        phone_number = "+"+dialCode+phone_number;

        dialog = new ProgressDialog(ResetEmail.this,
                R.style.AppTheme_Dark_Dialog);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("Sending");
        dialog.show();

        VerifyByPhone(phone_number);

    }

    /**
     * Second step of the button flow. The progress dialog is shown before the empty check, so the
     * empty branch has to dismiss it and re-enable the button itself.
     */
    public void StartValidateCode() {

        dialog = new ProgressDialog(ResetEmail.this,
                R.style.AppTheme_Dark_Dialog);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage("It is being confirmed");
        dialog.show();

        _acceptButton.setEnabled(false);
        final String verificationCode = _code_match.getText().toString();
        if(verificationCode.isEmpty()){
            _code_match.setError("Type the confirmation number that you received");
            _acceptButton.setEnabled(true);
            dialog.dismiss();
        }else{
            // This depends on mVerificationId from onCodeSent, which has always run by the time
            // ValidateNumber lets this method be reached.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, verificationCode);
            signInWithPhoneAuthCredential(credential);
        }

    }

    public void onSignupFailed() {
        _acceptButton.setEnabled(true);
    }

    /**
     * Both checks always run, so the phone and country errors can appear together. A phone shorter
     * than three characters, or empty, fails.
     */
    public boolean validate() {
        boolean valid = true;

        String phone = _telephoneNumber.getText().toString();
        String regionName = _spnrcountrycode.getText().toString();

        if (phone.isEmpty() || phone.length() < 3 ) {
            _telephoneNumber.setError("Write at least 6 phone numbers");
            valid = false;
        } else {
            _telephoneNumber.setError(null);
        }

        if(regionName.isEmpty()){
            _spnrcountrycode.setError("Choose your country's code");
            valid = false;
        }else{
            _spnrcountrycode.setError(null);
        }


        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The up arrow enabled in onCreate closes the screen without setting a result.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy(){

        super.onDestroy();

    }

    /**
     * Shows a non-cancelable alert with a single OK button. When FinishOrNot is true, OK returns
     * EmailUserToRestore under "user_email_reset" with RESULT_OK and closes the screen. Otherwise
     * the user stays to retry.
     */
    public void AlertRefreshIntent(String AlertText,final Boolean FinishOrNot){
        // No dialog is built once the activity is finishing, because showing one on a closing
        // window would fail.
        if(isFinishing()){
            return;
        }
        new AlertDialog.Builder(ResetEmail.this,R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.app_name)
                .setMessage(AlertText)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(FinishOrNot){
                            Intent result = new Intent(ResetEmail.this, LoginActivity.class);
                            result.putExtra("user_email_reset", EmailUserToRestore);
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    }}).show();
    }
}
