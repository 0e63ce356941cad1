/*
 * Wraps a view tree inflated from item_rechazados_motivos, exposing its ImageButton, two TextViews
 * and EditText as final public fields beside the ConstraintLayout root that getRoot returns.
 * inflate creates the tree, optionally adds it to a parent, then defers to bind. bind checks the
 * four ids in a fixed order and either constructs the binding or throws. Because the fields are
 * final and set once, a binding always refers to the views of the tree it was built from.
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

public final class ItemRechazadosMotivosBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibtnOtros;

  @NonNull
  public final TextView lblCode;

  @NonNull
  public final TextView lblDesciption;

  @NonNull
  public final EditText txtRechazo;

  private ItemRechazadosMotivosBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibtnOtros, @NonNull TextView lblCode, @NonNull TextView lblDesciption,
      @NonNull EditText txtRechazo) {
    this.rootView = rootView;
    this.ibtnOtros = ibtnOtros;
    this.lblCode = lblCode;
    this.lblDesciption = lblDesciption;
    this.txtRechazo = txtRechazo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRechazadosMotivosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRechazadosMotivosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_rechazados_motivos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRechazadosMotivosBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    // The labeled block lets every failed lookup jump to the same error path with id still set to
    // the value that failed. For instance, if ibtnOtros is found but lblCode is not, id holds
    // R.id.lblCode when the break reaches the message.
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

      id = R.id.txtRechazo;
      // The generic result is cast to EditText on assignment, so a view with this id of another
      // type throws ClassCastException here instead of reaching the null check.
      EditText txtRechazo = ViewBindings.findChildViewById(rootView, id);
      if (txtRechazo == null) {
        break missingId;
      }

      return new ItemRechazadosMotivosBinding((ConstraintLayout) rootView, ibtnOtros, lblCode,
          lblDesciption, txtRechazo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
