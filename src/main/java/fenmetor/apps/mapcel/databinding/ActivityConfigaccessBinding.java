/*
 * Binds the activity_configaccess layout, a LinearLayout with a continue button, a password
 * EditText and a Material TextInputLayout used for error display, into typed fields. Callers
 * inflate the layout or bind an existing root. bind looks up the three children in order and
 * throws, naming the first one missing, so a returned binding always holds all three.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import fenmetor.apps.mapcel.R;

public final class ActivityConfigaccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button configaccessBtnContinue;

  /**
   * A Material TextInputLayout container, not a plain text view; the layout element under
   * configaccess_lblError must be of this class or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final TextInputLayout configaccessLblError;

  @NonNull
  public final EditText configaccessTxtPassword;

  private ActivityConfigaccessBinding(@NonNull LinearLayout rootView,
      @NonNull Button configaccessBtnContinue, @NonNull TextInputLayout configaccessLblError,
      @NonNull EditText configaccessTxtPassword) {
    this.rootView = rootView;
    this.configaccessBtnContinue = configaccessBtnContinue;
    this.configaccessLblError = configaccessLblError;
    this.configaccessTxtPassword = configaccessTxtPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigaccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigaccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach; parent only shapes layout parameters and must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_configaccess, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigaccessBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so a break names that view. For example, if
    // configaccess_txtPassword is absent after the other two are found, id is
    // R.id.configaccess_txtPassword.
    missingId: {
      id = R.id.configaccess_btnContinue;
      Button configaccessBtnContinue = ViewBindings.findChildViewById(rootView, id);
      if (configaccessBtnContinue == null) {
        break missingId;
      }

      id = R.id.configaccess_lblError;
      TextInputLayout configaccessLblError = ViewBindings.findChildViewById(rootView, id);
      if (configaccessLblError == null) {
        break missingId;
      }

      id = R.id.configaccess_txtPassword;
      EditText configaccessTxtPassword = ViewBindings.findChildViewById(rootView, id);
      if (configaccessTxtPassword == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws.
      return new ActivityConfigaccessBinding((LinearLayout) rootView, configaccessBtnContinue,
          configaccessLblError, configaccessTxtPassword);
    }
    // Reports the missing view by resource name, not by its numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
