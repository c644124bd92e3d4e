/*
 * Collects up to six search filters from dropdown fields (age range, country, gender, purpose and
 * distance), turns their labels into the codes it sends on, and opens SearchResults with them as
 * extras. onCreate binds the views, starts loading an interstitial ad, reads the VIP flag once and
 * fills the dropdown lists through SetData. For VIP users, a click on the search button runs
 * StartSearch at once. For other users, the click first shows the ad if one is loaded and runs the
 * search when the ad closes. StartSearch copies the field texts into the string fields and checks
 * them with validate, then converts each value or sets it to null before building the intent.
 */
package app.ixnonix.cloudlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ixnonix.cloudlayer.users.Users;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

public class SearchActivity extends AppCompatActivity {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * These six bound views are the same dropdowns that SetData looks up as MaterialBetterSpinner.
     * StartSearch reads their text, and validate sets errors on them.
     */
    @BindView(R.id.spnr_agefrom)
    TextView _newspnragefrom;
    @BindView(R.id.spnr_ageto)
    TextView _newspnrageto;
    @BindView(R.id.spnr_country)
    TextView _newspnrcountry;
    @BindView(R.id.spnr_gender)
    TextView _newspnrgender;
    @BindView(R.id.spnr_purpose)
    TextView _newspnrgpurpose;
    @BindView(R.id.spnr_kelometer)
    TextView _newspnrkelometer;
    @BindView(R.id.btn_search) Button _SearchButton;

    /**
     * SetData reuses these two fields for each of the six dropdowns, so after it returns they
     * refer to the distance dropdown and its adapter.
     */
    MaterialBetterSpinner materialDesignSpinner;
    ArrayAdapter<String> arrayAdapter;
    /**
     * These fields hold the raw field text right after StartSearch reads it, then the converted
     * code or null that goes into the intent. Each StartSearch call overwrites them at its start.
     */
    String age_from = null;String age_to = null;String country = null;String gender = null;String purpose = null;
    String kelometer = null;
    String lati = null;String longi = null;

