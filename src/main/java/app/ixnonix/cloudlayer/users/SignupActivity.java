/*
 * Reads the signup form into fields and validates it, then runs a chain of steps in which each
 * callback starts the next. Auth account creation yields the uid, and RegisterUser posts the
 * profile to the server. The server's user_id and the form values then go into Users, a Firestore
 * document is merged, and MainActivity opens as a fresh task. Those fields are read later by the
 * request params, SaveUser and WriteUserFireStore, so signup must fill them first. An optional
 * photo is picked, compressed, cropped square and uploaded to Firebase Storage, and its download
 * URL in new_url_photo is what registration, Users and Firestore receive.
 */
package app.ixnonix.cloudlayer.users;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.ixnonix.cloudlayer.GetInformation;
import app.ixnonix.cloudlayer.MainActivity;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.VolleyMultipartRequest;
import app.ixnonix.cloudlayer.VolleySingleton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.iceteck.silicompressorr.SiliCompressor;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create an account: Firebase Auth account, registration on the server, Firestore users/<firebase_id>,
 * the user's data in Users, then the main screen.
 */
public class SignupActivity extends AppCompatActivity implements ImagePickerCallback {
    private static final String TAG = "SignupActivity";

    @BindView(R.id.input_name) EditText _nameText;
    @BindView(R.id.input_email) EditText _emailText;
    @BindView(R.id.input_email2) EditText _emailText2;
    @BindView(R.id.input_password) EditText _passwordText;
    @BindView(R.id.input_password_again) EditText _passwordagainText;
    @BindView(R.id.btn_signup) Button _signupButton;
    @BindView(R.id.link_login) TextView _loginLink;
    @BindView(R.id.input_aboutu) EditText _aboutuser;
    @BindView(R.id.spnr_age) TextView _spnrage;
    @BindView(R.id.spnr_country) TextView _spnrcountry;
    @BindView(R.id.spnr_gender) TextView _spnrgender;
    @BindView(R.id.buttonChoose) Button _chooseButton;

    /**
     * Taking a camera picture also needs storage, so this list adds the camera permission to the
     * storage pair.
     */
    protected String[] permissionsCamera = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected String[] permissionsStorage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * new_url_photo starts empty and holds a download URL only after an upload succeeds; empty
     * means no photo everywhere it is sent.
     */
    String upLoadServerUri, versionuser, new_url_photo = "";
    /**
     * Filled from the form by signup, except firebase_id, which the auth callback sets.
     */
    String thename, theemail, thepassword, theage, thecountry, thegender, theaboutuser, firebase_id;
    private FirebaseAuth mAuth;
    ProgressDialog dialog;
    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    /**
     * The file path returned by the camera picker; it is saved across recreation so the camera
     * result can still be handled after the activity comes back.
     */
    private String pickerPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        setTitle(R.string.create_account);
        mAuth = FirebaseAuth.getInstance();
        upLoadServerUri = getString(R.string.websitedomain) + getString(R.string.apilink);
        versionuser = new GetInformation(this).GetVersionUser();
        // Binding has to happen before the spinner and button setup below, which reads the bound
        // views.
        ButterKnife.bind(this);

