package app.ixnonix.cloudlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Remembers on this device which users were already reported, one entry per key
 * ("key" + userId), so that a user is reported only once.
 */
public class BlocksControl {

    private static final String PREFS_NAME = "BLOCKSCONTROL";

    public boolean CheckIfIDIsBlocked(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    public void addFavoriteItemNew(Context context, String key, ArrayList<String> items) {
        getPrefs(context).edit().putString(key, TextUtils.join(",", items)).apply();
    }

    /** Forgets a report that the server did not take, so that it can be sent again. */
    public void removeFavoriteItem(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
