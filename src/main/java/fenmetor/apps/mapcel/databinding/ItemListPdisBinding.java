/*
 * Binds the item_list_pdis layout, a RelativeLayout holding a frame layout, an image view and four
 * text views, to typed fields. Either inflate overload passes the new tree to bind, which resolves
 * all six IDs in field order and throws naming the first missing one. A returned instance
 * therefore has each field set.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ItemListPdisBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as FrameLayout, so the view carrying this ID in the layout must be a FrameLayout or a
   * subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final FrameLayout ibtnMore;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView lblAddress;

  @NonNull
  public final TextView lblClave;

  @NonNull
  public final TextView lblDistance;

  @NonNull
  public final TextView lblName;

  /**
   * Private; bind is the only caller, after all six lookups have succeeded.
   */
  private ItemListPdisBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout ibtnMore,
      @NonNull ImageView icon, @NonNull TextView lblAddress, @NonNull TextView lblClave,
      @NonNull TextView lblDistance, @NonNull TextView lblName) {
    this.rootView = rootView;
    this.ibtnMore = ibtnMore;
    this.icon = icon;
    this.lblAddress = lblAddress;
    this.lblClave = lblClave;
    this.lblDistance = lblDistance;
    this.lblName = lblName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListPdisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListPdisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses the parent only to build layout params for the root; attachment happens
    // through addView below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_list_pdis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListPdisBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      // With several IDs absent, the exception names the first in the order ibtnMore, icon,
      // lblAddress, lblClave, lblDistance, lblName.
      id = R.id.ibtnMore;
      FrameLayout ibtnMore = ViewBindings.findChildViewById(rootView, id);
      if (ibtnMore == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.lblAddress;
      TextView lblAddress = ViewBindings.findChildViewById(rootView, id);
      if (lblAddress == null) {
        break missingId;
      }

      id = R.id.lblClave;
      TextView lblClave = ViewBindings.findChildViewById(rootView, id);
      if (lblClave == null) {
        break missingId;
      }

      id = R.id.lblDistance;
      TextView lblDistance = ViewBindings.findChildViewById(rootView, id);
      if (lblDistance == null) {
        break missingId;
      }

      id = R.id.lblName;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      // Fails with ClassCastException if the root view is not a RelativeLayout.
      return new ItemListPdisBinding((RelativeLayout) rootView, ibtnMore, icon, lblAddress, lblClave,
          lblDistance, lblName);
    }
    // Converts the failed lookup's ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
