/*
 * Lets the signed-in user edit their profile name, birth year, country, gender, about text and
 * photo. On start it fills the form from the locally stored Users record. Saving validates the
 * form, posts an "updateUserInfo" command to the API URL, then posts "fetchUserInfo" by email,
 * writes the returned fields back into Users, and updates the user's Firestore document. A photo
 * change runs on its own: a camera or gallery pick is compressed, cropped with UCrop and uploaded
 * to Firebase Storage, and the download URL is kept in new_url_photo so the next save sends it.
 * The form snapshot fields (thename and the rest) are shared by the API request and the Firestore
 * update, so UpdateUserName must fill them before either runs.
 */
package app.ixnonix.cloudlayer.users;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.ixnonix.cloudlayer.GetInformation;
import app.ixnonix.cloudlayer.MyPermission;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.iceteck.silicompressorr.SiliCompressor;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import com.yalantis.ucrop.UCrop;

import es.dmoral.toasty.Toasty;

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
 * Implements ImagePickerCallback so that both the gallery picker and the camera picker report back
 * to onImagesChosen or onError on this activity, which then starts the crop step.
 */
public class EditUserProfile extends AppCompatActivity implements ImagePickerCallback {

    Bitmap bitmap;

    private static final String TAG = "EditUser";
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int EXTERNAL_CAMERA_PERMISSION_CONSTANT = 102;
    MyPermission checkpermission;

    // Bind items in layout
    @BindView(R.id.imageuser)
    ImageView _ImageUser;
    @BindView(R.id.img_edit) ImageView _ImageEdit;
    @BindView(R.id.textNameUser)
    TextView _UserInformation;
    @BindView(R.id.textUserEmail) TextView _UserEmail;
    @BindView(R.id.input_aboutu) TextView _newuserabout;
    @BindView(R.id.spnr_gender) TextView _newspnrgender;
    @BindView(R.id.spnr_country) TextView _newspnrcountry;
    @BindView(R.id.spnr_age) TextView _newspnrage;
    @BindView(R.id.input_newname)
    EditText _newnameText;
    @BindView(R.id.btn_newName)
    Button _updateNameButton;

    // variables for change name
    String user_gender, user_country,user_birthday,user_name,user_pic,user_about,UserID, UserEmail;
    /**
     * Snapshot of the form text, taken in UpdateUserName when the save button is pressed. The
     * update request's getParams and UpdateUserFireStore both read these later, and both rewrite
     * thegender in place to "m" or "f".
     */
    String thename,theage,thecountry,thegender, theaboutuser;
    /**
     * Set only after a crop finishes with RESULT_OK. While it is non-null, the success message
     * says the new photo will appear to all users.
     */
    private Uri photoURI;
    StorageReference uploadRef;
    ProgressBar loadpic;
    /**
     * upLoadServerUri is the site domain followed by the API path. Every Volley request here posts
     * to this one URL and picks the server action through its "cmd" parameter.
     */
    String upLoadServerUri, myDomain;
    /**
     * The camera route needs all three permissions granted, checked together by
     * permissionsAvailable. The gallery route needs only the two storage permissions below.
     */
    protected String[] permissionsCamera = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected String[] permissionsStorage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * One dialog reference is shared by the photo upload, the save request and the refetch. Each
     * step shows a new dialog into it, so the previous one has to be dismissed first or it stays
     * on screen with no reference left; onDestroy dismisses whichever one is current.
     */
    ProgressDialog dialog = null, progressDialog;
    /**
     * Photo path sent with a save. It starts as the stored photo value, or "" when there is none,
     * and is replaced by the Firebase download URL after an upload. A delete clears it back to "".
     * It goes to the API as photo_path and to Firestore as "photo".
     */
    String new_url_photo = "";
    // Firebase Storage upload and image pickers
    private UploadTask uploadTask;
    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    /**
     * Output path returned by the camera picker. It is kept across activity recreation through the
     * saved instance state, so onActivityResult can rebuild a CameraImagePicker pointing at the
     * same file.
     */
    private String pickerPath;

    private int PICK_IMAGE_REQUEST = 1;
    private int PICK_IMAGE_CAMERA = 2;

