/*
 * Lets a user view and edit extra profile details and save them to a server through Volley POST
 * requests. onCreate loads and adjusts the option arrays, binds them to dropdowns, wires the
 * relationship and language multi-choice dialogs, then asks the server for the stored values. The
 * converter methods turn those stored index codes back into display text. Saving reads each
 * dropdown's text, turns most of it back into an index with the adapter's getPosition, and posts
 * those codes along with the comma-separated lists the dialogs built. The string fields ending in
 * _add hold the values to send, and "-1" means nothing chosen in both directions.
 */
package app.ixnonix.cloudlayer.users;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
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
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both network callbacks run on this activity and write to its views and its _add fields, so the
 * fetch and the save share one set of state.
 */
public class AddMoreData extends AppCompatActivity {
    private static final String TAG = "SignupActivity";
    int serverResponseCode = 0;
    /**
     * Shown when Save is tapped and dismissed in both callbacks of AddMoreData(), so that method
     * must only run after this has been assigned.
     */
    ProgressDialog dialog = null;
    /**
     * Bound by ButterKnife.bind in onCreate; SetSpinners looks up the same ids as
     * MaterialBetterSpinner, while these fields only read and set their text.
     */
    @BindView(R.id.spnr_body)
    TextView _spnr_body;
    @BindView(R.id.spnr_education)
    TextView _spnr_education;
    @BindView(R.id.spnr_gender)
    TextView _spnr_gender;
    @BindView(R.id.spnr_height)
    TextView _spnr_height;
    @BindView(R.id.spnr_income)
    TextView _spnr_income;
    @BindView(R.id.spnr_kids)
    TextView _spnr_kids;
    @BindView(R.id.spnr_smooking)
    TextView _spnr_smooking;
    @BindView(R.id.spnr_weight)
    TextView _spnr_weight;
    /**
     * Save button; the two buttons below get their listeners from SetLanguages and
     * SetRelationship, not from onCreate.
     */
    @BindView(R.id.btn_add_data)
    Button _updateMoreData;
    @BindView(R.id.btn_languages)
    Button _updateLanguages;
    @BindView(R.id.btn_relationship)
    Button _updateRalationShip;
    /**
     * Values posted by AddMoreData(); "-1" is the none value, matching what GetUserData treats as
     * unset.
     */
    String weight_add = "-1";
    String height_add = "-1";
    String gender_add = "-1";
    /**
     * Holds a comma-separated list of checked indices such as "0,2", written by RelationShipData;
     * languages_add below is written the same way by LanguagesData.
     */
    String looking_for_add = "-1";
    String preferred_age_add = "-1";
    String languages_add = "-1";
    String build_add = "-1";
    String kids_add = "-1";
    String education_add = "-1";
    String smoking_add = "-1";
    String income_add = "-1";
    String makespecialID;
    String onesignal_id;
    /**
     * Option texts loaded in onCreate; for most fields an entry's position in its array is the
     * code exchanged with the server.
     */
    String[] weight_list;
    String[] height_list;
    String[] lookingfor;
    String[] body_list;
    String[] kids_list;
    String[] education_list;
    String[] smooking_list;
    String[] income_list;
    Users setdata;
    /**
     * Single endpoint for both requests; the "cmd" parameter tells the server whether to fetch or
     * store.
     */
    String upLoadServerUri;
    String versionuser = null;
    /**
     * Rebuilt on every SetSpinners call; the save handler uses their getPosition to turn shown
     * text back into an index.
     */
    ArrayAdapter<String> arrayAdapter_weight;
    ArrayAdapter<String> arrayAdapter_height;
    ArrayAdapter<String> arrayAdapter_lookingfor;
    ArrayAdapter<String> arrayAdapter_body;
    ArrayAdapter<String> arrayAdapter_kids;
    ArrayAdapter<String> arrayAdapter_education;
    ArrayAdapter<String> arrayAdapter_smoking;
    ArrayAdapter<String> arrayAdapter_income;

