/*
 * Shows another member's profile and offers chat, like, favorite, report, block or unblock, and
 * sharing of the member's photo. onCreate reads the member's data from intent extras, records the
 * visit in Firestore and fills the basic text rows. It then builds the photo slider from the main
 * photo plus up to three Firebase Storage images, and posts a request for extra details that fill
 * the optional rows through the code-to-text mappers. Every server call posts to the single
 * endpoint in upLoadServerUri, with a "cmd" parameter choosing the operation. The shared
 * IsIDBlocked flag is loaded from the server on create and resume, flipped by the block dialog,
 * and read by the options menu after invalidateOptionsMenu.
 */
package app.ixnonix.cloudlayer.users;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.ixnonix.cloudlayer.BlocksControl;
import app.ixnonix.cloudlayer.CoinsArea;
import app.ixnonix.cloudlayer.GetInformation;
import app.ixnonix.cloudlayer.PaymentAreaNew;
import app.ixnonix.cloudlayer.R;
import app.ixnonix.cloudlayer.ShareAndLike;
import app.ixnonix.cloudlayer.VolleyMultipartRequest;
import app.ixnonix.cloudlayer.VolleySingleton;
import app.ixnonix.cloudlayer.chat.ChatUserActivity;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity listens to slider clicks and page changes. A tap on any slide opens the contact
 * sheet, while the three page-change callbacks have empty bodies, so paging itself triggers
 * nothing.
 */
public class ShowUserProfile extends AppCompatActivity implements   BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener{

    /**
     * Holds the main photo slide, then any extra Storage photos as they arrive. Auto cycling is
     * started in onResume and stopped in onStop, so the two calls always come in pairs across the
     * activity's lifecycle.
     */
    private SliderLayout mDemoSlider;
    /**
     * Sets how many extra Storage objects LoadImage asks for. The loop there runs from 1 to this
     * value and requests children named "image1", "image2" and "image3", so raising it adds probes
     * for higher-numbered names.
     */
    final int NUMBER_EXTRA_IMAGES = 3;
    /**
     * The viewed member's data, copied from intent extras in onCreate. get_user_id keys the
     * Firestore visit document and every server request. get_user_onesignal is the push target,
     * and get_user_firebase names the member's Storage folder.
     */
    String get_user_id,get_user_name,get_user_age,get_user_about,get_user_country,get_user_vip,
            get_user_onesignal,get_user_firebase,get_user_gender,get_user_photo;
    private String UserEmail;
    /**
     * The optional rows keep whatever visibility the layout gives them until GetUserData finds a
     * value other than "-1" for their field and makes them visible.
     */
    TextView user_name,user_age,user_country,user_about,user_weight,user_height,user_realionship,user_lookingfor,
            user_agelooking,user_language,user_body,user_kids,user_tech,user_smooking,user_revenue;
    ImageView _ImageUser,_ImageGolden;
    /**
     * App version text from GetInformation, sent as "app-version-android" with every POST this
     * class makes.
     */
    String versionuser = null;
    ProgressDialog progressDialog;
    Users getuserinformation;
    String upLoadServerUri;
    /**
     * Last known block state of the viewed member. The server check sets it, the block dialog
     * flips it right away, and the options menu reads it to choose between the block and unblock
     * titles.
     */
    Boolean IsIDBlocked = false;
    String myDomain;
    Bitmap bitmap;
    final int  COINSFORMESSAGE = 20;
    /**
     * RegisterMeVisitedThisUser puts a single entry into this map, keyed by the signed-in user's
     * id, and merges the map into Firestore.
     */
    Map<String, Object> data_me_visited = new HashMap<>();

