/*
 * Opens the system chooser with an email to the support address taken from resources. Its HTML
 * body lists the user's email, Firebase user id, app version, Android version and device model,
 * then a closing line chosen by the caller's code. StartSend gathers these values through the
 * private helpers and builds the intent, and any exception from doing so is caught and logged.
 * When the sender is not a member, the UserEmail field set in the constructor is overwritten with
 * the unregistered label.
 */
package app.ixnonix.cloudlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Locale;

class SendMail {

    String UserEmail;
    private Activity mactivity;

    SendMail(Activity activity, String useremail) {
        mactivity = activity;
        UserEmail = useremail;
    }

    /**
     * c picks the closing line: 1 and 2 use fixed resource texts, 3 repeats the subject, and any
     * other value leaves message null, which string concatenation writes into the body as the word
     * null. Passing user_members as true requires a signed-in Firebase user, since its uid is read
     * without a check.
     */
    void StartSend(String subjectemail, int c, Boolean user_members) {
        String supportEmail = mactivity.getResources().getString(R.string.mymail);
        String subject = subjectemail;
        final String AppVersin = GetVersionUser();
        final String androidVersion = GetVersionDevice();
        final String deviceModel = getDeviceName();
        String message = null;
        if (c == 1) {
            message = "<p>" +
                    "<b>" +
                    mactivity.getResources().getString(R.string.answer_about_reports) +
                    "</b>" +
                    "</p>";
        } else if (c == 2) {
            message = "<p>" +
                    "<b>" +
                    mactivity.getResources().getString(R.string.open_request) +
                    "</b>" +
                    "</p>";
        } else if (c == 3) {
            message = "<p>" +
                    "<b>" +
                    subjectemail +
                    "</b>" +
                    "</p>";
        }
        FullNameCountry(new Locale("ar", getUserCountry()).getISO3Country());
        String user_id = "";
        // A non-member sends an empty user id and the unregistered label as the email. The field
        // keeps that label for any later call on this object.
        if (user_members == true) {
            FirebaseUser MyUserInfo = FirebaseAuth.getInstance().getCurrentUser();
            user_id = MyUserInfo.getUid();
        } else {
            UserEmail = mactivity.getResources().getString(R.string.unregistered);
        }
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<hr width=\"200\" align=\"right\">" +
                    "<p>" +
                    "<b>" +
                    mactivity.getResources().getString(R.string.user_details) +
                    ": " +
                    "</b>" +
                    "</p>" +
                    mactivity.getResources().getString(R.string.email) +
                    ": " +
                    UserEmail +
                    "<br>" +
                    mactivity.getResources().getString(R.string.confirm_my_membership) +
                    ": " +
                    user_id +
                    "<br>" +
                    mactivity.getResources().getString(R.string.app_version_number) +
                    ": " +
                    AppVersin +
                    "<br>" +
                    mactivity.getResources().getString(R.string.device_version) +
                    ": " +
                    androidVersion +
                    "<br>" +
                    mactivity.getResources().getString(R.string.device_model) +
                    ": " + deviceModel +
                    "<br>" +
                    message +
                    "<br>" +
                    ""));

            // Sets the MIME type for an email message, which together with createChooser offers
            // apps that can send it.
            i.setType("message/rfc822");
            mactivity.startActivity(Intent.createChooser(i, subject));
        } catch (Exception e) {
            Log.e("", mactivity.getResources().getString(R.string.can_not_send_mail), e);
        }
    }

    /**
     * Returns the app's versionName, or null when the package manager is missing or the package is
     * not found.
     */
    private String GetVersionUser() {
        PackageManager manager = mactivity.getPackageManager();
        String version = null;
        if (manager != null) {
            try {
                version = manager.getPackageInfo(mactivity.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return version;
    }

    /**
     * Returns the Android release version of the device
     */
    private String GetVersionDevice() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Adds the manufacturer only when the model does not already begin with it, and that test is
     * case-sensitive. Example: manufacturer acme with model X1 gives Acme X1, and model acme X1
     * also gives Acme X1 without repeating the maker.
     */
    private static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter of each word split on whitespace and leaves every other
     * character as it is. A non-letter does not use up the capital, so 1x pro becomes 1X Pro. Null
     * or empty input is returned unchanged.
     */
    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    /**
     * Reads the country code of the current mobile network from TelephonyManager.
     */
    private String getUserCountry() {
        TelephonyManager tm = (TelephonyManager) mactivity.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    /**
     * Scans the whole code list and returns the name at the same index in the parallel name array,
     * so the two arrays must line up. The last match wins, and the no-country label is returned
     * when nothing matches.
     */
    private String FullNameCountry(String counry_iso) {
        String[] CountriesISO = mactivity.getResources().getStringArray(R.array.countries_list_two_chat);
        String[] Countriesnames = mactivity.getResources().getStringArray(R.array.countries_name_chat_en);
        String countryName = mactivity.getResources().getString(R.string.no_country_selected);
        for (int i = 0; i < CountriesISO.length; i++) {
            if (CountriesISO[i].equals(counry_iso)) {
                countryName = Countriesnames[i];
            }
        }
        return countryName;
    }
}
