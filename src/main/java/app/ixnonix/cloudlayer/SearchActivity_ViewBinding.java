/*
 * Assigns the seven view fields of SearchActivity that carry BindView by looking up each id under
 * a root view, and sets them back to null in unbind. The one-argument constructor uses the
 * activity window's decor view as that root.
 */
package app.ixnonix.cloudlayer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  public SearchActivity_ViewBinding(SearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    // Each lookup requires the view to exist under source with the given type; the quoted text
    // names the field in the error raised otherwise.
    target._SearchButton = Utils.findRequiredViewAsType(source, R.id.btn_search, "field '_SearchButton'", Button.class);
    target._newspnragefrom = Utils.findRequiredViewAsType(source, R.id.spnr_agefrom, "field '_newspnragefrom'", TextView.class);
    target._newspnrageto = Utils.findRequiredViewAsType(source, R.id.spnr_ageto, "field '_newspnrageto'", TextView.class);
    target._newspnrcountry = Utils.findRequiredViewAsType(source, R.id.spnr_country, "field '_newspnrcountry'", TextView.class);
    target._newspnrgender = Utils.findRequiredViewAsType(source, R.id.spnr_gender, "field '_newspnrgender'", TextView.class);
    target._newspnrgpurpose = Utils.findRequiredViewAsType(source, R.id.spnr_purpose, "field '_newspnrgpurpose'", TextView.class);
    target._newspnrkelometer = Utils.findRequiredViewAsType(source, R.id.spnr_kelometer, "field '_newspnrkelometer'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._SearchButton = null;
    target._newspnragefrom = null;
    target._newspnrageto = null;
    target._newspnrcountry = null;
    target._newspnrgender = null;
    target._newspnrgpurpose = null;
    target._newspnrkelometer = null;
  }
}
