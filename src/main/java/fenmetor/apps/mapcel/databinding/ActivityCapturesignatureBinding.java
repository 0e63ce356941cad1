/*
 * Binds the activity_capturesignature layout, a LinearLayout with Cancel, Clear and Getsign
 * buttons, a nested LinearLayout and a signature panel, into typed fields. The inflate methods
 * create the view tree and hand it to bind. bind either finds every child or throws on the first
 * one missing. Unlike the other fields, capturesignatureLinearLayout1 is not a child: it is the
 * root itself, so it and getRoot return the same object.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityCapturesignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button capturesignatureCancel;

  @NonNull
  public final Button capturesignatureClear;

  @NonNull
  public final Button capturesignatureGetsign;

  /**
   * Holds the same instance as rootView, not a separate child view.
   */
  @NonNull
  public final LinearLayout capturesignatureLinearLayout1;

  @NonNull
  public final LinearLayout capturesignatureLinearLayout2;

  @NonNull
  public final LinearLayout capturesignatureSignature;

  private ActivityCapturesignatureBinding(@NonNull LinearLayout rootView,
      @NonNull Button capturesignatureCancel, @NonNull Button capturesignatureClear,
      @NonNull Button capturesignatureGetsign,
      @NonNull LinearLayout capturesignatureLinearLayout1,
      @NonNull LinearLayout capturesignatureLinearLayout2,
      @NonNull LinearLayout capturesignatureSignature) {
    this.rootView = rootView;
    this.capturesignatureCancel = capturesignatureCancel;
    this.capturesignatureClear = capturesignatureClear;
    this.capturesignatureGetsign = capturesignatureGetsign;
    this.capturesignatureLinearLayout1 = capturesignatureLinearLayout1;
    this.capturesignatureLinearLayout2 = capturesignatureLinearLayout2;
    this.capturesignatureSignature = capturesignatureSignature;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCapturesignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCapturesignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view; parent only shapes the layout parameters, and the
    // explicit addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_capturesignature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCapturesignatureBinding bind(@NonNull View rootView) {
    int id;
    // The last id assigned before a break is the one named in the exception. For example, if
    // capturesignature_clear is missing, the cancel button is found, id becomes
    // R.id.capturesignature_clear, and that name is reported.
    missingId: {
      id = R.id.capturesignature_cancel;
      Button capturesignatureCancel = ViewBindings.findChildViewById(rootView, id);
      if (capturesignatureCancel == null) {
        break missingId;
      }

      id = R.id.capturesignature_clear;
      Button capturesignatureClear = ViewBindings.findChildViewById(rootView, id);
      if (capturesignatureClear == null) {
        break missingId;
      }

      id = R.id.capturesignature_getsign;
      Button capturesignatureGetsign = ViewBindings.findChildViewById(rootView, id);
      if (capturesignatureGetsign == null) {
        break missingId;
      }

      // The root already is this layout, so it is taken directly with no child search and no
      // failure path; this cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout capturesignatureLinearLayout1 = (LinearLayout) rootView;

      id = R.id.capturesignature_linearLayout2;
      LinearLayout capturesignatureLinearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (capturesignatureLinearLayout2 == null) {
        break missingId;
      }

      id = R.id.capturesignature_signature;
      LinearLayout capturesignatureSignature = ViewBindings.findChildViewById(rootView, id);
      if (capturesignatureSignature == null) {
        break missingId;
      }

      // Passes rootView twice in effect, as the root and as capturesignatureLinearLayout1.
      return new ActivityCapturesignatureBinding((LinearLayout) rootView, capturesignatureCancel,
          capturesignatureClear, capturesignatureGetsign, capturesignatureLinearLayout1,
          capturesignatureLinearLayout2, capturesignatureSignature);
    }
    // Converts the failing id into a resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