    private InterstitialAd mInterstitialAd;
    /**
     * The flag is read only once, in onCreate, so a VIP change made elsewhere is not seen until
     * the activity is created again. It decides both whether the ad is skipped and whether the
     * shortest distances are allowed.
     */
    Boolean isVip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        final String title = getResources().getString(R.string.search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(title);
        ButterKnife.bind(this);

        // The ad is created and its first load begins before the user can click, so an ad may
        // already be ready for the first search.
        mInterstitialAd = new InterstitialAd(SearchActivity.this);
        mInterstitialAd.setAdUnitId(AD_UNIT_ID);
        LoadInterAD();
        isVip = new Users(SearchActivity.this).GetUserVIP();
        SetData();
        _SearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // VIP users never see the ad and go straight to the search.
                if (isVip) {
                    StartSearch();
                } else {
                    // If no ad has finished loading, the search runs at once instead of waiting
                    // for one.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        StartSearch();
                    }

                    // The listener is set again on every non-VIP click. Each closed ad starts one
                    // search and begins a new load for the next click.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            StartSearch();
                            LoadInterAD();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds an ad request that registers a fixed list of test devices, then starts loading. It is
     * called at creation and again after each ad closes, so a fresh ad can be ready for the next
     * click.
     */
    public void LoadInterAD() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("52AEF8A442ECF3BD5C1B07BE9339840B")
                .addTestDevice("4043338F0F718318DCE0C1FF7B521796")
                .addTestDevice("E8A6B15BBE4ADE3FBB35A842968FFCF5")
                .addTestDevice("E0A97CF283FF383D8BA6ED1A23580A12")
                .addTestDevice("B58D87E5B83A884C2F70AE8BF5A1FE7C")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Gives each of the six dropdowns its own adapter over a string-array resource; the two age
     * fields share the ages array but get separate adapters. It runs from onCreate and again from
     * the clean menu item to reset the lists. The cast requires each of these ids to be a
     * MaterialBetterSpinner in layout_search.
     */
    public void SetData() {
        String[] Ages = getResources().getStringArray(R.array.ages);
        String[] countries = getResources().getStringArray(R.array.countries_name_chat_en);
        String[] genders = getResources().getStringArray(R.array.sex);
        String[] purpose = getResources().getStringArray(R.array.purpose_list);
        String[] kilometers = getResources().getStringArray(R.array.kelometers);

        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, Ages);
        materialDesignSpinner = (MaterialBetterSpinner) findViewById(R.id.spnr_agefrom);
        materialDesignSpinner.setAdapter(arrayAdapter);

        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, Ages);
        materialDesignSpinner = (MaterialBetterSpinner) findViewById(R.id.spnr_ageto);
        materialDesignSpinner.setAdapter(arrayAdapter);

        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, countries);
        materialDesignSpinner = (MaterialBetterSpinner) findViewById(R.id.spnr_country);
        materialDesignSpinner.setAdapter(arrayAdapter);

        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, genders);
        materialDesignSpinner = (MaterialBetterSpinner) findViewById(R.id.spnr_gender);
        materialDesignSpinner.setAdapter(arrayAdapter);

        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, purpose);
        materialDesignSpinner = (MaterialBetterSpinner) findViewById(R.id.spnr_purpose);
        materialDesignSpinner.setAdapter(arrayAdapter);

        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, kilometers);
        materialDesignSpinner = (MaterialBetterSpinner) findViewById(R.id.spnr_kelometer);
        materialDesignSpinner.setAdapter(arrayAdapter);
    }

    /**
     * Converts the field labels to codes and opens SearchResults. Example: purpose friendship,
     * distance 20 kilometer, gender female and the other fields empty give the extras purpose 1,
     * kilometer 20 and gender f, with null for the other three.
     */
    public void StartSearch() {
        age_from = _newspnragefrom.getText().toString();age_to = _newspnrageto.getText().toString();country = _newspnrcountry.getText().toString();gender = _newspnrgender.getText().toString();
        purpose = _newspnrgpurpose.getText().toString();kelometer = _newspnrkelometer.getText().toString();
        // When validate returns false it has already set the field errors, so nothing else is
        // shown here.
        if (!validate()) {
            return;
        }
        // Purpose labels become codes 0–4, the indexes of purpose_list. Any label not listed,
        // including an empty one, passes through unchanged.
        if (purpose.equals("chat")) {
            purpose = "0";
        } else if (purpose.equals("friendship")) {
            purpose = "1";
        } else if (purpose.equals("marriage")) {
            purpose = "2";
        } else if (purpose.equals("maybe marriage")) {
            purpose = "3";
        } else if (purpose.equals("Travel together")) {
            purpose = "4";
        }

        // The shortest distances are reserved for VIP users
        if (kelometer.equals("1 kilometer") || kelometer.equals("3 kilometer") || kelometer.equals("5 kilometer")) {
            // A non-VIP user gets a dialog explaining the limit and the search does not start. The
            // distance field is cleared so the next click does not hit the same value.
            if (!isVip) {
                AlertRefresh(getResources().getString(R.string.you_have_chosen_a_search_for_someone_close));
                _newspnrkelometer.setText(null);
                return;
            }
        }
        // Each distance label becomes its plain number of kilometres. Any other text, including
        // empty text, passes through unchanged.
        if (kelometer.equals("1 kilometer")) {
            kelometer = "1";
        } else if (kelometer.equals("3 kilometer")) {
            kelometer = "3";
        } else if (kelometer.equals("5 kilometer")) {
            kelometer = "5";
        } else if (kelometer.equals("10 kilometer")) {
            kelometer = "10";
        } else if (kelometer.equals("20 kilometer")) {
            kelometer = "20";
        } else if (kelometer.equals("50 kilometer")) {
            kelometer = "50";
        } else if (kelometer.equals("100 kilometer")) {
            kelometer = "100";
        } else if (kelometer.equals("200 kilometer")) {
            kelometer = "200";
        } else if (kelometer.equals("500 kilometer")) {
            kelometer = "500";
        } else if (kelometer.equals("1000 kilometer")) {
            kelometer = "1000";
        } else if (kelometer.equals("2000 kilometer")) {
            kelometer = "2000";
        } else if (kelometer.equals("3000 kilometer")) {
            kelometer = "3000";
        } else if (kelometer.equals("4000 kilometer")) {
            kelometer = "4000";
        }

        // Only the exact labels male and female are shortened, to m and f; any other text is sent
        // as it is.
        if (gender.equals("male")) {
            gender = "m";
        } else if (gender.equals("female")) {
            gender = "f";
        }

        // Empty fields become null, so SearchResults gets a null extra instead of an empty string.
        // This runs after the mappings, which leave empty text unchanged, so every empty field
        // still reaches its check here.
        if (age_from.equals("")) {
            age_from = null;
        }
        if (age_to.equals("")) {
            age_to = null;
        }
        if (country.equals("")) {
            country = null;
        }
        if (gender.equals("")) {
            gender = null;
        }
        if (purpose.equals("")) {
            purpose = null;
        }
        if (kelometer.equals("")) {
            kelometer = null;
        }

        // All six extras are always put, each holding a code, the original text or null.
        Intent intent = new Intent(getApplicationContext(), SearchResults.class);
        intent.putExtra("search_age_from", age_from);
        intent.putExtra("search_age_to", age_to);
        intent.putExtra("search_country", country);
        intent.putExtra("search_gender", gender);
        intent.putExtra("search_purpose", purpose);
        intent.putExtra("search_kilometer", kelometer);
        startActivity(intent);
    }

    /**
     * Shows a dialog titled with the app name that cannot be cancelled by back or an outside
     * touch; only its single button closes it.
     */
    public void AlertRefresh(final String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        dialog.setTitle(R.string.app_name)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.done),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        dialog.show();
    }

    public void onSignupFailed() {
    }

    public boolean validate() {
        boolean valid = true;

        // Only fails when every criterion is left empty
        if (!age_from.isEmpty() || !age_to.isEmpty() || !country.isEmpty() || !gender.isEmpty() || !purpose.isEmpty() || !kelometer.isEmpty()) {
            return valid;
        }
        // Past the first check all six fields are empty, so each check below sets its field's
        // error and the method returns false.
        if (age_from.isEmpty()) {
            _newspnragefrom.setError(getResources().getString(R.string.choose_eneration));
            valid = false;
        } else {
            _newspnragefrom.setError(null);
        }
        if (age_to.isEmpty()) {
            _newspnrageto.setError(getResources().getString(R.string.choose_eneration));
            valid = false;
        } else {
            _newspnrageto.setError(null);
        }
        if (country.isEmpty()) {
            _newspnrcountry.setError(getResources().getString(R.string.select_country));
            valid = false;
        } else {
            _newspnrcountry.setError(null);
        }
        if (gender.isEmpty()) {
            _newspnrgender.setError(getResources().getString(R.string.select_gender));
            valid = false;
        } else {
            _newspnrgender.setError(null);
        }
        if (purpose.isEmpty()) {
            _newspnrgpurpose.setError(getResources().getString(R.string.select_your_search_goal));
            valid = false;
        } else {
            _newspnrgpurpose.setError(null);
        }
        if (kelometer.isEmpty()) {
            _newspnrkelometer.setError(getResources().getString(R.string.please_select_a_distance_from_you));
            valid = false;
        } else {
            _newspnrkelometer.setError(null);
        }
        return valid;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate just closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.clean) {
            _newspnragefrom.setText(null);
            _newspnrageto.setText(null);
            _newspnrcountry.setText(null);
            _newspnrgender.setText(null);
            _newspnrgpurpose.setText(null);
            _newspnrkelometer.setText(null);
            SetData();
            getWindow().getDecorView().clearFocus();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
