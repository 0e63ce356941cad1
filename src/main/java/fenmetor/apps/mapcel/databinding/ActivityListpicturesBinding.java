/*
 * Inflates or wraps the activity_listpictures layout, whose LinearLayout root must contain one
 * list view under listpictures_optionlist. inflate always ends in bind, which returns a binding
 * holding the root and that list. If the list is absent, bind throws a NullPointerException naming
 * the ID.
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
 * A view binding class for the layout file res/layout/activity_listpictures.xml.
 * This provides direct access to the views in that layout file.
 */
public final class ActivityListpicturesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listpicturesOptionlist;

  private ActivityListpicturesBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listpicturesOptionlist) {
    this.rootView = rootView;
    this.listpicturesOptionlist = listpicturesOptionlist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListpicturesBinding inflate(@NonNull LayoutInflater inflater) {
		// Same as calling the three-argument form with a null parent and false, which leaves the
		// new root unattached.
		return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListpicturesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching. When attachToParent is true, the root
    // is added by hand and parent must be non-null.
    View root = inflater.inflate(R.layout.activity_listpictures, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListpicturesBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its ID can be reported.
    int id;
    missingId: {
      id = R.id.listpictures_optionlist;
      ListView listpicturesOptionlist = ViewBindings.findChildViewById(rootView, id);
      if (listpicturesOptionlist == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a LinearLayout; otherwise ClassCastException is
      // thrown even though the lookup succeeded.
      return new ActivityListpicturesBinding((LinearLayout) rootView, listpicturesOptionlist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
