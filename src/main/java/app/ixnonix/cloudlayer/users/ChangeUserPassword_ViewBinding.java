/*
 * Connects ChangeUserPassword's two password fields, its update button, its name text and its
 * profile image to their layout ids. unbind sets all five fields back to null.
 */
package app.ixnonix.cloudlayer.users;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ixnonix.cloudlayer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangeUserPassword_ViewBinding implements Unbinder {
  private ChangeUserPassword target;

  public ChangeUserPassword_ViewBinding(ChangeUserPassword target) {
    // Searches the window's decor view, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Any id missing from the layout, or bound to a view of another type, fails with an exception
   * that names the field.
   */
  public ChangeUserPassword_ViewBinding(ChangeUserPassword target, View source) {
    this.target = target;

    target._oldpassText = Utils.findRequiredViewAsType(source, R.id.input_oldpass, "field '_oldpassText'", EditText.class);
    target._newpassText = Utils.findRequiredViewAsType(source, R.id.input_newpass, "field '_newpassText'", EditText.class);
    target._updatepassButton = Utils.findRequiredViewAsType(source, R.id.btn_updatepass, "field '_updatepassButton'", Button.class);
    target._UserInformation = Utils.findRequiredViewAsType(source, R.id.textNameUser, "field '_UserInformation'", TextView.class);
    target._ImageUser = Utils.findRequiredViewAsType(source, R.id.imageuser, "field '_ImageUser'", ImageView.class);
  }

  @Override
  public void unbind() {
    ChangeUserPassword target = this.target;
    // Bindings can be cleared only once; a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._oldpassText = null;
    target._newpassText = null;
    target._updatepassButton = null;
    target._UserInformation = null;
    target._ImageUser = null;
  }
}
