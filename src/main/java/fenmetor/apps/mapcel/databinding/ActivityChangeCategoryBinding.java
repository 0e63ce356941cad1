/*
 * Binds the activity_change_category layout, whose root is itself a ListView. The binding
 * therefore holds a single view under two names: rootView and lvItems refer to the same instance.
 * No child lookups take place, so the only ways bind can fail are a null root or a root of another
 * type.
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

public final class ActivityChangeCategoryBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView lvItems;

  private ActivityChangeCategoryBinding(@NonNull ListView rootView, @NonNull ListView lvItems) {
    this.rootView = rootView;
    this.lvItems = lvItems;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, if given, only supplies layout parameters; attaching happens below and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_change_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeCategoryBinding bind(@NonNull View rootView) {
    // No child search would otherwise catch a null root, so this explicit check does; the message
    // names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search is needed because the root is the list; a root that is not a ListView fails here
    // with ClassCastException.
    ListView lvItems = (ListView) rootView;

    return new ActivityChangeCategoryBinding((ListView) rootView, lvItems);
  }
}
