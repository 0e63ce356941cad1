/*
 * Binds the views of the activity_cambaceo layout into one object with a typed field for each
 * view. The layout has a RelativeLayout root holding a status ListView, a comments EditText, OK
 * and Cancel buttons and two LinearLayout panels. Both inflate methods end in bind, which can also
 * be called directly with a root that is already inflated. bind looks up each required child once
 * and fails fast if any is absent, so after construction every field is non-null and no lookup has
 * to be repeated.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityCambaceoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button mediumstateBtnCancel;

  @NonNull
  public final Button mediumstateBtnOk;

  @NonNull
  public final ListView mediumstateListstatus;

  @NonNull
  public final EditText mediumstateTxtComments;

  @NonNull
  public final LinearLayout pnlButtons;

  @NonNull
  public final LinearLayout pnlFields;

  /**
   * Private, so bind is the only way to build an instance, and it passes only views it has already
   * found.
   */
  private ActivityCambaceoBinding(@NonNull RelativeLayout rootView,
      @NonNull Button mediumstateBtnCancel, @NonNull Button mediumstateBtnOk,
      @NonNull ListView mediumstateListstatus, @NonNull EditText mediumstateTxtComments,
      @NonNull LinearLayout pnlButtons, @NonNull LinearLayout pnlFields) {
    this.rootView = rootView;
    this.mediumstateBtnCancel = mediumstateBtnCancel;
    this.mediumstateBtnOk = mediumstateBtnOk;
    this.mediumstateListstatus = mediumstateListstatus;
    this.mediumstateTxtComments = mediumstateTxtComments;
    this.pnlButtons = pnlButtons;
    this.pnlFields = pnlFields;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCambaceoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCambaceoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters;
    // attaching is done by hand below, which means parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_cambaceo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCambaceoBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this labeled block leaves id
    // on the first view not found. For example, if mediumstate_btnOk is absent, the cancel button
    // is found first, id becomes R.id.mediumstate_btnOk, and the exception below names that
    // resource.
    missingId: {
      id = R.id.mediumstate_btnCancel;
      Button mediumstateBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (mediumstateBtnCancel == null) {
        break missingId;
      }

      id = R.id.mediumstate_btnOk;
      Button mediumstateBtnOk = ViewBindings.findChildViewById(rootView, id);
      if (mediumstateBtnOk == null) {
        break missingId;
      }

      id = R.id.mediumstate_liststatus;
      ListView mediumstateListstatus = ViewBindings.findChildViewById(rootView, id);
      if (mediumstateListstatus == null) {
        break missingId;
      }

      id = R.id.mediumstate_txtComments;
      EditText mediumstateTxtComments = ViewBindings.findChildViewById(rootView, id);
      if (mediumstateTxtComments == null) {
        break missingId;
      }

      id = R.id.pnlButtons;
      LinearLayout pnlButtons = ViewBindings.findChildViewById(rootView, id);
      if (pnlButtons == null) {
        break missingId;
      }

      id = R.id.pnlFields;
      LinearLayout pnlFields = ViewBindings.findChildViewById(rootView, id);
      if (pnlFields == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout; any other root type fails here with
      // ClassCastException.
      return new ActivityCambaceoBinding((RelativeLayout) rootView, mediumstateBtnCancel,
          mediumstateBtnOk, mediumstateListstatus, mediumstateTxtComments, pnlButtons, pnlFields);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
