/*
 * Lets an admin edit another user's profile, send that user a message and open the user's photos.
 * All data arrives as Intent extras in onCreate and fills the form. The user id, push id, photo,
 * vip flag and firebase id are kept in fields for the later actions. SaveUser reads the form back,
 * maps the country name to its code and the gender to m or f, and posts an updateUserInfo
 * multipart request. SendSpecialMessage posts a OneSignal notification. The photos button hands
 * the firebase id, vip flag and photo to EditUserPics.
 */
package app.ixnonix.cloudlayer.admin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.GetInformation;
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
import com.bumptech.glide.request.RequestOptions;
import com.onesignal.OneSignal;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Admin screen for another user (opened from the Admin row of the user sheet): edits the user's profile, sends the
 * user a special message and opens EditUserPics for the user's photos.
 */
public class Control_User extends AppCompatActivity {

    private static final String TAG = "ControlUser";

    /**
     * Filled by ButterKnife.bind in onCreate; none of these fields may be used before that call.
     */
    @BindView(R.id.textNameUser)
    TextView _UserInformation;
    @BindView(R.id.btn_newName)
    Button _updateNameButton;
    @BindView(R.id.input_newname)
    EditText _newnameText;
    /**
     * Declared as TextView, but SetSpinner casts each one to MaterialBetterSpinner, so the layout
     * must use that widget for them.
     */
    @BindView(R.id.spnr_age)
    TextView _newspnrage;
    @BindView(R.id.spnr_country)
    TextView _newspnrcountry;
    @BindView(R.id.spnr_gender)
    TextView _newspnrgender;
    @BindView(R.id.input_aboutu)
    TextView _newuserabout;
    @BindView(R.id.input_special_message)
    TextView _special_message;
    @BindView(R.id.imageuser)
    ImageView _ImageUser;
    @BindView(R.id.img_golden)
    ImageView img_golden;

