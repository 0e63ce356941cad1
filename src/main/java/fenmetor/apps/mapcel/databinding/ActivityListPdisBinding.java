/*
 * Binds the activity_list_pdis layout: a ListView, an appcompat SearchView and an appcompat
 * Toolbar under a LinearLayout root. Both inflate overloads end in bind. bind checks the three IDs
 * in turn and builds the binding only when all are present.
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

public final class ActivityListPdisBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvItems;

  /**
   * This is the androidx.appcompat SearchView, not android.widget.SearchView. Code that configures
   * it works against the appcompat class's API.
   */
  @NonNull
  public final SearchView svSearch;

  @NonNull
  public final Toolbar toolBar1;

  private ActivityListPdisBinding(@NonNull LinearLayout rootView, @NonNull ListView lvItems,
      @NonNull SearchView svSearch, @NonNull Toolbar toolBar1) {
    this.rootView = rootView;
    this.lvItems = lvItems;
    this.svSearch = svSearch;
    this.toolBar1 = toolBar1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListPdisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListPdisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_list_pdis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListPdisBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order matters only for error reporting. If lvItems and toolBar1 are both absent, the
      // message names lvItems, because the first failed check breaks out before toolBar1 is tried.
      id = R.id.lvItems;
      ListView lvItems = ViewBindings.findChildViewById(rootView, id);
      if (lvItems == null) {
        break missingId;
      }

      id = R.id.svSearch;
      SearchView svSearch = ViewBindings.findChildViewById(rootView, id);
      if (svSearch == null) {
        break missingId;
      }

      id = R.id.toolBar1;
      // A view under this ID that is a framework android.widget.Toolbar rather than the appcompat
      // one fails the cast at this assignment with ClassCastException before the null check.
      Toolbar toolBar1 = ViewBindings.findChildViewById(rootView, id);
      if (toolBar1 == null) {
        break missingId;
      }

      return new ActivityListPdisBinding((LinearLayout) rootView, lvItems, svSearch, toolBar1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
