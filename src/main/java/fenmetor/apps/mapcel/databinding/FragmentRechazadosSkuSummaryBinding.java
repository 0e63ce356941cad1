/*
 * Binds the fragment_rechazados_sku_summary layout to the same three typed fields (list, search
 * view and toolbar) under the same IDs used for fragment_rechazados. The inflate overloads feed
 * bind, which throws naming the first missing ID, so a returned instance has all three set.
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

public final class FragmentRechazadosSkuSummaryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView list;

  /**
   * Must resolve to the appcompat SearchView class or a subclass, otherwise bind fails with
   * ClassCastException at the assignment.
   */
  @NonNull
  public final SearchView svSearch;

  @NonNull
  public final Toolbar toolBar1;

  private FragmentRechazadosSkuSummaryBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView list, @NonNull SearchView svSearch, @NonNull Toolbar toolBar1) {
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
  public static FragmentRechazadosSkuSummaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRechazadosSkuSummaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater derive layout params for the root; a true
    // attachToParent adds the view afterwards and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_rechazados_sku_summary, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRechazadosSkuSummaryBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      // Because the IDs are shared, bind accepts any tree whose root is a RelativeLayout and whose
      // descendants carry list, svSearch and toolBar1 with matching types.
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

      return new FragmentRechazadosSkuSummaryBinding((RelativeLayout) rootView, list, svSearch,
          toolBar1);
    }
    // The message carries the full resource name of the failed lookup's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