    private static final String TAG = "UserArea";
    /**
     * Work runs in this order: the block-state request is queued, the extras are read, the visit
     * is recorded, the views are bound and filled, the slider is built, and the extra details are
     * requested. The VIP and photo extras must be present, because equals is called on them
     * directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_of_user);

        // Built from the websitedomain and apilink string resources. Every request in this class
        // posts to this one URL, and only the "cmd" parameter tells the server which operation is
        // meant.
        upLoadServerUri = getResources().getString(R.string.websitedomain)  +getResources().getString(R.string.apilink);
        mDemoSlider = (SliderLayout)findViewById(R.id.slider);
        versionuser = new GetInformation(this).GetVersionUser();

        getuserinformation = new Users(this);
        // This runs before the id extras are read. The request's getParams reads get_user_id and
        // the user's own id when it is invoked, not when the request object is created here.
        CheckIfIsUserBlocked();
        Intent intent = getIntent();
        get_user_id = intent.getStringExtra("getuserid");
        get_user_onesignal = intent.getStringExtra("getonesignaluser");
        get_user_photo = intent.getStringExtra("getphotouser");
        get_user_name = intent.getStringExtra("getnameuser");
        get_user_age = intent.getStringExtra("getuseriage");
        get_user_about = intent.getStringExtra("getuserabout");
        get_user_country = intent.getStringExtra("getuseracountry");
        get_user_vip = intent.getStringExtra("getuseravip");
        get_user_firebase = intent.getStringExtra("getuserfirebase");
        get_user_gender = intent.getStringExtra("getusergender");
        // The title is the member's name followed by the "profile" string resource.
        String Username = get_user_name +" " + getResources().getString(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Username);
        // Runs every time onCreate runs, so a recreated activity writes the same visit field again
        // and overwrites it rather than adding a second record.
        RegisterMeVisitedThisUser();
        _ImageUser = (ImageView)findViewById(R.id.imageuser);
        _ImageGolden = (ImageView)findViewById(R.id.img_golden);
        user_name = (TextView)findViewById(R.id.txtusername);
        user_age = (TextView)findViewById(R.id.txtuserage);
        user_country = (TextView)findViewById(R.id.txtusercountry);
        user_about = (TextView)findViewById(R.id.txtuserabout);
        user_weight = (TextView)findViewById(R.id.txtuserweight);
        user_height = (TextView)findViewById(R.id.txtuserheight);

        user_lookingfor = (TextView)findViewById(R.id.txtuserlookingfor);
        user_realionship = (TextView)findViewById(R.id.txtuserrealionsheap);
        user_agelooking = (TextView)findViewById(R.id.txtuseragelooking);
        user_language = (TextView)findViewById(R.id.txtuserlanguages);
        user_body = (TextView)findViewById(R.id.txtuserbody);
        user_kids = (TextView)findViewById(R.id.txtuserkids);
        user_tech = (TextView)findViewById(R.id.txtusertech);
        user_smooking = (TextView)findViewById(R.id.txtusersmooking);
        user_revenue = (TextView)findViewById(R.id.txtuserrevenue);
        // Only the exact text "true" shows the golden badge. Any other value leaves the badge at
        // its layout visibility.
        if (get_user_vip.equals("true")) {
            _ImageGolden.setVisibility(View.VISIBLE);
        }

        user_name.setText("The name: " +get_user_name);
        // ClacAge returns an empty string for the "0000" birth value, so in that case this row
        // reads "age:  Year" with no number.
        user_age.setText("age: " + ClacAge(get_user_age) +" Year");
        // CountryUser turns the country code into an English name, or "unknown" when the code is
        // not in the resource list.
        user_country.setText("From a state: " + CountryUser(get_user_country));
        user_about.setText("For the relationship: " + get_user_about);

        // Photo rule shared with the share menu: an empty value loads the gender default picture,
        // a value starting with "http" is used as a full URL, and anything else is a file name
        // appended to photos_url. For example, "abc.jpg" becomes photos_url + "abc.jpg".
        if (!get_user_photo.equals("")){
            String photos_url = getResources().getString(R.string.photos_url);
            if(get_user_photo.startsWith("http")){
                LoadImage(get_user_photo);
            }else {
                LoadImage(photos_url+get_user_photo);
            }
        }else {
            LoadImage(null);
        }
        // Requested last because its response writes into the TextViews bound above. The views
        // must exist before any response can arrive.
        GetUserData();
    }

    /**
     * Builds a visit record from the signed-in user's stored profile and merges it into the
     * Firestore document whoseemyprofile/<viewed member id>. SetOptions.merge keeps the fields
     * written by other visitors, and a repeat visit by the same user overwrites its own field.
     * Both listeners have empty bodies, so success or failure is not reported to the user.
     */
    public void RegisterMeVisitedThisUser(){
        String Uid = getuserinformation.GetUserID();
        String Uname =  getuserinformation.GetUserName();
        String Uphoto =  getuserinformation.GetUserPhoto();
        String Ubirthday =  getuserinformation.GetUserBirthday();
        String Ucountry =  getuserinformation.GetUserCountry();
        String Ugender=  getuserinformation.GetUserGender();
        // The Boolean VIP flag is stored as the text "true" or "false" in the record.
        String ifvip= "false";
        Boolean isv = getuserinformation.GetUserVIP();
        if (isv){
            ifvip = "true";
        } else {
            ifvip = "false";
        }
        // a missing photo is stored as "NOPHOTO"
        String photo= "NOPHOTO";
        // A null or empty photo becomes "NOPHOTO", so the record always has a non-empty last part.
        if (Uphoto==null || Uphoto.isEmpty() ){
            photo = "NOPHOTO";
        } else {
            photo = Uphoto;
        }
        // Seven parts joined by "####": the marker "visited", then name, birthday, country, VIP
        // flag, gender and photo. A reader that splits on "####" finds them at indexes 0 to 6 in
        // that order.
        String content_who_visited_my_profile = "visited" + "####" + Uname + "####" + Ubirthday + "####" + Ucountry + "####" + ifvip + "####" + Ugender + "####" + photo;
        data_me_visited.put(Uid,content_who_visited_my_profile);

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // The document id is the viewed member, so each member's document holds one field per
        // visitor, and each field is named by that visitor's id.
        db.collection("whoseemyprofile").document(get_user_id)
                .set(data_me_visited, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
    }
    /**
     * Posts cmd "fetchUserExtraInfo" with the member's user_id. It expects a JSON object with a
     * "user_info" object of string fields, where "-1" means the member has not set the field. Each
     * field that is set makes its row visible and fills it, either raw or through one of the
     * mapper methods below.
     */
    private void GetUserData(){
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        // new String(byte[]) decodes the body with the platform's default charset.
                        // The raw body is then logged at error level.
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);
                            // getJSONObject and getString throw JSONException when a key is
                            // missing. Every row sits in this one try block, so the first missing
                            // key stops the remaining rows from updating, while rows already set
                            // keep their values.
                            JSONObject userinfo = jsonObject.getJSONObject("user_info");
                            // Weight, height, preferred age and kids are shown as the server sends
                            // them. The other fields go through the mapper methods.
                            if (!userinfo.getString("weight").equals("-1")) {
                                user_weight.setVisibility(View.VISIBLE);
                                user_weight.setText("Weight: " +userinfo.getString("weight"));
                            }
                            if (!userinfo.getString("height").equals("-1")) {
                                user_height.setVisibility(View.VISIBLE);
                                user_height.setText("length: " +userinfo.getString("height"));
                            }

                            if (!userinfo.getString("preferred_gender").equals("-1")) {
                                user_realionship.setVisibility(View.VISIBLE);
                                // preferred_gender is a single code that LookingFor turns into a
                                // full sentence. The sentence is shown without a prefix, and an
                                // unknown code produces an empty but visible row.
                                user_realionship.setText(LookingFor(userinfo.getString("preferred_gender")));
                            }

                            if (!userinfo.getString("looking_for").equals("-1")) {
                                user_lookingfor.setVisibility(View.VISIBLE);
                                user_lookingfor.setText("The relationship I am looking for: "+ RealtionShipIntersted(userinfo.getString("looking_for")));
                            }
                            if (!userinfo.getString("preferred_age").equals("-1")) {
                                user_agelooking.setVisibility(View.VISIBLE);
                                user_agelooking.setText("Interested in ages: "+userinfo.getString("preferred_age"));
                            }
                            if (!userinfo.getString("languages").equals("-1")) {
                                user_language.setVisibility(View.VISIBLE);
                                // languages is a comma list as well. Languages adds each name with
                                // a leading space, in the order the codes appear.
                                user_language.setText("The languages I speak: "+ Languages(userinfo.getString("languages")));
                            }
                            if (!userinfo.getString("build").equals("-1")) {
                                user_body.setVisibility(View.VISIBLE);
                                user_body.setText(MyBody(userinfo.getString("build")));
                            }
                            if (!userinfo.getString("kids").equals("-1")) {
                                user_kids.setVisibility(View.VISIBLE);
                                user_kids.setText("I have "+userinfo.getString("kids") + " kids");
                            }
                            if (!userinfo.getString("education").equals("-1")) {
                                user_tech.setVisibility(View.VISIBLE);
                                user_tech.setText(Education(userinfo.getString("education")));
                            }
                            if (!userinfo.getString("smoking").equals("-1")) {
                                user_smooking.setVisibility(View.VISIBLE);
                                user_smooking.setText(Smooking(userinfo.getString("smoking")));
                            }
                            if (!userinfo.getString("income").equals("-1")) {
                                user_revenue.setVisibility(View.VISIBLE);
                                user_revenue.setText(InCome(userinfo.getString("income")));
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The message built here is only logged. Without a network response, the
                        // exact class is compared, so subclasses of TimeoutError or
                        // NoConnectionError are not matched and "Unknown error" remains.
                        String errorMsg = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }

                        } else {
                            // The error body must be JSON with both "status" and "message". If
                            // either is missing, JSONException is thrown before the status-code
                            // checks run, and errorMsg stays "Unknown error".
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                // Only 404, 401, 400 and 500 change the message. For any other
                                // status the default stays, even when a server message was parsed.
                                if (networkResponse.statusCode == 404) {

                                    errorMsg = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMsg = message+" Please login again";

                                } else if (networkResponse.statusCode == 400) {

                                    errorMsg = message+" Check your inputs";

                                } else if (networkResponse.statusCode == 500) {

                                    errorMsg = message+" Something is getting wrong";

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
                params.put("cmd","fetchUserExtraInfo");
                params.put("app-version-android",versionuser);
                params.put("user_id",get_user_id);

                return params;
            }

        };

