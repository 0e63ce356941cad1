/*
 * Holds references into a view tree built from item_rechazo_estatus, under a ConstraintLayout
 * root: an ImageView ibtnEdit and the TextViews lblCode, lblEstatus, lblSkus and lblTotal. The two
 * inflate overloads differ only in whether a parent is supplied and attached. Both lead into bind,
 * which validates the five ids and constructs the binding. getRoot returns the same root that bind
 * received.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ItemRechazoEstatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as ImageView. The lookup in bind casts to that type, so any ImageView subclass carrying
   * this id is accepted.
   */
  @NonNull
  public final ImageView ibtnEdit;

  @NonNull
  public final TextView lblCode;

  @NonNull
  public final TextView lblEstatus;

  @NonNull
  public final TextView lblSkus;

  @NonNull
  public final TextView lblTotal;

  private ItemRechazoEstatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ibtnEdit, @NonNull TextView lblCode, @NonNull TextView lblEstatus,
      @NonNull TextView lblSkus, @NonNull TextView lblTotal) {
    this.rootView = rootView;
    this.ibtnEdit = ibtnEdit;
    this.lblCode = lblCode;
    this.lblEstatus = lblEstatus;
    this.lblSkus = lblSkus;
    this.lblTotal = lblTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRechazoEstatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the returned root is detached and has no parent
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRechazoEstatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_rechazo_estatus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRechazoEstatusBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // id is written before every lookup so that after a break out of the block it names exactly
      // the view that was not found. For example, a missing lblSkus leaves id equal to
      // R.id.lblSkus.
      id = R.id.ibtnEdit;
      ImageView ibtnEdit = ViewBindings.findChildViewById(rootView, id);
      if (ibtnEdit == null) {
        break missingId;
      }

      id = R.id.lblCode;
      TextView lblCode = ViewBindings.findChildViewById(rootView, id);
      if (lblCode == null) {
        break missingId;
      }

      id = R.id.lblEstatus;
      TextView lblEstatus = ViewBindings.findChildViewById(rootView, id);
      if (lblEstatus == null) {
        break missingId;
      }

      id = R.id.lblSkus;
      TextView lblSkus = ViewBindings.findChildViewById(rootView, id);
      if (lblSkus == null) {
        break missingId;
      }

      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      return new ItemRechazoEstatusBinding((ConstraintLayout) rootView, ibtnEdit, lblCode,
          lblEstatus, lblSkus, lblTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
