/*
 * Inflates or wraps the activity_listpages layout, a LinearLayout root with one required list
 * view. Both inflate overloads hand the tree to bind, which finds the list by ID and builds the
 * binding, or throws a NullPointerException naming that ID.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

/**
 * A view binding class for the layout file res/layout/activity_listpages.xml.
 * This provides direct access to the views in that layout file.
 */
public final class ActivityListpagesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listpagesOptionlist;

  private ActivityListpagesBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listpagesOptionlist) {
    this.rootView = rootView;
    this.listpagesOptionlist = listpagesOptionlist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListpagesBinding inflate(@NonNull LayoutInflater inflater) {
		// Delegates with no parent and no attaching, so getRoot comes back detached from any
		// container.
		return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListpagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here. Attaching happens below on request and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_listpages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListpagesBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its ID can be reported.
    int id;
    // With a single lookup, a missing list leaves id at R.id.listpages_optionlist, which the
    // message below turns into a resource name.
    missingId: {
      id = R.id.listpages_optionlist;
      ListView listpagesOptionlist = ViewBindings.findChildViewById(rootView, id);
      if (listpagesOptionlist == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout.
      return new ActivityListpagesBinding((LinearLayout) rootView, listpagesOptionlist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