        // This request uses the activity as the context for VolleySingleton, while the
        // block-related requests pass getBaseContext instead.
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    /**
     * Builds the slider in two stages. The first slide is added at once, from imageUrl or from a
     * gender default when imageUrl is null. Up to NUMBER_EXTRA_IMAGES more slides are added later
     * from Storage download-URL callbacks.
     */
    public void LoadImage(String imageUrl){
        String firbase_storage = getResources().getString(R.string.firbase_storage_url);
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // The folder path is the firbase_storage_url resource followed by the member's Firebase
        // id. The children "image1" through "image3" are resolved under this folder.
        StorageReference gsReference = storage.getReferenceFromUrl(firbase_storage + get_user_firebase);

        final RequestOptions requestOptions = new RequestOptions();
        // One options object is shared by every slide: fitCenter scaling, no disk cache so each
        // load comes from the network, and the profile drawable as both placeholder and error
        // image.
        requestOptions.fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.profile).error(R.drawable.profile);

        TextSliderView textSliderView = new TextSliderView(this);
        // main photo, or a default picture by gender when there is none
        if (imageUrl ==null){
            if (get_user_gender != null){
                if (!get_user_gender.equals("f")) {
                    textSliderView
                            .image(R.drawable.man_profile)
                            .description(get_user_name)
                            .setRequestOption(requestOptions)
                            .setProgressBarVisible(false)
                            .setOnSliderClickListener(this);
                }else if (get_user_gender.equals("f")){
                    textSliderView
                            .image(R.drawable.women_profile)
                            .description(get_user_name)
                            .setRequestOption(requestOptions)
                            .setProgressBarVisible(false)
                            .setOnSliderClickListener(this);
                }
            }else {
                textSliderView
                        .image(R.drawable.man_profile)
                        .description(get_user_name)
                        .setRequestOption(requestOptions)
                        .setProgressBarVisible(false)
                        .setOnSliderClickListener(this);
            }
        } else {
            textSliderView
                    .image(imageUrl)
                    .description(get_user_name)
                    .setRequestOption(requestOptions)
                    .setProgressBarVisible(false)
                    .setOnSliderClickListener(this);
        }

        //add your extra information
        textSliderView.bundle(new Bundle());
        // Each slide's bundle carries the member's name under the key "extra".
        textSliderView.getBundle().putString("extra",get_user_name);
        // Added before the loop, so the main or default photo is always the first slide.
        mDemoSlider.addSlider(textSliderView);

