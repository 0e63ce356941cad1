/*
 * Wraps a view tree from the listdatasent_item layout: a LinearLayout root and seven TextViews
 * whose ids carry the listdatasentlayout_ prefix. These are exposed as camel-cased fields such as
 * listdatasentlayoutClosed and listdatasentlayoutFormexternalupdate. inflate loads the layout and
 * hands the result to bind, which resolves the seven ids in alphabetical order and stops at the
 * first absent one. Only a complete set reaches the private constructor, and getRoot returns the
 * LinearLayout the fields live under.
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

public final class ListdatasentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView listdatasentlayoutClosed;

  @NonNull
  public final TextView listdatasentlayoutDate;

  @NonNull
  public final TextView listdatasentlayoutFormexternalupdate;

  @NonNull
  public final TextView listdatasentlayoutNumber;

  @NonNull
  public final TextView listdatasentlayoutPdi;

  @NonNull
  public final TextView listdatasentlayoutSent;

  @NonNull
  public final TextView listdatasentlayoutTitle;

  /**
   * Takes the root and the seven TextViews in the same order bind resolves them. bind checks every
   * argument for null before this runs.
   */
  private ListdatasentItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView listdatasentlayoutClosed, @NonNull TextView listdatasentlayoutDate,
      @NonNull TextView listdatasentlayoutFormexternalupdate,
      @NonNull TextView listdatasentlayoutNumber, @NonNull TextView listdatasentlayoutPdi,
      @NonNull TextView listdatasentlayoutSent, @NonNull TextView listdatasentlayoutTitle) {
    this.rootView = rootView;
    this.listdatasentlayoutClosed = listdatasentlayoutClosed;
    this.listdatasentlayoutDate = listdatasentlayoutDate;
    this.listdatasentlayoutFormexternalupdate = listdatasentlayoutFormexternalupdate;
    this.listdatasentlayoutNumber = listdatasentlayoutNumber;
    this.listdatasentlayoutPdi = listdatasentlayoutPdi;
    this.listdatasentlayoutSent = listdatasentlayoutSent;
    this.listdatasentlayoutTitle = listdatasentlayoutTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListdatasentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListdatasentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent for layout params but not attached, so bind receives the
    // LinearLayout root. When attachToParent is true the next step adds it, which needs parent to
    // be non-null.
    View root = inflater.inflate(R.layout.listdatasent_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListdatasentItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing is reported by its resource name.
    int id;
    missingId: {
      // Ids are snake_case in the layout, e.g. listdatasentlayout_closed, while the matching field
      // is listdatasentlayoutClosed, so searching by the field name will not find the id string.
      id = R.id.listdatasentlayout_closed;
      TextView listdatasentlayoutClosed = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentlayoutClosed == null) {
        break missingId;
      }

      id = R.id.listdatasentlayout_date;
      TextView listdatasentlayoutDate = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentlayoutDate == null) {
        break missingId;
      }

      id = R.id.listdatasentlayout_formexternalupdate;
      TextView listdatasentlayoutFormexternalupdate = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentlayoutFormexternalupdate == null) {
        break missingId;
      }

      id = R.id.listdatasentlayout_number;
      TextView listdatasentlayoutNumber = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentlayoutNumber == null) {
        break missingId;
      }

      id = R.id.listdatasentlayout_pdi;
      TextView listdatasentlayoutPdi = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentlayoutPdi == null) {
        break missingId;
      }

      id = R.id.listdatasentlayout_sent;
      TextView listdatasentlayoutSent = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentlayoutSent == null) {
        break missingId;
      }

      id = R.id.listdatasentlayout_title;
      TextView listdatasentlayoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentlayoutTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned non-null. The cast requires the layout's
      // top-level view to be a LinearLayout.
      return new ListdatasentItemBinding((LinearLayout) rootView, listdatasentlayoutClosed,
          listdatasentlayoutDate, listdatasentlayoutFormexternalupdate, listdatasentlayoutNumber,
          listdatasentlayoutPdi, listdatasentlayoutSent, listdatasentlayoutTitle);
    }
    // For example, if the first four lookups succeed and listdatasentlayout_pdi is absent, id
    // still holds R.id.listdatasentlayout_pdi here, so the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
