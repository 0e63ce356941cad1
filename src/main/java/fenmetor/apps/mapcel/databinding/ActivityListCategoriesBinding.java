/*
 * Pairs the title TextView and the ListView of the activity_list_categories layout with their
 * LinearLayout root. inflate builds the tree and defers to bind. bind finds both children by ID,
 * title first, and throws a NullPointerException naming the first ID it cannot find.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityListCategoriesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblTitle;

  @NonNull
  public final ListView lvCategories;

  private ActivityListCategoriesBinding(@NonNull LinearLayout rootView, @NonNull TextView lblTitle,
      @NonNull ListView lvCategories) {
    this.rootView = rootView;
    this.lblTitle = lblTitle;
    this.lvCategories = lvCategories;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false. Any call with the flag true must also
    // pass a parent, since the three-argument form then calls parent.addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_list_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListCategoriesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.lvCategories;
      ListView lvCategories = ViewBindings.findChildViewById(rootView, id);
      if (lvCategories == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The root must be a LinearLayout for the cast to
      // hold.
      return new ActivityListCategoriesBinding((LinearLayout) rootView, lblTitle, lvCategories);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
