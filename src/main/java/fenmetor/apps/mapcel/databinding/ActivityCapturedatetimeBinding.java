/*
 * Binds the activity_capturedatetime layout, a LinearLayout holding OK and Cancel buttons, two
 * TextViews and the app's ScrollableDatePicker and ScrollableTimePicker widgets, into typed
 * fields. Callers inflate the layout or pass an existing root to bind. bind searches the children
 * in a fixed order and throws on the first id it cannot find. Because of this, a successfully
 * built binding always has all six views, and the pickers are the custom types rather than the
 * platform ones.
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
import fenmetor.apps.mapcel.logic.ScrollableDatePicker;
import fenmetor.apps.mapcel.logic.ScrollableTimePicker;

public final class ActivityCapturedatetimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button capturedatetimeBtnCancel;

  @NonNull
  public final Button capturedatetimeBtnOk;

  /**
   * Typed as the app's own picker, so the layout must declare this exact class (or a subclass)
   * under capturedatetime_date.
   */
  @NonNull
  public final ScrollableDatePicker capturedatetimeDate;

  @NonNull
  public final TextView capturedatetimeField;

  @NonNull
  public final TextView capturedatetimeHelp;

  @NonNull
  public final ScrollableTimePicker capturedatetimeTime;

  private ActivityCapturedatetimeBinding(@NonNull LinearLayout rootView,
      @NonNull Button capturedatetimeBtnCancel, @NonNull Button capturedatetimeBtnOk,
      @NonNull ScrollableDatePicker capturedatetimeDate, @NonNull TextView capturedatetimeField,
      @NonNull TextView capturedatetimeHelp, @NonNull ScrollableTimePicker capturedatetimeTime) {
    this.rootView = rootView;
    this.capturedatetimeBtnCancel = capturedatetimeBtnCancel;
    this.capturedatetimeBtnOk = capturedatetimeBtnOk;
    this.capturedatetimeDate = capturedatetimeDate;
    this.capturedatetimeField = capturedatetimeField;
    this.capturedatetimeHelp = capturedatetimeHelp;
    this.capturedatetimeTime = capturedatetimeTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCapturedatetimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCapturedatetimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; parent only provides layout parameters, and it must be
    // non-null when attachToParent is true because addView is then called on it.
    View root = inflater.inflate(R.layout.activity_capturedatetime, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCapturedatetimeBinding bind(@NonNull View rootView) {
    int id;
    // The id variable always holds the id being searched for, so a break here reports that view.
    // For example, a missing capturedatetime_help after field is found leaves id as
    // R.id.capturedatetime_help.
    missingId: {
      id = R.id.capturedatetime_btnCancel;
      Button capturedatetimeBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (capturedatetimeBtnCancel == null) {
        break missingId;
      }

      id = R.id.capturedatetime_btnOk;
      Button capturedatetimeBtnOk = ViewBindings.findChildViewById(rootView, id);
      if (capturedatetimeBtnOk == null) {
        break missingId;
      }

      id = R.id.capturedatetime_date;
      // The generic lookup is cast to ScrollableDatePicker on assignment, so a different widget
      // class under this id throws ClassCastException rather than taking the null path.
      ScrollableDatePicker capturedatetimeDate = ViewBindings.findChildViewById(rootView, id);
      if (capturedatetimeDate == null) {
        break missingId;
      }

      id = R.id.capturedatetime_field;
      TextView capturedatetimeField = ViewBindings.findChildViewById(rootView, id);
      if (capturedatetimeField == null) {
        break missingId;
      }

      id = R.id.capturedatetime_help;
      TextView capturedatetimeHelp = ViewBindings.findChildViewById(rootView, id);
      if (capturedatetimeHelp == null) {
        break missingId;
      }

      id = R.id.capturedatetime_time;
      ScrollableTimePicker capturedatetimeTime = ViewBindings.findChildViewById(rootView, id);
      if (capturedatetimeTime == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ActivityCapturedatetimeBinding((LinearLayout) rootView, capturedatetimeBtnCancel,
          capturedatetimeBtnOk, capturedatetimeDate, capturedatetimeField, capturedatetimeHelp,
          capturedatetimeTime);
    }
    // The missing view is reported by resource name, not by number, to keep the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
