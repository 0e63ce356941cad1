/*
 * Binds the activity_rechazados_sku layout: a RelativeLayout root with seven required children,
 * namely three TextViews, a ListView, a nested RelativeLayout, an AppCompat SearchView and a
 * Toolbar. inflate builds the tree and delegates to bind, which checks each child by id in
 * sequence. bind returns a fully populated binding or throws naming the first view it could not
 * find.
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

public final class ActivityRechazadosSkuBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which narrows the ViewBinding return type to
   * RelativeLayout so callers need no cast.
   */
  private final RelativeLayout rootView;

  public final TextView lblCode;

  public final TextView lblEstatus;

  public final TextView lblTotal;

  public final ListView list;

  public final RelativeLayout pnlDetails;

  /**
   * Must be the AppCompat SearchView class; any other view type with this id fails the assignment
   * in bind with ClassCastException.
   */
  public final SearchView svSearch;

  public final Toolbar toolBar1;

  private ActivityRechazadosSkuBinding(RelativeLayout rootView, TextView lblCode,
      TextView lblEstatus, TextView lblTotal, ListView list, RelativeLayout pnlDetails,
      SearchView svSearch, Toolbar toolBar1) {
    this.rootView = rootView;
    this.lblCode = lblCode;
    this.lblEstatus = lblEstatus;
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

  public static ActivityRechazadosSkuBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRechazadosSkuBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent while not attaching lets the parent supply layout parameters. The root is
    // still returned on its own, and it is added to parent only when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_rechazados_sku, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRechazadosSkuBinding bind(View rootView) {
    int id;
    // Checks follow field order, so a layout missing both lblTotal and toolBar1 reports lblTotal,
    // because the break happens at the third lookup and toolBar1 is never searched.
    missingId: {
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

      // The cast assumes the given view is a RelativeLayout and throws ClassCastException
      // otherwise.
      return new ActivityRechazadosSkuBinding((RelativeLayout) rootView, lblCode, lblEstatus,
          lblTotal, list, pnlDetails, svSearch, toolBar1);
    }
    // id still holds the value that failed, and getResourceName turns it into a readable name
    // ending in id/ followed by the entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
