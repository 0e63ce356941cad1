/*
 * Holds the single option ListView of the activity_listdependencyoption layout together with its
 * LinearLayout root. The inflate overloads create the layout and pass its root to bind. bind finds
 * the list by ID and returns the binding, or throws a NullPointerException naming the ID when the
 * layout has no such view.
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

public final class ActivityListdependencyoptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listdependencyoptionOptionlist;

  private ActivityListdependencyoptionBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listdependencyoptionOptionlist) {
    this.rootView = rootView;
    this.listdependencyoptionOptionlist = listdependencyoptionOptionlist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListdependencyoptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListdependencyoptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_listdependencyoption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListdependencyoptionBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup the labeled block has one exit, so id is always
    // R.id.listdependencyoption_optionlist when the code below the block runs.
    missingId: {
      id = R.id.listdependencyoption_optionlist;
      ListView listdependencyoptionOptionlist = ViewBindings.findChildViewById(rootView, id);
      if (listdependencyoptionOptionlist == null) {
        break missingId;
      }

      return new ActivityListdependencyoptionBinding((LinearLayout) rootView,
          listdependencyoptionOptionlist);
    }
    // getResourceName turns the numeric ID into its resource name so the message is readable. The
    // throw means no binding is returned for a layout lacking the list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
