/*
 * Binds ten views of a Control_User screen into its fields and clears them again. The one-argument
 * constructor searches from the window's decor view, while the two-argument one searches from any
 * given root. Each id is looked up with Utils.findRequiredViewAsType, which throws if the view is
 * missing or of the wrong type. unbind nulls the same fields and the stored target, and a second
 * call throws.
 */
package app.ixnonix.cloudlayer.admin;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ixnonix.cloudlayer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Control_User_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the bound fields; it is null once unbind has run.
   */
  private Control_User target;

  public Control_User_ViewBinding(Control_User target) {
    // The decor view is the root of the whole window, so every id in the content layout is
    // reachable, provided setContentView has already run.
    this(target, target.getWindow().getDecorView());
  }

  public Control_User_ViewBinding(Control_User target, View source) {
    this.target = target;

    target._UserInformation = Utils.findRequiredViewAsType(source, R.id.textNameUser, "field '_UserInformation'", TextView.class);
    target._updateNameButton = Utils.findRequiredViewAsType(source, R.id.btn_newName, "field '_updateNameButton'", Button.class);
    target._newnameText = Utils.findRequiredViewAsType(source, R.id.input_newname, "field '_newnameText'", EditText.class);
    // The spnr_ ids are bound as TextView, so the layout must hold a TextView or a subclass at
    // each of them.
    target._newspnrage = Utils.findRequiredViewAsType(source, R.id.spnr_age, "field '_newspnrage'", TextView.class);
    target._newspnrcountry = Utils.findRequiredViewAsType(source, R.id.spnr_country, "field '_newspnrcountry'", TextView.class);
    target._newspnrgender = Utils.findRequiredViewAsType(source, R.id.spnr_gender, "field '_newspnrgender'", TextView.class);
    target._newuserabout = Utils.findRequiredViewAsType(source, R.id.input_aboutu, "field '_newuserabout'", TextView.class);
    target._special_message = Utils.findRequiredViewAsType(source, R.id.input_special_message, "field '_special_message'", TextView.class);
    target._ImageUser = Utils.findRequiredViewAsType(source, R.id.imageuser, "field '_ImageUser'", ImageView.class);
    target.img_golden = Utils.findRequiredViewAsType(source, R.id.img_golden, "field 'img_golden'", ImageView.class);
  }

  @Override
  public void unbind() {
    Control_User target = this.target;
    // A repeated unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding no longer
    // holds the activity.
    this.target = null;

    target._UserInformation = null;
    target._updateNameButton = null;
    target._newnameText = null;
    target._newspnrage = null;
    target._newspnrcountry = null;
    target._newspnrgender = null;
    target._newuserabout = null;
    target._special_message = null;
    target._ImageUser = null;
    target.img_golden = null;
  }
}
