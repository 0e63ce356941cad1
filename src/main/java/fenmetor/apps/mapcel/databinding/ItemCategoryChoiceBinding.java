/*
 * Binds the item_category_choice layout, whose root is the app's CheckedLinearLayout, to two text
 * views and one CheckedTextView. bind looks up text1, text2 and text3 in that order and throws
 * naming the first it cannot find.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;
import fenmetor.apps.mapcel.logic.CheckedLinearLayout;

public final class ItemCategoryChoiceBinding implements ViewBinding {
  /**
   * getRoot returns this with its own CheckedLinearLayout type rather than plain View, so callers
   * reach that class's members without casting.
   */
  @NonNull
  private final CheckedLinearLayout rootView;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  /**
   * The element with this ID must be a CheckedTextView or a subclass, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final CheckedTextView text3;

  private ItemCategoryChoiceBinding(@NonNull CheckedLinearLayout rootView, @NonNull TextView text1,
      @NonNull TextView text2, @NonNull CheckedTextView text3) {
    this.rootView = rootView;
    this.text1 = text1;
    this.text2 = text2;
    this.text3 = text3;
  }

  @Override
  @NonNull
  public CheckedLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoryChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoryChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves layout params only; when attachToParent is true it must be non-null for
    // the addView below.
    View root = inflater.inflate(R.layout.item_category_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoryChoiceBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    missingId: {
      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.text3;
      CheckedTextView text3 = ViewBindings.findChildViewById(rootView, id);
      if (text3 == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if bind gets a tree whose root is not a
      // CheckedLinearLayout.
      return new ItemCategoryChoiceBinding((CheckedLinearLayout) rootView, text1, text2, text3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
