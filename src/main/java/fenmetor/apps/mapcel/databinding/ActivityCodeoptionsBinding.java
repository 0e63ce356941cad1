/*
 * Binds the activity_codeoptions layout, whose root is a ListView. The same instance is exposed
 * both through getRoot and through codeoptionsOptionlist. bind does no child lookups, so it
 * succeeds for any non-null ListView root.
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

public final class ActivityCodeoptionsBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView codeoptionsOptionlist;

  private ActivityCodeoptionsBinding(@NonNull ListView rootView,
      @NonNull ListView codeoptionsOptionlist) {
    this.rootView = rootView;
    this.codeoptionsOptionlist = codeoptionsOptionlist;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCodeoptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodeoptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; parent only supplies layout parameters, and addView
    // below requires it to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_codeoptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCodeoptionsBinding bind(@NonNull View rootView) {
    // This explicit check is the only null guard, because no child lookup runs that would fail
    // first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The option list is the root itself; any other root class causes a ClassCastException at this
    // cast.
    ListView codeoptionsOptionlist = (ListView) rootView;

    return new ActivityCodeoptionsBinding((ListView) rootView, codeoptionsOptionlist);
  }
}
