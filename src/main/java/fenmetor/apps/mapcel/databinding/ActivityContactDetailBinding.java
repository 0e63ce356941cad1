/*
 * Binds the activity_contact_detail layout, a ScrollView root with two LinearLayout panels,
 * pnlFields and pnlMain, into typed fields. Callers inflate the layout or pass an existing root to
 * bind. bind throws unless both panels are found, so a returned binding always holds both.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityContactDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout pnlFields;

  @NonNull
  public final LinearLayout pnlMain;

  private ActivityContactDetailBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout pnlFields, @NonNull LinearLayout pnlMain) {
    this.rootView = rootView;
    this.pnlFields = pnlFields;
    this.pnlMain = pnlMain;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters here; the explicit attach below needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_contact_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactDetailBinding bind(@NonNull View rootView) {
    int id;
    // pnlFields is searched before pnlMain, so if both are absent the exception names pnlFields,
    // the first one assigned to id.
    missingId: {
      id = R.id.pnlFields;
      LinearLayout pnlFields = ViewBindings.findChildViewById(rootView, id);
      if (pnlFields == null) {
        break missingId;
      }

      id = R.id.pnlMain;
      LinearLayout pnlMain = ViewBindings.findChildViewById(rootView, id);
      if (pnlMain == null) {
        break missingId;
      }

      // The root must be a ScrollView for this cast to succeed.
      return new ActivityContactDetailBinding((ScrollView) rootView, pnlFields, pnlMain);
    }
    // Turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
