/*
 * Exposes the cancel button, icon and two text labels of the activity_getlocation layout as typed
 * fields on one object. Callers get an instance from inflate, which creates the views, or from
 * bind, which wraps a root that already exists. Either way, every view is checked before the
 * object is built, so the fields are never null afterwards.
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

public final class ActivityGetlocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView lblQuality;

  @NonNull
  public final TextView lblTiempoCumplido;

  private ActivityGetlocationBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull ImageView imgIcon, @NonNull TextView lblQuality,
      @NonNull TextView lblTiempoCumplido) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.imgIcon = imgIcon;
    this.lblQuality = lblQuality;
    this.lblTiempoCumplido = lblTiempoCumplido;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGetlocationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGetlocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets parent supply layout params for the root. The view is attached only
    // by the addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_getlocation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGetlocationBinding bind(@NonNull View rootView) {
    // Lookups run in field order, and the first missing view ends the search, so the error reports
    // only that one ID even when later ones are missing too.
    int id;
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

      id = R.id.lblQuality;
      TextView lblQuality = ViewBindings.findChildViewById(rootView, id);
      if (lblQuality == null) {
        break missingId;
      }

      id = R.id.lblTiempoCumplido;
      TextView lblTiempoCumplido = ViewBindings.findChildViewById(rootView, id);
      if (lblTiempoCumplido == null) {
        break missingId;
      }

      return new ActivityGetlocationBinding((LinearLayout) rootView, btnCancel, imgIcon, lblQuality,
          lblTiempoCumplido);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