        // Spinners filled as in EditUserProfile
        ((MaterialBetterSpinner) _spnrage).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.ages)));
        ((MaterialBetterSpinner) _spnrcountry).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.countries_name_chat_en)));
        ((MaterialBetterSpinner) _spnrgender).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.sex)));

        _signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
        _loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignupActivity.this, LoginActivity.class));
                finish();
            }
        });
        _chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetPhotoChoosen();
            }
        });
    }

    public void signup() {
        thename = _nameText.getText().toString().trim();
        theemail = _emailText.getText().toString().trim();
        thepassword = _passwordText.getText().toString();
        theage = _spnrage.getText().toString();
        thecountry = _spnrcountry.getText().toString();
        // Only the exact text male maps to m; any other selection, including an empty one, becomes
        // f, while validate checks the spinner text itself.
        thegender = _spnrgender.getText().toString().equals("male") ? "m" : "f";
        theaboutuser = _aboutuser.getText().toString();
        if (!validate()) {
            return;
        }
        // Disabling the button blocks a second account creation while this one runs.
        _signupButton.setEnabled(false);
        dialog = ProgressDialog.show(this, "", getString(R.string.creating_account), true);

        // The listener is tied to this activity, so it is dropped if the activity stops before
        // Firebase answers.
        mAuth.createUserWithEmailAndPassword(theemail, thepassword)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // This must be set before RegisterUser, because its params and the
                            // Firestore document key both read firebase_id.
                            firebase_id = task.getResult().getUser().getUid();
                            RegisterUser();
                        } else {
                            Log.w(TAG, "createUserWithEmail:failure", task.getException());
                            dialog.dismiss();
                            _signupButton.setEnabled(true);
                            // Every creation failure, such as an email already in use or no
                            // network, shows this one message on the email field.
                            _emailText.setError(getString(R.string.email_could_not_be_registered));
                        }
                    }
                });
    }

    private void RegisterUser() {
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        dialog.dismiss();
                        try {
                            // The body must be a JSON object with a user_id string; without it
                            // nothing is saved and the signup is reported as failed.
                            SaveUser(new JSONObject(new String(response.data)).getString("user_id"));
                        } catch (JSONException e) {
                            Log.e(TAG, "registerUser", e);
                            RegisterFailed();
                            return;
                        }
                        // This runs after SaveUser because the document takes user_id from Users;
                        // the write is not awaited, so MainActivity opens whether or not it
                        // succeeds.
                        WriteUserFireStore();
                        Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                        // Clearing the task leaves MainActivity as the only screen, so pressing
                        // back does not return to signup.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "registerUser", error);
                        dialog.dismiss();
                        // The dialog is already dismissed here, so RegisterFailed only restores
                        // the button and shows the network message.
                        RegisterFailed();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The values are read from the fields when Volley builds the body, so a photo URL
                // that arrived before sending is included.
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "registerUser");
                params.put("app-version-android", versionuser);
                // token is sent empty, and app_version repeats versionuser next to
                // app-version-android.
                params.put("token", "");
                params.put("email", theemail);
                params.put("firebase_id", firebase_id);
                params.put("onesignal_id", GetOneSignalId());
                params.put("nickname", thename);
                params.put("country_code", GetConutryCode(thecountry));
                params.put("app_version", versionuser);
                params.put("device", GetInformation.getDeviceName());
                params.put("os_version", new GetInformation(SignupActivity.this).GetVersionDevice());
                params.put("birthday_year", theage);
                params.put("gender", thegender);
                params.put("aboutUser", theaboutuser);
                params.put("reports", "0");
                params.put("carrier", GetCarrier());
                // This is empty when no upload has finished.
                params.put("photo_path", new_url_photo);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void RegisterFailed() {
        _signupButton.setEnabled(true);
        Toast.makeText(this, getString(R.string.network_problem_try_again), Toast.LENGTH_LONG).show();
    }

    private void SaveUser(String user_id) {
        Users users = new Users(this);
        users.AddUserID(user_id);
        users.AddUserName(thename);
        users.AddUserEmail(theemail);
        users.AddUserPass(thepassword);
        // An empty URL, meaning no finished upload, is stored as null, the same rule LoginActivity
        // applies to the server's photo.
        users.AddUserPhoto(new_url_photo.equals("") ? null : new_url_photo);
        users.AddUserGender(thegender);
        users.AddUserCountry(GetConutryCode(thecountry));
        users.AddUserBirthday(theage);
        users.AddUserAbout(theaboutuser);
        users.AddUserFirebase(firebase_id);
        users.AddUserOnesignal(GetOneSignalId());
        // A new account never starts as VIP.
        users.AddUserVIP(false);
    }

    // The users/<firebase_id> document that EditUserProfile updates later
    private void WriteUserFireStore() {
        Map<String, Object> UserFi = new HashMap<>();
        UserFi.put("user_id", new Users(this).GetUserID());
        UserFi.put("email", theemail);
        UserFi.put("device", GetInformation.getDeviceName());
        UserFi.put("os_version", new GetInformation(this).GetVersionDevice());
        UserFi.put("birthday_year", theage);
        UserFi.put("nickname", thename);
        UserFi.put("country_code", GetConutryCode(thecountry));
        UserFi.put("app_version", versionuser);
        UserFi.put("gender", thegender);
        UserFi.put("about", theaboutuser);
        UserFi.put("reports", "0");
        UserFi.put("carrier", GetCarrier());
        UserFi.put("photo", new_url_photo);
        // Merging keeps any fields already in the document and overwrites only the keys given
        // here.
        FirebaseFirestore.getInstance().collection("users").document(firebase_id).set(UserFi, SetOptions.merge());
    }

    private String GetOneSignalId() {
        OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
        // An empty string stands for no OneSignal id yet, and it is then sent and stored as empty.
        if (state == null || state.getSubscriptionStatus().getUserId() == null) {
            return "";
        }
        return state.getSubscriptionStatus().getUserId();
    }

    private String GetCarrier() {
        String carrierName = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        // An empty operator name, as on a device without a mobile network, is replaced with the
        // fixed text Not Smartphone.
        return carrierName.equals("") ? "Not Smartphone" : carrierName;
    }

    private String GetConutryCode(String country_name) {
        // The two arrays are paired by index, so the name at position i has its code at position
        // i; the loop runs over the code array's length, so the names array must be at least as
        // long.
        String[] Country_array_code = getResources().getStringArray(R.array.countries_list_two_chat);
        String[] Country_array_name = getResources().getStringArray(R.array.countries_name_chat_en);
        for (int i = 0; i < Country_array_code.length; i++) {
            if (Country_array_name[i].equals(country_name)) {
                return Country_array_code[i];
            }
        }
        // A name not found in the names array, including an empty one, gives this fixed code.
        return "DFF";
    }

    public boolean validate() {
        boolean valid = true;
        // Names of 0 to 2 characters after trimming fail; 3 or more pass, with no upper limit.
        if (thename.length() < 3) {
            _nameText.setError(getString(R.string.type_3_characters));
            valid = false;
        } else {
            _nameText.setError(null);
        }
        // All checks below run even after one fails, so every field error shows at once and stale
        // errors are cleared.
        if (!Patterns.EMAIL_ADDRESS.matcher(theemail).matches()) {
            _emailText.setError(getString(R.string.enter_valid_email));
            valid = false;
        } else {
            _emailText.setError(null);
        }
        // The confirmation is trimmed the same way as the email, so extra spaces around either one
        // do not cause a mismatch.
        if (!theemail.equals(_emailText2.getText().toString().trim())) {
            _emailText2.setError(getString(R.string.emails_do_not_match));
            valid = false;
        } else {
            _emailText2.setError(null);
        }
        // The length must be 6 to 15 inclusive: 5 or 16 characters fail, while 6 and 15 pass.
        if (thepassword.length() < 6 || thepassword.length() > 15) {
            _passwordText.setError(getString(R.string.password_must_be_6_letters));
            valid = false;
        } else {
            _passwordText.setError(null);
        }
        // Neither password is trimmed, so a space typed in only one of them is a mismatch.
        if (!thepassword.equals(_passwordagainText.getText().toString())) {
            _passwordagainText.setError(getString(R.string.passwords_do_not_match));
            valid = false;
        } else {
            _passwordagainText.setError(null);
        }
        // Each spinner is empty until a choice is made, and then its error is cleared.
        for (TextView spinner : new TextView[]{_spnrage, _spnrcountry, _spnrgender}) {
            if (spinner.getText().toString().isEmpty()) {
                spinner.setError(getString(R.string.make_a_selection));
                valid = false;
            } else {
                spinner.setError(null);
            }
        }
        return valid;
    }

    // Photo: the same picker, crop and upload as EditUserProfile
    public void GetPhotoChoosen() {
        final CharSequence[] items = {getString(R.string.picture_of_the_camera),
                getString(R.string.photo_of_the_album), getString(R.string.later)};
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.edit_profile_Image)
                .setIcon(R.mipmap.ic_launcher)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Position 2, the later option, just closes the dialog, so signup goes on
                        // without a photo.
                        if (item == 0) {
                            showFileCamera();
                        } else if (item == 1) {
                            showFileChooser();
                        }
                    }
                }).show();
    }

    private void showFileChooser() {
        if (permissionsAvailable(permissionsStorage)) {
            imagePicker = new ImagePicker(this);
            imagePicker.setImagePickerCallback(this);
            imagePicker.pickImage();
        } else {
            // After the user answers, onRequestPermissionsResult reopens the chooser for this
            // request code if everything was granted.
            ActivityCompat.requestPermissions(this, permissionsStorage, 772);
        }
    }

    private void showFileCamera() {
        if (permissionsAvailable(permissionsCamera)) {
            cameraPicker = new CameraImagePicker(this);
            // pickImage returns the path where the camera writes in this cache location;
            // reinitialize needs that path if the activity is recreated.
            cameraPicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR);
            cameraPicker.setImagePickerCallback(this);
            pickerPath = cameraPicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(this, permissionsCamera, 771);
        }
    }

    protected boolean permissionsAvailable(@NonNull String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This checks the permissions again instead of reading grantResults and does nothing if
        // any is still denied; the request code picks which picker to reopen.
        if (permissionsAvailable(permissions)) {
            if (requestCode == 771) {
                showFileCamera();
            } else if (requestCode == 772) {
                showFileChooser();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or crop leaves everything as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Results arrive here in order: a picker result goes to the library, which reports through
        // onImagesChosen; that starts UCrop, whose result comes back as REQUEST_CROP.
        if (requestCode == UCrop.REQUEST_CROP) {
            Uri photoURI = UCrop.getOutput(data);
            Glide.with(this).load(photoURI).into((ImageView) findViewById(R.id.imageuser));
            UploadUserPhoto(photoURI);
        } else if (requestCode == Picker.PICK_IMAGE_DEVICE) {
            // The picker field is null if the activity was recreated while the gallery was open,
            // so a new one is built before the result is submitted.
            if (imagePicker == null) {
                imagePicker = new ImagePicker(this);
                imagePicker.setImagePickerCallback(this);
            }
            imagePicker.submit(data);
        } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
            if (cameraPicker == null) {
                cameraPicker = new CameraImagePicker(this);
                cameraPicker.setImagePickerCallback(this);
                // Reinitialising with the saved path lets the new picker find the photo the camera
                // wrote.
                cameraPicker.reinitialize(pickerPath);
            }
            cameraPicker.submit(data);
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        if (list != null && !list.isEmpty()) {
            // Only the first chosen image is used.
            Uri uri = Uri.parse(list.get(0).getOriginalPath());
            String path;
            try {
                // Compression writes into the cache directory under the source file's last path
                // segment; if it throws, the uncompressed original is cropped instead.
                path = SiliCompressor.with(this).compress(uri.toString(), new File(getCacheDir(), uri.getLastPathSegment()));
            } catch (Exception e) {
                path = uri.getPath();
            }
            // nextInt(99) gives 0 to 98, so the number is 1 to 99; together with the
            // yyyyMMdd_HHmmss timestamp, two crops in the same second can still get different
            // names.
            String name = "india" + (new Random().nextInt(99) + 1) + "_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".jpg";
            UCrop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(getCacheDir(), name)))
                    .withAspectRatio(16, 16)
                    .withMaxResultSize(500, 500)
                    .start(this);
        }
    }

    @Override
    public void onError(String s) {
        // Every picker error gives the same message, and the photo stays unset.
        Toast.makeText(this, getString(R.string.choose_a_picture), Toast.LENGTH_LONG).show();
    }

    // No user id yet: the photo is kept under the cropped file's name.
    private void UploadUserPhoto(Uri urifile) {
        dialog = ProgressDialog.show(this, "", getString(R.string.loading_photo), true);
        final StorageReference uploadRef = FirebaseStorage.getInstance().getReference()
                .child("ixnonix").child("ProfileImage").child(urifile.getLastPathSegment());
        // The download URL can only be requested once the upload finishes; the continuation
        // rethrows an upload failure so that it reaches the single completion listener below.
        uploadRef.putFile(urifile).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return uploadRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                dialog.dismiss();
                if (task.isSuccessful()) {
                    // Only a signup whose request is sent after this point carries the URL; an
                    // earlier one sends an empty photo.
                    new_url_photo = String.valueOf(task.getResult());
                } else {
                    Toast.makeText(SignupActivity.this, getString(R.string.no_photo_uploaded), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // pickerPath is stored before super so it is part of the saved state that
        // onRestoreInstanceState reads back.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        pickerPath = savedInstanceState.getString("picker_path");
        super.onRestoreInstanceState(savedInstanceState);
    }
}