    /**
     * App version read once in onCreate. It is sent as "app-version-android" with the fetch and
     * delete requests; the update request reads the version again on its own.
     */
    String versionuser = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_username);
        String domain = getResources().getString(R.string.websitedomain);
        String myApiLink = getResources().getString(R.string.apilink);

        // API URL
        upLoadServerUri = domain + myApiLink;
        // Built from the activity context right after the URL, before any request can be queued.
        versionuser = new GetInformation(EditUserProfile.this).GetVersionUser();

        String ChangeName = getResources().getString(R.string.edit_your_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(ChangeName);

        // Receive the user's email
        Intent i = getIntent();
        // The email is the only key fetchUserInfo uses to find the user, and it is also shown in
        // the email label. If the intent carries no "user_email" extra, this is null and null is
        // what gets sent.
        UserEmail = i.getStringExtra("user_email");

        // Binding must follow setContentView and come before GetUserData, which writes into the
        // bound views. Any earlier use of an @BindView field would find it null.
        ButterKnife.bind(this);
        checkpermission = new MyPermission(this);

        // Country spinner
        String[] Country_array = getResources().getStringArray(R.array.countries_name_chat_en);
        String[] Age_array = getResources().getStringArray(R.array.ages);
        String[] Gender_array = getResources().getStringArray(R.array.sex);
        //Add all items to new register spinners
        ArrayAdapter<String> adapterAge = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, Age_array);
        // The spinners are found by the same IDs that ButterKnife bound as _newspnrage,
        // _newspnrcountry and _newspnrgender. A choice made here is therefore read back as plain
        // text through those fields.
        MaterialBetterSpinner textViewAge = (MaterialBetterSpinner) findViewById(R.id.spnr_age);
        textViewAge.setAdapter(adapterAge);

        ArrayAdapter<String> adapterCountry = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, Country_array);
        MaterialBetterSpinner textViewCountry = (MaterialBetterSpinner) findViewById(R.id.spnr_country);
        textViewCountry.setAdapter(adapterCountry);

        // Gender adapters
        ArrayAdapter<String> adapterGender = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, Gender_array);
        MaterialBetterSpinner textViewGender = (MaterialBetterSpinner) findViewById(R.id.spnr_gender);
        textViewGender.setAdapter(adapterGender);

        // Get preferences of the user
        GetUserData();

        _updateNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUserName();
            }
        });
    }

    /**
     * Linear search of the code list that returns the name at the matching index; for example, a
     * code found at index 5 returns name 5. A code that is not in the list, or a null code,
     * returns "unknown", and that text is then shown in the country field.
     */
    private String CountryUser(String countryCode) {
        String Country_user = "unknown";
        String[] Country_array_code = getResources().getStringArray(R.array.countries_list_two_chat);
        String[] Country_array_name = getResources().getStringArray(R.array.countries_name_chat_en);
        for(int i = 0; i < Country_array_code.length; i++) {
            if (Country_array_code[i].equals(countryCode)) {
                return Country_array_name[i];
            }
        }
        return Country_user;
    }

    /**
     * Reverse of CountryUser: finds the name and returns the code at the same index. A name that
     * is not in the list, including "unknown" or typed text, returns the literal "DFF", which is
     * then sent as the country code.
     */
    private String GetConutryCode(String country_name) {
        String code_country = "DFF";
        String[] Country_array_code = getResources().getStringArray(R.array.countries_list_two_chat);
        String[] Country_array_name = getResources().getStringArray(R.array.countries_name_chat_en);
        for(int i = 0; i < Country_array_code.length; i++) {
            if (Country_array_name[i].equals(country_name)) {
                return Country_array_code[i];
            }
        }
        return code_country;
    }

    /**
     * Captures every form value into the snapshot fields first, then validates. Validation reads
     * the same views again, so the snapshot and the checked values match.
     */
    public void UpdateUserName() {
        Log.d(TAG, "Signup");
        thename = _newnameText.getText().toString();
        theage = _newspnrage.getText().toString();
        thecountry = _newspnrcountry.getText().toString();
        thegender = _newspnrgender.getText().toString();
        theaboutuser = _newuserabout.getText().toString();

        if (!validate()) {
            onSignupFailed();
            return;
        }

        // Disabled so a second tap cannot queue a duplicate update. onSignupFailed and both
        // network error listeners turn it back on. On success it stays off, because the success
        // alert closes the activity.
        _updateNameButton.setEnabled(false);
        // Send the profile update
        EditAndUploadNewImage();
    }

    /**
     * Shows a blocking progress dialog and then starts the update request.
     */
    private void EditAndUploadNewImage() {
        // Loading Spinner. Dialog.
        dialog = ProgressDialog.show(EditUserProfile.this, "", getResources().getString(R.string.user_newlogin_btn), true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread only posts back to the UI thread, so EditProfileAccount runs
                // on the main thread after the progress dialog is on screen.
                EditUserProfile.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Flag whether a new photo was chosen
                        String makesureisphoto = null;
                        if (photoURI != null) {
                            makesureisphoto = "makesureisphoto";
                        }
                        EditProfileAccount(makesureisphoto);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds a multipart POST with text parameters only, since the photo travels separately as a
     * URL. A success response body is not inspected: the flow goes straight on to
     * LoadUserDataAndLogin under a new progress dialog. Volley errors go to the error listener,
     * which reopens the form for a retry.
     */
    private void EditProfileAccount(final String makesure) {

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        // The dialog from EditAndUploadNewImage must be dismissed before the field
                        // is reassigned, or it would stay up with nothing able to close it.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Loading Spinner. Dialog.
                        dialog = ProgressDialog.show(EditUserProfile.this, "", getResources().getString(R.string.registering_new_data), true);
                        LoadUserDataAndLogin();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // false keeps the activity open after OK, so the user can change the
                        // inputs and press save again.
                        AlertRefresh(getResources().getString(R.string.network_problem_failed_to_update), false);
                        _updateNameButton.setEnabled(true);

                        // errorMsg is only logged; the user sees the alert above. With no
                        // response, only TimeoutError and NoConnectionError get their own text.
                        // With a response, a body lacking valid JSON or the status and message
                        // keys raises JSONException and leaves "Unknown error". Otherwise, for
                        // example, a 401 with message "Expired" logs "Expired Please login again".
                        String errorMsg = "Unknown error";
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }
                        } else {
                            String result = new String(response.data);
                            try {
                                JSONObject responseJSONObject = new JSONObject(result);
                                String status = responseJSONObject.getString("status");
                                String message = responseJSONObject.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (response.statusCode == 404) {
                                    errorMsg = "Resource not found";
                                } else if (response.statusCode == 401) {
                                    errorMsg = message + " Please login again";
                                } else if (response.statusCode == 400) {
                                    errorMsg = message + " Check your inputs";
                                } else if (response.statusCode == 500) {
                                    errorMsg = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", errorMsg);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                GetInformation myVersionApp = new GetInformation(EditUserProfile.this);
                // Builds the version, device and carrier values fresh for each parameter build
                // instead of using versionuser.
                Users myUser = new Users(EditUserProfile.this);
                String version_app = myVersionApp.GetVersionUser();
                String get_model_device = GetInformation.getDeviceName();
                String version_device = myVersionApp.GetVersionDevice();
                // Carrier smart phone get information
                TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                String carrierName = manager.getNetworkOperatorName();
                // An empty operator name is replaced by the literal "Not Smartphone" so the
                // carrier field is never sent blank.
                if (carrierName.equals("")) carrierName = "Not Smartphone";

                // Make sure gender to send; a resent request finds it in short form
                if (thegender.equals("male") || thegender.equals("m")) {
                    thegender = "m";
                } else {
                    thegender = "f";
                }
                params.put("cmd", "updateUserInfo");
                params.put("app-version-android", version_app);
                params.put("token", "");
                // UserID comes from Users in GetUserData and identifies the record the server
                // updates.
                params.put("user_id", UserID);
                params.put("nickname", thename);
                // Sent as a code, not a name. It is "DFF" when the chosen text is not found in the
                // country name list.
                params.put("country_code", GetConutryCode(thecountry));
                params.put("app_version", version_app);
                params.put("device",get_model_device);
                params.put("os_version", version_device);
                // The age spinner text goes out unchanged as birthday_year, so the ages array
                // holds the values the server stores.
                params.put("birthday_year", theage);
                params.put("gender", thegender);
                params.put("aboutUser", theaboutuser);
                params.put("reports", "0");
                params.put("carrier", carrierName);
                // This is "" for no photo, the previously stored value, or the new download URL if
                // an upload finished before the save.
                params.put("photo_path", new_url_photo);

                return params;
            }
        };
        //adding the request to volley
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Uploads the cropped file to ixnonix/ProfileImage/<UserID>. Each upload reuses the same path,
     * so it replaces the user's previous object there. The server and Firestore learn the new URL
     * only when the user presses save afterwards.
     */
    private void UploadUserPhoto(Uri urifile) {
        dialog = ProgressDialog.show(EditUserProfile.this, "", this.getResources().getString(R.string.loading_photo), true);
        uploadRef = FirebaseStorage.getInstance().getReference().child("ixnonix").child("ProfileImage").child(UserID);
        uploadTask = uploadRef.putFile(urifile);
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing the upload failure makes the chained task fail, so the completion
                // listener takes its failure branch instead of asking for a download URL that does
                // not exist.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return uploadRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    // Storing the URL in new_url_photo is what makes the next save send it.
                    // Setting user_pic as well makes the delete option treat the photo as present.
                    new_url_photo = String.valueOf(downloadUri);
                    user_pic = new_url_photo;
                    dialog.dismiss();
                } else {
                    // Handle failures
                    dialog.dismiss();
                    Toasty.info(EditUserProfile.this, getResources().getString(R.string.no_photo_uploaded), Toast.LENGTH_SHORT, true).show();
                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                dialog.dismiss();
                Toasty.info(EditUserProfile.this, getResources().getString(R.string.no_photo_uploaded), Toast.LENGTH_SHORT, true).show();
            }
        });

        // Progress is computed per snapshot but never shown; the spinner dialog is the only
        // feedback.
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                long progress = (100 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
            }
        });
    }

    /**
     * Posts "fetchUserInfo" by email and copies the returned user_info fields into Users, so other
     * screens see the saved profile. This includes firebase_id, which UpdateUserFireStore reads
     * right after. The message choice depends on photoURI, and a success alert is shown whatever
     * the parsing outcome.
     */
    private void LoadUserDataAndLogin() {
        VolleyMultipartRequest volley2 = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);
                        Users MyUser = new Users(EditUserProfile.this);

                        try {
                            // A JSONException stops the copying at the first missing key or bad
                            // body. Fields copied before it stay stored, the later ones keep their
                            // old values, and the success alert and Firestore update still run.
                            JSONObject jobj = new JSONObject(resultResponse);
                            JSONObject user_info = jobj.getJSONObject("user_info");

                            // Setup preferences
                            MyUser.AddUserName(user_info.getString("nickname"));
                            MyUser.AddUserFirebase(user_info.getString("firebase_id"));

                            // Validate photo
                            if (user_info.getString("photo").equals("")) {
                                MyUser.AddUserPhoto(null);
                            } else {
                                MyUser.AddUserPhoto(user_info.getString("photo"));
                            }

                            MyUser.AddUserCountry(user_info.getString("country_code"));
                            MyUser.AddUserGender(user_info.getString("gender"));
                            MyUser.AddUserBirthday(user_info.getString("birthday_year"));
                            MyUser.AddUserAbout(user_info.getString("about"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Checks for null as well as showing, since this shares the dialog field
                        // with the other steps.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        if (photoURI == null) {
                            AlertRefresh(getResources().getString(R.string.your_account_has_been_successfully_updated), true);
                        } else {
                            AlertRefresh(getResources().getString(R.string.your_account_has_been_successfully_updated_it_will_appear_to_all_users), true);
                        }

                        // Update data in firestore
                        UpdateUserFireStore();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        AlertRefresh(getResources().getString(R.string.there_is_a_network_problem_update_failed), false);
                        _updateNameButton.setEnabled(true);

                        String errorMsg = "Unknown error";
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }
                        } else {
                            String result = new String(response.data);
                            try {
                                JSONObject responseJSONObject = new JSONObject(result);
                                String status = responseJSONObject.getString("status");
                                String message = responseJSONObject.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (response.statusCode == 404) {
                                    errorMsg = "Resource not found";
                                } else if (response.statusCode == 401) {
                                    errorMsg = message + " Please login again";
                                } else if (response.statusCode == 400) {
                                    errorMsg = message + " Check your inputs";
                                } else if (response.statusCode == 500) {
                                    errorMsg = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", errorMsg);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Cmd
                params.put("cmd", "fetchUserInfo");
                // App version
                params.put("app-version-android", versionuser);
                // Email
                params.put("email", UserEmail);

                return params;
            }
        };

        VolleySingleton.getInstance(EditUserProfile.this).addToRequestQueue(volley2);
    }

    /**
     * Mirrors the update parameters into the Firestore document named by the stored Firebase ID.
     * Some key names differ from the API: "about" instead of "aboutUser", and "photo" instead of
     * "photo_path". update() changes only these fields and fails, logged below, if the document
     * does not exist.
     */
    public void UpdateUserFireStore() {
        // Get needed information
        GetInformation myVersionApp = new GetInformation(EditUserProfile.this);
        String version_app = myVersionApp.GetVersionUser();
        String get_model_device = GetInformation.getDeviceName();
        String version_device = myVersionApp.GetVersionDevice();
        // Carrier smart phone get information
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        if (carrierName.equals("")) carrierName = "Not Smartphone";

        // Make sure gender to send; it may already be in short form
        if (thegender.equals("male") || thegender.equals("m")) {
            thegender = "m";
        } else {
            thegender = "f";
        }

        Map<String, Object> UserFi;
        UserFi = new HashMap<>();
        // Values of the map
        UserFi.put("device",get_model_device);
        UserFi.put("os_version", version_device);
        UserFi.put("birthday_year", theage);
        UserFi.put("nickname", thename);
        UserFi.put("country_code", GetConutryCode(thecountry));
        UserFi.put("app_version", version_app);
        UserFi.put("gender", thegender);
        UserFi.put("about", theaboutuser);
        UserFi.put("reports", "0");
        UserFi.put("carrier", carrierName);
        UserFi.put("photo", new_url_photo);
        // Get Firebase User Id
        Users myUser = new Users(EditUserProfile.this);
        // Update the user's document in Firestore
        FirebaseFirestore.getInstance().collection("users").document(myUser.GetUserFirebase()).update(UserFi)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully updated!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error updating document", e);
                    }
                });
    }

    /**
     * Builds a file name from a random number between 1 and 99 and the current time, for example
     * "andr_42_" followed by the yyyyMMdd_HHmmss stamp and ".jpg". No locale is given, so the
     * digits follow the device's default locale.
     */
    public String GetNameForMe() {
        int n = new Random().nextInt(99) + 1;
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date now = new Date();
        String fileName = "andr_" + n + "_" + sdfs.format(now) + ".jpg";
        return fileName;
    }

    /**
     * Only re-enables the save button so the user can correct the form and try again.
     */
    public void onSignupFailed() {
        _updateNameButton.setEnabled(true);
    }

    /**
     * Checks every field before returning, so all errors show at once rather than only the first.
     * The name needs at least 3 characters, which also covers the empty case. The three spinner
     * fields only need to be non-empty. The about text is not checked.
     */
    public boolean validate() {
        boolean valid = true;
        String name = _newnameText.getText().toString();
        String theageSpn = _newspnrage.getText().toString();
        String theCountry = _newspnrcountry.getText().toString();
        String theGender = _newspnrgender.getText().toString();

        if (name.isEmpty() || name.length() < 3) {
            _newnameText.setError(getResources().getString(R.string.type_3_characters));
            valid = false;
        } else {
            _newnameText.setError(null);
        }

        if (theageSpn.isEmpty()) {
            _newspnrage.setError(getResources().getString(R.string.make_a_selection));
            valid = false;
        } else {
            _newspnrage.setError(null);
        }

        if (theCountry.isEmpty()) {
            _newspnrcountry.setError(getResources().getString(R.string.make_a_selection));
            valid = false;
        } else {
            _newspnrcountry.setError(null);
        }

        if (theGender.isEmpty()) {
            _newspnrgender.setError(getResources().getString(R.string.make_a_selection));
            valid = false;
        } else {
            _newspnrgender.setError(null);
        }

        return valid;
    }

    // Got back to activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow, enabled in onCreate, just closes the screen without saving.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the stored profile into fields and views and sets up the photo tap. A stored "m" shows
     * as "male" and any other value shows as "female".
     */
    private void GetUserData() {
        Users MyUser = new Users(EditUserProfile.this);
        user_name = MyUser.GetUserName();
        user_pic = MyUser.GetUserPhoto();
        user_country = CountryUser(MyUser.GetUserCountry());
        user_gender = MyUser.GetUserGender();
        user_about = MyUser.GetUserAbout();
        user_birthday = MyUser.GetUserBirthday();
        UserID = MyUser.GetUserID();

        // Kept as the raw stored value, without the photos URL prefix added below, so a save with
        // no photo change sends the same value back.
        new_url_photo = MyUser.GetUserPhoto();
        if (new_url_photo == null) {
            new_url_photo = "";
        }

        // Make sure gender to translate it correctly
        if (user_gender.equals("m")) {
            user_gender = "male";
        } else {
            user_gender = "female";
        }

        _UserInformation.setText(this.getResources().getString(R.string.welcome) + " " + user_name);
        _newnameText.setText(user_name);
        _newuserabout.setText(user_about);
        _newspnrage.setText(user_birthday);
        _newspnrcountry.setText(user_country);
        _newspnrgender.setText(user_gender);
        _UserEmail.setText(this.getResources().getString(R.string.your_registered_email_is) + " " + UserEmail);


        // Must be found before LoadImage runs, since LoadImage changes its visibility.
        loadpic = (ProgressBar) findViewById(R.id.progresspic);
        _ImageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetPhotoChoosenNew();
            }
        });
        // Load photo
        if (user_pic != null) {
            // Relative paths are completed with the photos URL
            if (!user_pic.startsWith("http")) {
                user_pic = getString(R.string.photos_url) + user_pic;
            }
            LoadImage(user_pic);
        } else {
            // With no photo, a default picture chosen by gender is shown. This branch sets its own
            // tap listener because LoadImage, which sets it otherwise, is not called here.
            int imagemipmap;
            if (user_gender.equals("female")) {
                imagemipmap = R.drawable.women_profile;
            } else {
                imagemipmap = R.drawable.man_profile;
            }
            Glide.with(this).load(imagemipmap).into(_ImageUser);
            _ImageUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GetPhotoChoosenNew();
                }
            });
        }
    }

    /**
     * Asks the server to delete the main photo for UserID. On success it clears the photo in
     * Users, in the image view and in both new_url_photo and user_pic, so the next save does not
     * send the old photo back. It does not touch Firebase Storage or Firestore.
     */
    private void DeleteProfilePicForMe() {
        VolleyMultipartRequest volley3 = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);
                        Users MyUser = new Users(EditUserProfile.this);
                        MyUser.AddUserPhoto(null);

                        // Empty photo
                        LoadImage(null);
                        // Data delete
                        new_url_photo = "";
                        user_pic = null;
                        Toast.makeText(EditUserProfile.this, getResources().getString(R.string.your_profile_photo_has_been_deleted), Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Same error mapping as the other requests: errorMsg is only logged, and
                        // the toast below is all the user sees.
                        String errorMsg = "Unknown error";
                        NetworkResponse response = error.networkResponse;
                        if (response == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }
                        } else {
                            String result = new String(response.data);
                            try {
                                JSONObject responseJSONObject = new JSONObject(result);
                                String status = responseJSONObject.getString("status");
                                String message = responseJSONObject.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (response.statusCode == 404) {
                                    errorMsg = "Resource not found";
                                } else if (response.statusCode == 401) {
                                    errorMsg = message + " Please login again";
                                } else if (response.statusCode == 400) {
                                    errorMsg = message + " Check your inputs";
                                } else if (response.statusCode == 500) {
                                    errorMsg = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", errorMsg);
                        error.printStackTrace();
                        Toast.makeText(EditUserProfile.this, "There is an error deleting the image", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Cmd
                params.put("cmd", "deleteUserMainPhoto");
                // App version
                params.put("app-version-android", versionuser);
                // Id to modify
                params.put("user_id", UserID);

                return params;
            }
        };

        VolleySingleton.getInstance(EditUserProfile.this).addToRequestQueue(volley3);
    }

    /**
     * Loads the URL through Glide, which fetches asynchronously. The profile drawable serves as
     * both placeholder and error image, so a missing or broken URL still shows a picture. It also
     * rewires the tap listener so the photo menu stays reachable.
     */
    public void LoadImage(final String upnewPhoto) {
        loadpic.setVisibility(View.VISIBLE);

        // Display directly from URL
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.profile); // image placeholder
        options.error(R.drawable.profile); // image error

        Glide.with(EditUserProfile.this)
                .setDefaultRequestOptions(options)
                .load(upnewPhoto)
                .into(_ImageUser);


        // Stop and close animation
        loadpic.setVisibility(View.GONE);
        _ImageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetPhotoChoosenNew();
            }
        });
    }

    // Photo Selection...
    public void GetPhotoChoosenNew() {
        String delPhoto = getResources().getString(R.string.delete_photo);

        final CharSequence[] items = { getResources().getString(R.string.picture_of_the_camera),
                getResources().getString(R.string.photo_of_the_album),
                delPhoto,
                getResources().getString(R.string.later)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(EditUserProfile.this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.edit_profile_Image));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getResources().getString(R.string.picture_of_the_camera))) {
                    showFileCamera();
                } else if (items[item].equals(getResources().getString(R.string.photo_of_the_album))) {
                    showFileChooser();
                } else if (items[item].equals(getResources().getString(R.string.delete_photo))) {
                    // Make sure there is a photo to delete, before send request!
                    if (user_pic != null) {
                        AskBeforeDeletePicUser();
                    } else {
                        AlertRefresh(getResources().getString(R.string.no_photo_to_delete), false);
                    }
                } else if (items[item].equals(getResources().getString(R.string.later))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    // Function to delete profile picture
    public void AskBeforeDeletePicUser() {
        new AlertDialog.Builder(EditUserProfile.this, R.style.AppCompatAlertDialogStyle)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getResources().getString(R.string.delete_my_profile_photo))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_delete_your_profile_photo))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Make the necessary request
                        DeleteProfilePicForMe();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    // choose your image or take one
    private void showFileChooser() {
        if (permissionsAvailable(permissionsStorage)) {
            // Do what you need to do with the permission
            imagePicker = new ImagePicker(this);
            imagePicker.shouldGenerateMetadata(true);
            imagePicker.shouldGenerateThumbnails(true);
            imagePicker.setImagePickerCallback(this);
            imagePicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(this, permissionsStorage, 772);
        }
    }

    /**
     * Same pattern as the gallery route, with all three permissions and request code 771.
     */
    private void showFileCamera() {
        if (permissionsAvailable(permissionsCamera)) {
            // Do what you need to do with the permission
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.setDebugglable(true);
            // Photos taken with the camera are cached in the app's directory on external storage.
            cameraPicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR);
            cameraPicker.setImagePickerCallback(this);
            cameraPicker.shouldGenerateMetadata(true);
            cameraPicker.shouldGenerateThumbnails(true);
            // The returned path must be kept, because if the activity is recreated while the
            // camera is open, the new picker has to be reinitialized with it before submit.
            pickerPath = cameraPicker.pickImage();
        } else {
            ActivityCompat.requestPermissions(this, permissionsCamera, 771);
        }
    }

    /**
     * Handles two stages: a finished crop, which is previewed and uploaded, and a picker result,
     * which is handed back to its picker. The picker then calls onImagesChosen, which starts the
     * crop. After recreation the picker fields are null, so they are rebuilt here; the camera one
     * also needs the saved pickerPath.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            // Setting photoURI here marks that a new photo was chosen, which later changes the
            // success message.
            photoURI = resultUri;
            RequestOptions options = new RequestOptions().placeholder(R.drawable.profile);
            Glide.with(this).load(photoURI).apply(options).into(_ImageUser);

            // The upload starts as soon as the crop succeeds, before the user presses save.
            UploadUserPhoto(resultUri);// Save photo to firebase
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks the actual permission state rather than reading grantResults. If any
        // permission is still denied, nothing happens and the user has to tap the option again.
        switch (requestCode) {
            case 771:
                if (permissionsAvailable(permissions)) {
                    // Do what you need to do with the permission
                    showFileCamera();
                }
                break;
            case 772:
                if (permissionsAvailable(permissions)) {
                    // Do what you need to do with the permission
                    showFileChooser();
                }
                break;
        }
    }

    /**
     * Returns true only if every listed permission is granted. An empty array returns true.
     */
    protected boolean permissionsAvailable(@NonNull String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Names the crop output file. The English locale keeps the timestamp digits ASCII. The result
     * is "india" plus a number between 1 and 99, then "_", the yyyyMMdd_HHmmss stamp and ".jpg".
     * Two crops in the same second that draw the same number reuse the same name in the cache
     * directory.
     */
    public String GetNameForPhoto() {
        // Set a random name for the file to be uploaded to the server.
        int n = new Random().nextInt(99) + 1;
        SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);
        Date now = new Date();
        String fileName = "india" + n + "_" + sdfs.format(now) + ".jpg";
        return fileName;
    }

    /**
     * Cannot be dismissed except through OK. Passing true makes OK close the activity, which the
     * success paths use; false leaves the form open.
     */
    public void AlertRefresh(String messagetext, final Boolean finishOrNot) {
        new AlertDialog.Builder(EditUserProfile.this, R.style.AppCompatAlertDialogStyle)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(messagetext)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOrNot) {
                            finish();
                        }
                    }
                }).show();
    }

    // Method to view the permissions in the application settings
    public void GetPermissions() {
        // Sends the user to this app's system settings page, where permissions can be granted by
        // hand.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.need_permissions));
        alertDialog.setMessage(getResources().getString(R.string.the_application_needs_access_to_files));

        alertDialog.setPositiveButton(getResources().getString(R.string.give_permissions), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Open the application settings screen
                Intent intentSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uriBuilder = Uri.fromParts("package", getPackageName(), null);
                intentSettings.setData(uriBuilder);
                startActivity(intentSettings);
                Toast.makeText(getBaseContext(), getResources().getString(R.string.You_will_be_taken_to_the_application_settings), Toast.LENGTH_LONG).show();
            }
        });

        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A progress dialog still showing when the activity is destroyed is dismissed here so it
        // does not outlive the activity's window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Only the first chosen image is used, and a null or empty list is ignored. The image is
     * compressed into the cache directory under its own last path segment. If compression throws,
     * the original file path is cropped instead.
     */
    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // If images is empty from here
        if (list != null && !list.isEmpty()) {
            Uri uri = Uri.parse(list.get(0).getOriginalPath());
            // Compressed copy in the cache directory
            File file = new File(EditUserProfile.this.getCacheDir(), uri.getLastPathSegment());
            try {
                String realPath = SiliCompressor.with(EditUserProfile.this).compress(uri.toString(), file);
                GetPhotoArticleOut(realPath);
            } catch (Exception e) {
                GetPhotoArticleOut(uri.getPath());
            }
        }
    }

    /**
     * Starts UCrop with a square 16:16 aspect ratio and output capped at 500 by 500 pixels. The
     * result comes back to onActivityResult with UCrop.REQUEST_CROP.
     */
    private void GetPhotoArticleOut(String imagePath) {
        UCrop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(EditUserProfile.this.getCacheDir(),
                GetNameForPhoto())))
                .withAspectRatio(16, 16)
                .withMaxResultSize(500, 500)
                .start(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera output path so onRestoreInstanceState can recover it when the system
        // recreates the activity while the camera is open.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the path only when it was saved. Otherwise pickerPath keeps its current value.
        if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Friendly message failed selected image
    @Override
    public void onError(String s) {
        // Every picker error shows the same hint to choose a picture. The library's message text
        // is not shown.
        Toast.makeText(EditUserProfile.this, getString(R.string.choose_a_picture), Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
