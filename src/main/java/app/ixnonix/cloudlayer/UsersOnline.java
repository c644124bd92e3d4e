/*
 * Shows a three-column grid of users fetched page by page from the app's API, and lets the
 * signed-in user chat with, view, like, favourite or report a tapped user, or open an admin screen
 * when signed in with one of two configured accounts. A refresh, started when the view is created
 * or on a swipe, resets the paging state and posts page 0. A scroll near the end of the grid posts
 * the next page. Both responses append maps of string fields to contactListMore, the list the grid
 * adapter is built on. The flags loading and finishloading and the counter previousTotal gate the
 * scroll listener, so a further page is requested only after the previous one has answered and
 * added rows. The bottom-sheet actions read the tapped row by position and hand the target to the
 * request builders through the useridClicked and useronsignal fields.
 */
package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DoRefresh and BlockUser's callbacks reach the host through mActivity rather than getActivity(),
 * so they rely on onAttach having already run.
 */
public class UsersOnline extends Fragment {

    /**
     * Most of these constants serve twice: as the JSON field names read from each user object and
     * as the keys of the per-user map that the adapter, bottom sheet and intents read back.
     * Renaming one changes both sides at once.
     */
    static final String ID = "ID";
    static final String USER_ID = "user_id";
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
     * The profile and chat screens receive this value under extras named for age, but the string
     * itself is the server's birthday_year field, copied unchanged.
     */
    static final String BIRTHDAT_YEAR = "birthday_year";
    static final String IS_VIP = "isVIP";
    static final String ISAPPLEDEVICE = "isAppleDevice";
    static final String ADVIEW = "adview";
    static final String CARRIER = "carrier";
    protected GoogleApiClient mGoogleApiClient;
    protected Location mLastLocation;
    MyPermission checkpermission;
    private static final int PERMISSION_CALLBACK_CONSTANT = 103;
    final int ASKABOUTLOCATION = 15;
    final int COINSFORMESSAGE = 20;
    final int NUMOFUSERSTOGET = 150;
    static int countshow;
    /**
     * Set true in onCreateView only when the stored email equals MyControl or MyControl2. It is
     * handed to the adapter once, in SetupRecyclerView, which runs after that check.
     */
    Boolean showdevices = false;
    Users getuserinformation;
    int firstVisibleItem;
    /**
     * Two account emails loaded from string resources. Matching either one turns on showdevices
     * and makes the admin row of the bottom sheet visible.
     */
    String MyControl, MyControl2;
    double latitude = 0;
    double longitude = 0;
    int mfirstVisibleItem;
    int mvisibleItemCount;
    int mtotalItemCount;
    int visibleItemCount;
    int totalItemCount;
    String useridClicked, useronsignal;
    /**
     * Static, so every instance shares the endpoint built in onCreateView. All five request
     * methods post to this one URL and choose the server action through the cmd parameter.
     */
    private static String url;
    private static String MyDomain;
    /**
     * Request code passed to startActivityForResult when GoToRigester opens the login screen.
     */
    private static final int REQUEST_SIGNUP = 0;
    /**
     * Last page index asked for by GetMoreUsers. DoRefresh resets it to 0 because GetFirstUsers
     * always sends page 0, so the next scroll request becomes page 1. A failed extra page
     * decrements it, so the same page is asked for again.
     */
    int get_pages = 0;
    // First-page requests resent in a row after a timeout
    private int firstUsersRetries = 0;
    /**
     * Read once in onCreateView and sent with every request as app-version-android.
     */
    String versionuser = null;
    RecyclerView recyclerView;
    Boolean isVip = false;
    /**
     * True while no extra page is pending. The scroll listener needs it true before calling
     * GetMoreUsers and sets it false. Only GetMoreUsers' two callbacks and DoRefresh set it back
     * to true.
     */
    Boolean finishloading = true;
    private GridView gridView;
    private LazyAdapterUsersTest adapter;
    SharedPreferences pref_users;
    private boolean isLoading;
    /**
     * Item count recorded when rows last grew. The scroll listener clears loading only once the
     * adapter's count exceeds this value, so a page that brings no new rows leaves loading true
     * and stops paging until DoRefresh resets this to 0.
     */
    private int previousTotal = 0;
    /**
     * Starts true. Because previousTotal starts at 0, the first scroll event after any rows exist
     * clears it.
     */
    private boolean loading = true;
    /**
     * How close to the end, in items, the next page is fetched. With 60 items, 12 laid out and
     * first visible 45: 60 - 12 = 48 and 45 + 5 = 50, and since 48 <= 50 a request goes out.
     */
    private int visibleThreshold = 5;
    private int current_page = 1;
    boolean loadingMore = false;
    Boolean FlagStopLoading = false;
    Boolean FlagRefresh = false;
    /**
     * Sent as usersType. It is reloaded from the ARGSSHOWUSERS preferences on every refresh and
     * becomes "0" when online_args is absent.
     */
    String arg_show = "0";
    /**
     * Host activity kept from onAttach. DoRefresh and BlockUser's callbacks use it instead of
     * getActivity().
     */
    private Activity mActivity;
    CoordinatorLayout coordinatorLayout;

