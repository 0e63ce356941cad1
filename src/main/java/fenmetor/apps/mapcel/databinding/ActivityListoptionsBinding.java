/*
 * Inflates or wraps the activity_listoptions layout and exposes its two buttons, two labels,
 * option list and search view beside the LinearLayout root. Every instance comes from bind, which
 * both inflate overloads call. It finds all six children by ID or throws a NullPointerException
 * naming the first one it could not find.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

/**
 * A view binding class for the layout file res/layout/activity_listoptions.xml.
 * This provides direct access to the views in that layout file.
 */
public final class ActivityListoptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView lblField;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final ListView lstOptions;

  @NonNull
  public final SearchView svSearch;

  /**
   * Private, so instances only come from bind after each argument has been found non-null.
   */
  private ActivityListoptionsBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull TextView lblField, @NonNull TextView lblHelp,
      @NonNull ListView lstOptions, @NonNull SearchView svSearch) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.lblField = lblField;
    this.lblHelp = lblHelp;
    this.lstOptions = lstOptions;
    this.svSearch = svSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListoptionsBinding inflate(@NonNull LayoutInflater inflater) {
		// Delegates with no parent and no attaching; the caller must add getRoot to a container
		// itself.
		return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListoptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout parameters for the root. Attaching is
    // done separately below, and with attachToParent true a null parent makes addView throw.
    View root = inflater.inflate(R.layout.activity_listoptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListoptionsBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its ID can be reported.
    int id;
    // Lookups run in field order and the first null ends the block. If btnOk and lstOptions are
    // both missing, the message names btnOk and lstOptions is never searched.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.lblField;
      TextView lblField = ViewBindings.findChildViewById(rootView, id);
      if (lblField == null) {
        break missingId;
      }

      id = R.id.lblHelp;
      TextView lblHelp = ViewBindings.findChildViewById(rootView, id);
      if (lblHelp == null) {
        break missingId;
      }

      id = R.id.lstOptions;
      ListView lstOptions = ViewBindings.findChildViewById(rootView, id);
      if (lstOptions == null) {
        break missingId;
      }

      id = R.id.svSearch;
      SearchView svSearch = ViewBindings.findChildViewById(rootView, id);
      if (svSearch == null) {
        break missingId;
      }

      // Reached only when all six lookups succeed; the cast then requires the root to be a
      // LinearLayout.
      return new ActivityListoptionsBinding((LinearLayout) rootView, btnCancel, btnOk, lblField,
          lblHelp, lstOptions, svSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
