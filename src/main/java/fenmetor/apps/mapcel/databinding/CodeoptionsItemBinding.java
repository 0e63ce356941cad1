/*
 * Binds the codeoptions_item layout, a LinearLayout holding four text views and one image view, to
 * typed fields. The inflate overloads create the tree and pass it to bind, which looks up the five
 * children in turn and throws naming the first missing ID. A returned instance therefore has every
 * field non-null.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class CodeoptionsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView codeoptionslayoutDesc;

  @NonNull
  public final TextView codeoptionslayoutHint;

  @NonNull
  public final TextView codeoptionslayoutLabel;

  @NonNull
  public final ImageView imgProcessed;

  @NonNull
  public final TextView lblAddress;

  /**
   * Private, so the only way to an instance is through bind and its checks.
   */
  private CodeoptionsItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView codeoptionslayoutDesc, @NonNull TextView codeoptionslayoutHint,
      @NonNull TextView codeoptionslayoutLabel, @NonNull ImageView imgProcessed,
      @NonNull TextView lblAddress) {
    this.rootView = rootView;
    this.codeoptionslayoutDesc = codeoptionslayoutDesc;
    this.codeoptionslayoutHint = codeoptionslayoutHint;
    this.codeoptionslayoutLabel = codeoptionslayoutLabel;
    this.imgProcessed = imgProcessed;
    this.lblAddress = lblAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CodeoptionsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CodeoptionsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater for layout params only; attachment, if requested,
    // happens through addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.codeoptions_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CodeoptionsItemBinding bind(@NonNull View rootView) {
    // Breaks out at the first missing view so its ID can be reported.
    int id;
    // Checks run in the order desc, hint, label, imgProcessed, lblAddress, so with several IDs
    // absent the earliest of these is the one reported.
    missingId: {
      id = R.id.codeoptionslayout_desc;
      TextView codeoptionslayoutDesc = ViewBindings.findChildViewById(rootView, id);
      if (codeoptionslayoutDesc == null) {
        break missingId;
      }

      id = R.id.codeoptionslayout_hint;
      TextView codeoptionslayoutHint = ViewBindings.findChildViewById(rootView, id);
      if (codeoptionslayoutHint == null) {
        break missingId;
      }

      id = R.id.codeoptionslayout_label;
      TextView codeoptionslayoutLabel = ViewBindings.findChildViewById(rootView, id);
      if (codeoptionslayoutLabel == null) {
        break missingId;
      }

      id = R.id.imgProcessed;
      ImageView imgProcessed = ViewBindings.findChildViewById(rootView, id);
      if (imgProcessed == null) {
        break missingId;
      }

      id = R.id.lblAddress;
      TextView lblAddress = ViewBindings.findChildViewById(rootView, id);
      if (lblAddress == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException when bind is handed a tree with
      // a different root type.
      return new CodeoptionsItemBinding((LinearLayout) rootView, codeoptionslayoutDesc,
          codeoptionslayoutHint, codeoptionslayoutLabel, imgProcessed, lblAddress);
    }
    // id is left at the failed lookup's value, which getResourceName expands to the full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