    /**
     * Backing list for the grid, holding user maps (HashMap<String, String>) and, once
     * addBannerAds has run, AdView rows, hence the Object element type. The bottom-sheet handlers
     * cast the entry at the tapped position to a map, which holds only while no AdView sits at
     * that position.
     */
    List<Object> contactListMore = new ArrayList<Object>();

    /**
     * Tells the next first-page response to empty the list before appending. That response clears
     * the flag, so only the first response after a refresh wipes the rows.
     */
    Boolean refreshflag = false;

    /**
     * Log tag taken from MainActivity, so this fragment's logs appear under that class name.
     */
    private String TAG = MainActivity.class.getSimpleName();
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Boolean isFabOpen = false;
    private FloatingActionButton fab, fab1, fab2, fab3;
    private Animation fab_open, fab_close, rotate_forward, rotate_backward;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The grid, swipe layout and bottom-sheet trigger all live in this inflated layout. Every
        // view lookup below except coordinatorLayout searches rootView.
        View rootView = inflater.inflate(R.layout.gridview_chat_main, container, false);
        MyDomain = getResources().getString(R.string.websitedomain);
        String linkofsite = getResources().getString(R.string.apilink);
        // Plain concatenation of two resources, so any separator between domain and API path must
        // already be part of one of the two strings.
        url = MyDomain + linkofsite;

        // Stored-user accessor read for the admin email check, the userId request parameter and
        // the self-chat check.
        getuserinformation = new Users(getActivity());

        GetInformation version = new GetInformation(getActivity());
        versionuser = version.GetVersionUser();
        checkpermission = new MyPermission(getActivity());

        MyControl = getResources().getString(R.string.example_user);
        MyControl2 = getResources().getString(R.string.example_user2);
        // The null check comes first because equals is called on the stored email. With no email,
        // showdevices stays false.
        if (getuserinformation.GetUserEmail() != null) {
            if (getuserinformation.GetUserEmail().equals(MyControl) || getuserinformation.GetUserEmail().equals(MyControl2)) {
                showdevices = true;
            }
        }