        // Each index asks for a download URL on its own. Slides are appended as callbacks
        // complete, so their order follows arrival time and not i. A failed lookup, for example
        // when the object is missing, adds nothing, so the slider ends up with one to four slides.
        for(int i = 1; i <= NUMBER_EXTRA_IMAGES; i++) {
            // Create a reference to the image
            StorageReference imageReference = gsReference.child("image" + i);
            imageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    // A new view is created for each callback. This local shadows the outer
                    // textSliderView, which already belongs to the first slide.
                    TextSliderView textSliderView = new TextSliderView(ShowUserProfile.this);
                    textSliderView
                            .image(uri.toString())
                            .description(get_user_name)
                            .setRequestOption(requestOptions)
                            .setProgressBarVisible(false)
                            .setOnSliderClickListener(ShowUserProfile.this);

                    //add your extra information
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle().putString("extra",get_user_name);
                    mDemoSlider.addSlider(textSliderView);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        }
        // Transformer, indicator, description animation and the 4000 ms slide duration are set
        // here, after the first slide and often before any extra slide has arrived.
        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
        mDemoSlider.setDuration(4000);
        mDemoSlider.addOnPageChangeListener(this);
    }

    /**
     * Stops auto cycling while the activity is not visible. onResume starts it again.
     */
    @Override
    protected void onStop() {
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    /**
     * Shows the given message in a dialog that the back key and outside taps cannot dismiss. Yes
     * opens PaymentAreaNew, and later only cancels the dialog.
     */
    public void GoToVIP(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleOffers);
        builder.setTitle(getResources().getString(R.string.gold_free_title));
        builder.setIcon(R.drawable.ic_gold);
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), PaymentAreaNew.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Maps income codes "0" to "3" to string resources, and any other code to an empty string. A
     * String switch matches by equals, so a padded value such as " 1" falls through to the
     * default.
     */
    public String InCome(String code){
        String income = "";
        switch(code) {
            case "0" :
                income =getResources().getString(R.string.no_financial);
                break;
            case "1" :
                income =getResources().getString(R.string.income_low);
                break;
            case "2" :
                income =getResources().getString(R.string.income_average);
                break;
            case "3" :
                income =getResources().getString(R.string.income_high);
                break;
            default :
                income = "";
        }
        return income;
    }

    /**
     * Maps smoking codes "0" to "2" to fixed English sentences. Unknown codes give an empty
     * string, and the caller still shows the row as empty text.
     */
    public String Smooking(String code){
        String text = "";
        switch(code) {
            case "0" :
                text ="I do not smoke";
                break;
            case "1" :
                text = "Sometimes smoke";
                break;
            case "2" :
                text = "I am a smoker";
                break;
            default :
                text = "";
        }
        return text;
    }

    /**
     * Maps education codes "0" to "6" to fixed English sentences, and any other code to an empty
     * string.
     */
    public String Education(String code){
        String text = "";
        switch(code) {
            case "0" :
                text ="No education";
                break;
            case "1" :
                text = "My education is elementary";
                break;
            case "2" :
                text = "My education is Secondary";
                break;
            case "3" :
                text ="My education is high school";
                break;
            case "4" :
                text ="My education is academic";
                break;
            case "5" :
                text ="My education is Ph.D.";
                break;
            case "6" :
                text ="My education is Prof";
                break;
            default :
                text = "";
        }
        return text;
    }

    /**
     * Maps the preferred-gender code "0" to "2" to a search sentence, and any other code to an
     * empty string.
     */
    public String LookingFor(String code){
        String text = "";
        switch(code) {
            case "0" :
                text = "Search for a relationship with a man";
                break;
            case "1" :
                text = "Search a relationship with a girl";
                break;
            case "2" :
                text = "Look for a relationship with men and girls";
                break;
            default :
                text = "";
        }
        return text;
    }

    /**
     * Maps build codes "0" to "4" to string resources, and any other code to an empty string.
     */
    public String MyBody(String code){
        String text = "";
        switch(code) {
            case "0" :
                text =getResources().getString(R.string.skinny);
                break;
            case "1" :
                text =getResources().getString(R.string.sporty);
                break;
            case "2" :
                text =getResources().getString(R.string.normal);
                break;
            case "3" :
                text =getResources().getString(R.string.weight_plus);
                break;
            case "4" :
                text =getResources().getString(R.string.fat);
                break;
            default :
                text = "";
        }
        return text;
    }

    /**
     * Splits on commas and, for each known code "0" to "4", appends a space and a word in input
     * order. Unknown or empty tokens are skipped and duplicates repeat. For example, "0,3" gives "
     * chat maybe marriage", and an empty input gives "", because split returns one empty token.
     */
    public String RealtionShipIntersted(String value){
        String relations= "";
        String Strings[] = value.split(",");
        for (int i = 0; i < Strings.length; i++) {
            if(Strings[i].equals("0")) {
                relations +=" chat";
            } else if (Strings[i].equals("1")){
                relations +=" friendship";
            }else if (Strings[i].equals("2")){
                relations +=" marriage";
            }else if (Strings[i].equals("3")){
                relations +=" maybe marriage";
            }else if (Strings[i].equals("4")){
                relations +=" Travel together";
            }
        }
        return relations;
    }

    /**
     * Splits on commas and appends a space plus the language's string resource for each code "0"
     * to "10". Tokens are compared whole and untrimmed, so "10" gives only bengali, and in "0, 1"
     * the token " 1" is skipped.
     */
    public String Languages(String value){
        String languages= "";
        String Strings[] = value.split(",");

        for (int i = 0; i < Strings.length; i++) {
            if(Strings[i].equals("0")) {
                languages +=" "+getResources().getString(R.string.english);
            } else if (Strings[i].equals("1")){
                languages +=" "+getResources().getString(R.string.urdu);
            }else if (Strings[i].equals("2")){
                languages +=" "+getResources().getString(R.string.telugu);
            }else if (Strings[i].equals("3")){
                languages +=" "+getResources().getString(R.string.tamil);
            }else if (Strings[i].equals("4")){
                languages +=" "+getResources().getString(R.string.odia);
            }else if (Strings[i].equals("5")){
                languages +=" "+getResources().getString(R.string.marathi);
            }else if (Strings[i].equals("6")){
                languages +=" "+getResources().getString(R.string.malayalam);
            }else if (Strings[i].equals("7")){
                languages +=" "+getResources().getString(R.string.kannada);
            }else if (Strings[i].equals("8")){
                languages +=" "+getResources().getString(R.string.hindi);
            }else if (Strings[i].equals("9")){
                languages +=" "+getResources().getString(R.string.gujarati);
            }else if (Strings[i].equals("10")){
                languages +=" "+getResources().getString(R.string.bengali);
            }
        }
        return languages;
    }

    /**
     * Treats the input as a four-digit birth year, and "0000" means unknown, which returns an
     * empty string. Otherwise the result is the current calendar year minus that year, ignoring
     * month and day, so it is the age the member reaches this year. Non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String ClacAge(String birthday_in_timestamp) {
        String age_value = "";
        if (!birthday_in_timestamp.equals("0000")){
            final Calendar cal2 = new GregorianCalendar();
            long secondDate = cal2.get(Calendar.YEAR);
            long diffInYear = secondDate - Integer.parseInt(birthday_in_timestamp);
            return String.valueOf(diffInYear);
        } else {
            return age_value;
        }
    }

    /**
     * countries_code and countries_name are parallel resource arrays, so the name at the index of
     * the first matching code is returned. No match, including a null value, returns "unknown".
     */
    private String CountryUser(String value) {
        String countryName = "unknown";
        String countries_code[] = getResources().getStringArray(R.array.countries_list_two_chat);
        String countries_name[] = getResources().getStringArray(R.array.countries_name_chat_en);

        for (int i = 0 ; i < countries_code.length ; i++){
            if (countries_code[i].equals(value)) {
                countryName = countries_name[i];
                break;
            }
        }
        return countryName;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_show_profile, menu);
        return true;
    }

    /**
     * Runs again whenever invalidateOptionsMenu is called, which the block-state response does.
     * The block item shows only for registered users, and its title follows IsIDBlocked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem block = menu.findItem(R.id.blockuser);
        block.setVisible(IsUserRigester());
        block.setTitle(IsIDBlocked ? R.string.lbl_unblock : R.string.lbl_block);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow finishes this activity, returning to whatever screen started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        if (id == R.id.contact) {
            openBottomSheet();
            return true;
        }else if (id == R.id.shareuser){

            // A null or empty photo shows an alert that keeps the activity open. Otherwise the URL
            // rule from onCreate picks a full URL or photos_url plus the file name.
            if (get_user_photo==null || get_user_photo.equals("")){
                AlertRefresh( "There are no profile photos for this member to share!",false);
            } else {
                String photos_url = getResources().getString(R.string.photos_url);
                if(get_user_photo.startsWith("http")){
                    SharePhoto(get_user_photo,get_user_name);
                }else {
                    SharePhoto(photos_url+get_user_photo,get_user_name);
                }
            }
            return true;
        }else if (id == R.id.blockuser){
            // Registered users get a confirmation dialog whose text follows the current block
            // state. Others are offered the sign-in dialog instead.
            if (IsUserRigester()){
                AskBeforeSendBlockChat(getResources().getString(IsIDBlocked ? R.string.ask_unblock_member : R.string.ask_block_member));
            }else {
                GoToRigester();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a OneSignal push to the viewed member's player id. JSONObject.quote escapes the
     * message, so quotes in a user name do not break the JSON. The data carries type "33", the
     * sender's own Firebase id and the viewed member's id. The single-quoted JSON text is accepted
     * by org.json's lenient parser, and with a null callback the delivery result is ignored.
     */
    public void SendSignalBlock(String message){
        try {
            OneSignal.postNotification(new JSONObject("{'contents': {'en':"+JSONObject.quote(message)+"},"+
                    "'content-available':['1'],"+
                    "'data': {'type':'33'," +
                    "'senderUserId':'"+getuserinformation.GetUserFirebase()+"',"+
                    "'yourID':'"+get_user_id+"'"+
                    "}, 'include_player_ids': ['" + get_user_onesignal + "']}"), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Glide loads the photo as a bitmap in the background. Only onResourceReady is overridden, so
     * a failed load shows nothing. On success the title text is drawn onto a copy of the photo,
     * the copy is saved to a file, and an ACTION_SEND chooser opens with the image, a subject and
     * invite text.
     */
    void SharePhoto(String photoUrl, String name_user) {

        Glide.with(this)
                .asBitmap()
                .load(photoUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");

                        // The title string is drawn onto a mutable copy of the bitmap, so the
                        // bitmap Glide handed over is left unchanged.
                        Bitmap decodedByte = drawMultilineTextToBitmap(ShowUserProfile.this, resource, getResources().getString(R.string.app_text_title));

                        // getLocalBitmapUri returns null when writing the file fails, in which
                        // case the intent carries a null stream.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(decodedByte));
                        // The read grant lets the receiving app open the FileProvider content URI,
                        // which it could not read otherwise.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_text_title));
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.start_dating ) + " " +name_user
                                +". "+getResources().getString(R.string.via_app) + " "+
                                getResources().getString(R.string.download_app)+ " " + getResources().getString(R.string.smarturl));

                        ShowUserProfile.this.startActivity(Intent.createChooser(shareIntent, ShowUserProfile.this.getResources().getString(R.string.share_member)));

                    }
                });

    }

    /**
     * Writes the bitmap as "share_image_<current millis>.png" into the app's external Pictures
     * folder, so each share creates a new file. PNG is lossless, so the quality value 90 has no
     * effect. The authority must match the FileProvider declared in the manifest, and an
     * IOException makes this return null.
     */
    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        File file = null;
        String fileName="";

        try {

            fileName =  "share_image_" + System.currentTimeMillis() + ".png";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            file = new File(storageDir, fileName);

            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            bmpUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmpUri;
    }

    /**
     * Posts cmd "blockUser" with the user's own id as "userId" and the viewed member as
     * "block_userId". The success body is read into a string and not acted on further. The state
     * refresh comes from the CheckIfIsUserBlocked call that the dialog makes afterwards.
     */
    private void BlockUserChat (){
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        String resultResponse = new String(response.data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }

                        } else {
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404) {

                                    errorMsg = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMsg = message+" Please login again";

                                } else if (networkResponse.statusCode == 400) {

                                    errorMsg = message+" Check your inputs";

                                } else if (networkResponse.statusCode == 500) {

                                    errorMsg = message+" Something is getting wrong";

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
                params.put("cmd","blockUser");
                params.put("app-version-android",versionuser);
                params.put("userId",getuserinformation.GetUserID());
                params.put("block_userId",get_user_id);

                return params;
            }

        };

        // Unlike the profile and like requests, this passes getBaseContext to VolleySingleton.
        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * Counterpart of BlockUserChat, posting cmd "unblockUser" with "unblock_userId" set to the
     * viewed member. The response is handled the same way and only logged on failure.
     */
    private void UnBlockUser (){
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        String resultResponse = new String(response.data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }

                        } else {
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404) {

                                    errorMsg = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMsg = message+" Please login again";

                                } else if (networkResponse.statusCode == 400) {

                                    errorMsg = message+" Check your inputs";

                                } else if (networkResponse.statusCode == 500) {

                                    errorMsg = message+" Something is getting wrong";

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
                params.put("cmd","unblockUser");
                params.put("app-version-android",versionuser);
                params.put("userId",getuserinformation.GetUserID());
                params.put("unblock_userId",get_user_id);

                return params;
            }

        };

        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }

    /**
     * Posts cmd "isUserBlocked" with the user's own id as "userId" and the viewed member as
     * "userId_other". It reads a top-level "is_blocked" string from the response.
     */
    private void CheckIfIsUserBlocked (){
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        String resultResponse = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);

                            String is_blocked = jsonObject.getString("is_blocked");
                            // "0" and "2" clear the flag, while "1" and "3" set it. Any other
                            // value, or a missing key that throws JSONException, leaves
                            // IsIDBlocked as it was.
                            if (is_blocked.equals("0")){
                                IsIDBlocked = false;
                            }else  if (is_blocked.equals("1")){
                                IsIDBlocked = true;
                            }else  if (is_blocked.equals("2")){
                                IsIDBlocked = false;
                            }else if (is_blocked.equals("3")){
                                IsIDBlocked = true;
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                            e.printStackTrace();
                        }
                        // Called after the try and catch, so the menu is rebuilt even when parsing
                        // failed, and it shows whatever IsIDBlocked holds at that point.
                        invalidateOptionsMenu();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorMsg = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }

                        } else {
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404) {

                                    errorMsg = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMsg = message+" Please login again";

                                } else if (networkResponse.statusCode == 400) {

                                    errorMsg = message+" Check your inputs";

                                } else if (networkResponse.statusCode == 500) {

                                    errorMsg = message+" Something is getting wrong";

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
                params.put("cmd","isUserBlocked");
                params.put("app-version-android",versionuser);
                params.put("userId",getuserinformation.GetUserID());
                params.put("userId_other",get_user_id);

                return params;
            }

        };

        VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(multipartRequest);
    }
    /**
     * Builds a Dialog in the MaterialDialogSheet style from bottom_sheet, at full width and
     * content height, pinned to the bottom. The profile entry is hidden. Each remaining entry runs
     * its action and then dismisses the sheet.
     */
    public void openBottomSheet()
    {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);

        TextView chat =(TextView) view.findViewById(R.id.txt_chat);
        TextView profile =(TextView) view.findViewById(R.id.txt_profile);
        TextView like =(TextView) view.findViewById(R.id.txt_like);
        TextView favorite =(TextView) view.findViewById(R.id.txt_favorite);
        TextView block =(TextView) view.findViewById(R.id.txt_block);
        profile.setVisibility(View.GONE);
        final Dialog mBottomSheetDialog = new Dialog (this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView (view);
        mBottomSheetDialog.setCancelable (true);
        mBottomSheetDialog.getWindow ().setLayout (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow ().setGravity (Gravity.BOTTOM);
        mBottomSheetDialog.show ();

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chat requires a registered user and a different member id. Opening your own
                // profile shows an alert, dismisses the sheet and returns before OpenChatTalking.
                if (IsUserRigester()){
                    if (getuserinformation.GetUserID().equals(get_user_id)){
                        AlertRefresh("You can not talk to yourself",false);
                        mBottomSheetDialog.dismiss();
                        return;
                    }
                    OpenChatTalking();
                }else {
                    GoToRigester();
                }
                mBottomSheetDialog.dismiss();
            }
        });

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like and favorite send their requests without a registration check. The user
                // sees the result only as a toast from the response listeners.
                LikeUser();
                mBottomSheetDialog.dismiss();
            }
        });

        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToFavorite();
                mBottomSheetDialog.dismiss();
            }
        });

        block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the sheet, this entry starts the report flow and not the chat block toggle in
                // the options menu.
                AskBeforeSendBlock();
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Forwards the member's data to ChatUserActivity under the extra keys listed here. Gender is
     * not among them.
     */
    public void OpenChatTalking(){
        Intent intent = new Intent(ShowUserProfile.this, ChatUserActivity.class);
        intent.putExtra("getnameuser", get_user_name);
        intent.putExtra("getphotouser", get_user_photo);
        intent.putExtra("getonesignaluser", get_user_onesignal);
        intent.putExtra("getuserid", get_user_id);
        intent.putExtra("getuseravip", get_user_vip);
        intent.putExtra("getuserage", get_user_age);
        intent.putExtra("getuserabout", get_user_about);
        intent.putExtra("getuseracountry", get_user_country);
        intent.putExtra("getuserfirebase", get_user_firebase);
        startActivity(intent);
    }

    /**
     * Confirms a report. Yes runs CheckIfBlockBefore, which either shows the already-reported
     * alert or records the report and sends it. The "sent" toast follows in both cases, before any
     * server answer.
     */
    private void AskBeforeSendBlock(){
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Send a Report!")
                .setCancelable(false)
                .setMessage("Are you sure you want to report this user?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CheckIfBlockBefore();
                        Toast.makeText(ShowUserProfile.this, "The report has been sent!", Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton("No",   new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
                .show();
    }
    /**
     * Toggles the block based on IsIDBlocked. It sends the block or unblock request, flips the
     * flag at once, pushes a notice to the member and shows a toast. CheckIfIsUserBlocked then
     * re-reads the server state, and its response overwrites the flag and refreshes the menu when
     * it arrives.
     */
    private void AskBeforeSendBlockChat(String message){
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Block member!")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (IsIDBlocked) {
                            UnBlockUser();
                            IsIDBlocked = false;
                            SendSignalBlock("The user has "+ getuserinformation.GetUserName() + " Unlock you" );
                            Toast.makeText(ShowUserProfile.this, "The member has been unblocked from talking to you", Toast.LENGTH_SHORT).show();
                            CheckIfIsUserBlocked();
                        }else {
                            BlockUserChat();
                            IsIDBlocked = true;
                            SendSignalBlock("The user has "+ getuserinformation.GetUserName() + " The member has been blocked you from talking to him" );
                            Toast.makeText(ShowUserProfile.this, "The member has been banned from talking to you", Toast.LENGTH_SHORT).show();
                            CheckIfIsUserBlocked();
                        }
                    }
                }).setNegativeButton("لا",   new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        })
                .show();
    }

    /**
     * Posts cmd "likeProfile" with "userId_liked" set to the viewed member and "userId" set to the
     * signed-in user. Any success response shows like_sent without looking at the body.
     */
    private void LikeUser(){

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);

                        Toast.makeText(ShowUserProfile.this, ShowUserProfile.this.getResources().getString(R.string.like_sent), Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failure toast appears first, and the error details below are only
                        // logged.
                        Toast.makeText(ShowUserProfile.this, ShowUserProfile.this.getResources().getString(R.string.failed_like), Toast.LENGTH_SHORT).show();

                        String errorMsg = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }

                        } else {
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404) {

                                    errorMsg = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMsg = message+" Please login again";

                                } else if (networkResponse.statusCode == 400) {

                                    errorMsg = message+" Check your inputs";

                                } else if (networkResponse.statusCode == 500) {

                                    errorMsg = message+" Something is getting wrong";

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
                params.put("cmd","likeProfile");
                params.put("app-version-android",versionuser);
                params.put("userId_liked",get_user_id);
                params.put("userId",getuserinformation.GetUserID());

                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    /**
     * Posts cmd "addToFavourite" with "userId_to" set to the viewed member and "userId" set to the
     * signed-in user. Success shows added_fav, and failure shows failed_fav before the error is
     * logged.
     */
    private void AddToFavorite() {

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);

                        Toast.makeText(ShowUserProfile.this, ShowUserProfile.this.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ShowUserProfile.this, ShowUserProfile.this.getResources().getString(R.string.failed_fav), Toast.LENGTH_SHORT).show();

                        String errorMsg = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }

                        } else {
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404) {

                                    errorMsg = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMsg = message+" Please login again";

                                } else if (networkResponse.statusCode == 400) {

                                    errorMsg = message+" Check your inputs";

                                } else if (networkResponse.statusCode == 500) {

                                    errorMsg = message+" Something is getting wrong";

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
                params.put("cmd","addToFavourite");
                params.put("app-version-android",versionuser);
                params.put("userId_to",get_user_id);
                params.put("userId",getuserinformation.GetUserID());

                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    /**
     * Sends the report as cmd "reportUser", with "userId" set to the viewed member and no reporter
     * id. On success it pushes a type "8" notice to the member and shows report_sent.
     */
    private void BlockUser() {

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {

                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);
                        String reportText=ShowUserProfile.this.getResources().getString(R.string.report_to_you);
                        try {
                            OneSignal.postNotification(new JSONObject("{'contents': {'en':'"+reportText+"'},"+
                                    "'content-available':['1'],"+
                                    "'data': {'type':'8'," +
                                    "'senderUserId':'"+"55f975a34c80e"+"'"+
                                    "}, 'include_player_ids': ['" + get_user_onesignal + "']}"), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(ShowUserProfile.this, ShowUserProfile.this.getResources().getString(R.string.report_sent), Toast.LENGTH_SHORT).show();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Removes the entry that CheckIfBlockBefore stored under the same "key" +
                        // id, so a failed report does not stay recorded locally.
                        new BlocksControl().removeFavoriteItem(ShowUserProfile.this, "key" + get_user_id);
                        Toast.makeText(ShowUserProfile.this, ShowUserProfile.this.getResources().getString(R.string.failed_report), Toast.LENGTH_SHORT).show();

                        String errorMsg = "Unknown error";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMsg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMsg = "Failed to connect server";
                            }

                        } else {
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404) {

                                    errorMsg = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMsg = message+" Please login again";

                                } else if (networkResponse.statusCode == 400) {

                                    errorMsg = message+" Check your inputs";

                                } else if (networkResponse.statusCode == 500) {

                                    errorMsg = message+" Something is getting wrong";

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
                params.put("cmd","reportUser");
                params.put("app-version-android",versionuser);
                params.put("userId",get_user_id);

                return params;
            }

        };

        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    /**
     * A user counts as registered when Users returns a non-null stored name. An empty name still
     * counts as registered.
     */
    public Boolean IsUserRigester(){
        Boolean blnReturn = false;
        String name = getuserinformation.GetUserName();
        if (name ==null){
            blnReturn = false;
        }else {
            blnReturn =true;
        }
        return  blnReturn;

    }

    /**
     * Asks the user to sign in, in a dialog that the back key and outside taps cannot dismiss. Yes
     * opens LoginActivity from this package, and later only cancels the dialog.
     */
    public void GoToRigester(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.sign_in_up));
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(getResources().getString(R.string.go_register));

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ShowUserProfile.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Returns the signed-in user's VIP flag as stored by Users.
     */
    Boolean IsUserVIP(){
        return getuserinformation.GetUserVIP();

    }

    /**
     * Restarts slide cycling and refreshes the block state. On first launch the block check
     * therefore runs twice, once from onCreate and once here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // stopped in onStop
        mDemoSlider.startAutoCycle();
        CheckIfIsUserBlocked();
    }

    /**
     * The dialog text comes from ShareAndLike.GetWhichMessage, chosen by "vip_offers" in the
     * "VIPOFFERS" preferences with "1" as the default. The positive button opens PaymentAreaNew
     * and the negative one opens CoinsArea.
     */
    public void GoToVIP(){
        ShareAndLike shareAndLike = new ShareAndLike(this);
        SharedPreferences prefsVI = getSharedPreferences("VIPOFFERS", Context.MODE_PRIVATE);
        String vipOffer = prefsVI.getString("vip_offers","1");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyleOffers);
        builder.setTitle(getResources().getString(R.string.chat_members));
        builder.setIcon(R.drawable.ic_gold);
        builder.setCancelable(false);
        builder.setMessage(shareAndLike.GetWhichMessage(vipOffer));

        builder.setPositiveButton(getResources().getString(R.string.gold_membership), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ShowUserProfile.this, PaymentAreaNew.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.coins), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ShowUserProfile.this, CoinsArea.class);
                startActivity(intent);
            }
        });

        builder.show();

    }

    /**
     * Uses "key" + member id as the local record key. If an entry exists, the already-reported
     * alert is shown. Otherwise a one-item list holding the id is stored before BlockUser sends
     * the report, so a second attempt made before the reply already sees the entry.
     */
    public void CheckIfBlockBefore() {
        BlocksControl blocksControl = new BlocksControl();
        Boolean alreadyReported = blocksControl.CheckIfIDIsBlocked(ShowUserProfile.this,"key" + get_user_id);
    ArrayList<String> strings = new ArrayList<>();
    strings.add(get_user_id);
        if (alreadyReported){
        AlertRefresh(getResources().getString(R.string.already_report),false);
    }else {
        blocksControl.addFavoriteItemNew(ShowUserProfile.this,"key" + get_user_id,strings);
            BlockUser();
    }
}

    /**
     * Shows a message that only the Done button can close. The activity finishes only when
     * finishornot is true.
     */
    public void AlertRefresh(String message, final Boolean finishornot){
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(   getResources().getString(R.string.app_name))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setCancelable(false).setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishornot){
                    finish();
                }
            }
        }).show();
    }
    /**
     * Returns a mutable copy of the bitmap with gText drawn in black at 18dp with a white shadow,
     * wrapped to the bitmap width minus 20dp and centred horizontally along the bottom edge. For
     * example, at density 2.0 and width 400 px the text is 36 px tall, textWidth is 360 and x is
     * 20.
     */
    public Bitmap drawMultilineTextToBitmap(Context gContext,
                                            Bitmap bitmap,
                                            String gText) {

        // prepare canvas
        float scale = gContext.getResources().getDisplayMetrics().density;

        // Some bitmaps report a null config. The copy then falls back to ARGB_8888, because copy
        // needs a concrete config.
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // text color - black
        paint.setColor(Color.BLACK);
        // text size in pixels
        paint.setTextSize((int) (18 * scale));
        // text shadow
        paint.setShadowLayer(255f, 255f, 255f, Color.WHITE);

        // set text width to canvas width minus 20dp padding
        int textWidth = canvas.getWidth() - (int) (20 * scale);

        // init StaticLayout for text
        StaticLayout textLayout = new StaticLayout(
                gText, paint, textWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // get height of multiline text
        int textHeight = textLayout.getHeight();

        // get position of text's top left corner
        float x = (bitmap.getWidth() - textWidth)/2;
        // The whole remaining height is used as the offset, so the text block ends flush with the
        // bottom edge. A 300 px tall bitmap with a 44 px text layout gives y = 256.
        float y = (bitmap.getHeight() - textHeight)/1;

        // draw text at the bottom center of the Canvas
        canvas.save();
        // The layout draws from its own origin, so the canvas is shifted to (x, y) first. save and
        // restore undo the shift afterwards.
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();

        return bitmap;
    }

    /**
     * A tap on any slide, whether main or extra, opens the same contact sheet as the contact menu
     * item.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        openBottomSheet();
    }

    /**
     * The page-change callbacks are required by the listener interface. Their bodies are empty, so
     * paging has no effect here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
