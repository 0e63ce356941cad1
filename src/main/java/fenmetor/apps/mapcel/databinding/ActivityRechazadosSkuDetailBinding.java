/*
 * Binds the activity_rechazados_sku_detail layout: a RelativeLayout root with five required
 * children, namely three TextViews, a ListView and a nested RelativeLayout. inflate creates the
 * tree, and bind resolves the children in a fixed order. bind fails on the first one missing, so
 * the constructor only ever receives non-null views.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityRechazadosSkuDetailBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView lblCode;

  public final TextView lblEstatus;

  public final TextView lblTotal;

  public final ListView list;

  /**
   * Found by id beneath the root, and so a different RelativeLayout from rootView.
   */
  public final RelativeLayout pnlDetails;

  private ActivityRechazadosSkuDetailBinding(RelativeLayout rootView, TextView lblCode,
      TextView lblEstatus, TextView lblTotal, ListView list, RelativeLayout pnlDetails) {
    this.rootView = rootView;
    this.lblCode = lblCode;
    this.lblEstatus = lblEstatus;
    this.lblTotal = lblTotal;
    this.list = list;
    this.pnlDetails = pnlDetails;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ActivityRechazadosSkuDetailBinding inflate(LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment, so the root carries no layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  public static ActivityRechazadosSkuDetailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is not attached during inflation, so the value returned here is this layout's root
    // and bind searches the right tree.
    View root = inflater.inflate(R.layout.activity_rechazados_sku_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRechazadosSkuDetailBinding bind(View rootView) {
    int id;
    // Each lookup overwrites id before searching, so when a lookup returns null and breaks, id
    // names exactly that view, for example R.id.lblTotal when the third check fails.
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

      // Reached only when all five lookups have succeeded. The cast requires the root to be a
      // RelativeLayout.
      return new ActivityRechazadosSkuDetailBinding((RelativeLayout) rootView, lblCode, lblEstatus,
          lblTotal, list, pnlDetails);
    }
    // The resource name is built only on failure, so a successful bind never calls into Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
