/*
 * Connects the AddMorePics screen's image views to their layout ids, and clears them on unbind.
 * The profile image, the golden marker, three picture slots and their three remove icons are bound
 * as ImageView.
 */
package app.ixnonix.cloudlayer.users;

import android.view.View;
import android.widget.ImageView;

import app.ixnonix.cloudlayer.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AddMorePics_ViewBinding implements Unbinder {
  private AddMorePics target;

  public AddMorePics_ViewBinding(AddMorePics target) {
    // The decor view must already hold the layout, so this runs after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id or a view of the wrong type fails here with an exception naming the field.
   */
  public AddMorePics_ViewBinding(AddMorePics target, View source) {
    this.target = target;

    target._ImageUser = Utils.findRequiredViewAsType(source, R.id.imageuser, "field '_ImageUser'", ImageView.class);
    target._Imagegolden = Utils.findRequiredViewAsType(source, R.id.img_golden, "field '_Imagegolden'", ImageView.class);
    target._Image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field '_Image1'", ImageView.class);
    target._Image2 = Utils.findRequiredViewAsType(source, R.id.image2, "field '_Image2'", ImageView.class);
    target._Image3 = Utils.findRequiredViewAsType(source, R.id.image3, "field '_Image3'", ImageView.class);
    target._img_remove1 = Utils.findRequiredViewAsType(source, R.id.img_remove1, "field '_img_remove1'", ImageView.class);
    target._img_remove2 = Utils.findRequiredViewAsType(source, R.id.img_remove2, "field '_img_remove2'", ImageView.class);
    target._img_remove3 = Utils.findRequiredViewAsType(source, R.id.img_remove3, "field '_img_remove3'", ImageView.class);
  }

  @Override
  public void unbind() {
    AddMorePics target = this.target;
    // unbind works once; afterwards target is null and further calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._ImageUser = null;
    target._Imagegolden = null;
    target._Image1 = null;
    target._Image2 = null;
    target._Image3 = null;
    target._img_remove1 = null;
    target._img_remove2 = null;
    target._img_remove3 = null;
  }
}
