/*
 * Inflates or wraps the activity_listprevrelationsbyform layout and binds its LinearLayout root to
 * three text views and one list view, all under IDs starting with listdatasent. inflate builds the
 * view tree and hands it to bind, which checks the four children in the order current, next,
 * option list, prev. bind returns the filled binding or throws a NullPointerException naming the
 * first ID not found.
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

/**
 * A view binding class for the layout file res/layout/activity_listprevrelationsbyform.xml.
 * This provides direct access to the views in that layout file.
 */
public final class ActivityListprevrelationsbyformBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names drop the underscores of the IDs, so this field is found under
   * listdatasent_current; the other three follow the same pattern.
   */
  @NonNull
  public final TextView listdatasentCurrent;

  @NonNull
  public final TextView listdatasentNext;

  @NonNull
  public final ListView listdatasentOptionlist;

  @NonNull
  public final TextView listdatasentPrev;

  private ActivityListprevrelationsbyformBinding(@NonNull LinearLayout rootView,
      @NonNull TextView listdatasentCurrent, @NonNull TextView listdatasentNext,
      @NonNull ListView listdatasentOptionlist, @NonNull TextView listdatasentPrev) {
    this.rootView = rootView;
    this.listdatasentCurrent = listdatasentCurrent;
    this.listdatasentNext = listdatasentNext;
    this.listdatasentOptionlist = listdatasentOptionlist;
    this.listdatasentPrev = listdatasentPrev;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListprevrelationsbyformBinding inflate(@NonNull LayoutInflater inflater) {
		// Delegates with a null parent and no attaching.
		return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListprevrelationsbyformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is given. The parent only shapes layout
    // parameters, and attaching below requires it to be non-null.
    View root = inflater.inflate(R.layout.activity_listprevrelationsbyform, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListprevrelationsbyformBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its ID can be reported.
    int id;
    // If both next and prev are missing, the message names listdatasent_next, because the block
    // exits there and prev is never searched.
    missingId: {
      id = R.id.listdatasent_current;
      TextView listdatasentCurrent = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentCurrent == null) {
        break missingId;
      }

      id = R.id.listdatasent_next;
      TextView listdatasentNext = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentNext == null) {
        break missingId;
      }

      id = R.id.listdatasent_optionlist;
      ListView listdatasentOptionlist = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentOptionlist == null) {
        break missingId;
      }

      id = R.id.listdatasent_prev;
      TextView listdatasentPrev = ViewBindings.findChildViewById(rootView, id);
      if (listdatasentPrev == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout.
      return new ActivityListprevrelationsbyformBinding((LinearLayout) rootView,
          listdatasentCurrent, listdatasentNext, listdatasentOptionlist, listdatasentPrev);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
