/*
 * Inflates or wraps the activity_listsucursales layout, a LinearLayout root holding one required
 * list view under listsucursales_optionlist. Both inflate overloads lead to bind, which returns a
 * binding with the root and that list. If no such child is found, bind throws a
 * NullPointerException naming the ID.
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

/**
 * A view binding class for the layout file res/layout/activity_listsucursales.xml.
 * This provides direct access to the views in that layout file.
 */
public final class ActivityListsucursalesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listsucursalesOptionlist;

  private ActivityListsucursalesBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listsucursalesOptionlist) {
    this.rootView = rootView;
    this.listsucursalesOptionlist = listsucursalesOptionlist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListsucursalesBinding inflate(@NonNull LayoutInflater inflater) {
		// Equivalent to passing a null parent and false, so the root returned is not in any
		// container.
		return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListsucursalesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument keeps the inflater from attaching. Attachment then happens by hand only
    // when asked, and a null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.activity_listsucursales, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListsucursalesBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its ID can be reported.
    int id;
    // The labeled block gives even this single lookup the shared failure path: on a miss, id still
    // holds R.id.listsucursales_optionlist for the message.
    missingId: {
      id = R.id.listsucursales_optionlist;
      ListView listsucursalesOptionlist = ViewBindings.findChildViewById(rootView, id);
      if (listsucursalesOptionlist == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a LinearLayout.
      return new ActivityListsucursalesBinding((LinearLayout) rootView, listsucursalesOptionlist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
