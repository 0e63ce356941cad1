/*
 * Binds the activity_rechazados_motivo_detail layout: a RelativeLayout root with five required
 * children, namely three TextViews, a ListView and a nested RelativeLayout. inflate builds the
 * tree, and bind resolves each child by id in a fixed order. A binding therefore exists only when
 * all five are present.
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

public final class ActivityRechazadosMotivoDetailBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView lblCode;

  public final TextView lblEstatus;

  public final TextView lblTotal;

  public final ListView list;

  /**
   * A second RelativeLayout found beneath the root and separate from rootView, even though both
   * have the same type.
   */
  public final RelativeLayout pnlDetails;

  private ActivityRechazadosMotivoDetailBinding(RelativeLayout rootView, TextView lblCode,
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

  public static ActivityRechazadosMotivoDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRechazadosMotivoDetailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is applied after inflation, so bind always receives the layout root. When
    // attachToParent is true, parent must be non-null, or addView fails.
    View root = inflater.inflate(R.layout.activity_rechazados_motivo_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRechazadosMotivoDetailBinding bind(View rootView) {
    int id;
    // The lookups run lblCode, lblEstatus, lblTotal, list, then pnlDetails. If both lblEstatus and
    // list were absent, only lblEstatus would be reported, since the first null exits the block.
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

      return new ActivityRechazadosMotivoDetailBinding((RelativeLayout) rootView, lblCode,
          lblEstatus, lblTotal, list, pnlDetails);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name, so the
    // exception identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
