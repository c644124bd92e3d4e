/*
 * Stores the user's profile, settings flags and tokens as key-value pairs in one private
 * SharedPreferences file, with a getter and a setter per key. Getters return a default when a key
 * is absent: 0 for coins, false for flags and null for strings. Setters and removers use apply, so
 * the in-memory value changes at once and the disk write follows in the background. Any number of
 * Users instances can be created, and all of them share the same file.
 */
package app.ixnonix.cloudlayer.users;

import android.content.Context;
import android.content.SharedPreferences;

public class Users {
    private Context context;

    private SharedPreferences pref_users;

    public Users(Context c) {
        this.context = c;
        // The file name is fixed, so every Users object in the app sees the same data.
        // MODE_PRIVATE keeps the file to this app.
        pref_users = context.getSharedPreferences("USERSCHATARAB", Context.MODE_PRIVATE);
    }

    /**
     * Returns 0 both when coins were never stored and when 0 was stored, so callers cannot tell
     * these two cases apart.
     */
    public int GetUserCoinsFireStore()
    {
        return pref_users.getInt("user_coins_firestore", 0);
    }
    public Boolean GetUserVIP()
    {
        return pref_users.getBoolean("user_vip", false);
    }
    public Boolean GetUserTelephone()
    {
        return pref_users.getBoolean("user_telephone", false);
    }
    public Boolean GetUserFinger()
    {
        return pref_users.getBoolean("user_finger", false);
    }
    public String GetUserLatitude()
    {
        return pref_users.getString("user_latitude", null);
    }
    public String GetUserLongitude()
    {
        return pref_users.getString("user_longitude", null);
    }
    public String GetUserName()
    {
        return pref_users.getString("user_name", null);
    }
    /**
     * Null until AddUserID has run. UserAdsAndMessages sends this value as userId.
     */
    public String GetUserID()
    {
        return pref_users.getString("user_id", null);
    }
    public String GetUserEmail()
    {
        return pref_users.getString("user_email", null);
    }
    public String GetUserPass()
    {
        return pref_users.getString("user_pass", null);
    }
    public String GetUserPhoto()
    {
        return pref_users.getString("user_pic", null);
    }
    public String GetUserCountry()
    {
        return pref_users.getString("user_country_code", null);
    }
    public String GetUserGender()
    {
        return pref_users.getString("user_gender", null);
    }
    public Boolean GetSeeMyProfile()
    {
        return pref_users.getBoolean("show_my_profile", false);
    }
    public String GetUserAbout()
    {
        return pref_users.getString("user_aboutUser", null);
    }
    public String GetUserBirthday()
    {
        return pref_users.getString("user_birthday_year", null);
    }
    public Boolean GetUserReport()
    {
        return pref_users.getBoolean("user_report", false);
    }
    public String GetUserFirebase()
    {
        return pref_users.getString("firebase_id", null);
    }
    public String GetUserOnesignal()
    {
        return pref_users.getString("onesignal", null);
    }
    public String GetUserToken() {
        return pref_users.getString("user_token", null);
    }
    /**
     * apply returns nothing, so a failed disk write is not reported to the caller. Readers in this
     * process still see the new value at once.
     */
    public void AddUserVIP(Boolean data)
    {
        pref_users.edit().putBoolean("user_vip", data).apply();
    }
    public void AddUserTelephone(Boolean data)
    {
        pref_users.edit().putBoolean("user_telephone", data).apply();
    }
    /**
     * Replaces the stored count rather than adding to it, so callers must pass the new total.
     */
    public void AddUserCoinsFireStore(int data)
    {
        pref_users.edit().putInt("user_coins_firestore", data).apply();
    }
    public void AddUserFinger(Boolean data)
    {
        pref_users.edit().putBoolean("user_finger", data).apply();
    }
    public void AddUserReport(Boolean data)
    {
        pref_users.edit().putBoolean("user_report", data).apply();
    }
    public void AddUserLatitude(String data)
    {
        pref_users.edit().putString("user_latitude", data).apply();
    }
    public void AddSeeMyProfile(Boolean data)
    {
        pref_users.edit().putBoolean("show_my_profile", data).apply();
    }
    public void AddUserLongitude(String data)
    {
        pref_users.edit().putString("user_longitude", data).apply();
    }
    public void AddUserEmail(String data)
    {
        pref_users.edit().putString("user_email", data).apply();
    }
    public void AddUserPass(String data)
    {
        pref_users.edit().putString("user_pass", data).apply();
    }
    public void AddUserToken(String data)
    {
        pref_users.edit().putString("user_token", data).apply();
    }
    public void AddUserName(String data)
    {
        pref_users.edit().putString("user_name", data).apply();
    }
    public void AddUserID(String data)
    {
        pref_users.edit().putString("user_id", data).apply();
    }
    public void AddUserPhoto(String data)
    {
        pref_users.edit().putString("user_pic", data).apply();
    }
    public void AddUserCountry(String data)
    {
        pref_users.edit().putString("user_country_code", data).apply();
    }
    public void AddUserGender(String data)
    {
        pref_users.edit().putString("user_gender", data).apply();
    }
    public void AddUserAbout(String data)
    {
        pref_users.edit().putString("user_aboutUser", data).apply();
    }
    public void AddUserBirthday(String data)
    {
        pref_users.edit().putString("user_birthday_year", data).apply();
    }
    public void AddUserFirebase(String data)
    {
        pref_users.edit().putString("firebase_id", data).apply();
    }
    public void AddUserOnesignal(String data)
    {
        pref_users.edit().putString("onesignal", data).apply();
    }


    /**
     * The Remove methods are package-private and write the default value. The boolean ones store
     * false, so later reads give the same result as for a key that was never set.
     */
    void RemoveUserVIP()
    {
        pref_users.edit().putBoolean("user_vip", false).apply();
    }
    void RemoveUserReport()
    {
        pref_users.edit().putBoolean("user_report", false).apply();
    }
    /**
     * Passing null to putString removes the key, so GetUserEmail then returns its null default.
     */
    void RemoveUserEmail()
    {
        pref_users.edit().putString("user_email", null).apply();
    }
    void RemoveUserPass()
    {
        pref_users.edit().putString("user_pass", null).apply();
    }
    void RemoveUserName()
    {
        pref_users.edit().putString("user_name", null).apply();
    }
    void RemoveUserID()
    {
        pref_users.edit().putString("user_id", null).apply();
    }
    void RemoveUserPhoto()
    {
        pref_users.edit().putString("user_pic", null).apply();
    }
    void RemoveUserCountry()
    {
        pref_users.edit().putString("user_country_code", null).apply();
    }
    void RemoveUserGender()
    {
        pref_users.edit().putString("user_gender", null).apply();
    }
    void RemoveUserAbout()
    {
        pref_users.edit().putString("user_aboutUser", null).apply();
    }
    void RemoveUserBirthday()
    {
        pref_users.edit().putString("user_birthday_year", null).apply();
    }
    void RemoveUserFirebase()
    {
        pref_users.edit().putString("firebase_id", null).apply();
    }
    void RemoveUserOnesignal()
    {
        pref_users.edit().putString("onesignal", null).apply();
    }
    void RemoveUserLatitude()
    {
        pref_users.edit().putString("user_latitude", null).apply();
    }
    void RemoveUserLongitude()
    {
        pref_users.edit().putString("user_longitude", null).apply();
    }

    /**
     * Wipes every key in the file, including the token, coins and the telephone, finger and
     * profile flags, which have no Remove method. After this, all getters return their defaults.
     */
    public void cleardata() {

        pref_users.edit().clear().apply();

    }

}
