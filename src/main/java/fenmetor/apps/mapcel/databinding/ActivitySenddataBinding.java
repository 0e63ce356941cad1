/*
 * Gives typed access to the views of the activity_senddata layout: one cancel button and nine
 * labels under a LinearLayout root. inflate builds the tree and hands its root to bind. bind looks
 * up the ten ids in a fixed order and throws a NullPointerException naming the first one not
 * found. Otherwise it constructs the binding, after which getRoot and every public field refer to
 * the same views.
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

public final class ActivitySenddataBinding implements ViewBinding {
  /**
   * Private; exposed only through getRoot, typed LinearLayout to match the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names drop the underscore after the senddata prefix and camel-case the rest, so
   * senddata_btnCancel becomes senddataBtnCancel.
   */
  @NonNull
  public final Button senddataBtnCancel;

  @NonNull
  public final TextView senddataLblQuality;

  @NonNull
  public final TextView senddataLblReSendCurrent;

  @NonNull
  public final TextView senddataLblReSendPics;

  @NonNull
  public final TextView senddataLblReSendTotal;

  @NonNull
  public final TextView senddataLblSendCurrent;

  @NonNull
  public final TextView senddataLblSendPics;

  @NonNull
  public final TextView senddataLblSendTotal;

  @NonNull
  public final TextView senddataLblStep;

  /**
   * Like every field here, set once and never null after a successful bind.
   */
  @NonNull
  public final TextView senddataLblTiempoCumplido;

  /**
   * Private, with ten view arguments after the root; bind must pass them in this order.
   */
  private ActivitySenddataBinding(@NonNull LinearLayout rootView,
      @NonNull Button senddataBtnCancel, @NonNull TextView senddataLblQuality,
      @NonNull TextView senddataLblReSendCurrent, @NonNull TextView senddataLblReSendPics,
      @NonNull TextView senddataLblReSendTotal, @NonNull TextView senddataLblSendCurrent,
      @NonNull TextView senddataLblSendPics, @NonNull TextView senddataLblSendTotal,
      @NonNull TextView senddataLblStep, @NonNull TextView senddataLblTiempoCumplido) {
    this.rootView = rootView;
    this.senddataBtnCancel = senddataBtnCancel;
    this.senddataLblQuality = senddataLblQuality;
    this.senddataLblReSendCurrent = senddataLblReSendCurrent;
    this.senddataLblReSendPics = senddataLblReSendPics;
    this.senddataLblReSendTotal = senddataLblReSendTotal;
    this.senddataLblSendCurrent = senddataLblSendCurrent;
    this.senddataLblSendPics = senddataLblSendPics;
    this.senddataLblSendTotal = senddataLblSendTotal;
    this.senddataLblStep = senddataLblStep;
    this.senddataLblTiempoCumplido = senddataLblTiempoCumplido;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySenddataBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is created without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySenddataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false regardless of attachToParent so that it returns the layout root and
    // not the parent; a non-null parent still provides layout params.
    View root = inflater.inflate(R.layout.activity_senddata, parent, false);
    // Adding by hand keeps the attach optional; true with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any addView, so a missing child still leaves the root attached to
    // parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static ActivitySenddataBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed check breaks out of this block, skipping the return, with id left at the lookup
    // that failed.
    missingId: {
      // Unlike ActivitySendBinding, which looks up R.id.btnCancel, this cancel button uses its own
      // senddata_btnCancel id.
      id = R.id.senddata_btnCancel;
      Button senddataBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (senddataBtnCancel == null) {
        break missingId;
      }

      id = R.id.senddata_lblQuality;
      TextView senddataLblQuality = ViewBindings.findChildViewById(rootView, id);
      if (senddataLblQuality == null) {
        break missingId;
      }

      id = R.id.senddata_lblReSendCurrent;
      TextView senddataLblReSendCurrent = ViewBindings.findChildViewById(rootView, id);
      if (senddataLblReSendCurrent == null) {
        break missingId;
      }

      id = R.id.senddata_lblReSendPics;
      TextView senddataLblReSendPics = ViewBindings.findChildViewById(rootView, id);
      if (senddataLblReSendPics == null) {
        break missingId;
      }

      id = R.id.senddata_lblReSendTotal;
      TextView senddataLblReSendTotal = ViewBindings.findChildViewById(rootView, id);
      if (senddataLblReSendTotal == null) {
        break missingId;
      }

      id = R.id.senddata_lblSendCurrent;
      TextView senddataLblSendCurrent = ViewBindings.findChildViewById(rootView, id);
      if (senddataLblSendCurrent == null) {
        break missingId;
      }

      id = R.id.senddata_lblSendPics;
      TextView senddataLblSendPics = ViewBindings.findChildViewById(rootView, id);
      if (senddataLblSendPics == null) {
        break missingId;
      }

      id = R.id.senddata_lblSendTotal;
      TextView senddataLblSendTotal = ViewBindings.findChildViewById(rootView, id);
      if (senddataLblSendTotal == null) {
        break missingId;
      }

      id = R.id.senddata_lblStep;
      TextView senddataLblStep = ViewBindings.findChildViewById(rootView, id);
      if (senddataLblStep == null) {
        break missingId;
      }

      // Last lookup; if only this label is absent, all nine earlier views were found but are
      // discarded by the throw.
      id = R.id.senddata_lblTiempoCumplido;
      TextView senddataLblTiempoCumplido = ViewBindings.findChildViewById(rootView, id);
      if (senddataLblTiempoCumplido == null) {
        break missingId;
      }

      return new ActivitySenddataBinding((LinearLayout) rootView, senddataBtnCancel,
          senddataLblQuality, senddataLblReSendCurrent, senddataLblReSendPics,
          senddataLblReSendTotal, senddataLblSendCurrent, senddataLblSendPics,
          senddataLblSendTotal, senddataLblStep, senddataLblTiempoCumplido);
    }
    // A missing step label gives "Missing required view with ID:
    // fenmetor.apps.mapcel:id/senddata_lblStep".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
