/*
 * Wraps the activity_listforms layout, whose root view is itself the option list, so one ListView
 * object is stored both as the root and as listformsOptionlist. bind does no child lookups; it
 * only rejects null and casts.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fenmetor.apps.mapcel.R;

/**
 * A view binding class for the layout file res/layout/activity_listforms.xml.
 * This provides direct access to the views in that layout file.
 */
public final class ActivityListformsBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView listformsOptionlist;

  private ActivityListformsBinding(@NonNull ListView rootView,
      @NonNull ListView listformsOptionlist) {
    this.rootView = rootView;
    this.listformsOptionlist = listformsOptionlist;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListformsBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListformsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_listforms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListformsBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java, so without this check the binding would hold
    // null in both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ListView throws ClassCastException here.
    ListView listformsOptionlist = (ListView) rootView;

    return new ActivityListformsBinding((ListView) rootView, listformsOptionlist);
  }
}