        // Looked up in the host activity's layout, not in rootView, so it is null unless that
        // layout contains this id.
        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinatorLayoutmain);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.card_recycler_view);
        // Must run after showdevices is decided, because the adapter receives that flag when it is
        // constructed here.
        SetupRecyclerView();

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe runs the same reset-and-load as the first display. The swipe layout has
                // already turned its own spinner on.
                DoRefresh();
            }
        });

        recyclerView.addOnItemTouchListener(new ChatRoomsAdapter.RecyclerTouchListener(getActivity(),
                recyclerView, new ChatRoomsAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Negative positions are ignored, so only a position that can index
                // contactListMore opens the sheet.
                if (position >= 0) {
                    openBottomSheet(view, position);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        return rootView;


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the callbacks that need a Context even if the fragment's view has been
        // recreated.
        this.mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The spinner is turned on before the first load because both response paths only turn it
        // off when isRefreshing() is true. The load runs each time the view is created, so
        // returning from the back stack reloads page 0.
        mSwipeRefreshLayout.setRefreshing(true);
        DoRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Resets paging so the next scroll page is 1 and the scroll listener treats the coming list as
     * fresh. The current rows stay on screen until the first response arrives and clears them.
     * loading and firstUsersRetries are left as they are.
     */
    public void DoRefresh() {

        // Read on every refresh, so a filter saved elsewhere takes effect on the next swipe.
        pref_users = mActivity.getSharedPreferences("ARGSSHOWUSERS", Context.MODE_PRIVATE);
        arg_show = pref_users.getString("online_args", "0");

        // With previousTotal back at 0, the first scroll event after the new rows arrive finds
        // totalItemCount > 0 and clears loading.
        previousTotal = 0;
        refreshflag = true;
        get_pages = 0;
        // Lets the scroll listener page again even if an extra-page request was still pending when
        // the refresh began.
        finishloading = true;

        GetFirstUsers();

    }

    /**
     * Posts cmd usersList for page 0 with sortBy 1. On success it appends the parsed users, first
     * emptying the list when refreshflag is set. When a timeout arrives with no response, it calls
     * DoRefresh again, at most three times in a row.
     */
    private void GetFirstUsers() {


        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Decodes the body with the platform default charset.
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);
                        // Any successful response, even one that later fails to parse, restores
                        // the full retry budget.
                        firstUsersRetries = 0;

                        // The list is cleared here rather than in DoRefresh, so the old rows stay
                        // visible during the request. If the request fails, the flag stays set and
                        // the next successful first page does the clearing.
                        if (refreshflag) {
                            contactListMore.clear();
                            refreshflag = false;
                        }

                        try {
                            JSONObject rootObjectbt = new JSONObject(resultResponse);
                            // getJSONArray throws when users is missing or is not an array. The
                            // catch below then leaves the list as it stood, which is empty after a
                            // refresh.
                            JSONArray userlistArray = rootObjectbt.getJSONArray("users");

                            for (int i = 0; i < userlistArray.length(); i++) {
                                // getString throws on a missing field, which ends the loop at that
                                // user. Earlier users stay in the list; this user and the later
                                // ones are dropped.
                                JSONObject c = userlistArray.getJSONObject(i);

                                // One map per user, holding only the keys listed below. ADVIEW is
                                // not among them.
                                HashMap<String, String> mapbt = new HashMap<String, String>();

                                mapbt.put(ID, c.getString(ID));
                                mapbt.put(USER_ID, c.getString(USER_ID));
                                mapbt.put(FIREBASE_ID, c.getString(FIREBASE_ID));
                                mapbt.put(EMAIL, c.getString(EMAIL));
                                mapbt.put(DEVICE_TOKEN, c.getString(DEVICE_TOKEN));
                                mapbt.put(ONESIGNAL_ID, c.getString(ONESIGNAL_ID));
                                mapbt.put(NICKNAME, c.getString(NICKNAME));
                                mapbt.put(PHOTO, c.getString(PHOTO));
                                mapbt.put(GENDER, c.getString(GENDER));
                                mapbt.put(ABOUT, c.getString(ABOUT));
                                mapbt.put(COUNTRY_CODE, c.getString(COUNTRY_CODE));
                                mapbt.put(BIRTHDAT_YEAR, c.getString(BIRTHDAT_YEAR));
                                mapbt.put(IS_VIP, c.getString(IS_VIP));
                                mapbt.put(ISAPPLEDEVICE, c.getString(ISAPPLEDEVICE));
                                mapbt.put(CARRIER, c.getString(CARRIER));

                                contactListMore.add(mapbt);

                            }


                        } catch (final JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                            e.printStackTrace();

                        }

                        // Runs once after the whole batch, even when parsing failed, so rows added
                        // before an exception still appear.
                        adapter.notifyDataSetChanged();

                        // stop refreshing
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // The spinner is stopped before any retry. DoRefresh does not turn it back
                        // on, so a retry runs without the indicator.
                        if(mSwipeRefreshLayout.isRefreshing()){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        String message = "Unknown error";
                        if (error.networkResponse == null) {
                            // getClass().equals matches the exact class only, so a subclass of
                            // TimeoutError or NoConnectionError falls through to Unknown error.
                            if (error.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                                // Post-increment trace: counts 0, 1 and 2 each pass the test and
                                // retry, and count 3 fails and becomes 4. That is three retries,
                                // four requests in all. Further timeouts keep increasing the
                                // counter without retrying until a success resets it, including
                                // timeouts after a manual swipe.
                                if (firstUsersRetries++ < 3) {
                                    DoRefresh();
                                }
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        } else {
                            // The error body is expected to be JSON carrying status and message.
                            // If either is missing, the JSONException is caught and message stays
                            // Unknown error, whatever the status code.
                            String result = new String(error.networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String msgres = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", msgres);

                                // Only 404, 401, 400 and 500 get their own text. Any other code
                                // with a well-formed body keeps Unknown error.
                                if (error.networkResponse.statusCode == 404) {
                                    message = "Resource not found";
                                } else if (error.networkResponse.statusCode == 401) {
                                    message = msgres + " Please login again";
                                } else if (error.networkResponse.statusCode == 400) {
                                    message = msgres + " Check your inputs";
                                } else if (error.networkResponse.statusCode == 500) {
                                    message = msgres + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The built message is only logged. The user sees nothing beyond the
                        // stopped spinner.
                        Log.i("Error", message);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The server reads the list filter from usersType and the ordering from sortBy,
                // the same values GetMoreUsers sends, so pages stay consistent with page 0.
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "usersList");
                params.put("app-version-android", versionuser);
                params.put("page", "0");
                params.put("usersType", arg_show);
                params.put("sortBy", "1");
                // A visitor with no stored id sends no userId key at all, rather than an empty
                // one.
                if(getuserinformation.GetUserID()!=null){
                    params.put("userId", getuserinformation.GetUserID());
                }
                return params;
            }
        };


        // Adding request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    private void GetMoreUsers() {
        // Pre-increments and captures the result in a final local, so getParams sends this
        // request's page even if get_pages changes before the body is built. After a refresh
        // get_pages is 0, so the first call asks for page 1.
        final int page = ++get_pages;


        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);

                        try {
                            // Same parsing as GetFirstUsers, but the list is never cleared here,
                            // so a page always appends after the rows already shown.
                            JSONObject rootObjectbt = new JSONObject(resultResponse);
                            JSONArray userlistArray = rootObjectbt.getJSONArray("users");

                            for (int i = 0; i < userlistArray.length(); i++) {
                                JSONObject c = userlistArray.getJSONObject(i);

                                HashMap<String, String> mapbt = new HashMap<String, String>();

                                mapbt.put(ID, c.getString(ID));
                                mapbt.put(USER_ID, c.getString(USER_ID));
                                mapbt.put(FIREBASE_ID, c.getString(FIREBASE_ID));
                                mapbt.put(EMAIL, c.getString(EMAIL));
                                mapbt.put(DEVICE_TOKEN, c.getString(DEVICE_TOKEN));
                                mapbt.put(ONESIGNAL_ID, c.getString(ONESIGNAL_ID));
                                mapbt.put(NICKNAME, c.getString(NICKNAME));
                                mapbt.put(PHOTO, c.getString(PHOTO));
                                mapbt.put(GENDER, c.getString(GENDER));
                                mapbt.put(ABOUT, c.getString(ABOUT));
                                mapbt.put(COUNTRY_CODE, c.getString(COUNTRY_CODE));
                                mapbt.put(BIRTHDAT_YEAR, c.getString(BIRTHDAT_YEAR));
                                mapbt.put(IS_VIP, c.getString(IS_VIP));
                                mapbt.put(ISAPPLEDEVICE, c.getString(ISAPPLEDEVICE));
                                mapbt.put(CARRIER, c.getString(CARRIER));

                                contactListMore.add(mapbt);

                            }


                        } catch (final JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                            e.printStackTrace();

                        }

                        // Notifying before finishloading is set means the next scroll event
                        // already counts this page's rows when it checks the threshold.
                        adapter.notifyDataSetChanged();

                        // stop refreshing
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // Re-enables paging. Whether the next request actually goes out still
                        // depends on loading, which clears only when this page grew the list.
                        finishloading = true;

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        if(mSwipeRefreshLayout.isRefreshing()){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                        // Clearing loading and rolling back get_pages makes the next scroll event
                        // near the end resend the same page. If page 3 fails, get_pages returns to
                        // 2 and the resend asks for page 3 again. No automatic retry happens here,
                        // unlike the first page.
                        finishloading = true;
                        loading = false;
                        get_pages -= 1;

                        String message = "Unknown error";
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        } else {
                            String result = new String(error.networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String msgres = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", msgres);

                                if (error.networkResponse.statusCode == 404) {
                                    message = "Resource not found";
                                } else if (error.networkResponse.statusCode == 401) {
                                    message = msgres + " Please login again";
                                } else if (error.networkResponse.statusCode == 400) {
                                    message = msgres + " Check your inputs";
                                } else if (error.networkResponse.statusCode == 500) {
                                    message = msgres + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", message);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "usersList");
                params.put("app-version-android", versionuser);
                // The captured page number, not the current get_pages, so the rollback in the
                // error path cannot change what this request sent.
                params.put("page", String.valueOf(page));
                params.put("usersType", arg_show);
                params.put("sortBy", "1");
                if(getuserinformation.GetUserID()!=null){
                    params.put("userId", getuserinformation.GetUserID());
                }
                return params;
            }
        };


        // Adding request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * Posts likeProfile for the user in useridClicked, which the txt_like handler sets from the
     * tapped row just before calling. The two outcomes are reported only by toast.
     */
    private void LikeUser() {


        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);

                        // The response can arrive after the fragment has been detached, so the
                        // toast is skipped when there is no activity.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.liked), Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.there_is_a_network_problem), Toast.LENGTH_SHORT).show();
                        }


                        // Same classification as the list requests. Here the text is only logged,
                        // and the toast above is the user's feedback.
                        String message = "Unknown error";
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        } else {
                            String result = new String(error.networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String msgres = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", msgres);

                                if (error.networkResponse.statusCode == 404) {
                                    message = "Resource not found";
                                } else if (error.networkResponse.statusCode == 401) {
                                    message = msgres + " Please login again";
                                } else if (error.networkResponse.statusCode == 400) {
                                    message = msgres + " Check your inputs";
                                } else if (error.networkResponse.statusCode == 500) {
                                    message = msgres + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", message);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "likeProfile");
                params.put("app-version-android", versionuser);
                // userId_liked is the target and userId is the signed-in user.
                params.put("userId_liked", useridClicked);
                params.put("userId", getuserinformation.GetUserID());
                return params;
            }
        };


        // Adding request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * Same flow as LikeUser, using cmd addToFavourite and sending the target under userId_to.
     */
    private void AddToFavorite() {


        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.there_is_a_network_problem), Toast.LENGTH_SHORT).show();
                        }


                        String message = "Unknown error";
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        } else {
                            String result = new String(error.networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String msgres = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", msgres);

                                if (error.networkResponse.statusCode == 404) {
                                    message = "Resource not found";
                                } else if (error.networkResponse.statusCode == 401) {
                                    message = msgres + " Please login again";
                                } else if (error.networkResponse.statusCode == 400) {
                                    message = msgres + " Check your inputs";
                                } else if (error.networkResponse.statusCode == 500) {
                                    message = msgres + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", message);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "addToFavourite");
                params.put("app-version-android", versionuser);
                params.put("userId_to", useridClicked);
                params.put("userId", getuserinformation.GetUserID());
                return params;
            }
        };


        // Adding request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * Posts reportUser with the reported user's id as userId. On success it pushes a OneSignal
     * notification to that user's player id held in useronsignal. On failure it removes the local
     * entry that CheckIfBlockBefore stored, so the same user can be reported again.
     */
    private void BlockUser() {


        VolleyMultipartRequest stringRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);

                        // Read through mActivity so the text can be built even when getActivity()
                        // has already returned null.
                        String reportText = mActivity.getResources().getString(R.string.report_to_you);

                        try {
                            // Notify the reported user through OneSignal
                            JSONObject notification = new JSONObject();
                            // contents maps a language code to the text, include_player_ids holds
                            // the single recipient from useronsignal, and data carries type "8"
                            // and a fixed senderUserId string.
                            notification.put("contents", new JSONObject().put("en", reportText));
                            notification.put("content-available", new JSONArray().put("1"));
                            notification.put("data", new JSONObject().put("type", "8").put("senderUserId", "55f975a34c80e"));
                            notification.put("include_player_ids", new JSONArray().put(useronsignal));
                            // Passing a null handler means a failed push is not reported, and the
                            // report-sent toast below appears either way.
                            OneSignal.postNotification(notification, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.report_sent), Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Uses the same "key" plus id form that CheckIfBlockBefore stored, so the
                        // local record matches what the server accepted.
                        new BlocksControl().removeFavoriteItem(mActivity, "key" + useridClicked);
                        if(getActivity()!=null) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.there_is_a_network_problem), Toast.LENGTH_SHORT).show();
                        }

                        String message = "Unknown error";
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        } else {
                            String result = new String(error.networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String msgres = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", msgres);

                                if (error.networkResponse.statusCode == 404) {
                                    message = "Resource not found";
                                } else if (error.networkResponse.statusCode == 401) {
                                    message = msgres + " Please login again";
                                } else if (error.networkResponse.statusCode == 400) {
                                    message = msgres + " Check your inputs";
                                } else if (error.networkResponse.statusCode == 500) {
                                    message = msgres + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", message);
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "reportUser");
                params.put("app-version-android", versionuser);
                // Only the reported user's id is sent. The reporter is not identified in these
                // parameters.
                params.put("userId", useridClicked);
                return params;
            }
        };


        // Adding request to the queue
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }


    /**
     * Inflates a new sheet on every tap. Each action captures positioncontact and reads
     * contactListMore at click time, not when the sheet opened, so the row it reads is whatever
     * sits at that index when the button is pressed.
     */
    public void openBottomSheet(View v, final int positioncontact) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.bottom_sheet,null);
        TextView txt_chat = (TextView) view.findViewById(R.id.txt_chat);
        TextView txt_profile = (TextView) view.findViewById(R.id.txt_profile);
        TextView txt_like = (TextView) view.findViewById(R.id.txt_like);
        TextView txt_favorite = (TextView) view.findViewById(R.id.txt_favorite);
        TextView txt_block = (TextView) view.findViewById(R.id.txt_block);
        TextView txt_admin = (TextView) view.findViewById(R.id.txt_admin);

        // With no stored email the admin row keeps the visibility set in its layout. Only a stored
        // email decides between VISIBLE and GONE.
        if(getuserinformation.GetUserEmail()!=null) {
            if (getuserinformation.GetUserEmail().equals(MyControl) || getuserinformation.GetUserEmail().equals(MyControl2)) {
                txt_admin.setVisibility(View.VISIBLE);
            } else {
                txt_admin.setVisibility(View.GONE);
            }
        }

        final Dialog mBottomSheetDialog = new Dialog(getActivity(), R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        // Full width, content height and bottom gravity make the dialog sit like a sheet along the
        // screen's lower edge.
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();

        txt_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> etSignupMap = new HashMap<String, String>();
                etSignupMap = (HashMap<String, String>) contactListMore.get(positioncontact);
                String isVip = etSignupMap.get(IS_VIP);
                String userid = etSignupMap.get(USER_ID);


                // For a signed-in user, a tap on their own cell shows a notice and returns early.
                // That path dismisses the sheet itself, because the shared dismiss at the end of
                // the handler is skipped by the return.
                if (IsUserRigester()) {
                    if (getuserinformation.GetUserID().equals(userid)) {
                        AlertRefresh(getResources().getString(R.string.you_can_not_talk_to_yourself), false);
                        mBottomSheetDialog.dismiss();
                        return;
                    }
                    OpenChatTalking(positioncontact);
                } else {
                    //You can't play with us now, please go to register
                    GoToRigester();
                }
                mBottomSheetDialog.dismiss();

            }
        });

        // Copies ten row fields into extras for ShowUserProfile. The extra names, not the map
        // keys, are what that screen reads.
        txt_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (IsUserRigester()) {

                    HashMap<String, String> etSignupMap = new HashMap<String, String>();
                    etSignupMap = (HashMap<String, String>) contactListMore.get(positioncontact);
                    String getnameuser = etSignupMap.get(NICKNAME);
                    String getphotouser = etSignupMap.get(PHOTO);
                    String getonesignaluser = etSignupMap.get(ONESIGNAL_ID);
                    String getuserid = etSignupMap.get(USER_ID);
                    String getuseriage = etSignupMap.get(BIRTHDAT_YEAR);
                    String getuserabout = etSignupMap.get(ABOUT);
                    String getuseracountry = etSignupMap.get(COUNTRY_CODE);
                    String getuseravip = etSignupMap.get(IS_VIP);
                    String getuserfirebase = etSignupMap.get(FIREBASE_ID);
                    String getusergender = etSignupMap.get(GENDER);

                    Intent intent = new Intent(getActivity(), ShowUserProfile.class);
                    intent.putExtra("getnameuser", getnameuser);
                    intent.putExtra("getphotouser", getphotouser);
                    intent.putExtra("getonesignaluser", getonesignaluser);
                    intent.putExtra("getuserid", getuserid);
                    intent.putExtra("getuseriage", getuseriage);
                    intent.putExtra("getuserabout", getuserabout);
                    intent.putExtra("getuseracountry", getuseracountry);
                    intent.putExtra("getuseravip", getuseravip);
                    intent.putExtra("getuserfirebase", getuserfirebase);
                    intent.putExtra("getusergender", getusergender);
                    startActivity(intent);

                } else {
                    GoToRigester();
                }
                mBottomSheetDialog.dismiss();

            }
        });

        txt_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (IsUserRigester()) {

                    HashMap<String, String> etSignupMap = new HashMap<String, String>();
                    etSignupMap = (HashMap<String, String>) contactListMore.get(positioncontact);
                    String userid = etSignupMap.get(USER_ID);
                    // The target goes through the useridClicked field because LikeUser takes no
                    // arguments and its getParams reads the field.
                    useridClicked = userid;
                    LikeUser();

                } else {
                    GoToRigester();
                }
                mBottomSheetDialog.dismiss();

            }
        });

        txt_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (IsUserRigester()) {

                    HashMap<String, String> etSignupMap = new HashMap<String, String>();
                    etSignupMap = (HashMap<String, String>) contactListMore.get(positioncontact);
                    String userid = etSignupMap.get(USER_ID);
                    // Same hand-off as the like action, through the shared useridClicked field,
                    // before AddToFavorite builds its request.
                    useridClicked = userid;
                    AddToFavorite();

                } else {
                    GoToRigester();
                }
                mBottomSheetDialog.dismiss();

            }
        });

        txt_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (IsUserRigester()) {

                    // The sheet is dismissed right after this. The confirmation dialog that
                    // AskBeforeSendBlock opens stands on its own.
                    AskBeforeSendBlock(positioncontact);

                } else {
                    GoToRigester();
                }
                mBottomSheetDialog.dismiss();

            }
        });

        // Reachable only when txt_admin is visible, which needs one of the two configured emails.
        // No IsUserRigester check is made, and the row, including its carrier, is forwarded to
        // Control_User.
        txt_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> etSignupMap = new HashMap<String, String>();
                etSignupMap = (HashMap<String, String>) contactListMore.get(positioncontact);
                String getnameuser = etSignupMap.get(NICKNAME);
                String getphotouser = etSignupMap.get(PHOTO);
                String getonesignaluser = etSignupMap.get(ONESIGNAL_ID);
                String getuserid = etSignupMap.get(USER_ID);
                String getuseriage = etSignupMap.get(BIRTHDAT_YEAR);
                String getuserabout = etSignupMap.get(ABOUT);
                String getuseracountry = etSignupMap.get(COUNTRY_CODE);
                String getusergender = etSignupMap.get(GENDER);
                String getuservip = etSignupMap.get(IS_VIP);
                String getuserfirebase = etSignupMap.get(FIREBASE_ID);
                String getusercarrier = etSignupMap.get(CARRIER);
                // Rows parsed in this class always hold a carrier string, so in practice only the
                // empty carrier is replaced, and it is shown as NOT SMARTPHONE.
                if(getusercarrier.equals("")||getusercarrier==null){
                    getusercarrier = "NOT SMARTPHONE";
                }


                Intent intent = new Intent(getActivity(), Control_User.class);
                intent.putExtra("getnameuser", getnameuser);
                intent.putExtra("getphotouser", getphotouser);
                intent.putExtra("getonesignaluser", getonesignaluser);
                intent.putExtra("getuserid", getuserid);
                intent.putExtra("getuseriage", getuseriage);
                intent.putExtra("getuserabout", getuserabout);
                intent.putExtra("getuseracountry", getuseracountry);
                intent.putExtra("getusergender", getusergender);
                intent.putExtra("getuservip", getuservip);
                intent.putExtra("getuserfirebase", getuserfirebase);
                intent.putExtra("getusercarrier", getusercarrier);
                startActivity(intent);

                mBottomSheetDialog.dismiss();

            }
        });

    }//openBottomSheet

    /**
     * Opens ChatUserActivity with the row's fields. The age extra is named getuserage here, while
     * the profile and admin screens receive getuseriage.
     */
    public void OpenChatTalking(int itempos) {

        HashMap<String, String> etSignupMap = new HashMap<String, String>();
        etSignupMap = (HashMap<String, String>) contactListMore.get(itempos);
        String isvip = etSignupMap.get(IS_VIP);
        String getnameuser = etSignupMap.get(NICKNAME);
        String getphotouser = etSignupMap.get(PHOTO);
        String getonesignaluser = etSignupMap.get(ONESIGNAL_ID);
        String getuserid = etSignupMap.get(USER_ID);
        String getuseriage = etSignupMap.get(BIRTHDAT_YEAR);
        String getuserabout = etSignupMap.get(ABOUT);
        String getuseracountry = etSignupMap.get(COUNTRY_CODE);
        String getuserfirebase = etSignupMap.get(FIREBASE_ID);
        String getusercarrier = etSignupMap.get(CARRIER);

        Intent intent = new Intent(getActivity(), ChatUserActivity.class);
        intent.putExtra("getnameuser", getnameuser);
        intent.putExtra("getphotouser", getphotouser);
        intent.putExtra("getonesignaluser", getonesignaluser);
        intent.putExtra("getuserid", getuserid);
        intent.putExtra("getuseravip", isvip);
        intent.putExtra("getuserage",getuseriage);
        intent.putExtra("getuserabout", getuserabout);
        intent.putExtra("getuseracountry", getuseracountry);
        intent.putExtra("getuserfirebase", getuserfirebase);
        intent.putExtra("getusercarrier", getusercarrier);
        startActivity(intent);

    }//OpenChatTalking

    /**
     * Treats the user as signed in exactly when a stored name exists. The stored id and email are
     * not checked.
     */
    public Boolean IsUserRigester() {
        // Check if user is given information.
        Users getuserinformation = new Users(getActivity());

        if (getuserinformation.GetUserName() == null) {
            // User not logged in.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Not cancelable by back or by an outside tap, so the user must choose yes, which opens the
     * login screen, or later.
     */
    public void GoToRigester() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.sign_in_up));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.go_register));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, REQUEST_SIGNUP);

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
     * Reports are recorded locally under "key" plus the user id. An existing entry shows the
     * already-reported notice. Otherwise the entry is written before the request is sent, so a
     * second report attempt for that id while the request runs finds it, and BlockUser's error
     * path removes it again.
     */
    public void CheckIfBlockBefore(String getuserid) {
        BlocksControl blocksControl = new BlocksControl();
        Boolean checkifblocked = blocksControl.CheckIfIDIsBlocked(getActivity(), "key" + getuserid);

        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(getuserid);

        if (checkifblocked) {
            AlertRefresh(getResources().getString(R.string.already_report), false);
        } else {
            blocksControl.addFavoriteItemNew(getActivity(), "key" + getuserid, arrayList);
            BlockUser();
        }

    }

    /**
     * Non-cancelable notice with one button. When finishit is true, the button also finishes the
     * host activity. Both calls in this class pass false.
     */
    public void AlertRefresh(String thetext, final Boolean finishit) {
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.app_name)
                .setMessage(thetext)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishit) {
                            getActivity().finish();
                        }
                    }
                })
                .show();


    }

    /**
     * On confirmation, copies the row's user id and OneSignal id into fields, because BlockUser's
     * getParams and success callback read useridClicked and useronsignal rather than taking
     * arguments.
     */
    private void  AskBeforeSendBlock(final int mposition) {
        new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getResources().getString(R.string.send_a_report))
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_report_this_user))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        HashMap<String, String> etSignupMap = new HashMap<String, String>();
                        etSignupMap = (HashMap<String, String>) contactListMore.get(mposition);

                        String userid = etSignupMap.get(USER_ID);
                        String useridonesignal = etSignupMap.get(ONESIGNAL_ID);

                        useridClicked = userid;
                        useronsignal = useridonesignal;
                        CheckIfBlockBefore(useridClicked);

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                })
                .show();
    }

    public Boolean IsUserVIP() {
        // Answers from the Users instance created in onCreateView.
        return getuserinformation.GetUserVIP();
    }

    public void GoToVIP() {

        ShareAndLike whichmessage = new ShareAndLike(getActivity());

        SharedPreferences PREVIPOFFERS = getActivity().getSharedPreferences("VIPOFFERS", Context.MODE_PRIVATE);
        // The VIPOFFERS preference selects the dialog text, and it is "1" when vip_offers is
        // absent.
        String vipOffer = PREVIPOFFERS.getString("vip_offers", "1");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyleOffers);
        builder.setTitle(getResources().getString(R.string.chat_members));
        builder.setIcon(R.drawable.ic_gold);
        builder.setCancelable(false);
        builder.setMessage(whichmessage.GetWhichMessage(vipOffer));
        // The positive button opens the payment screen and the negative button opens the coins
        // screen. Neither closes the fragment.
        builder.setPositiveButton(getResources().getString(R.string.golden_user_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent myintent = new Intent(getActivity(), PaymentAreaNew.class);
                startActivity(myintent);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.coins), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent myintent = new Intent(getActivity(), CoinsArea.class);
                startActivity(myintent);
            }
        });
        builder.show();


    }

    public void SetupRecyclerView() {

        // Declares that adapter changes do not alter the RecyclerView's own size, so item updates
        // skip a full relayout of the view.
        recyclerView.setHasFixedSize(true);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);

        // showdevices is passed once as a value here, so changing the field afterwards does not
        // reach the adapter.
        adapter = new LazyAdapterUsersTest(getActivity(), contactListMore, showdevices);
        recyclerView.setAdapter(adapter);

        // All paging is driven from scroll events. Without a scroll, no page after page 0 is ever
        // requested.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = manager.getChildCount();
                totalItemCount = manager.getItemCount();

                // Always true, since manager is declared as a GridLayoutManager.
                if (manager instanceof GridLayoutManager){
                    firstVisibleItem = manager.findFirstVisibleItemPosition();
                }

                // loading clears once the item count grows past the last recorded total, that is,
                // once the requested page has added rows.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Needs loading false, meaning the last page added rows, and finishloading true,
                // meaning no page is pending. With 90 items, 18 children laid out and first
                // visible 70: 90 - 18 = 72 and 70 + 5 = 75, so the next page is requested.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold) && finishloading) {
                    // The swipe spinner doubles as the load-more indicator. GetMoreUsers stops it
                    // on either outcome.
                    mSwipeRefreshLayout.setRefreshing(true);
                    // load more
                    GetMoreUsers();
                    // Both flags are set here, so further scroll events send nothing until
                    // GetMoreUsers answers and the list grows.
                    loading = true;
                    finishloading = false;
                }

            }
        });

    }

    /**
     * Spacing of ad rows in contactListMore. addBannerAds inserts at 0, 11, 22 and so on, and
     * loadBannerAd walks the same indices.
     */
    public static final int ITEMS_PER_AD = 11;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /** Places banner ads in the items list */
    private void addBannerAds() {
        // Loop through the items array and place a new banner ad in every ith position in
        // the items List.
        for (int i = 0; i <= contactListMore.size(); i += ITEMS_PER_AD) {
            // Each insert shifts later rows down by one, and the loop bound re-reads size(). With
            // 20 user rows, ads go to 0 and 11, size becomes 22, so i = 22 still passes the test
            // and a third ad is appended at the end.
            final AdView adView = new AdView(getActivity());
            adView.setAdSize(AdSize.LARGE_BANNER);
            adView.setAdUnitId(AD_UNIT_ID);
            contactListMore.add(i, adView);
        }
    }

    /**
     * Sets up and loads the banner ads.
     */
    private void loadBannerAds() {
        // Starts the chain at index 0. Each later ad loads only after the previous one has
        // finished or failed.
        loadBannerAd(0);
    }

    /**
     * Loads the banner ads in the items list.
     */
    private void loadBannerAd(final int index) {

        // Ends the chain once the next index runs past the list.
        if (index >= contactListMore.size()) {
            return;
        }

        Object item = contactListMore.get(index);
        // Throws unless an AdView sits at this index, so ads must be at every multiple of
        // ITEMS_PER_AD up to the end of the list for the whole time the chain runs.
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad"
                    + " ad.");
        }

        // A failed load still advances, so one bad ad does not stop the rest of the chain.
        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous banner ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The previous banner ad loaded successfully, call this method again to
                // load the next ad in the items list.
                loadBannerAd(index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The previous banner ad failed to load. Call this method again to load
                // the next ad in the items list.
                Log.e("MainActivity", "The previous banner ad failed to load. Attempting to"
                        + " load the next banner ad in the items list.");
                loadBannerAd(index + ITEMS_PER_AD);
            }
        });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder()
                .addTestDevice("52AEF8A442ECF3BD5C1B07BE9339840B")
                .addTestDevice("4043338F0F718318DCE0C1FF7B521796")
                .addTestDevice("E8A6B15BBE4ADE3FBB35A842968FFCF5")
                .addTestDevice("E0A97CF283FF383D8BA6ED1A23580A12")
                .addTestDevice("8B16DE7DC783B5B62B8F6D8A77AAD068")
                .addTestDevice("B58D87E5B83A884C2F70AE8BF5A1FE7C")
                .addTestDevice("7BE6DDAC072846C33F2619754C6846F3")
                .build());
    }

    /** Called when leaving the fragment */
    @Override
    public void onPause() {
        // Pauses every AdView currently in the list. User rows are skipped by the instanceof test.
        for (Object item : contactListMore) {
            if (item instanceof AdView) {
                AdView adView = (AdView) item;
                adView.pause();
            }
        }
        super.onPause();
    }

    /** Called when returning to the fragment */
    @Override
    public void onResume() {
        // Mirror of onPause, done before super.onResume() and applied to whichever ad rows the
        // list holds at that moment.
        for (Object item : contactListMore) {
            if (item instanceof AdView) {
                AdView adView = (AdView) item;
                adView.resume();
            }
        }
        super.onResume();
    }

    /** Called before the fragment is destroyed */
    @Override
    public void onDestroy() {
        // Destroys the ad views but leaves them in contactListMore, which is discarded along with
        // the fragment instance.
        for (Object item : contactListMore) {
            if (item instanceof AdView) {
                AdView adView = (AdView) item;
                adView.destroy();
            }
        }
        super.onDestroy();
    }




}
