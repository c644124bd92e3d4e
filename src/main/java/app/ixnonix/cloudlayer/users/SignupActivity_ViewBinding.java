/*
 * Connects the twelve views of SignupActivity to its fields by id and expected type, and releases
 * them on unbind. The single-argument constructor uses the activity's decor view as the search
 * root, so every id must exist somewhere in that window. Each lookup is required, so a missing
 * view or one of the wrong class fails at binding time instead of leaving a null field. After
 * unbind, the activity holds no view references and this binder holds no activity.
 */
package app.ixnonix.cloudlayer.users;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.ixnonix.cloudlayer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SignupActivity_ViewBinding implements Unbinder {
  private SignupActivity target;

  public SignupActivity_ViewBinding(SignupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SignupActivity_ViewBinding(SignupActivity target, View source) {
    this.target = target;

    // The three picker fields, _spnrage, _spnrcountry and _spnrgender, are bound only as TextView,
    // so the activity sees just their text through these fields.
    target._nameText = Utils.findRequiredViewAsType(source, R.id.input_name, "field '_nameText'", EditText.class);
    target._emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_emailText'", EditText.class);
    target._emailText2 = Utils.findRequiredViewAsType(source, R.id.input_email2, "field '_emailText2'", EditText.class);
    target._passwordText = Utils.findRequiredViewAsType(source, R.id.input_password, "field '_passwordText'", EditText.class);
    target._passwordagainText = Utils.findRequiredViewAsType(source, R.id.input_password_again, "field '_passwordagainText'", EditText.class);
    target._signupButton = Utils.findRequiredViewAsType(source, R.id.btn_signup, "field '_signupButton'", Button.class);
    target._loginLink = Utils.findRequiredViewAsType(source, R.id.link_login, "field '_loginLink'", TextView.class);
    target._aboutuser = Utils.findRequiredViewAsType(source, R.id.input_aboutu, "field '_aboutuser'", EditText.class);
    target._spnrage = Utils.findRequiredViewAsType(source, R.id.spnr_age, "field '_spnrage'", TextView.class);
    target._spnrcountry = Utils.findRequiredViewAsType(source, R.id.spnr_country, "field '_spnrcountry'", TextView.class);
    target._spnrgender = Utils.findRequiredViewAsType(source, R.id.spnr_gender, "field '_spnrgender'", TextView.class);
    target._chooseButton = Utils.findRequiredViewAsType(source, R.id.buttonChoose, "field '_chooseButton'", Button.class);
  }

  @Override
  public void unbind() {
    SignupActivity target = this.target;
    // The target is cleared before the fields are nulled, so a second unbind call throws an
    // IllegalStateException instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is reset here. A view added to the constructor needs a
    // matching line in this list.
    target._nameText = null;
    target._emailText = null;
    target._emailText2 = null;
    target._passwordText = null;
    target._passwordagainText = null;
    target._signupButton = null;
    target._loginLink = null;
    target._aboutuser = null;
    target._spnrage = null;
    target._spnrcountry = null;
    target._spnrgender = null;
    target._chooseButton = null;
  }
}
