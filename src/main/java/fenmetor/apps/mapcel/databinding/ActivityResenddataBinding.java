/*
 * Binds the activity_resenddata layout: a LinearLayout root with a required Button and four
 * required TextViews. inflate creates the tree and passes it to bind, which looks each view up by
 * id in order. bind either builds the binding or throws as soon as one is missing.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityResenddataBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Non-null in any binding returned by bind or inflate.
   */
  public final Button resenddataBtnCancel;

  public final TextView resenddataLblReSendCurrent;

  public final TextView resenddataLblReSendPics;

  public final TextView resenddataLblReSendTotal;

  public final TextView resenddataLblStep;

  private ActivityResenddataBinding(LinearLayout rootView, Button resenddataBtnCancel,
      TextView resenddataLblReSendCurrent, TextView resenddataLblReSendPics,
      TextView resenddataLblReSendTotal, TextView resenddataLblStep) {
    this.rootView = rootView;
    this.resenddataBtnCancel = resenddataBtnCancel;
    this.resenddataLblReSendCurrent = resenddataLblReSendCurrent;
    this.resenddataLblReSendPics = resenddataLblReSendPics;
    this.resenddataLblReSendTotal = resenddataLblReSendTotal;
    this.resenddataLblStep = resenddataLblStep;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and no attachment, so placing getRoot() into the screen is left to the caller.
   */
  public static ActivityResenddataBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityResenddataBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is kept out of the inflate call because inflating with attach=true would return
    // the parent. That would hand bind the parent instead of this layout's LinearLayout root.
    View root = inflater.inflate(R.layout.activity_resenddata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityResenddataBinding bind(View rootView) {
    int id;
    // Example: if resenddata_lblReSendPics is absent, the first two lookups succeed and the third
    // breaks with id set to that view. The last two lookups never run.
    missingId: {
      id = R.id.resenddata_btnCancel;
      Button resenddataBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (resenddataBtnCancel == null) {
        break missingId;
      }

      id = R.id.resenddata_lblReSendCurrent;
      TextView resenddataLblReSendCurrent = ViewBindings.findChildViewById(rootView, id);
      if (resenddataLblReSendCurrent == null) {
        break missingId;
      }

      id = R.id.resenddata_lblReSendPics;
      TextView resenddataLblReSendPics = ViewBindings.findChildViewById(rootView, id);
      if (resenddataLblReSendPics == null) {
        break missingId;
      }

      id = R.id.resenddata_lblReSendTotal;
      TextView resenddataLblReSendTotal = ViewBindings.findChildViewById(rootView, id);
      if (resenddataLblReSendTotal == null) {
        break missingId;
      }

      id = R.id.resenddata_lblStep;
      TextView resenddataLblStep = ViewBindings.findChildViewById(rootView, id);
      if (resenddataLblStep == null) {
        break missingId;
      }

      // Constructed only after all five checks pass. The cast fails with ClassCastException if the
      // root is not a LinearLayout.
      return new ActivityResenddataBinding((LinearLayout) rootView, resenddataBtnCancel,
          resenddataLblReSendCurrent, resenddataLblReSendPics, resenddataLblReSendTotal,
          resenddataLblStep);
    }
    // The message is the fixed prefix followed by a resource name ending in id/ and the entry, for
    // example id/resenddata_lblStep when the final lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
