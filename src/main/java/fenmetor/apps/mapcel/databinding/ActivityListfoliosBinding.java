/*
 * Inflates or wraps the activity_listfolios layout and keeps typed references to its LinearLayout
 * root, a list view, a search view and a toolbar. Both inflate overloads end in bind, which looks
 * up the three children by ID and builds the binding only when all of them are present. Otherwise
 * it throws a NullPointerException that names the first missing ID.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

/**
 * A view binding class for the layout file res/layout/activity_listfolios.xml.
 * This provides direct access to the views in that layout file.
 */
public final class ActivityListfoliosBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listfoliosList;

  @NonNull
  public final SearchView svSearch;

  @NonNull
  public final Toolbar toolBar1;

  private ActivityListfoliosBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listfoliosList, @NonNull SearchView svSearch,
      @NonNull Toolbar toolBar1) {
    this.rootView = rootView;
    this.listfoliosList = listfoliosList;
    this.svSearch = svSearch;
    this.toolBar1 = toolBar1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListfoliosBinding inflate(@NonNull LayoutInflater inflater) {
		// Delegates with no parent and no attaching, so the caller must add getRoot to a container
		// itself.
		return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListfoliosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout parameters for the root, and false keeps the
    // root detached. The root is added below only on request, and then parent must not be null or
    // addView throws.
    View root = inflater.inflate(R.layout.activity_listfolios, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListfoliosBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its ID can be reported.
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the ID just
    // searched. If svSearch is absent, id is R.id.svSearch on exit and toolBar1 is never looked
    // up.
    missingId: {
      id = R.id.listfolios_list;
      ListView listfoliosList = ViewBindings.findChildViewById(rootView, id);
      if (listfoliosList == null) {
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

      // A root that is not a LinearLayout throws ClassCastException here, after all three lookups
      // have succeeded.
      return new ActivityListfoliosBinding((LinearLayout) rootView, listfoliosList, svSearch,
          toolBar1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
