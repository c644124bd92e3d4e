/*
 * Shows a user search as a three-column grid that loads page by page from a server, and lets the
 * viewer act on any result through a bottom sheet. onCreate reads the search filters from the
 * launching Intent and the stored user location, wires the grid, endless-scroll listener,
 * pull-to-refresh and tap handling, then requests page 0 through GetFirstUsers. Scrolling near the
 * end calls GetMoreUsers with the next page number, and DoRefresh clears everything and starts
 * again at page 0. Each response's users become HashMaps appended to contactListMore, the list
 * behind the adapter that bottom-sheet actions index by position. Like, favorite and report
 * requests get the chosen user id through the shared field useridClicked, set just before each
 * call.
 */
package app.ixnonix.cloudlayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ixnonix.cloudlayer.adapter.ChatRoomsAdapter;
import app.ixnonix.cloudlayer.admin.Control_User;
import app.ixnonix.cloudlayer.chat.ChatUserActivity;
import app.ixnonix.cloudlayer.users.LoginActivity;
import app.ixnonix.cloudlayer.users.ShowUserProfile;
import app.ixnonix.cloudlayer.users.Users;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends AppCompatActivity {
    // Log tag
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Built in onCreate from two string resources; every request here is a POST to this one
     * address, and the "cmd" parameter picks the server command.
     */
    private static String url;
    private static String MyDomain;

    // json node names
    static final String USER_ID = "user_id";
    /**
     * These constants are used twice: as the field names read from each user object in the
     * server's "users" array and as the keys of the HashMaps stored in contactListMore. Renaming
     * one changes both sides, and a value that no longer matches the server makes json.getString
     * throw JSONException.
     */
    static final String FIREBASE_ID = "firebase_id";
    static final String EMAIL = "email";
    static final String DEVICE_TOKEN = "device_token";
    static final String ONESIGNAL_ID = "onesignal_id";
    static final String NICKNAME = "nickname";
    static final String PHOTO = "photo";
    static final String GENDER = "gender";
    static final String ABOUT = "about";
    static final String COUNTRY_CODE = "country_code";
    /**
     * Holds the birth year field; it is handed to the profile and chat screens under extras whose
     * names mention age.
     */
    static final String BIRTHDAT_YEAR = "birthday_year";
    /**
     * Matched case-sensitively against the server JSON, like every key here.
     */
    static final String IS_VIP = "isVIP";
    static final String ISAPPLEDEVICE = "isAppleDevice";
    static final String CARRIER = "carrier";
    static final String ID = "ID";
    /**
     * Gate that keeps at most one GetMoreUsers request running: the scroll listener clears it when
     * it sends a request, and both the success and error listeners of GetMoreUsers set it back to
     * true.
     */
    Boolean finishloading = true;

    /**
     * Last page number asked for by GetMoreUsers. It is pre-incremented before each request, so
     * after a refresh (value 0) the first extra page is 1, page 0 being GetFirstUsers; on error it
     * is decremented so the next attempt asks for the same page again.
     */
    int get_pages=0;
    // First-page requests resent in a row after a timeout
    private int firstUsersRetries = 0;
    /**
     * Item count seen when the previous load was judged finished; the scroll listener treats a
     * larger count as proof that new rows arrived. DoRefresh puts it back to 0.
     */
    private int previousTotal = 0;
    /**
     * True while the scroll listener waits for the item count to grow past previousTotal. It
     * starts true, so nothing more is fetched until the first page has added rows.
     */
    private boolean loading = true;
    /**
     * How many items before the end a scroll must reach to start the next page load.
     */
    private int visibleThreshold = 5;
    /**
     * Filled in on each scroll callback from the layout manager; only the unprefixed ones are used
     * by the paging check.
     */
    int totalItemCount,visibleItemCount,mtotalItemCount,mvisibleItemCount;
    int firstVisibleItem,mfirstVisibleItem;
    private int current_page = 1;
    boolean loadingMore = false;

    // contacts list
    ArrayList<HashMap<String, String>> contactListMore = new ArrayList<>();

    /**
     * The filters stay null when the launching Intent lacks the extra, and null filters are left
     * out of the request parameters. useronsignal is set when a report is confirmed and read when
     * the report succeeds.
     */
    String age_from,age_to,country,gender,purpose,useronsignal,user_latitude,user_longitude;
    String kilometer;
    Boolean FlagStopLoading = false;
    Boolean FlagRefresh = false;
    /**
     * Hand-off field for LikeUser, AddToFavorite and BlockUser: each click handler sets it just
     * before starting the request, and the request's getParams reads it.
     */
    String useridClicked;
    static int countshow;
    /**
     * Email values from string resources; a signed-in email equal to either one turns on the admin
     * row and the admin flag given to the adapter.
     */
    String MyControl2;
    String MyControl;

    /**
     * Built in onCreate with contactListMore and the admin flag.
     */
    private LazyAdapterUsers adapter;
    Users getuserinformation;
    private GridView gridView;
    /**
     * Its spinner is turned on when a page load starts and turned off by the load's response or
     * error handling.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    final int NUMOFUSERSTOGET = 150;
    final int COINSFORMESSAGE = 20;

    String arg_show = "0";
    private boolean isLoading = false;

    /**
     * Sent as "app-version-android" with every request; read in onCreate from GetInformation.
     */
    String versionuser = null;


    /**
     * Order matters here: url and versionuser are set before any request is built,
     * mSwipeRefreshLayout is assigned before the first page load turns its spinner on, and
     * GetFirstUsers runs last, once the adapter and listeners exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_chat_favorite);
        // The domain and the API path come from resources, so switching servers needs no code
        // change.
        MyDomain = getResources().getString(R.string.websitedomain);
        url = MyDomain + getResources().getString(R.string.apilink);

        // Stored details of the signed-in user: email for the admin check, location for distance
        // search, id and name for the actions.
        getuserinformation = new Users(this);
        GetInformation getInformation = new GetInformation(this);
        versionuser = getInformation.GetVersionUser();

        // Stays false when no email is stored, so users who are not signed in never get the admin
        // flag.
        Boolean MyControlAdmitControl = false;
        if (getuserinformation.GetUserEmail() != null){
            MyControl = getResources().getString(R.string.example_user);
            //For Admin Control
            MyControl2 = getResources().getString(R.string.example_user2);
            if (getuserinformation.GetUserEmail().equals(MyControl) || getuserinformation.GetUserEmail().equals(MyControl2)){
                // Example User Here
                MyControlAdmitControl = true;
            }
        }
        String search_title = getResources().getString(R.string.search_results);
        // The up arrow this enables is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(search_title);

        final Intent intent = getIntent();
        // Each extra is null if the caller did not put it, which means that filter is not sent.
        age_from = intent.getStringExtra("search_age_from");
        age_to = intent.getStringExtra("search_age_to");
        country = intent.getStringExtra("search_country");
        gender = intent.getStringExtra("search_gender");
        purpose = intent.getStringExtra("search_purpose");
        kilometer = intent.getStringExtra("search_kilometer");
        // Taken from the stored user data, not from a live location fix; null values leave lat and
        // lng out of the request.
        user_latitude = getuserinformation.GetUserLatitude();
        user_longitude = getuserinformation.GetUserLongitude();


        // A distance limit needs the user's own position. With kilometer set and no stored
        // latitude an alert explains this, and because false is passed the activity stays open and
        // the search still runs without lat and lng.
        if (kilometer != null){
            if (user_latitude == null){
                String show_msg_gps = getResources().getString(R.string.because_you_chose_to_search_for_people_far_away_from);
                AlertRefresh(show_msg_gps,false);
            }
        }
        // The extra holds an English country name; the request needs the matching entry of the
        // code array, looked up by GetConutryCode.
        if (country != null){
            country = GetConutryCode(country);
        }

        RecyclerView recyclerView = findViewById(R.id.card_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // Three columns; the scroll listener below casts back to GridLayoutManager to find the
        // first visible item.
        RecyclerView.LayoutManager mLayoutManager =new GridLayoutManager(this, 3);

        // Rows appear by appending to contactListMore and calling notifyDataSetChanged.
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new LazyAdapterUsers(this, contactListMore, MyControlAdmitControl);
        recyclerView.setAdapter(adapter);

        // Endless paging: each scroll event checks whether the last load has finished and whether
        // the view is close enough to the end to ask for the next page.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Child count is the number of laid-out items, item count the size of the adapter
                // data.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();

                // mLayoutManager is created as a GridLayoutManager above, so this branch runs on
                // every scroll.
                if (mLayoutManager instanceof GridLayoutManager) {
                    firstVisibleItem = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                }

                // The previous load counts as finished only once the item count is bigger than
                // before. An empty page leaves the count unchanged, so loading stays true and no
                // further pages are requested, which is how the end of the results stops paging.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 30 items, 12 visible, first visible at 13 gives 30 - 12 = 18 and 13 + 5
                // = 18, so 18 <= 18 and the next page is requested.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // onScrolled fires many times during one fling; this gate keeps a second
                    // GetMoreUsers from starting while one is still out.
                    if (finishloading){
                        mSwipeRefreshLayout.setRefreshing(true);
                        GetMoreUsers();
                        // End has been reached
                        finishloading = false;
                        // Makes the listener wait again until the new page raises the item count
                        // above previousTotal.
                        loading = true;
                    }
                }
            }
        });

        // Used by the scroll listener and by every page load's response handling to show or hide
        // the spinner.
        mSwipeRefreshLayout = findViewById(R.id.swiperefresh);
        // The four color resources cycle through the pull-to-refresh spinner.
        mSwipeRefreshLayout.setColorScheme(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DoRefresh();
            }
        });

        // Taps open the action sheet for the tapped item; long presses do nothing. Negative
        // positions are ignored because they cannot index contactListMore.
        recyclerView.addOnItemTouchListener(new ChatRoomsAdapter.RecyclerTouchListener(this, recyclerView, new ChatRoomsAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                if (position >= 0) {
                    openBottomSheet(view, position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Shown before the first request; the page-0 response handlers turn it off, except while a
        // timeout retry is still pending.
        mSwipeRefreshLayout.setRefreshing(true);
        GetFirstUsers();
    }

    /**
     * Restarts the search from page 0. The list is cleared and the adapter told at once so the
     * grid does not keep rows that no longer exist, and previousTotal and get_pages go back to 0
     * so paging counts from the new first page.
     */
    public void DoRefresh(){
        previousTotal = 0;
        contactListMore.clear();
        adapter.notifyDataSetChanged();
        get_pages = 0;
        GetFirstUsers();
    }
    //GetFirstUsers is here,
    private void GetFirstUsers(){

        // Asks the server for page 0 of the search with the current filters. On success each user
        // in the "users" array is appended to contactListMore, the grid is refreshed and the
        // spinner stopped; on a timeout the same request is sent again, up to three times in a
        // row.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url,
            new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // Your Request is successfully send to server receive response from server
                    String resultResponse = new String(response.data);
                    // Any answer from the server clears the timeout count, so a later timeout gets
                    // its full three retries again.
                    firstUsersRetries = 0;
                    // parsing the response
                    Log.e(TAG, "Response from url: " + resultResponse);
                    // Try and catch are included to handle exceptions


                    try {
                        // Default root node which is information which we receive from the server
                        // reads the information from server and store it in the string variable here
                        JSONObject mainNode = new JSONObject(resultResponse);
                        // Make an object json array which gets the information which is selected which is now stored on the mainNode variable
                        // This method is used to return the information which is selected in string format
                        JSONArray jsonArray = mainNode.getJSONArray("users");
                        // Excess the each information which we get from the JSONOBJECT
                        // looping through all users (array)
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // If any of the fourteen fields is missing, getString throws and the
                            // catch below ends the loop: users already added stay in the list and
                            // the rest of this page is dropped.
                            JSONObject json = jsonArray.getJSONObject(i);
                            // Store the each value in the string variable
                            // array is stored we have To loop each value which is stored in theArray.
                            String user_id = json.getString(USER_ID);
                            String firebase_id = json.getString(FIREBASE_ID);
                            String email = json.getString(EMAIL);
                            String device_token = json.getString(DEVICE_TOKEN);
                            String onesignal_id = json.getString(ONESIGNAL_ID);
                            String nickname = json.getString(NICKNAME);
                            String photo = json.getString(PHOTO);
                            String gender = json.getString(GENDER);
                            String about = json.getString(ABOUT);
                            String country = json.getString(COUNTRY_CODE);
                            String birthday = json.getString(BIRTHDAT_YEAR);
                            String is_vip_user = json.getString(IS_VIP);
                            String is_apple_device = json.getString(ISAPPLEDEVICE);
                            String carrier = json.getString(CARRIER);
                            // A new map per user, so each list entry is independent of the others.
                            HashMap<String, String> contact = new HashMap<>();
                            // Call the Each value and store it in the arraylist
                            contact.put(USER_ID, user_id);
                            contact.put(FIREBASE_ID, firebase_id);
                            contact.put(EMAIL, email);
                            contact.put(DEVICE_TOKEN, device_token);
                            contact.put(ONESIGNAL_ID, onesignal_id);
                            contact.put(NICKNAME, nickname);
                            contact.put(PHOTO, photo);
                            contact.put(GENDER, gender);
                            contact.put(ABOUT, about);
                            contact.put(COUNTRY_CODE, country);
                            contact.put(BIRTHDAT_YEAR, birthday);
                            contact.put(IS_VIP, is_vip_user);
                            contact.put(ISAPPLEDEVICE, is_apple_device);
                            contact.put(CARRIER, carrier);
                            // Adding each child node to HashMap key => value this is a dynamic arraylist that means it will store any value in the arraylist.
                            // Now we have a field which is added in the Arraylist which we initially created the arraylist.
                            contactListMore.add(contact);

                        }
                    } catch (JSONException e) {
                        // Exception is occurring when the app unable to parse which means there i some error in the URL or server or app code.
                        Log.e(TAG, "Json parsing error: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // Called even after a parse error, so any users read before the failure still
                    // appear.
                    adapter.notifyDataSetChanged();

                    if (mSwipeRefreshLayout.isRefreshing()){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Error handling
                String result ="Unknown error";
                // No networkResponse means the request failed before any HTTP answer arrived, such
                // as a timeout or no connection.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // Retry on timeout, three times in a row at most
                        result ="Request timeout";
                        // Post-increment check: with counts 0, 1 and 2 the request is sent again,
                        // three retries in all; the fourth timeout in a row sees 3, stops the
                        // spinner and gives up. The count is only cleared by a successful
                        // response.
                        if (firstUsersRetries++ < 3) {
                            GetFirstUsers();
                        } else if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }else if (error.getClass().equals(NoConnectionError.class)) {
                        // No connection: no retry, just stop the spinner. Other failure kinds
                        // without a response keep the result "Unknown error".
                        if (mSwipeRefreshLayout.isRefreshing()){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        result ="Failed to connect server";
                    }
                }else{
                    // The server did answer, with an HTTP error; its body is expected to be JSON
                    // holding "status" and "message".
                    if (mSwipeRefreshLayout.isRefreshing()){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    String resultResponse = new String(error.networkResponse.data);
                    try {
                        JSONObject mainNode = new JSONObject(resultResponse);
                        // we now have three information here
                        // 1. message
                        // 2. We have a response code in a string => that is what we have created the Custom error code and message according what kind of error it is
                        // message => this message is come with the error response

                        String status = mainNode.getString("status");
                        String message = mainNode.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Only 404, 401, 400 and 500 get their own text; other codes keep "Unknown
                        // error", as does a body that is not JSON or lacks either key.
                        if (error.networkResponse.statusCode == 404) {
                            result = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            result = message+" Please login again";
                        } else if (error.networkResponse.statusCode == 400) {
                            result = message+ " Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            result = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // The result text is only written to the log; the user sees nothing but the
                // spinner stopping.
                Log.i("Error", result);
                error.printStackTrace();


            }
        }) {
                /*
                 *pass Parameteres here
                 */
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request, so the filter fields are read at
                // that moment, not when the request object was built.
                Map<String, String> params = new HashMap<>();
                // the POST parameters:
                params.put("cmd", "searchUsers");
                params.put("app-version-android", versionuser);

                // Always the first page; later pages go through GetMoreUsers.
                params.put("page", "0");
                // Each filter is sent only when it is non-null, so a search without it asks the
                // server for all values of that field.
                if (country != null){
                    params.put("country_code", country);
                }
                if (gender!= null){
                    params.put("gender", gender);
                }
                if (purpose != null){
                    params.put("purpose", purpose);
                }
                // The age extras are sent under the min_year and max_year names exactly as
                // received.
                if (age_from != null){
                    params.put("min_year", age_from);
                }
                if (age_to != null){
                    params.put("max_year", age_to);
                }
                // Latitude and longitude are checked separately, so one can be sent without the
                // other.
                if (user_latitude != null){
                    params.put("lat", user_latitude);
                }
                if (user_longitude != null){
                    params.put("lng", user_longitude);
                }
                if (kilometer!= null){
                    params.put("distance_limit",kilometer);
                }
                return params;
            }
        };
        // add it to the RequestQueue
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }




    //GetMoreUsers is here,
    private void GetMoreUsers(){
        // The page number is fixed in a final local because getParams runs later, when Volley
        // sends the request, and must use this request's number even if get_pages changes in
        // between.
        final int page = ++get_pages;
        // Same parsing as the first page: each user is appended after those already in
        // contactListMore, so rows keep their positions across pages.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Your Request is successfully send to server receive response from server
                String resultResponse = new String(response.data);
                // parsing the response
                Log.e(TAG, "Response from url: " +resultResponse);
                try {
                    JSONObject mainNode = new JSONObject(resultResponse);
                    // Make an object json array which gets the information which is selected which is now stored on the mainNode variable
                    // This method is used to return the information which is selected in string format
                    JSONArray jsonArray = mainNode.getJSONArray("users");
                    // A missing field throws and ends the loop, keeping the users added so far
                    // from this page.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        // Store the each value in the string variable
                        // array is stored we have To loop each value which is stored in theArray.
                        String user_id = json.getString(USER_ID);
                        String firebase_id = json.getString(FIREBASE_ID);
                        String email = json.getString(EMAIL);
                        String device_token = json.getString(DEVICE_TOKEN);
                        String onesignal_id = json.getString(ONESIGNAL_ID);
                        String nickname = json.getString(NICKNAME);
                        String photo = json.getString(PHOTO);
                        String gender = json.getString(GENDER);
                        String about = json.getString(ABOUT);
                        String country = json.getString(COUNTRY_CODE);
                        String birthday = json.getString(BIRTHDAT_YEAR);
                        String is_vip_user = json.getString(IS_VIP);
                        String is_apple_device = json.getString(ISAPPLEDEVICE);
                        String carrier = json.getString(CARRIER);
                        HashMap<String, String> contact = new HashMap<>();
                        // adding each child node to HashMap key => value
                        // Call the Each value and store it in the arraylist
                        contact.put(USER_ID, user_id);
                        contact.put(FIREBASE_ID, firebase_id);
                        contact.put(EMAIL, email);
                        contact.put(DEVICE_TOKEN, device_token);
                        contact.put(ONESIGNAL_ID, onesignal_id);
                        contact.put(NICKNAME, nickname);
                        contact.put(PHOTO, photo);
                        contact.put(GENDER, gender);
                        contact.put(ABOUT, about);
                        contact.put(COUNTRY_CODE, country);
                        contact.put(BIRTHDAT_YEAR, birthday);
                        contact.put(IS_VIP, is_vip_user);
                        contact.put(ISAPPLEDEVICE, is_apple_device);
                        contact.put(CARRIER, carrier);
                        // Now we have a field which is added in the Arraylist which we initially created the arraylist.
                        contactListMore.add(contact);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    e.printStackTrace();
                }
                // Called even after a parse error so partial results appear.
                adapter.notifyDataSetChanged();

                if (mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Opens the gate again; the scroll listener still waits for the item count to grow
                // before it asks for another page.
                finishloading = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                String result ="Unknown error";
                // Every failure ends this load: stop the spinner, open the gate, clear loading so
                // the next scroll near the end tries again at once, and step get_pages back.
                // Example: page 3 fails, get_pages returns to 2, and the next GetMoreUsers
                // increments it to 3 again.
                if (mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                finishloading = true;
                loading = false;
                get_pages--;
                // The failure is classified only to build the logged text; it does not change what
                // happens next.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        result = "Request timeout";
                    }else if (error.getClass().equals(NoConnectionError.class)) {
                        result = "Failed to connect server";
                    }
                }else{

                    String resultResponse = new String(error.networkResponse.data);
                    try {
                        JSONObject mainNode = new JSONObject(resultResponse);
                        // we now have three information here
                        // 1. message
                        // 2. We have a response code in a string => that is what we have created the Custom error code and message according what kind of error it is
                        // message => this message is come with the error response

                        String status = mainNode.getString("status");
                        String message = mainNode.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Same mapping as for the first page; unknown codes and bodies that are
                        // not JSON keep "Unknown error".
                        if (error.networkResponse.statusCode == 404) {
                            result = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            result = message+" Please login again";
                        } else if (error.networkResponse.statusCode == 400) {
                            result = message+ " Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            result = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Log.i("Error", result);
                error.printStackTrace();

            }
        }) {
            /*
             * Now pass the parameters here
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // the POST parameters:

                params.put("cmd", "searchUsers");
                params.put("app-version-android", versionuser);

                // The captured number from the top of this method, not the current value of
                // get_pages.
                params.put("page", String.valueOf(page));
                // Same optional filters as the first page, so every page of one search uses the
                // same criteria.
                if (country != null){
                    params.put("country_code", country);
                }
                if (gender!= null){
                    params.put("gender", gender);
                }
                if (purpose != null){
                    params.put("purpose", purpose);
                }
                if (age_from != null){
                    params.put("min_year", age_from);
                }
                if (age_to != null){
                    params.put("max_year", age_to);
                }
                if (user_latitude != null){
                    params.put("lat", user_latitude);
                }
                if (user_longitude != null){
                    params.put("lng", user_longitude);
                }
                if (kilometer!= null){
                    params.put("distance_limit",kilometer);
                }
                return params;
            }


        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Sends a likeProfile command for the user in useridClicked on behalf of the signed-in user
     * and shows a toast for success or failure. The response body is not parsed, so any successful
     * HTTP response counts as a sent like.
     */
    private void LikeUser(){
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Your Request is successfully send to server receive response from server
                String resultResponse = new String(response.data);
                // parsing the response
                Log.e(TAG, "Response from url: " +resultResponse);
                // Runs on the main thread, so the toast can be shown directly.
                Toast.makeText(SearchResults.this, getResources().getString(R.string.like_sent), Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                String result ="Unknown error";
                // The failure toast is shown first, whatever the cause; the classification below
                // only feeds the log.
                Toast.makeText(SearchResults.this, getResources().getString(R.string.failed_like), Toast.LENGTH_SHORT).show();
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        result = "Request timeout";
                    }else if (error.getClass().equals(NoConnectionError.class)) {
                        result = "Failed to connect server";
                    }
                }else{

                    String resultResponse = new String(error.networkResponse.data);
                    try {
                        JSONObject mainNode = new JSONObject(resultResponse);
                        String status = mainNode.getString("status");
                        String message = mainNode.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Same status-code mapping as the search requests; the text is only
                        // logged.
                        if (error.networkResponse.statusCode == 404) {
                            result = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            result = message+" Please login again";
                        } else if (error.networkResponse.statusCode == 400) {
                            result = message+ " Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            result = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Log.i("Error", result);
                error.printStackTrace();


            }
        }) {
            /*
             * Now pass the parameters here
             */
            @Override
            protected Map<String, String> getParams() {
                // the POST parameters:
                Map<String, String> params = new HashMap<>();
                // The liked user comes from useridClicked and the liker from the stored user id.
                params.put("cmd", "likeProfile");
                params.put("app-version-android", versionuser);

                params.put("userId_liked", useridClicked);
                //Get User informations
                params.put("userId", getuserinformation.GetUserID());
                return params;
            }

        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Sends an addToFavourite command pairing the signed-in user with the user in useridClicked
     * and shows a toast for the outcome; like LikeUser, any successful HTTP response counts as
     * success.
     */
    private void AddToFavorite(){
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Your Request is successfully send to server receive response from server
                String resultResponse = new String(response.data);
                // parsing the response
                Log.e(TAG, "Response from url: " +resultResponse);
                // The body is only logged, not checked.
                Toast.makeText(SearchResults.this, getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                String result ="Unknown error";
                // Shown for every failure before the cause is worked out for the log.
                Toast.makeText(SearchResults.this, getResources().getString(R.string.failed_fav), Toast.LENGTH_SHORT).show();
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        result = "Request timeout";
                    }else if (error.getClass().equals(NoConnectionError.class)) {
                        result = "Failed to connect server";
                    }
                }else{

                    String resultResponse = new String(error.networkResponse.data);
                    try {
                        JSONObject mainNode = new JSONObject(resultResponse);
                        String status = mainNode.getString("status");
                        String message = mainNode.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Same status-code mapping as the other requests; the text is only logged.
                        if (error.networkResponse.statusCode == 404) {
                            result = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            result = message+" Please login again";
                        } else if (error.networkResponse.statusCode == 400) {
                            result = message+ " Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            result = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Log.i("Error", result);
                error.printStackTrace();


            }
        }) {
            /*
             * Now pass the parameters here */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // the POST parameters:
                params.put("cmd", "addToFavourite");
                params.put("app-version-android", versionuser);

                // Target from useridClicked, set by the favorite click handler just before this
                // call.
                params.put("userId_to",useridClicked);
                //Get User informations
                params.put("userId", getuserinformation.GetUserID());
                return params;
            }


        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Sends a reportUser command for the user in useridClicked. On success it posts a push
     * notification through OneSignal to that user's device id in useronsignal and shows a toast;
     * on failure it removes the local report mark that CheckIfBlockBefore stored, so the report
     * can be tried again.
     */
    private void BlockUser(){
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Your Request is successfully send to server receive response from server
                        String resultResponse = new String(response.data);
                        // parsing the response
                        Log.e(TAG, "Response from url: " +resultResponse);
                        // The notification text is a string resource placed under the "en"
                        // language key.
                        String title = getResources().getString(R.string.report_to_you);

                        try {
                            // contents maps a language to the text, data carries fixed type and
                            // senderUserId values, and include_player_ids sends it to the single
                            // id held in useronsignal.
                            JSONObject notificationContent = new JSONObject();
                            notificationContent.put("contents", new JSONObject().put("en", title));
                            notificationContent.put("content-available", new JSONArray().put("1"));
                            notificationContent.put("data", new JSONObject().put("type", "8").put("senderUserId", "55f975a34c80e"));
                            notificationContent.put("include_player_ids", new JSONArray().put(String.valueOf(useronsignal)));
                            // Passing null as the handler means the outcome of the push is not
                            // reported back here.
                            OneSignal.postNotification(notificationContent, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Shown after the push attempt, even if building the notification JSON
                        // failed.
                        Toast.makeText(SearchResults.this, getResources().getString(R.string.report_sent), Toast.LENGTH_SHORT).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error handling
                String result ="Unknown error";
                // The key has the same "key" + id form used by CheckIfBlockBefore, so this undoes
                // exactly the mark stored before the request.
                new BlocksControl().removeFavoriteItem(SearchResults.this, "key" + useridClicked);
                Toast.makeText(SearchResults.this, getResources().getString(R.string.failed_report), Toast.LENGTH_SHORT).show();
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        result = "Request timeout";
                    }else if (error.getClass().equals(NoConnectionError.class)) {
                        result = "Failed to connect server";
                    }
                }else{

                    String resultResponse = new String(error.networkResponse.data);
                    try {
                        JSONObject mainNode = new JSONObject(resultResponse);
                        String status = mainNode.getString("status");
                        String message = mainNode.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // Same status-code mapping as the other requests; the text is only logged.
                        if (error.networkResponse.statusCode == 404) {
                            result = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            result = message+" Please login again";
                        } else if (error.networkResponse.statusCode == 400) {
                            result = message+ " Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            result = message+" Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Log.i("Error", result);
                error.printStackTrace();


            }
        }) {
            /*
             * Now pass the parameters here
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // the POST parameters:
                params.put("cmd", "reportUser");
                params.put("app-version-android", versionuser);

                // Only the reported user's id is sent; the signed-in user's id is not part of this
                // request.
                params.put("userId", useridClicked);
                return params;
            }

        };
        // add it to the RequestQueue
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Opens a bottom dialog of actions for one grid item. Every listener reads contactListMore at
     * the given position when it is clicked and then dismisses the dialog; report goes through a
     * confirmation dialog first.
     */
    public void openBottomSheet(View view, final int position) {
        View bottomSheetLayout = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        TextView txt_chat = bottomSheetLayout.findViewById(R.id.txt_chat);
        TextView txt_profile = bottomSheetLayout.findViewById(R.id.txt_profile);
        TextView txt_like = bottomSheetLayout.findViewById(R.id.txt_like);
        TextView txt_add_favorite = bottomSheetLayout.findViewById(R.id.txt_favorite);
        TextView txt_report = bottomSheetLayout.findViewById(R.id.txt_block);
        TextView txt_admin = bottomSheetLayout.findViewById(R.id.txt_admin);

        // Shows the admin row only when the stored email equals one of the two configured values;
        // with no stored email the row keeps the visibility set in the layout.
        if (getuserinformation.GetUserEmail() != null){
            if (getuserinformation.GetUserEmail().equals(MyControl) || getuserinformation.GetUserEmail().equals(MyControl2)){
                txt_admin.setVisibility(View.VISIBLE);
            }else {
                txt_admin.setVisibility(View.GONE);
            }
        }

        // A plain Dialog styled as a sheet: full width, height of its content, pinned to the
        // bottom of the window.
        final Dialog mBottomSheetDialog = new Dialog(SearchResults.this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(bottomSheetLayout);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();


        txt_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Chatting with yourself is refused with an alert. IsUserRigester is checked
                // first, so the stored id is only compared for a registered user; a user who is
                // not registered is sent to the sign-in prompt instead.
                HashMap<String, String> clickedID = contactListMore.get(position);
                String user_is_vip = clickedID.get(IS_VIP);
                String user_ids = clickedID.get(USER_ID);
                if (IsUserRigester() && getuserinformation.GetUserID().equals(user_ids)){
                    AlertRefresh(getResources().getString(R.string.you_can_not_talk_to_yourself),false);
                }else {
                    if (IsUserRigester()) {
                        OpenChatTalking(position);
                    } else {
                            GoToRigester();
                    }
                }
                // Runs after every branch, so the sheet closes even when an alert or the sign-in
                // prompt opens.
                mBottomSheetDialog.dismiss();
            }
        });


        txt_profile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Copies the user's fields from the list entry into extras for the profile screen;
                // missing map entries go through as null extras.
                HashMap<String, String> clickedID = contactListMore.get(position);
                String user_name = clickedID.get(NICKNAME);
                String user_image = clickedID.get(PHOTO);
                String user_onesignal_id = clickedID.get(ONESIGNAL_ID);
                String user_id = clickedID.get(USER_ID);
                String user_age = clickedID.get(BIRTHDAT_YEAR);
                String user_country = clickedID.get(COUNTRY_CODE);
                String user_aboutinfo = clickedID.get(ABOUT);
                String user_is_vip = clickedID.get(IS_VIP);
                String user_firebase = clickedID.get(FIREBASE_ID);
                String user_gender = clickedID.get(GENDER);

                Intent i = new Intent(SearchResults.this, ShowUserProfile.class);
                i.putExtra("getnameuser", user_name);
                i.putExtra("getphotouser", user_image);
                i.putExtra("getonesignaluser", user_onesignal_id);
                i.putExtra("getuserid", user_id);
                i.putExtra("getuseriage", user_age);
                i.putExtra("getuserabout", user_aboutinfo);
                i.putExtra("getuseracountry", user_country);
                i.putExtra("getuseravip", user_is_vip);
                i.putExtra("getuserfirebase", user_firebase);
                i.putExtra("getusergender", user_gender);
                startActivity(i);
                mBottomSheetDialog.dismiss();
            }
        });

        // useridClicked has to be set before LikeUser, because its getParams reads the field when
        // the request is sent.
        txt_like.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HashMap<String, String> clickedID = contactListMore.get(position);
                String user_ids = clickedID.get(USER_ID);
                useridClicked = user_ids;
                LikeUser();

                mBottomSheetDialog.dismiss();
            }
        });

        // Same hand-off as like: the id goes into useridClicked before AddToFavorite is called.
        txt_add_favorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HashMap<String, String> clickedID = contactListMore.get(position);
                String user_ids = clickedID.get(USER_ID);
                useridClicked = user_ids;
                AddToFavorite();

                mBottomSheetDialog.dismiss();
            }
        });


        // Reporting needs a confirmation; the sheet closes at once while the question dialog stays
        // up.
        txt_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AskBeforeSendBlock(position);
                mBottomSheetDialog.dismiss();
            }
        });

        // Opens the admin screen with the same fields as the profile plus the carrier.
        txt_admin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                HashMap<String, String> clickedID = contactListMore.get(position);
                String user_name = clickedID.get(NICKNAME);
                String user_image = clickedID.get(PHOTO);
                String user_onesignal_id = clickedID.get(ONESIGNAL_ID);
                String user_id = clickedID.get(USER_ID);
                String user_age = clickedID.get(BIRTHDAT_YEAR);
                String user_aboutinfo = clickedID.get(ABOUT);
                String user_country = clickedID.get(COUNTRY_CODE);
                String user_gender = clickedID.get(GENDER);
                String user_is_vip = clickedID.get(IS_VIP);
                String user_firebase = clickedID.get(FIREBASE_ID);
                String user_carrier = clickedID.get(CARRIER);
                // An empty carrier is passed on as the text NOT SMARTPHONE instead.
                if (user_carrier.equals("") || user_carrier == null){
                    user_carrier = "NOT SMARTPHONE";
                }
                Intent i = new Intent(SearchResults.this, Control_User.class);
                i.putExtra("getnameuser", user_name);
                i.putExtra("getphotouser", user_image);
                i.putExtra("getonesignaluser", user_onesignal_id);
                i.putExtra("getuserid", user_id);
                i.putExtra("getuseriage", user_age);
                i.putExtra("getuserabout", user_aboutinfo);
                i.putExtra("getuseracountry", user_country);
                i.putExtra("getusergender", user_gender);
                i.putExtra("getuservip", user_is_vip);
                i.putExtra("getuserfirebase", user_firebase);
                i.putExtra("getusercarrier", user_carrier);
                startActivity(i);
                mBottomSheetDialog.dismiss();
            }
        });

    }

    /**
     * Starts the chat screen with the chosen user's fields as extras. Here the birth year goes
     * under getuserage, while the profile and admin screens get it under getuseriage.
     */
    public void OpenChatTalking(int position){

        HashMap<String, String> clickedID = contactListMore.get(position);
        String user_is_vip = clickedID.get(IS_VIP);
        String user_name = clickedID.get(NICKNAME);
        String user_image = clickedID.get(PHOTO);
        String user_onesignal_id = clickedID.get(ONESIGNAL_ID);
        String user_id = clickedID.get(USER_ID);
        String user_age = clickedID.get(BIRTHDAT_YEAR);
        String user_aboutinfo = clickedID.get(ABOUT);
        String user_country = clickedID.get(COUNTRY_CODE);
        String user_firebase = clickedID.get(FIREBASE_ID);
        String user_carrier = clickedID.get(CARRIER);
        Intent i = new Intent(this, ChatUserActivity.class);
        i.putExtra("getnameuser", user_name);
        i.putExtra("getphotouser", user_image);
        i.putExtra("getonesignaluser", user_onesignal_id);
        i.putExtra("getuserid", user_id);
        i.putExtra("getuseravip", user_is_vip);
        i.putExtra("getuserage", user_age);
        i.putExtra("getuserabout", user_aboutinfo);
        i.putExtra("getuseracountry", user_country);
        i.putExtra("getuserfirebase", user_firebase);
        i.putExtra("getusercarrier", user_carrier);
        startActivity(i);
    }
    /**
     * Reports a user once per stored record. The record key is "key" + user id, for example
     * "key42"; if it already exists an alert says the user was already reported and no request is
     * sent. Otherwise the key is stored with a one-element list holding the id before BlockUser
     * runs, so a second tap during the request is already caught, and a failed request removes the
     * key again.
     */
    public void CheckIfBlockBefore(String userid){
        boolean checkBlock;
        BlocksControl blocksControl = new BlocksControl();
        String blockKey = "key"+userid;
        checkBlock = blocksControl.CheckIfIDIsBlocked(SearchResults.this, blockKey);

        ArrayList<String> fav_arr = new ArrayList<>();
        fav_arr.add(userid);

        if (checkBlock){
            String show_msg = getResources().getString(R.string.already_report);
            AlertRefresh(show_msg,false);
        }else{
            blocksControl.addFavoriteItemNew(SearchResults.this, blockKey, fav_arr);
            BlockUser();
        }

    }

    /**
     * A confirmation that cannot be dismissed by tapping outside; Yes reads the user id and
     * OneSignal id at the given position into the shared fields and passes the id to
     * CheckIfBlockBefore, No only closes the dialog.
     */
    private void AskBeforeSendBlock(final int mposition){
        new AlertDialog.Builder(SearchResults.this, R.style.AppCompatAlertDialogStyle)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getResources().getString(R.string.send_a_report))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_report_this_user))

                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> clickedID = contactListMore.get(mposition);
                        String user_ids = clickedID.get(USER_ID);
                        String user_onesignal_ids = clickedID.get(ONESIGNAL_ID);

                        // BlockUser reads both fields later, useridClicked for the request and
                        // useronsignal for the push, so both are set before CheckIfBlockBefore.
                        useridClicked = user_ids;
                        useronsignal = user_onesignal_ids;
                        CheckIfBlockBefore(useridClicked);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * The action-bar up arrow closes this screen; other menu items fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns an English country name into the entry at the same index of the code array. The loop
     * runs over the code array's length, so the name array must be at least that long and in the
     * same order. Example: if names[i] equals countryName, codes[i] is returned. With no match the
     * default string "DFF" is returned and sent as country_code.
     */
    private String GetConutryCode(String countryName){
        String contryCode = "DFF";
        String[] countryArrayCode = getResources().getStringArray(R.array.countries_list_two_chat);
        String[] countryArray = getResources().getStringArray(R.array.countries_name_chat_en);
        String country_code_two = null;

        for(int i = 0; i < countryArrayCode.length; i++){
            if (countryArray[i].equals(countryName)){
                country_code_two = countryArrayCode[i];
                break;
            }
        }
        if (country_code_two != null){
            contryCode = country_code_two;
        }
        return contryCode;
    }

    /**
     * A user counts as registered whenever a user name is stored; an empty name still counts.
     */
    public Boolean IsUserRigester(){
        Boolean Isregister = false;
        if (getuserinformation.GetUserName() == null){
            Isregister = false;
        }else {
            Isregister = true;
        }
        return Isregister;
    }

    //GotoRegister here
    public void GoToRigester(){
        // A dialog that cannot be dismissed by tapping outside. OK starts LoginActivity on top of
        // this screen, and Later only closes the dialog, leaving the results as they are.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        String title_msg = getResources().getString(R.string.sign_in_up);
        builder.setTitle(title_msg);
        builder.setCancelable(false);
        builder.setIcon(R.mipmap.ic_launcher);

        String mymessage = getResources().getString(R.string.go_register);
        builder.setMessage(mymessage);
        String positiveText = getResources().getString(R.string.ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SearchResults.this, LoginActivity.class);
                        startActivity(intent);

                    }
                });

        String negativeText = getResources().getString(R.string.later);
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // negative button logic
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Returns whatever the stored user data reports as VIP status for the signed-in user.
     */
    Boolean IsUserVIP(){
        return getuserinformation.GetUserVIP();
    }


    /**
     * A one-button message dialog that cannot be dismissed by tapping outside. When
     * finish_activity is true, Done also closes this screen; every call in this class passes
     * false, so the screen stays open.
     */
    public void AlertRefresh(String alert_msg,final Boolean finish_activity){
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.app_name)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(alert_msg)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (finish_activity){
                            finish();
                        }
                    }
                })
                .show();
    }
}
