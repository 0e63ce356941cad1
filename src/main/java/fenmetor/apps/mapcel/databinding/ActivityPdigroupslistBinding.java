/*
 * Wraps the activity_pdigroupslist layout, whose root must be a LinearLayout holding one required
 * ListView. Both inflate overloads build the view tree and pass it to bind, which either returns a
 * binding or throws naming the missing view.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityPdigroupslistBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Never null in a constructed binding, because bind throws before the constructor runs if this
   * view is not found.
   */
  public final ListView pdigroupsList;

  private ActivityPdigroupslistBinding(LinearLayout rootView, ListView pdigroupsList) {
    this.rootView = rootView;
    this.pdigroupsList = pdigroupsList;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityPdigroupslistBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPdigroupslistBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated without attaching so that the returned view is the layout's own root,
    // not the parent. A given parent still supplies layout parameters, and attaching is done
    // separately.
    View root = inflater.inflate(R.layout.activity_pdigroupslist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPdigroupslistBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.pdigroups_list;
      ListView pdigroupsList = ViewBindings.findChildViewById(rootView, id);
      if (pdigroupsList == null) {
        break missingId;
      }

      return new ActivityPdigroupslistBinding((LinearLayout) rootView, pdigroupsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
