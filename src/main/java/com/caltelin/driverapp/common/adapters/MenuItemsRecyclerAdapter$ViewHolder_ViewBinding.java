/*
 * ButterKnife binding for one menu row holder. The constructor looks up four views under the given
 * root and stores them in the holder's fields, and unbind nulls them. There is only a constructor
 * taking an explicit source view, since a holder has no window to search.
 */
package com.caltelin.driverapp.common.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

/**
 * Fills each ViewHolder field with the view of the matching id from the menu row layout.
 */
public class MenuItemsRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MenuItemsRecyclerAdapter.ViewHolder target;

  /**
   * Every lookup is required: a missing id, or a view of another type than the one named here,
   * throws at bind time. The quoted strings name the field in that error.
   */
  public MenuItemsRecyclerAdapter$ViewHolder_ViewBinding(MenuItemsRecyclerAdapter.ViewHolder target, View source) {
    // Keeping the holder lets unbind reach its fields later. It is nulled on the first unbind, so
    // any further call throws.
    this.target = target;

    target.itemImg = Utils.findRequiredViewAsType(source, R.id.item_img, "field 'itemImg'", ImageView.class);
    target.imgArrow = Utils.findRequiredViewAsType(source, R.id.item_img_arrow, "field 'imgArrow'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.item_text, "field 'txtTitle'", TextView.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.menu_card, "field 'cardView'", CardView.class);
  }

  @Override
  public void unbind() {
    MenuItemsRecyclerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the holder's references to the row's views.
    target.itemImg = null;
    target.imgArrow = null;
    target.txtTitle = null;
    target.cardView = null;
  }
}
