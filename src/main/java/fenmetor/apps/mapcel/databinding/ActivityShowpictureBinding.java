/*
 * Gives typed access to the three views of the activity_showpicture layout under a LinearLayout
 * root. inflate builds that layout, and bind checks the cancel button, delete button and image in
 * that order. bind throws a NullPointerException for the first absent one and otherwise returns a
 * fixed set of references.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityShowpictureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button showpictureBtnCancel;

  @NonNull
  public final Button showpictureBtnDelete;

  @NonNull
  public final ImageView showpictureImage;

  /**
   * Private; only bind calls it, with all three views non-null.
   */
  private ActivityShowpictureBinding(@NonNull LinearLayout rootView,
      @NonNull Button showpictureBtnCancel, @NonNull Button showpictureBtnDelete,
      @NonNull ImageView showpictureImage) {
    this.rootView = rootView;
    this.showpictureBtnCancel = showpictureBtnCancel;
    this.showpictureBtnDelete = showpictureBtnDelete;
    this.showpictureImage = showpictureImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShowpictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShowpictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value the layout root rather than the parent; attaching follows only
    // when requested, and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_showpicture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShowpictureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break here jumps past the return, leaving id set to the view that was missing.
    missingId: {
      // Checked first, so if both buttons are absent the message names showpicture_btnCancel.
      id = R.id.showpicture_btnCancel;
      Button showpictureBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (showpictureBtnCancel == null) {
        break missingId;
      }

      id = R.id.showpicture_btnDelete;
      Button showpictureBtnDelete = ViewBindings.findChildViewById(rootView, id);
      if (showpictureBtnDelete == null) {
        break missingId;
      }

      id = R.id.showpicture_image;
      ImageView showpictureImage = ViewBindings.findChildViewById(rootView, id);
      if (showpictureImage == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new ActivityShowpictureBinding((LinearLayout) rootView, showpictureBtnCancel,
          showpictureBtnDelete, showpictureImage);
    }
    // A missing image gives "Missing required view with ID:
    // fenmetor.apps.mapcel:id/showpicture_image".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
