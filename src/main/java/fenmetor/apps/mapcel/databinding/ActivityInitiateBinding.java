/*
 * Collects nineteen views of the activity_initiate layout into one object so activity code reaches
 * them by field: buttons, two spinners, labels, two panels, image views and text inputs. inflate
 * creates the view tree and passes it to bind, which looks each view up by ID. Only when all
 * nineteen are found does bind call the private constructor, so a partly filled binding cannot
 * exist. A missing view instead surfaces as a NullPointerException naming its resource ID.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import fenmetor.apps.mapcel.R;

/**
 * Every field is final and set once in the constructor, so a binding always refers to the same
 * view objects that bind found; it never queries the layout again.
 */
public final class ActivityInitiateBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button initiateBtnCancel;

  @NonNull
  public final ImageButton initiateBtnCodeOptions;

  @NonNull
  public final Button initiateBtnOk;

  @NonNull
  public final Spinner initiateCmbStatus;

  @NonNull
  public final Spinner initiateCmbSucursal;

  @NonNull
  public final TextView initiateLblStatus;

  @NonNull
  public final TextView initiateLblSucursal;

  @NonNull
  public final LinearLayout initiatePnlCode;

  @NonNull
  public final LinearLayout initiatePnlSucursal;

  @NonNull
  public final ImageView initiateReqQuantity;

  @NonNull
  public final ImageView initiateReqStatus;

  @NonNull
  public final ImageView initiateReqSucursal;

  @NonNull
  public final ImageView initiateReqTotal;

  @NonNull
  public final TextInputEditText initiateTxtCode;

  @NonNull
  public final TextInputEditText initiateTxtComments;

  @NonNull
  public final TextInputEditText initiateTxtQuantity;

  @NonNull
  public final TextInputEditText initiateTxtTotal;

  @NonNull
  public final TextInputEditText initiateTxtTransNumber;

  /**
   * Takes its view from R.id.terminate_reqStatus rather than an initiate_ ID, as the lookup in
   * bind shows.
   */
  @NonNull
  public final ImageView terminateReqStatus;

  /**
   * Private, so the only way in is through bind. Five parameters are ImageView and five are
   * TextInputEditText, so swapping two of the same type in the call from bind would still compile
   * but attach the wrong view to a field.
   */
  private ActivityInitiateBinding(@NonNull LinearLayout rootView, @NonNull Button initiateBtnCancel,
      @NonNull ImageButton initiateBtnCodeOptions, @NonNull Button initiateBtnOk,
      @NonNull Spinner initiateCmbStatus, @NonNull Spinner initiateCmbSucursal,
      @NonNull TextView initiateLblStatus, @NonNull TextView initiateLblSucursal,
      @NonNull LinearLayout initiatePnlCode, @NonNull LinearLayout initiatePnlSucursal,
      @NonNull ImageView initiateReqQuantity, @NonNull ImageView initiateReqStatus,
      @NonNull ImageView initiateReqSucursal, @NonNull ImageView initiateReqTotal,
      @NonNull TextInputEditText initiateTxtCode, @NonNull TextInputEditText initiateTxtComments,
      @NonNull TextInputEditText initiateTxtQuantity, @NonNull TextInputEditText initiateTxtTotal,
      @NonNull TextInputEditText initiateTxtTransNumber, @NonNull ImageView terminateReqStatus) {
    this.rootView = rootView;
    this.initiateBtnCancel = initiateBtnCancel;
    this.initiateBtnCodeOptions = initiateBtnCodeOptions;
    this.initiateBtnOk = initiateBtnOk;
    this.initiateCmbStatus = initiateCmbStatus;
    this.initiateCmbSucursal = initiateCmbSucursal;
    this.initiateLblStatus = initiateLblStatus;
    this.initiateLblSucursal = initiateLblSucursal;
    this.initiatePnlCode = initiatePnlCode;
    this.initiatePnlSucursal = initiatePnlSucursal;
    this.initiateReqQuantity = initiateReqQuantity;
    this.initiateReqStatus = initiateReqStatus;
    this.initiateReqSucursal = initiateReqSucursal;
    this.initiateReqTotal = initiateReqTotal;
    this.initiateTxtCode = initiateTxtCode;
    this.initiateTxtComments = initiateTxtComments;
    this.initiateTxtQuantity = initiateTxtQuantity;
    this.initiateTxtTotal = initiateTxtTotal;
    this.initiateTxtTransNumber = initiateTxtTransNumber;
    this.terminateReqStatus = terminateReqStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInitiateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInitiateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The IDs looked up in bind must all exist in this layout, or every inflate call ends in the
    // exception from bind.
    View root = inflater.inflate(R.layout.activity_initiate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInitiateBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last assigned value survives the break and names
    // the view that failed.
    int id;
    missingId: {
      // Example: if initiate_btnCancel is found but initiate_btnCodeOptions is not, the second
      // check breaks with id set to R.id.initiate_btnCodeOptions, and initiate_btnOk and every
      // later ID are never looked up.
      id = R.id.initiate_btnCancel;
      Button initiateBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (initiateBtnCancel == null) {
        break missingId;
      }

      id = R.id.initiate_btnCodeOptions;
      ImageButton initiateBtnCodeOptions = ViewBindings.findChildViewById(rootView, id);
      if (initiateBtnCodeOptions == null) {
        break missingId;
      }

      id = R.id.initiate_btnOk;
      Button initiateBtnOk = ViewBindings.findChildViewById(rootView, id);
      if (initiateBtnOk == null) {
        break missingId;
      }

      id = R.id.initiate_cmbStatus;
      Spinner initiateCmbStatus = ViewBindings.findChildViewById(rootView, id);
      if (initiateCmbStatus == null) {
        break missingId;
      }

      id = R.id.initiate_cmbSucursal;
      Spinner initiateCmbSucursal = ViewBindings.findChildViewById(rootView, id);
      if (initiateCmbSucursal == null) {
        break missingId;
      }

      id = R.id.initiate_lblStatus;
      TextView initiateLblStatus = ViewBindings.findChildViewById(rootView, id);
      if (initiateLblStatus == null) {
        break missingId;
      }

      id = R.id.initiate_lblSucursal;
      TextView initiateLblSucursal = ViewBindings.findChildViewById(rootView, id);
      if (initiateLblSucursal == null) {
        break missingId;
      }

      id = R.id.initiate_pnlCode;
      // The local's declared type fixes the cast on the generic result, so a view with this ID
      // that is not a LinearLayout throws ClassCastException at this assignment instead of
      // reaching the null check.
      LinearLayout initiatePnlCode = ViewBindings.findChildViewById(rootView, id);
      if (initiatePnlCode == null) {
        break missingId;
      }

      id = R.id.initiate_pnlSucursal;
      LinearLayout initiatePnlSucursal = ViewBindings.findChildViewById(rootView, id);
      if (initiatePnlSucursal == null) {
        break missingId;
      }

      id = R.id.initiate_reqQuantity;
      ImageView initiateReqQuantity = ViewBindings.findChildViewById(rootView, id);
      if (initiateReqQuantity == null) {
        break missingId;
      }

      id = R.id.initiate_reqStatus;
      ImageView initiateReqStatus = ViewBindings.findChildViewById(rootView, id);
      if (initiateReqStatus == null) {
        break missingId;
      }

      id = R.id.initiate_reqSucursal;
      ImageView initiateReqSucursal = ViewBindings.findChildViewById(rootView, id);
      if (initiateReqSucursal == null) {
        break missingId;
      }

      id = R.id.initiate_reqTotal;
      ImageView initiateReqTotal = ViewBindings.findChildViewById(rootView, id);
      if (initiateReqTotal == null) {
        break missingId;
      }

      id = R.id.initiate_txtCode;
      TextInputEditText initiateTxtCode = ViewBindings.findChildViewById(rootView, id);
      if (initiateTxtCode == null) {
        break missingId;
      }

      id = R.id.initiate_txtComments;
      TextInputEditText initiateTxtComments = ViewBindings.findChildViewById(rootView, id);
      if (initiateTxtComments == null) {
        break missingId;
      }

      id = R.id.initiate_txtQuantity;
      TextInputEditText initiateTxtQuantity = ViewBindings.findChildViewById(rootView, id);
      if (initiateTxtQuantity == null) {
        break missingId;
      }

      id = R.id.initiate_txtTotal;
      TextInputEditText initiateTxtTotal = ViewBindings.findChildViewById(rootView, id);
      if (initiateTxtTotal == null) {
        break missingId;
      }

      id = R.id.initiate_txtTransNumber;
      TextInputEditText initiateTxtTransNumber = ViewBindings.findChildViewById(rootView, id);
      if (initiateTxtTransNumber == null) {
        break missingId;
      }

      // Checked last. A layout lacking this ID fails here only after all eighteen earlier views
      // were found.
      id = R.id.terminate_reqStatus;
      ImageView terminateReqStatus = ViewBindings.findChildViewById(rootView, id);
      if (terminateReqStatus == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root must be a LinearLayout for the cast to
      // hold, and the argument order mirrors the constructor's parameter list.
      return new ActivityInitiateBinding((LinearLayout) rootView, initiateBtnCancel,
          initiateBtnCodeOptions, initiateBtnOk, initiateCmbStatus, initiateCmbSucursal,
          initiateLblStatus, initiateLblSucursal, initiatePnlCode, initiatePnlSucursal,
          initiateReqQuantity, initiateReqStatus, initiateReqSucursal, initiateReqTotal,
          initiateTxtCode, initiateTxtComments, initiateTxtQuantity, initiateTxtTotal,
          initiateTxtTransNumber, terminateReqStatus);
    }
    // getResourceName gives the full resource name (package, type and entry), so the message says
    // exactly which ID the layout lacks. The throw means callers never receive a binding with a
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
