/*
 * Gives typed access to the six children of item_rechazados_sku under a ConstraintLayout root:
 * ibtnOtros, lblCode, lblDesciption, lblPrice, lblTotal and txtRechazo. inflate loads the layout
 * and calls bind, which looks the children up one at a time in that order and stops at the first
 * absent one. Only a successful bind hands all six plus the root to the private constructor, so an
 * instance never holds a null view reference.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ItemRechazadosSkuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibtnOtros;

  @NonNull
  public final TextView lblCode;

  @NonNull
  public final TextView lblDesciption;

  @NonNull
  public final TextView lblPrice;

  @NonNull
  public final TextView lblTotal;

  @NonNull
  public final EditText txtRechazo;

  private ItemRechazadosSkuBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibtnOtros, @NonNull TextView lblCode, @NonNull TextView lblDesciption,
      @NonNull TextView lblPrice, @NonNull TextView lblTotal, @NonNull EditText txtRechazo) {
    this.rootView = rootView;
    this.ibtnOtros = ibtnOtros;
    this.lblCode = lblCode;
    this.lblDesciption = lblDesciption;
    this.lblPrice = lblPrice;
    this.lblTotal = lblTotal;
    this.txtRechazo = txtRechazo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRechazadosSkuBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false). The root stays detached, and its layout_
    // attributes are not resolved against a parent until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRechazadosSkuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_rechazados_sku, parent, false);
    // Attachment happens after inflation rather than inside inflater.inflate. This way bind always
    // receives the layout's own root instead of the parent that inflate returns when it attaches.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRechazadosSkuBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.ibtnOtros;
      ImageButton ibtnOtros = ViewBindings.findChildViewById(rootView, id);
      if (ibtnOtros == null) {
        break missingId;
      }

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

      id = R.id.lblPrice;
      TextView lblPrice = ViewBindings.findChildViewById(rootView, id);
      if (lblPrice == null) {
        break missingId;
      }

      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      id = R.id.txtRechazo;
      EditText txtRechazo = ViewBindings.findChildViewById(rootView, id);
      if (txtRechazo == null) {
        break missingId;
      }

      return new ItemRechazadosSkuBinding((ConstraintLayout) rootView, ibtnOtros, lblCode,
          lblDesciption, lblPrice, lblTotal, txtRechazo);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the message, so a missing lblPrice is reported by that id's name rather than as a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