    /**
     * Built in onCreate from the websitedomain and apilink resources; SaveUser posts to this
     * address.
     */
    String upLoadServerUri;
    /**
     * Copied from the Intent extras in onCreate and read again by SaveUser, SendSpecialMessage and
     * the photos button.
     */
    String user_id, user_onesignal, user_photo, user_vip, user_firebase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_user);
        // Must follow setContentView, so that the bound fields exist before the code below uses
        // them.
        ButterKnife.bind(this);

        upLoadServerUri = getResources().getString(R.string.websitedomain) + getResources().getString(R.string.apilink);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.admin_control_user));

        // Each spinner offers its resource array as choices; the current values are filled in
        // below from the Intent.
        SetSpinner(_newspnrage, R.array.ages);
        SetSpinner(_newspnrcountry, R.array.countries_name_chat_en);
        SetSpinner(_newspnrgender, R.array.sex);

        Intent i = getIntent();
        user_id = i.getStringExtra("getuserid");
        user_onesignal = i.getStringExtra("getonesignaluser");
        user_photo = i.getStringExtra("getphotouser");
        user_vip = i.getStringExtra("getuservip");
        user_firebase = i.getStringExtra("getuserfirebase");

        _UserInformation.setText(i.getStringExtra("getnameuser"));
        _newnameText.setText(i.getStringExtra("getnameuser"));
        _newspnrage.setText(i.getStringExtra("getuseriage"));
        // The extra holds a country code, shown here as its English name; an unknown code shows as
        // empty.
        _newspnrcountry.setText(Country(i.getStringExtra("getuseracountry"), true));
        // Only "m" shows male; any other value, null included, shows female.
        _newspnrgender.setText("m".equals(i.getStringExtra("getusergender")) ? "male" : "female");
        _newuserabout.setText(i.getStringExtra("getuserabout"));

        // Only the exact text "true" shows the gold badge.
        if ("true".equals(user_vip)) {
            img_golden.setVisibility(View.VISIBLE);
        }

        // Relative photo names are completed with the photos URL; no photo shows the profile image
        String photo = null;
        if (user_photo != null && !user_photo.isEmpty()) {
            photo = user_photo.startsWith("http") ? user_photo : getResources().getString(R.string.photos_url) + user_photo;
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.profile);
        options.error(R.drawable.profile);
        // A null photo makes Glide show the error drawable, which is the same profile image as the
        // placeholder.
        Glide.with(this).setDefaultRequestOptions(options).load(photo).into(_ImageUser);

        _updateNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveUser();
            }
        });

        findViewById(R.id.btn_send_special).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendSpecialMessage();
            }
        });

        findViewById(R.id.btn_edit_pics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Control_User.this, EditUserPics.class);
                intent.putExtra("getuserfirebase", user_firebase);
                intent.putExtra("getuservip", user_vip);
                intent.putExtra("getuserpic", user_photo);
                // The photo screen gets only these three values; user_id is not passed on.
                startActivity(intent);
            }
        });
    }

    private void SetSpinner(TextView spinner, int array) {
        ((MaterialBetterSpinner) spinner).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(array)));
    }

    // The country name for a code (toName) or the code for a name, from the parallel country arrays
    private String Country(String value, boolean toName) {
        String[] codes = getResources().getStringArray(R.array.countries_list_two_chat);
        String[] names = getResources().getStringArray(R.array.countries_name_chat_en);
        for (int i = 0; i < codes.length; i++) {
            // Matches codes when toName is true and returns the name at the same index, otherwise
            // the reverse. If codes[2] is "XX" and names[2] is "Xland", then Country("XX", true)
            // gives "Xland" and Country("Xland", false) gives "XX".
            if ((toName ? codes[i] : names[i]).equals(value)) {
                return toName ? names[i] : codes[i];
            }
        }
        // With no match, a lookup toward a name gives an empty string, while a lookup toward a
        // code returns the input unchanged, so SaveUser would send a typed name as it is.
        return toName ? "" : value;
    }

    // Saves the other user's profile with updateUserInfo (user_id = the user shown here)
    public void SaveUser() {
        final String thename = _newnameText.getText().toString();
        // A name of fewer than three characters is refused before any request is made.
        if (thename.length() < 3) {
            _newnameText.setError(getResources().getString(R.string.type_3_characters));
            return;
        }
        final String theage = _newspnrage.getText().toString();
        final String thecountry = Country(_newspnrcountry.getText().toString(), false);
        // Anything but the exact text male is sent as f.
        final String thegender = _newspnrgender.getText().toString().equals("male") ? "m" : "f";
        final String theabout = _newuserabout.getText().toString();
        // Disabled until the request answers, either way, so a second tap cannot post again while
        // waiting.
        _updateNameButton.setEnabled(false);

        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        _updateNameButton.setEnabled(true);
                        // The header takes the new name only after the server answers.
                        _UserInformation.setText(thename);
                        Toast.makeText(Control_User.this, getResources().getString(R.string.admin_user_saved), Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _updateNameButton.setEnabled(true);
                Log.i(TAG, "updateUserInfo failed", error);
                Toast.makeText(Control_User.this, getResources().getString(R.string.network_problem_failed_to_update), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "updateUserInfo");
                params.put("app-version-android", new GetInformation(Control_User.this).GetVersionUser());
                params.put("token", "");
                params.put("user_id", user_id);
                params.put("nickname", thename);
                params.put("country_code", thecountry);
                params.put("birthday_year", theage);
                params.put("gender", thegender);
                params.put("aboutUser", theabout);
                // The current photo path is sent unchanged, or empty when the user has none.
                params.put("photo_path", user_photo == null ? "" : user_photo);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    // Sends the special message to the user as a notification from the system sender
    public void SendSpecialMessage() {
        String message = _special_message.getText().toString();
        // An empty message sends nothing and shows no notice.
        if (message.isEmpty()) {
            return;
        }
        try {
            JSONObject notification = new JSONObject();
            // contents holds the text per language, here only en.
            notification.put("contents", new JSONObject().put("en", message));
            notification.put("content-available", new JSONArray().put("1"));
            // data travels with the notification for the receiving app to read.
            notification.put("data", new JSONObject().put("type", "8").put("senderUserId", "55f975a34c80e").put("yourID", user_id));
            // The single push id makes the notification go to this user alone.
            notification.put("include_player_ids", new JSONArray().put(String.valueOf(user_onesignal)));
            // No result handler is given, so clearing the field and the toast happen as soon as
            // the post is handed off, not after delivery.
            OneSignal.postNotification(notification, null);
            _special_message.setText("");
            Toast.makeText(this, getResources().getString(R.string.admin_message_sent), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes this screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
