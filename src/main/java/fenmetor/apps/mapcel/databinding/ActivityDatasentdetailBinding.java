/*
 * Binds the activity_datasentdetail layout, a LinearLayout holding a delete button, eight
 * TextViews and a LinearLayout for pictures, into typed fields. Both inflate methods hand the new
 * view tree to bind. bind searches the ten children in a fixed order and stops at the first one it
 * cannot find. As a result, a constructed binding always holds every view, and an incomplete
 * layout never produces a partly filled object.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityDatasentdetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final TextView datasentdetailClosed;

  @NonNull
  public final TextView datasentdetailDate;

  @NonNull
  public final TextView datasentdetailFields;

  @NonNull
  public final TextView datasentdetailNumber;

  @NonNull
  public final TextView datasentdetailPdi;

  /**
   * A LinearLayout, not a TextView like its neighbours, so the layout element under
   * datasentdetail_pictures must be a LinearLayout or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout datasentdetailPictures;

  @NonNull
  public final TextView datasentdetailSent;

  @NonNull
  public final TextView datasentdetailTitle;

  @NonNull
  public final TextView lblPosibleError;

  /**
   * Private so that only bind, after all ten lookups succeed, can create an instance.
   */
  private ActivityDatasentdetailBinding(@NonNull LinearLayout rootView, @NonNull Button btnDelete,
      @NonNull TextView datasentdetailClosed, @NonNull TextView datasentdetailDate,
      @NonNull TextView datasentdetailFields, @NonNull TextView datasentdetailNumber,
      @NonNull TextView datasentdetailPdi, @NonNull LinearLayout datasentdetailPictures,
      @NonNull TextView datasentdetailSent, @NonNull TextView datasentdetailTitle,
      @NonNull TextView lblPosibleError) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.datasentdetailClosed = datasentdetailClosed;
    this.datasentdetailDate = datasentdetailDate;
    this.datasentdetailFields = datasentdetailFields;
    this.datasentdetailNumber = datasentdetailNumber;
    this.datasentdetailPdi = datasentdetailPdi;
    this.datasentdetailPictures = datasentdetailPictures;
    this.datasentdetailSent = datasentdetailSent;
    this.datasentdetailTitle = datasentdetailTitle;
    this.lblPosibleError = lblPosibleError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDatasentdetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDatasentdetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; parent only provides layout parameters, and addView
    // below requires it to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_datasentdetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDatasentdetailBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before searching, so a break leaves id on the missing view. For
    // example, if datasentdetail_pictures is absent, the six earlier views are found, id becomes
    // R.id.datasentdetail_pictures, and the three later lookups never run.
    missingId: {
      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.datasentdetail_closed;
      TextView datasentdetailClosed = ViewBindings.findChildViewById(rootView, id);
      if (datasentdetailClosed == null) {
        break missingId;
      }

      id = R.id.datasentdetail_date;
      TextView datasentdetailDate = ViewBindings.findChildViewById(rootView, id);
      if (datasentdetailDate == null) {
        break missingId;
      }

      id = R.id.datasentdetail_fields;
      TextView datasentdetailFields = ViewBindings.findChildViewById(rootView, id);
      if (datasentdetailFields == null) {
        break missingId;
      }

      id = R.id.datasentdetail_number;
      TextView datasentdetailNumber = ViewBindings.findChildViewById(rootView, id);
      if (datasentdetailNumber == null) {
        break missingId;
      }

      id = R.id.datasentdetail_pdi;
      TextView datasentdetailPdi = ViewBindings.findChildViewById(rootView, id);
      if (datasentdetailPdi == null) {
        break missingId;
      }

      id = R.id.datasentdetail_pictures;
      LinearLayout datasentdetailPictures = ViewBindings.findChildViewById(rootView, id);
      if (datasentdetailPictures == null) {
        break missingId;
      }

      id = R.id.datasentdetail_sent;
      TextView datasentdetailSent = ViewBindings.findChildViewById(rootView, id);
      if (datasentdetailSent == null) {
        break missingId;
      }

      id = R.id.datasentdetail_title;
      TextView datasentdetailTitle = ViewBindings.findChildViewById(rootView, id);
      if (datasentdetailTitle == null) {
        break missingId;
      }

      id = R.id.lblPosibleError;
      TextView lblPosibleError = ViewBindings.findChildViewById(rootView, id);
      if (lblPosibleError == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ActivityDatasentdetailBinding((LinearLayout) rootView, btnDelete,
          datasentdetailClosed, datasentdetailDate, datasentdetailFields, datasentdetailNumber,
          datasentdetailPdi, datasentdetailPictures, datasentdetailSent, datasentdetailTitle,
          lblPosibleError);
    }
    // Uses the resource name of the first missing id, not its number, in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
