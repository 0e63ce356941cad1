/*
 * Exposes the ConstraintLayout root of item_rechazados_sku_summary and its six TextViews: lblCode,
 * lblDesciption, lblMotivos, lblPrice, lblRechazo and lblTotal. Callers get an instance either
 * through inflate, which builds the tree from the layout, or through bind on a tree they already
 * hold. Both paths end in the same lookup sequence and the same exception for an absent id.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ItemRechazadosSkuSummaryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The fields are public and final: code outside this class reads and updates these views
   * directly, but cannot replace them with other views after bind.
   */
  @NonNull
  public final TextView lblCode;

  @NonNull
  public final TextView lblDesciption;

  @NonNull
  public final TextView lblMotivos;

  @NonNull
  public final TextView lblPrice;

  @NonNull
  public final TextView lblRechazo;

  @NonNull
  public final TextView lblTotal;

  private ItemRechazadosSkuSummaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView lblCode, @NonNull TextView lblDesciption, @NonNull TextView lblMotivos,
      @NonNull TextView lblPrice, @NonNull TextView lblRechazo, @NonNull TextView lblTotal) {
    this.rootView = rootView;
    this.lblCode = lblCode;
    this.lblDesciption = lblDesciption;
    this.lblMotivos = lblMotivos;
    this.lblPrice = lblPrice;
    this.lblRechazo = lblRechazo;
    this.lblTotal = lblTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRechazadosSkuSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRechazadosSkuSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null here. In that case the inflater creates the root without parent layout
    // params, and attachToParent must be false or the addView call below fails.
    View root = inflater.inflate(R.layout.item_rechazados_sku_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRechazadosSkuSummaryBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // Lookups run in field order, so when several ids are absent, only the earliest one, starting
    // with lblCode, appears in the exception.
    missingId: {
      id = R.id.lblCode;
      TextView lblCode = ViewBindings.findChildViewById(rootView, id);
      if (lblCode == null) {
        break missingId;
      }

      id = R.id.lblDesciption;
      TextView lblDesciption = ViewBindings.findChildViewById(rootView, id);
      if (lblDesciption == null) {
        break missingId;
      }

      id = R.id.lblMotivos;
      TextView lblMotivos = ViewBindings.findChildViewById(rootView, id);
      if (lblMotivos == null) {
        break missingId;
      }

      id = R.id.lblPrice;
      TextView lblPrice = ViewBindings.findChildViewById(rootView, id);
      if (lblPrice == null) {
        break missingId;
      }

      id = R.id.lblRechazo;
      TextView lblRechazo = ViewBindings.findChildViewById(rootView, id);
      if (lblRechazo == null) {
        break missingId;
      }

      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The cast requires the layout's top-level view
      // to be a ConstraintLayout.
      return new ItemRechazadosSkuSummaryBinding((ConstraintLayout) rootView, lblCode, lblDesciption,
          lblMotivos, lblPrice, lblRechazo, lblTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
