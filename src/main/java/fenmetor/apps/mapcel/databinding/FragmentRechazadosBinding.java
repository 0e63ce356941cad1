/*
 * Binds the fragment_rechazados layout, a RelativeLayout holding a list, a search view and a
 * toolbar, to typed fields. Inflation goes through bind, which throws naming the first of the
 * three IDs it cannot find.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class FragmentRechazadosBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView list;

  /**
   * This is the androidx appcompat SearchView, not the platform one; the layout element with this
   * ID must be of that class or a subclass, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final SearchView svSearch;

  @NonNull
  public final Toolbar toolBar1;

  private FragmentRechazadosBinding(@NonNull RelativeLayout rootView, @NonNull ListView list,
      @NonNull SearchView svSearch, @NonNull Toolbar toolBar1) {
    this.rootView = rootView;
    this.list = list;
    this.svSearch = svSearch;
    this.toolBar1 = toolBar1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRechazadosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRechazadosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout params here; with attachToParent true, addView is called on
    // it, so a null parent is not allowed in that case.
    View root = inflater.inflate(R.layout.fragment_rechazados, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRechazadosBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      // list, svSearch and toolBar1 are checked in that order, so the earliest missing one is
      // reported.
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.svSearch;
      SearchView svSearch = ViewBindings.findChildViewById(rootView, id);
      if (svSearch == null) {
        break missingId;
      }

      id = R.id.toolBar1;
      Toolbar toolBar1 = ViewBindings.findChildViewById(rootView, id);
      if (toolBar1 == null) {
        break missingId;
      }

      return new FragmentRechazadosBinding((RelativeLayout) rootView, list, svSearch, toolBar1);
    }
    // Turns the failed ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