    // Variables dialog
    boolean[] checkedRelationship;
    /**
     * SetLanguagesTrueFalse replaces this with a fresh 12-slot array, and SetRelationshipTrueFalse
     * gives the array above 5 slots; both stay null until first filled.
     */
    boolean[] checkedLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_more_data);
        ButterKnife.bind(this);
        // Endpoint is the domain string followed by the API path string, joined with no separator.
        upLoadServerUri = getResources().getString(R.string.websitedomain) + getResources().getString(R.string.apilink);
        GetInformation getinformation = new GetInformation(this);

        // Getting Version User
        versionuser = getinformation.GetVersionUser();
        // Enable Arrow Home Button Menu
        String add_more_data = this.getResources().getString(R.string.add_more_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(add_more_data);

        // Update data
        setdata = new Users(this);

        // These arrays are changed in place below, so the suffixed text is both what the dropdowns
        // show and what getPosition later has to match.
        weight_list = getResources().getStringArray(R.array.weight_list);
        height_list = getResources().getStringArray(R.array.height_list);
        lookingfor = getResources().getStringArray(R.array.lookingfor_list);
        body_list = getResources().getStringArray(R.array.body_list);
        kids_list = getResources().getStringArray(R.array.kids_list);
        education_list = getResources().getStringArray(R.array.education_list);
        smooking_list = getResources().getStringArray(R.array.smooking_list);
        income_list = getResources().getStringArray(R.array.income_list);

        // Each weight entry gains a space and the kg string, and each height entry the cm string;
        // GetUserData later sets the raw server value without this suffix.
        for (int i = 0; i < weight_list.length; i++)
            weight_list[i] = weight_list[i] + " " + getResources().getString(R.string.kg);

        for (int i = 0; i < height_list.length; i++)
            height_list[i] = height_list[i] + " " + getResources().getString(R.string.cm);

        // Starts at 1 because entry 0 is overwritten with the no-children text right after, so it
        // never gets the suffix.
        for (int i = 1; i < kids_list.length; i++)
            kids_list[i] = kids_list[i] + " " + getResources().getString(R.string.lbl_kids);

        kids_list[0] = getResources().getString(R.string.i_have_no_children);

        // Attach the adapters to the spinners
        SetSpinners();


        // Update All Data With One Click
        _updateMoreData.setOnClickListener(new View.OnClickListener() {
            // Order matters here: show the progress dialog, refresh the adapters, copy text from
            // the dropdowns, convert it to codes, then post.
            public void onClick(View v) {
                // Loading
                dialog = ProgressDialog.show(AddMoreData.this, "", getResources().getString(R.string.loading), true);

                // Recreate the spinner adapters
                SetSpinners();

                // Weight and height are sent as the shown text, suffix included if the user picked
                // from the list, and are not turned into an index.
                weight_add = _spnr_weight.getText().toString();
                height_add = _spnr_height.getText().toString();
                gender_add = _spnr_gender.getText().toString();
                build_add = _spnr_body.getText().toString();
                kids_add = _spnr_kids.getText().toString();
                education_add = _spnr_education.getText().toString();
                smoking_add = _spnr_smooking.getText().toString();
                income_add = _spnr_income.getText().toString();

                // Gets Numbers For Server
                build_add = String.valueOf(arrayAdapter_body.getPosition(build_add));
                education_add = String.valueOf(arrayAdapter_education.getPosition(education_add));
                kids_add = String.valueOf(arrayAdapter_kids.getPosition(kids_add));
                income_add = String.valueOf(arrayAdapter_income.getPosition(income_add));
                // The gender dropdown is backed by the lookingfor array, so its position is the
                // preferred_gender code.
                gender_add = String.valueOf(arrayAdapter_lookingfor.getPosition(gender_add));
                smoking_add = String.valueOf(arrayAdapter_smoking.getPosition(smoking_add));


                // All _add fields are set by now; getParams reads them when the request body is
                // built.
                AddMoreData();
            }
        });

        // Set languages and looking for
        // Relationship and Look For Is The Same
        SetRelationship(null);
        // Called with null, both only attach their button listeners; the check arrays get filled
        // on the first tap, or earlier if GetUserData's response calls these again with server
        // values.
        SetLanguages(null);

        // Get user data
        GetUserData();
    }

    /**
     * Makes a new adapter over the current arrays for each dropdown and attaches it; each call
     * replaces the adapter fields the save handler reads.
     */
    public void SetSpinners() {
        arrayAdapter_weight = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, weight_list);
        MaterialBetterSpinner materialDesignSpinner = (MaterialBetterSpinner)
                findViewById(R.id.spnr_weight);
        materialDesignSpinner.setAdapter(arrayAdapter_weight);

        arrayAdapter_height = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, height_list);
        MaterialBetterSpinner materialDesignSpinnerHeight = (MaterialBetterSpinner)
                findViewById(R.id.spnr_height);
        materialDesignSpinnerHeight.setAdapter(arrayAdapter_height);


        arrayAdapter_lookingfor = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, lookingfor);
        MaterialBetterSpinner materialDesignSpinnerLookingFor = (MaterialBetterSpinner)
                findViewById(R.id.spnr_gender);
        materialDesignSpinnerLookingFor.setAdapter(arrayAdapter_lookingfor);

        arrayAdapter_body = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, body_list);
        MaterialBetterSpinner materialDesignSpinnerLBody = (MaterialBetterSpinner)
                findViewById(R.id.spnr_body);
        materialDesignSpinnerLBody.setAdapter(arrayAdapter_body);


        arrayAdapter_kids = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, kids_list);
        MaterialBetterSpinner materialDesignSpinnerKids = (MaterialBetterSpinner)
                findViewById(R.id.spnr_kids);
        materialDesignSpinnerKids.setAdapter(arrayAdapter_kids);

        arrayAdapter_education = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, education_list);
        MaterialBetterSpinner materialDesignSpinnerEducation = (MaterialBetterSpinner)
                findViewById(R.id.spnr_education);
        materialDesignSpinnerEducation.setAdapter(arrayAdapter_education);

        arrayAdapter_smoking = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, smooking_list);
        MaterialBetterSpinner materialDesignSpinnerSmoking = (MaterialBetterSpinner)
                findViewById(R.id.spnr_smooking);
        materialDesignSpinnerSmoking.setAdapter(arrayAdapter_smoking);

        arrayAdapter_income = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, income_list);
        MaterialBetterSpinner materialDesignSpinnerIncome = (MaterialBetterSpinner)
                findViewById(R.id.spnr_income);
        materialDesignSpinnerIncome.setAdapter(arrayAdapter_income);
    }

    /**
     * Posts a fetchUserExtraInfo command and fills the form from the "user_info" object in the
     * reply; failures are only logged and leave the form at its defaults.
     */
    private void GetUserData() {

        // We first make our request
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);

                        try {
                            JSONObject jsonResultResponse = new JSONObject(resultResponse);
                            // getString throws if a key is missing, which jumps to the catch and
                            // skips every field after it.
                            JSONObject UserInfo = jsonResultResponse.getJSONObject("user_info");
                            // Set Values
                            if (!UserInfo.getString("weight").equals("-1"))
                                _spnr_weight.setText(UserInfo.getString("weight"));
                            // Weight and height are shown exactly as stored; the coded fields go
                            // through the converters, which give empty text for an unknown code.
                            if (!UserInfo.getString("height").equals("-1"))
                                _spnr_height.setText(UserInfo.getString("height"));
                            // Example: preferred_gender "1" becomes lookingfor[1].
                            if (!UserInfo.getString("preferred_gender").equals("-1"))
                                _spnr_gender.setText(LookingFor(UserInfo.getString("preferred_gender")));
                            if (!UserInfo.getString("build").equals("-1"))
                                _spnr_body.setText(MyBody(UserInfo.getString("build")));
                            if (!UserInfo.getString("kids").equals("-1"))
                                _spnr_kids.setText(HasKids(UserInfo.getString("kids")));
                            if (!UserInfo.getString("education").equals("-1"))
                                _spnr_education.setText(Education(UserInfo.getString("education")));
                            if (!UserInfo.getString("smoking").equals("-1"))
                                _spnr_smooking.setText(Smooking(UserInfo.getString("smoking")));
                            if (!UserInfo.getString("income").equals("-1"))
                                _spnr_income.setText(InCome(UserInfo.getString("income")));
                            // A value such as "0,3" checks those boxes and rewrites
                            // looking_for_add; "-1" only re-attaches the button listener.
                            if (!UserInfo.getString("looking_for").equals("-1"))
                                SetRelationship(UserInfo.getString("looking_for"));
                            else
                                SetRelationship(null);

                            // Languages
                            if (!UserInfo.getString("languages").equals("-1"))
                                SetLanguages(UserInfo.getString("languages"));
                            else
                                SetLanguages(null);

                        } catch (JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The fetch error path only logs; no dialog is shown and the form keeps
                        // its defaults.
                        NetworkResponse networkResponse = error.networkResponse;
                        String errorMessage = "Unknown error";
                        // No network response means the request never got a reply; classes are
                        // compared exactly, so subclasses of these errors stay "Unknown error".
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Failed to connect server";
                            }
                        } else {
                            // The body is expected as JSON with status and message; if either is
                            // missing the parse throws and errorMessage stays "Unknown error", as
                            // it does for status codes not listed.
                            String result = new String(networkResponse.data);


                            try {
                                JSONObject response = new JSONObject(result);
                                String status = response.getString("status");
                                String message = response.getString("message");

                                Log.e("Error Status", status);
                                Log.e("Error Message", message);

                                if (networkResponse.statusCode == 404) {
                                    errorMessage = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMessage = message + " Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    errorMessage = message + " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    errorMessage = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", errorMessage);
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Only the command, app version and user id are sent; the user id comes from
                // Users.
                Map<String, String> params = new HashMap<>();
                params.put("cmd", "fetchUserExtraInfo");
                params.put("app-version-android", versionuser);
                params.put("user_id", setdata.GetUserID());
                return params;
            }
        };

        // We finally add our request
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    /**
     * Posts a submitUserMoreInfo command with every _add field; either outcome closes the progress
     * dialog and shows an alert.
     */
    private void AddMoreData() {
        // We first make our request
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, upLoadServerUri,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Dismissed before the alert so the two do not stack; this needs dialog to
                        // have been set by the click handler.
                        dialog.dismiss();
                        // true makes the Done button finish the activity after a save.
                        AlertRefresh(getResources().getString(R.string.your_additional_data_has_been_saved), true);
                        String resultResponse = new String(response.data);
                        Log.e(TAG, "Response from url: " + resultResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, the dialog closes and the user is told that nothing was
                        // saved; the message built below reaches the log.
                        dialog.dismiss();
                        // false keeps the screen open, so the user's entries stay in place for
                        // another try.
                        AlertRefresh(getResources().getString(R.string.there_is_a_network_problem_update_failed), false);

                        // Same classification as in GetUserData; the result reaches only the log.
                        NetworkResponse networkResponse = error.networkResponse;
                        String errorMessage = "Unknown error";
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Failed to connect server";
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
                                    errorMessage = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    errorMessage = message + " Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    errorMessage = message + " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    errorMessage = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("Error", errorMessage);
                        error.printStackTrace();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Values are read from the fields when Volley builds the body, so they reflect the
                // click handler's last assignments.
                params.put("cmd", "submitUserMoreInfo");
                params.put("app-version-android", versionuser);
                params.put("user_id", setdata.GetUserID());
                params.put("weight", weight_add);
                params.put("height", height_add);
                params.put("preferred_gender", gender_add);
                params.put("build", build_add);
                params.put("kids", kids_add);
                params.put("education", education_add);
                params.put("smoking", smoking_add);
                params.put("income", income_add);
                // These two come from the dialogs' OK buttons or the fetched values, not from the
                // dropdowns.
                params.put("looking_for", looking_for_add);
                params.put("preferred_age", preferred_age_add);
                params.put("languages", languages_add);
                return params;
            }

        };

        // We finally add our request
        VolleySingleton.getInstance(this).addToRequestQueue(multipartRequest);
    }

    /**
     * Resolves a document uri to an image file path in two queries: first the document id, then
     * the MediaStore image row with that id.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        // Assumes the query returns a row; with an empty or null cursor, the reads below throw.
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        // Keeps the text after the last colon, so "image:42" becomes "42"; with no colon
        // lastIndexOf is -1 and the whole string is kept.
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        // Returns the DATA column of the first image row whose _ID equals the extracted id.
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    /**
     * Looks up a country name in a list of full names and returns the code at the same index in
     * the parallel list.
     */
    private String GetConutryCode(String country) {
        String[] countries_list = getResources().getStringArray(R.array.countries_list_two_chat);
        String[] full_name_country = getResources().getStringArray(R.array.countries_name_chat_en);
        int i;
        for (i = 0; i < countries_list.length; i++) {
            // Loops over the code list's length while indexing the name list, so the name array
            // must be at least as long.
            if (full_name_country[i].equals(country))
                return countries_list[i];
        }
        // Returned when no name matches.
        return "DFF";
    }

    /**
     * The action-bar up arrow enabled in onCreate closes the screen; other items go to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close this screen
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows a modal alert with one Done button; the user must press it, and only a true flag
     * closes the activity.
     */
    public void AlertRefresh(String message, final Boolean FinishOrNot) {
        new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(false)
                // Set Positive Button
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (FinishOrNot) {
                            finish();
                        }
                    }
                })
                .show();
    }

    // Looking For for Relationship
    public void SetRelationship(final String get_relationship) {

        RelativeLayout my_layout = (RelativeLayout) findViewById(R.id.rl1);
        // Attaches the relationship dialog to its button; with a non-null stored list it first
        // checks those entries and writes the summary and looking_for_add.
        final String[] relationship_list = getResources().getStringArray(R.array.purpose_list);
        final List<String> relationshipList = Arrays.asList(relationship_list);

        if (get_relationship != null) {
            SetRelationshipTrueFalse(get_relationship);
            RelationShipData(relationshipList);
        }
        // Set Dialog Relatiosnhip
        _updateRalationShip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are rebuilt each time the dialog opens from looking_for_add, the
                // server value or the last choice confirmed with OK ("-1" is none).
                SetRelationshipTrueFalse(looking_for_add.equals("-1") ? null : looking_for_add);
                // The dialog shows purpose_list against checkedRelationship, so both must have the
                // same length: 5 entries.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddMoreData.this);
                builder.setMultiChoiceItems(relationship_list, checkedRelationship,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // Each toggle is recorded in the shared array; nothing reaches
                                // looking_for_add until OK.
                                checkedRelationship[which] = isChecked;
                                String currentItem = relationshipList.get(which);
                            }
                        });
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.choose));
                builder.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Show the chosen relationships
                                RelationShipData(relationshipList);
                            }

                        });
                // No does nothing: toggles stay in checkedRelationship but looking_for_add is
                // unchanged, and the next opening rebuilds the checks from it, which drops them.
                builder.setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.create().show();
            }
        });
    }

    /**
     * Resets all five checks, then sets those listed in a comma-separated index string; "0,3"
     * gives true, false, false, true, false.
     */
    public void SetRelationshipTrueFalse(String relationship_response) {
        checkedRelationship = new boolean[]{false, false, false, false, false};
        // it isn't empty
        if (relationship_response != null) {
            String[] elementos = relationship_response.split(",");
            for (int i = 0; i < elementos.length; i++) {
                int index = Integer.parseInt(elementos[i]);
                // Each element must be an integer from 0 to 4; anything else throws.
                checkedRelationship[index] = true;
            }
        }
    }

    /**
     * Rewrites the summary text and rebuilds looking_for_add in ascending index order.
     */
    public void RelationShipData(List<String> relationshipList) {
        // Creating variable TextView
        TextView txt_relationship = (TextView) findViewById(R.id.txt_relationship);
        txt_relationship.setText(getResources().getString(R.string.your_choices_for_the_relationship_are) + "   \n");
        Boolean anyChecked = false;
        // Example: checks at 0 and 2 give "0" and then "0,2", and the summary lists purpose
        // entries 0 and 2 on separate lines.
        for (int i = 0; i < checkedRelationship.length; i++) {
            if (checkedRelationship[i]) {
                if (!anyChecked)
                    looking_for_add = String.valueOf(i);
                else
                    looking_for_add = looking_for_add + "," + String.valueOf(i);
                txt_relationship.setText(txt_relationship.getText() + relationshipList.get(i) + "\n");
                anyChecked = true;
            }
        }
        // Send -1 if nothing is checked
        if (!anyChecked)
            looking_for_add = "-1";
    }



    /**
     * Same pattern as SetRelationship, with languages_list, checkedLanguages and languages_add.
     */
    public void SetLanguages(final String get_languages) {

        RelativeLayout my_layout = (RelativeLayout) findViewById(R.id.rl2);
        final String[] language_names = getResources().getStringArray(R.array.languages_list);
        final List<String> LanguagesList = Arrays.asList(language_names);

        // A non-null stored list fills the checks and writes languages_add and the summary before
        // any tap.
        if (get_languages != null) {
            SetLanguagesTrueFalse(get_languages);
            LanguagesData(LanguagesList);
        }
        // Set Dialog Languages
        _updateLanguages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with relationships, the checks come from languages_add, the server value
                // or the last choice confirmed with OK.
                SetLanguagesTrueFalse(languages_add.equals("-1") ? null : languages_add);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddMoreData.this);
                builder.setMultiChoiceItems(language_names, checkedLanguages,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // Toggles change only checkedLanguages; OK runs LanguagesData to
                                // copy them into languages_add.
                                checkedLanguages[which] = isChecked;
                                String currentItem = LanguagesList.get(which);
                            }
                        });
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.choose));
                builder.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Show the chosen languages
                                LanguagesData(LanguagesList);
                            }

                        });
                // Cancelling leaves languages_add as it was, so the next opening restores the
                // earlier checks.
                builder.setNegativeButton(getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
    }

    /**
     * Builds the shown list of languages and languages_add from the checked slots in ascending
     * order, for example "1,4"; with nothing checked it sends "-1".
     */
    public void LanguagesData(List<String> languagesList) {

        // Creating variable TextView
        TextView txt_languages = (TextView) findViewById(R.id.txt_languages);
        txt_languages.setText(this.getResources().getString(R.string.the_languages_you_speak_are) + "  \n");
        Boolean anyChecked = false;
        for (int i = 0; i < checkedLanguages.length; i++) {
            if (checkedLanguages[i]) {
                if (!anyChecked)
                    languages_add = String.valueOf(i);
                else
                    languages_add = languages_add + "," + String.valueOf(i);
                txt_languages.setText(txt_languages.getText() + languagesList.get(i) + "\n");
                anyChecked = true;
            }
        }
        // Send -1 if nothing is checked
        if (!anyChecked)
            languages_add = "-1";
    }

    /**
     * Resets all twelve slots before applying a comma-separated list, so slots not listed end up
     * unchecked.
     */
    public void SetLanguagesTrueFalse(String languages_response) {
        checkedLanguages = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false};

        if (languages_response != null) {
            String[] elementos = languages_response.split(",");
            for (int i = 0; i < elementos.length; i++) {
                int index = Integer.parseInt(elementos[i]);
                // Each element must be an integer from 0 to 11; anything else throws.
                checkedLanguages[index] = true;
            }
        }
    }

    // Income
    public String InCome(String value) {
        // Maps codes "0" to "3" to the matching income_list text in two steps, string to int and
        // int to entry; any other code returns "".
        int Income_finish = -1;
        String Income_Data = "";
        switch (value) {
            case "0":
                Income_finish = 0;
                break;
            case "1":
                Income_finish = 1;
                break;
            case "2":
                Income_finish = 2;
                break;
            case "3":
                Income_finish = 3;
                break;
            default:
                break;
        }
        switch (Income_finish) {
            case 0:
                Income_Data = income_list[0];
                break;
            case 1:
                Income_Data = income_list[1];
                break;
            case 2:
                Income_Data = income_list[2];
                break;
            case 3:
                Income_Data = income_list[3];
                break;
            default:
                break;
        }
        return Income_Data;
    }

    // Kids
    public String HasKids(String value) {

        // Maps "0" to "9" straight to kids_list entries, where entry 0 is the no-children text set
        // in onCreate; other codes give "".
        String Kids_Data = "";

        switch (value) {
            case "0":
                Kids_Data = kids_list[0];
                break;
            case "1":
                Kids_Data = kids_list[1];
                break;
            case "2":
                Kids_Data = kids_list[2];
                break;
            case "3":
                Kids_Data = kids_list[3];
                break;
            case "4":
                Kids_Data = kids_list[4];
                break;
            case "5":
                Kids_Data = kids_list[5];
                break;
            case "6":
                Kids_Data = kids_list[6];
                break;
            case "7":
                Kids_Data = kids_list[7];
                break;
            case "8":
                Kids_Data = kids_list[8];
                break;
            case "9":
                Kids_Data = kids_list[9];
                break;
            default:
                break;
        }
        return Kids_Data;
    }

    // Smooking
    public String Smooking(String value) {
        // Codes "0" to "2" map to smooking_list entries; any other value gives "".
        int Smooking_finish = -1;
        String Smooking_Data = "";
        switch (value) {
            case "0":
                Smooking_finish = 0;
                break;
            case "1":
                Smooking_finish = 1;
                break;
            case "2":
                Smooking_finish = 2;
                break;
            default:
                break;
        }
        switch (Smooking_finish) {
            case 0:
                Smooking_Data = smooking_list[0];
                break;
            case 1:
                Smooking_Data = smooking_list[1];
                break;
            case 2:
                Smooking_Data = smooking_list[2];
                break;
            default:
                break;
        }
        return Smooking_Data;
    }

    // Education
    public String Education(String value) {
        // Codes "0" to "6" map straight to education_list entries; anything else gives "".
        String Education_Data = "";
        switch (value) {
            case "0":
                Education_Data = education_list[0];
                break;
            case "1":
                Education_Data = education_list[1];
                break;
            case "2":
                Education_Data = education_list[2];
                break;
            case "3":
                Education_Data = education_list[3];
                break;
            case "4":
                Education_Data = education_list[4];
                break;
            case "5":
                Education_Data = education_list[5];
                break;
            case "6":
                Education_Data = education_list[6];
                break;
            default:
                break;
        }
        return Education_Data;
    }

    // Body
    public String MyBody(String value) {
        // Codes "0" to "4" map to body_list entries through an int step; anything else gives "".
        int Body_finish = -1;
        String Body_Data = "";
        switch (value) {
            case "0":
                Body_finish = 0;
                break;
            case "1":
                Body_finish = 1;
                break;
            case "2":
                Body_finish = 2;
                break;
            case "3":
                Body_finish = 3;
                break;
            case "4":
                Body_finish = 4;
                break;
            default:
                break;
        }
        switch (Body_finish) {
            case 0:
                Body_Data = body_list[0];
                break;
            case 1:
                Body_Data = body_list[1];
                break;
            case 2:
                Body_Data = body_list[2];
                break;
            case 3:
                Body_Data = body_list[3];
                break;
            case 4:
                Body_Data = body_list[4];
                break;
            default:
                break;
        }
        return Body_Data;
    }


    /**
     * Turns a preferred_gender code "0" to "2" into the matching lookingfor text, the same array
     * the gender dropdown shows; other codes give "".
     */
    public String LookingFor(String value) {
        int Gender_done = -1;
        String Gender_Data = "";
        switch (value) {
            case "0":
                Gender_done = 0;
                break;
            case "1":
                Gender_done = 1;
                break;
            case "2":
                Gender_done = 2;
                break;
            default:
                break;
        }
        switch (Gender_done) {
            case 0:
                Gender_Data = lookingfor[0];
                break;
            case 1:
                Gender_Data = lookingfor[1];
                break;
            case 2:
                Gender_Data = lookingfor[2];
                break;
            default:
                break;
        }
        return Gender_Data;
    }

}
