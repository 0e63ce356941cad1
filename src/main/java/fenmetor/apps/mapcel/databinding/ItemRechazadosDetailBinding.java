/*
 * Binds the item_rechazados_detail layout, a ConstraintLayout root holding three TextViews, to the
 * final fields lblCode, lblDesciption and lblTotal. Either inflate overload creates the tree and
 * passes it to bind, and bind can also be called directly on any view tree built from the same
 * layout. A tree lacking any of the three ids produces a NullPointerException rather than a partly
 * filled binding.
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

public final class ItemRechazadosDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView lblCode;

  @NonNull
  public final TextView lblDesciption;

  @NonNull
  public final TextView lblTotal;

  private ItemRechazadosDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView lblCode, @NonNull TextView lblDesciption, @NonNull TextView lblTotal) {
    this.rootView = rootView;
    this.lblCode = lblCode;
    this.lblDesciption = lblDesciption;
    this.lblTotal = lblTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRechazadosDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes from the XML are not resolved
    // against any container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRechazadosDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_rechazados_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRechazadosDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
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

      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      // The cast assumes the layout's top-level view is a ConstraintLayout. A different root type
      // fails here with ClassCastException even when all three children were found.
      return new ItemRechazadosDetailBinding((ConstraintLayout) rootView, lblCode, lblDesciption,
          lblTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
