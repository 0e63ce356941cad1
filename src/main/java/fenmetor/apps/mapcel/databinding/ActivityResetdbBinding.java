/*
 * Binds the activity_resetdb layout: a LinearLayout root that must contain a Button, a Material
 * TextInputLayout and an EditText. inflate builds the tree and bind resolves the three views by
 * id. bind either returns the binding or throws with the name of the first view missing.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import fenmetor.apps.mapcel.R;

public final class ActivityResetdbBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final Button resetdbBtnContinue;

  /**
   * Held as the TextInputLayout container type, while the EditText field is resolved separately by
   * its own id.
   */
  public final TextInputLayout resetdbLblError;

  public final EditText resetdbTxtPassword;

  private ActivityResetdbBinding(LinearLayout rootView, Button resetdbBtnContinue,
      TextInputLayout resetdbLblError, EditText resetdbTxtPassword) {
    this.rootView = rootView;
    this.resetdbBtnContinue = resetdbBtnContinue;
    this.resetdbLblError = resetdbLblError;
    this.resetdbTxtPassword = resetdbTxtPassword;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityResetdbBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityResetdbBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Not attaching during inflation keeps the returned view as this layout's root. With
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_resetdb, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityResetdbBinding bind(View rootView) {
    int id;
    // Lookup order is button, then error layout, then password field, so a missing button is
    // reported even if the others are absent too.
    missingId: {
      id = R.id.resetdb_btnContinue;
      Button resetdbBtnContinue = ViewBindings.findChildViewById(rootView, id);
      if (resetdbBtnContinue == null) {
        break missingId;
      }

      id = R.id.resetdb_lblError;
      TextInputLayout resetdbLblError = ViewBindings.findChildViewById(rootView, id);
      if (resetdbLblError == null) {
        break missingId;
      }

      id = R.id.resetdb_txtPassword;
      EditText resetdbTxtPassword = ViewBindings.findChildViewById(rootView, id);
      if (resetdbTxtPassword == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root.
      return new ActivityResetdbBinding((LinearLayout) rootView, resetdbBtnContinue,
          resetdbLblError, resetdbTxtPassword);
    }
    // Reached only after a break, when id holds the failed lookup's id, which getResourceName
    // turns into its readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
