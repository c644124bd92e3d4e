/*
 * Assigns the three annotated views of UserAdsAndMessages from a root view and later clears them.
 * The one-argument constructor uses the activity window's decor view as that root, so it needs the
 * layout already set. Each lookup throws if the id is missing or the view has a different type.
 * unbind sets the fields to null and refuses a second call.
 */
package app.ixnonix.cloudlayer.users;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ixnonix.cloudlayer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserAdsAndMessages_ViewBinding implements Unbinder {
    private UserAdsAndMessages target;

    public UserAdsAndMessages_ViewBinding(UserAdsAndMessages target) {
        this(target, target.getWindow().getDecorView());
    }

    public UserAdsAndMessages_ViewBinding(UserAdsAndMessages target, View source) {
        this.target = target;

        target._telephoneNumber = Utils.findRequiredViewAsType(source, R.id.input_telephone, "field '_telephoneNumber'", EditText.class);
        target._acceptButton = Utils.findRequiredViewAsType(source, R.id.btn_accept, "field '_acceptButton'", Button.class);
        target._spnrcountrycode = Utils.findRequiredViewAsType(source, R.id.spnr_country_code, "field '_spnrcountrycode'", TextView.class);
    }

    @Override
    public void unbind() {
        UserAdsAndMessages target = this.target;
        // target is cleared before the fields, so any later unbind throws instead of touching the
        // activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._telephoneNumber = null;
        target._acceptButton = null;
        target._spnrcountrycode = null;
    }
}
