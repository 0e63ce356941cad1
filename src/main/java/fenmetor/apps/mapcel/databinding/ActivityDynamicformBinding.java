/*
 * Binds the activity_dynamicform layout, whose root is itself a LinearLayout. The binding
 * therefore exposes that one view both through getRoot and through dynamicformParent. bind does no
 * child lookups, so it fails only on a null root or a root that is not a LinearLayout.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import fenmetor.apps.mapcel.R;

public final class ActivityDynamicformBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dynamicformParent;

  private ActivityDynamicformBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dynamicformParent) {
    this.rootView = rootView;
    this.dynamicformParent = dynamicformParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDynamicformBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDynamicformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; the manual attach below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_dynamicform, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDynamicformBinding bind(@NonNull View rootView) {
    // With no child searches to fail first, this check is the only guard against a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself is this container, so no search is made; a root of another class throws
    // ClassCastException here.
    LinearLayout dynamicformParent = (LinearLayout) rootView;

    return new ActivityDynamicformBinding((LinearLayout) rootView, dynamicformParent);
  }
}
