/*
 * Holds typed references to the views of the item_pdiprocessed layout: a RelativeLayout root with
 * one ImageView and two TextViews. The inflate overloads build the view tree from that layout and
 * pass it to bind. bind resolves each child by id and either returns an instance or throws, naming
 * the first absent id. The references are fixed at construction, so callers read the public fields
 * instead of calling findViewById themselves.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ItemPdiprocessedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgProcessed;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  /**
   * Private, so every instance comes through bind, which has already checked each argument for
   * null.
   */
  private ItemPdiprocessedBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgProcessed, @NonNull TextView text1, @NonNull TextView text2) {
    this.rootView = rootView;
    this.imgProcessed = imgProcessed;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPdiprocessedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPdiprocessedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params matched to it, but the attach flag is
    // always false. Attaching happens below through addView, so a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_pdiprocessed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPdiprocessedBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.imgProcessed;
      ImageView imgProcessed = ViewBindings.findChildViewById(rootView, id);
      if (imgProcessed == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new ItemPdiprocessedBinding((RelativeLayout) rootView, imgProcessed, text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
