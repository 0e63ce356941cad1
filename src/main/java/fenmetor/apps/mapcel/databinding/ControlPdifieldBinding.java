/*
 * Binds the control_pdifield layout, a RelativeLayout with an image button, two text views and a
 * divider, to typed fields by inflating and then binding. bind throws naming the first missing ID,
 * so each field of a returned instance is set.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ControlPdifieldBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton ibtnIcon;

  @NonNull
  public final TextView lblText;

  @NonNull
  public final TextView lblTitle;

  /**
   * Typed as plain View, so any kind of view carrying this ID satisfies the lookup.
   */
  @NonNull
  public final View vwDivider;

  private ControlPdifieldBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton ibtnIcon,
      @NonNull TextView lblText, @NonNull TextView lblTitle, @NonNull View vwDivider) {
    this.rootView = rootView;
    this.ibtnIcon = ibtnIcon;
    this.lblText = lblText;
    this.lblTitle = lblTitle;
    this.vwDivider = vwDivider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlPdifieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlPdifieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; when attachToParent is true, addView below attaches
    // the root, and the parent must not be null.
    View root = inflater.inflate(R.layout.control_pdifield, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlPdifieldBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    // Lookups run in the order ibtnIcon, lblText, lblTitle, vwDivider, and the first one that
    // returns null decides the ID in the message.
    missingId: {
      id = R.id.ibtnIcon;
      ImageButton ibtnIcon = ViewBindings.findChildViewById(rootView, id);
      if (ibtnIcon == null) {
        break missingId;
      }

      id = R.id.lblText;
      TextView lblText = ViewBindings.findChildViewById(rootView, id);
      if (lblText == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.vwDivider;
      View vwDivider = ViewBindings.findChildViewById(rootView, id);
      if (vwDivider == null) {
        break missingId;
      }

      // Throws ClassCastException if the root view is not a RelativeLayout.
      return new ControlPdifieldBinding((RelativeLayout) rootView, ibtnIcon, lblText, lblTitle,
          vwDivider);
    }
    // Expands the failed ID into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
