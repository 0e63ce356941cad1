/*
 * Binds the views of the activity_terminate layout to typed fields, so callers reach the two
 * buttons, the status spinner, three image views and six text inputs without their own lookups.
 * Either inflate overload creates the view tree and hands it to bind, which finds each required
 * child by ID and builds the object through the private constructor. bind can also be called
 * directly on a tree that already exists. A null lookup stops binding and raises an exception
 * naming the missing ID, so a returned instance has every field set.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityTerminateBinding implements ViewBinding {
  /**
   * Root of the bound layout, returned by getRoot; bind casts the view it is given to
   * LinearLayout, so the layout's top element has to be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button terminateBtnCancel;

  @NonNull
  public final Button terminateBtnOk;

  @NonNull
  public final Spinner terminateCmbStatus;

  @NonNull
  public final ImageView terminateReqQuantity;

  @NonNull
  public final ImageView terminateReqStatus;

  @NonNull
  public final ImageView terminateReqTotal;

  @NonNull
  public final EditText terminateTxtAcum;

  @NonNull
  public final EditText terminateTxtCode;

  @NonNull
  public final EditText terminateTxtComments;

  @NonNull
  public final EditText terminateTxtQuantity;

  @NonNull
  public final EditText terminateTxtTotal;

  @NonNull
  public final EditText terminateTxtTransNumber;

  /**
   * Private, so instances come only from bind, after each argument has passed a null check.
   */
  private ActivityTerminateBinding(@NonNull LinearLayout rootView,
      @NonNull Button terminateBtnCancel, @NonNull Button terminateBtnOk,
      @NonNull Spinner terminateCmbStatus, @NonNull ImageView terminateReqQuantity,
      @NonNull ImageView terminateReqStatus, @NonNull ImageView terminateReqTotal,
      @NonNull EditText terminateTxtAcum, @NonNull EditText terminateTxtCode,
      @NonNull EditText terminateTxtComments, @NonNull EditText terminateTxtQuantity,
      @NonNull EditText terminateTxtTotal, @NonNull EditText terminateTxtTransNumber) {
    this.rootView = rootView;
    this.terminateBtnCancel = terminateBtnCancel;
    this.terminateBtnOk = terminateBtnOk;
    this.terminateCmbStatus = terminateCmbStatus;
    this.terminateReqQuantity = terminateReqQuantity;
    this.terminateReqStatus = terminateReqStatus;
    this.terminateReqTotal = terminateReqTotal;
    this.terminateTxtAcum = terminateTxtAcum;
    this.terminateTxtCode = terminateTxtCode;
    this.terminateTxtComments = terminateTxtComments;
    this.terminateTxtQuantity = terminateTxtQuantity;
    this.terminateTxtTotal = terminateTxtTotal;
    this.terminateTxtTransNumber = terminateTxtTransNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, so the root's layout_* attributes get no container
   * to build layout params against; use the three-argument form when the view will be placed in a
   * known parent.
   */
  @NonNull
  public static ActivityTerminateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTerminateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; the inflater
    // itself never attaches, because the step below handles attachToParent. When attachToParent is
    // true the parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_terminate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Runs the same lookups as a direct bind call, so a layout that lacks one of the IDs fails
    // here too.
    return bind(root);
  }

  @NonNull
  public static ActivityTerminateBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    // Lookup order decides which ID the exception names: if both the OK button and the comments
    // field were missing, only terminate_btnOk is reported because it is checked first.
    missingId: {
      id = R.id.terminate_btnCancel;
      Button terminateBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (terminateBtnCancel == null) {
        break missingId;
      }

      id = R.id.terminate_btnOk;
      Button terminateBtnOk = ViewBindings.findChildViewById(rootView, id);
      if (terminateBtnOk == null) {
        break missingId;
      }

      id = R.id.terminate_cmbStatus;
      Spinner terminateCmbStatus = ViewBindings.findChildViewById(rootView, id);
      if (terminateCmbStatus == null) {
        break missingId;
      }

      id = R.id.terminate_reqQuantity;
      ImageView terminateReqQuantity = ViewBindings.findChildViewById(rootView, id);
      if (terminateReqQuantity == null) {
        break missingId;
      }

      id = R.id.terminate_reqStatus;
      ImageView terminateReqStatus = ViewBindings.findChildViewById(rootView, id);
      if (terminateReqStatus == null) {
        break missingId;
      }

      id = R.id.terminate_reqTotal;
      ImageView terminateReqTotal = ViewBindings.findChildViewById(rootView, id);
      if (terminateReqTotal == null) {
        break missingId;
      }

      id = R.id.terminate_txtAcum;
      EditText terminateTxtAcum = ViewBindings.findChildViewById(rootView, id);
      if (terminateTxtAcum == null) {
        break missingId;
      }

      id = R.id.terminate_txtCode;
      EditText terminateTxtCode = ViewBindings.findChildViewById(rootView, id);
      if (terminateTxtCode == null) {
        break missingId;
      }

      id = R.id.terminate_txtComments;
      EditText terminateTxtComments = ViewBindings.findChildViewById(rootView, id);
      if (terminateTxtComments == null) {
        break missingId;
      }

      id = R.id.terminate_txtQuantity;
      EditText terminateTxtQuantity = ViewBindings.findChildViewById(rootView, id);
      if (terminateTxtQuantity == null) {
        break missingId;
      }

      id = R.id.terminate_txtTotal;
      EditText terminateTxtTotal = ViewBindings.findChildViewById(rootView, id);
      if (terminateTxtTotal == null) {
        break missingId;
      }

      id = R.id.terminate_txtTransNumber;
      EditText terminateTxtTransNumber = ViewBindings.findChildViewById(rootView, id);
      if (terminateTxtTransNumber == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast throws ClassCastException if the
      // root view is not a LinearLayout.
      return new ActivityTerminateBinding((LinearLayout) rootView, terminateBtnCancel,
          terminateBtnOk, terminateCmbStatus, terminateReqQuantity, terminateReqStatus,
          terminateReqTotal, terminateTxtAcum, terminateTxtCode, terminateTxtComments,
          terminateTxtQuantity, terminateTxtTotal, terminateTxtTransNumber);
    }
    // id still holds the ID of the lookup that failed, and getResourceName expands it to the full
    // package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Binding cannot go on without the view, so the failure surfaces at bind time rather than
    // later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
