package app.ixnonix.cloudlayer.users;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.ixnonix.cloudlayer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EditUserProfile_ViewBinding implements Unbinder {
  private EditUserProfile target;

  public EditUserProfile_ViewBinding(EditUserProfile target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditUserProfile_ViewBinding(EditUserProfile target, View source) {
    this.target = target;

    target._ImageUser = Utils.findRequiredViewAsType(source, R.id.imageuser, "field '_ImageUser'", ImageView.class);
    target._ImageEdit = Utils.findRequiredViewAsType(source, R.id.img_edit, "field '_ImageEdit'", ImageView.class);
    target._UserInformation = Utils.findRequiredViewAsType(source, R.id.textNameUser, "field '_UserInformation'", TextView.class);
    target._UserEmail = Utils.findRequiredViewAsType(source, R.id.textUserEmail, "field '_UserEmail'", TextView.class);
    target._newuserabout = Utils.findRequiredViewAsType(source, R.id.input_aboutu, "field '_newuserabout'", TextView.class);
    target._newspnrgender = Utils.findRequiredViewAsType(source, R.id.spnr_gender, "field '_newspnrgender'", TextView.class);
    target._newspnrcountry = Utils.findRequiredViewAsType(source, R.id.spnr_country, "field '_newspnrcountry'", TextView.class);
    target._newspnrage = Utils.findRequiredViewAsType(source, R.id.spnr_age, "field '_newspnrage'", TextView.class);
    target._newnameText = Utils.findRequiredViewAsType(source, R.id.input_newname, "field '_newnameText'", EditText.class);
    target._updateNameButton = Utils.findRequiredViewAsType(source, R.id.btn_newName, "field '_updateNameButton'", Button.class);
  }

  @Override
  public void unbind() {
    EditUserProfile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._ImageUser = null;
    target._ImageEdit = null;
    target._UserInformation = null;
    target._UserEmail = null;
    target._newuserabout = null;
    target._newspnrgender = null;
    target._newspnrcountry = null;
    target._newspnrage = null;
    target._newnameText = null;
    target._updateNameButton = null;
  }
}
