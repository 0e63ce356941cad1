/*
 * Binds the item_list_contacts layout, a LinearLayout with three text views, to typed fields. The
 * inflate overloads create the tree, and bind checks lblName, lblNumber and lblPuesto in that
 * order, throwing with the first missing ID's resource name, so a returned instance has all three
 * set.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ItemListContactsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblNumber;

  @NonNull
  public final TextView lblPuesto;

  /**
   * Reachable only from bind, so every argument has already passed its null check.
   */
  private ItemListContactsBinding(@NonNull LinearLayout rootView, @NonNull TextView lblName,
      @NonNull TextView lblNumber, @NonNull TextView lblPuesto) {
    this.rootView = rootView;
    this.lblName = lblName;
    this.lblNumber = lblNumber;
    this.lblPuesto = lblPuesto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemListContactsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemListContactsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout params; attaching is left to addView below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_list_contacts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemListContactsBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.lblName;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      id = R.id.lblNumber;
      TextView lblNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblNumber == null) {
        break missingId;
      }

      id = R.id.lblPuesto;
      TextView lblPuesto = ViewBindings.findChildViewById(rootView, id);
      if (lblPuesto == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a LinearLayout.
      return new ItemListContactsBinding((LinearLayout) rootView, lblName, lblNumber, lblPuesto);
    }
    // id still holds the failed lookup's value, expanded here to the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
