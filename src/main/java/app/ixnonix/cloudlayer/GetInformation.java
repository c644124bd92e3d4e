package app.ixnonix.cloudlayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * The app's and the device's versions and the device's name, sent with every server request.
 */
public class GetInformation {

    private final Context mcontext;

    public GetInformation(Context context) {
        this.mcontext = context;
    }

    /**
     * The app's versionName, or null when the package lookup fails.
     */
    public String GetVersionUser() {
        PackageManager manager = mcontext.getPackageManager();
        String version = null;
        if (manager != null) {
            try {
                version = manager.getPackageInfo(mcontext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return version;
    }

    public String GetVersionDevice() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The model, with the maker's name in front unless the model already starts with it.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private static String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        StringBuilder phrase = new StringBuilder();
        boolean capitalizeNext = true;
        for (char c : str.toCharArray()) {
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
}
