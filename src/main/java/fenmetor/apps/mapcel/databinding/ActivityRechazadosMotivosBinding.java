/*
 * Binds the activity_rechazados_motivos layout: a RelativeLayout root with eight required
 * children, namely four TextViews, a ListView, a nested RelativeLayout, an AppCompat SearchView
 * and an AppCompat Toolbar. inflate builds the tree, then bind resolves the children by id in
 * field order. It stops at the first one not found and throws with that view's resource name, so
 * every field of a returned binding is non-null.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityRechazadosMotivosBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView lblCode;

  public final TextView lblDesciption;

  public final TextView lblRechazados;

  public final TextView lblTotal;

  public final ListView list;

  public final RelativeLayout pnlDetails;

  /**
   * Typed as the AppCompat SearchView. If the view under this id were a platform
   * android.widget.SearchView, the assignment in bind would throw ClassCastException.
   */
  public final SearchView svSearch;

  /**
   * The AppCompat Toolbar, found like every other child, with no special handling.
   */
  public final Toolbar toolBar1;

  private ActivityRechazadosMotivosBinding(RelativeLayout rootView, TextView lblCode,
      TextView lblDesciption, TextView lblRechazados, TextView lblTotal, ListView list,
      RelativeLayout pnlDetails, SearchView svSearch, Toolbar toolBar1) {
    this.rootView = rootView;
    this.lblCode = lblCode;
    this.lblDesciption = lblDesciption;
    this.lblRechazados = lblRechazados;
    this.lblTotal = lblTotal;
    this.list = list;
    this.pnlDetails = pnlDetails;
    this.svSearch = svSearch;
    this.toolBar1 = toolBar1;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityRechazadosMotivosBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRechazadosMotivosBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater receives attach=false even when attaching is requested, because inflating with
    // attach=true would return the parent instead of this layout's root, and bind would then
    // search the wrong view.
    View root = inflater.inflate(R.layout.activity_rechazados_motivos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRechazadosMotivosBinding bind(View rootView) {
    int id;
    // Example: if only svSearch is missing, the first six checks pass. The seventh then breaks
    // with id = R.id.svSearch, and the thrown message names svSearch rather than any later view.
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

      id = R.id.lblRechazados;
      TextView lblRechazados = ViewBindings.findChildViewById(rootView, id);
      if (lblRechazados == null) {
        break missingId;
      }

      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.pnlDetails;
      RelativeLayout pnlDetails = ViewBindings.findChildViewById(rootView, id);
      if (pnlDetails == null) {
        break missingId;
      }

      id = R.id.svSearch;
      SearchView svSearch = ViewBindings.findChildViewById(rootView, id);
      if (svSearch == null) {
        break missingId;
      }

      id = R.id.toolBar1;
      Toolbar toolBar1 = ViewBindings.findChildViewById(rootView, id);
      if (toolBar1 == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The cast assumes the caller passed this
      // layout's RelativeLayout root.
      return new ActivityRechazadosMotivosBinding((RelativeLayout) rootView, lblCode, lblDesciption,
          lblRechazados, lblTotal, list, pnlDetails, svSearch, toolBar1);
    }
    // The message is the fixed prefix concatenated with the full resource name of the first absent
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
