/*
 * Connects the AddMoreData screen's fields to the views in its layout and releases them again. The
 * constructor looks up each view id in the source view, checks its type and assigns it to the
 * matching field of the target. unbind clears every field and may be called once per binding.
 */
package app.ixnonix.cloudlayer.users;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ixnonix.cloudlayer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddMoreData_ViewBinding implements Unbinder {
  private AddMoreData target;

  /**
   * Uses the window's decor view as the search root, so it must run after the target's layout has
   * been set.
   */
  public AddMoreData_ViewBinding(AddMoreData target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails with an exception that names the field when the id is missing from the
   * layout or the view has another type.
   */
  public AddMoreData_ViewBinding(AddMoreData target, View source) {
    this.target = target;

    target._updateMoreData = Utils.findRequiredViewAsType(source, R.id.btn_add_data, "field '_updateMoreData'", Button.class);
    target._updateRalationShip = Utils.findRequiredViewAsType(source, R.id.btn_relationship, "field '_updateRalationShip'", Button.class);
    target._updateLanguages = Utils.findRequiredViewAsType(source, R.id.btn_languages, "field '_updateLanguages'", Button.class);
    // The spnr_ views are bound as TextView, so any view of that type or a subclass passes the
    // type check.
    target._spnr_weight = Utils.findRequiredViewAsType(source, R.id.spnr_weight, "field '_spnr_weight'", TextView.class);
    target._spnr_height = Utils.findRequiredViewAsType(source, R.id.spnr_height, "field '_spnr_height'", TextView.class);
    target._spnr_gender = Utils.findRequiredViewAsType(source, R.id.spnr_gender, "field '_spnr_gender'", TextView.class);
    target._spnr_body = Utils.findRequiredViewAsType(source, R.id.spnr_body, "field '_spnr_body'", TextView.class);
    target._spnr_kids = Utils.findRequiredViewAsType(source, R.id.spnr_kids, "field '_spnr_kids'", TextView.class);
    target._spnr_education = Utils.findRequiredViewAsType(source, R.id.spnr_education, "field '_spnr_education'", TextView.class);
    target._spnr_smooking = Utils.findRequiredViewAsType(source, R.id.spnr_smooking, "field '_spnr_smooking'", TextView.class);
    target._spnr_income = Utils.findRequiredViewAsType(source, R.id.spnr_income, "field '_spnr_income'", TextView.class);
  }

  @Override
  public void unbind() {
    AddMoreData target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._updateMoreData = null;
    target._updateRalationShip = null;
    target._updateLanguages = null;
    target._spnr_weight = null;
    target._spnr_height = null;
    target._spnr_gender = null;
    target._spnr_body = null;
    target._spnr_kids = null;
    target._spnr_education = null;
    target._spnr_smooking = null;
    target._spnr_income = null;
  }
}
