/*
 * Gives typed access to the lblTotal TextView and the option ListView of the activity_listdatasent
 * layout under its LinearLayout root. inflate creates the views and calls bind. bind resolves
 * lblTotal, then listdatasent_optionlist, and stops at the first missing one with a
 * NullPointerException naming it.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityListdatasentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblTotal;

  @NonNull
  public final ListView listdatasentOptionlist;

  private ActivityListdatasentBinding(@NonNull LinearLayout rootView, @NonNull TextView lblTotal,
      @NonNull ListView listdatasentOptionlist) {
    this.rootView = rootView;
    this.lblTotal = lblTotal;
    this.listdatasentOptionlist = listdatasentOptionlist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListdatasentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListdatasentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root's layout_ attributes be resolved against that
    // parent. The separate addView keeps attachment under the caller's flag.
    View root = inflater.inflate(R.layout.activity_listdatasent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListdatasentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      // Reached only after lblTotal was found. If this lookup fails, id already holds
      // R.id.listdatasent_optionlist, so the thrown message names the list, not the label.
      id = R.id.listdatasent_optionlist;
      ListView listdatasentOptionlist = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentOptionlist == null) {
        break missingId;
      }

      return new ActivityListdatasentBinding((LinearLayout) rootView, lblTotal,
          listdatasentOptionlist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
