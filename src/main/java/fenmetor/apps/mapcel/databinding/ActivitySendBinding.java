/*
 * Gives typed access to the views of the activity_send layout: a LinearLayout root, a cancel
 * button, an icon and six text labels. inflate creates the layout and defers to bind, which
 * requires all eight children. bind reports the first absent id through a NullPointerException,
 * and otherwise returns an instance whose fields hold the found views.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivitySendBinding implements ViewBinding {
  /**
   * Returned by getRoot; set once from the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * R.id.btnCancel is the same constant ActivityScanListBinding looks up, but each bind searches
   * only under the rootView it is given, so each binding finds the button in its own tree.
   */
  @NonNull
  public final Button btnCancel;

  /**
   * Typed as ImageView; a view with this id of another class fails with ClassCastException at the
   * lookup in bind.
   */
  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView lblEvtSendCurrent;

  @NonNull
  public final TextView lblEvtSendPics;

  @NonNull
  public final TextView lblEvtSendTotal;

  @NonNull
  public final TextView lblFrmSendCurrent;

  @NonNull
  public final TextView lblFrmSendPics;

  @NonNull
  public final TextView lblFrmSendTotal;

  /**
   * Private; bind is the only caller and passes the views in field order.
   */
  private ActivitySendBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull ImageView imgIcon, @NonNull TextView lblEvtSendCurrent,
      @NonNull TextView lblEvtSendPics, @NonNull TextView lblEvtSendTotal,
      @NonNull TextView lblFrmSendCurrent, @NonNull TextView lblFrmSendPics,
      @NonNull TextView lblFrmSendTotal) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.imgIcon = imgIcon;
    this.lblEvtSendCurrent = lblEvtSendCurrent;
    this.lblEvtSendPics = lblEvtSendPics;
    this.lblEvtSendTotal = lblEvtSendTotal;
    this.lblFrmSendCurrent = lblFrmSendCurrent;
    this.lblFrmSendPics = lblFrmSendPics;
    this.lblFrmSendTotal = lblFrmSendTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySendBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the return value the layout's own root, which bind must receive; attaching,
    // if asked, happens next.
    View root = inflater.inflate(R.layout.activity_send, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySendBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break from any check below jumps past the return to the error path, with id holding the id
    // that failed.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.lblEvtSendCurrent;
      TextView lblEvtSendCurrent = ViewBindings.findChildViewById(rootView, id);
      if (lblEvtSendCurrent == null) {
        break missingId;
      }

      id = R.id.lblEvtSendPics;
      TextView lblEvtSendPics = ViewBindings.findChildViewById(rootView, id);
      if (lblEvtSendPics == null) {
        break missingId;
      }

      id = R.id.lblEvtSendTotal;
      TextView lblEvtSendTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblEvtSendTotal == null) {
        break missingId;
      }

      id = R.id.lblFrmSendCurrent;
      TextView lblFrmSendCurrent = ViewBindings.findChildViewById(rootView, id);
      if (lblFrmSendCurrent == null) {
        break missingId;
      }

      id = R.id.lblFrmSendPics;
      TextView lblFrmSendPics = ViewBindings.findChildViewById(rootView, id);
      if (lblFrmSendPics == null) {
        break missingId;
      }

      id = R.id.lblFrmSendTotal;
      TextView lblFrmSendTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblFrmSendTotal == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast requires a LinearLayout root.
      return new ActivitySendBinding((LinearLayout) rootView, btnCancel, imgIcon, lblEvtSendCurrent,
          lblEvtSendPics, lblEvtSendTotal, lblFrmSendCurrent, lblFrmSendPics, lblFrmSendTotal);
    }
    // A missing imgIcon gives "Missing required view with ID: fenmetor.apps.mapcel:id/imgIcon".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get an exception, never a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
