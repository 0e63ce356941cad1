/*
 * Binds the activity_pdiprocessed layout: a LinearLayout root that must contain the ListView with
 * id lvItems. inflate creates the tree and hands it to bind, which returns the binding or throws
 * with the missing view's resource name.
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

public final class ActivityPdiprocessedBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ListView lvItems;

  private ActivityPdiprocessedBinding(LinearLayout rootView, ListView lvItems) {
    this.rootView = rootView;
    this.lvItems = lvItems;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout parameters from a container, and the caller is left to
   * place getRoot() itself.
   */
  public static ActivityPdiprocessedBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityPdiprocessedBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_pdiprocessed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityPdiprocessedBinding bind(View rootView) {
    int id;
    // id is set before the lookup so that, after a break, the code below the block reports the
    // view that was not found.
    missingId: {
      id = R.id.lvItems;
      ListView lvItems = ViewBindings.findChildViewById(rootView, id);
      if (lvItems == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a LinearLayout.
      return new ActivityPdiprocessedBinding((LinearLayout) rootView, lvItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
