/*
 * Gives typed access to the views of the activity_scan_list layout, whose root is a
 * ConstraintLayout. The inflate overloads build the tree and pass its root to bind. bind looks up
 * eleven required children in the order of its code and stops at the first one absent. Only when
 * all are present does it build the instance, whose fields and getRoot then stay fixed.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

public final class ActivityScanListBinding implements ViewBinding {
  /**
   * ConstraintLayout here, unlike the LinearLayout roots of the other bindings, matching the cast
   * in bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout botones;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ImageButton btnScan;

  @NonNull
  public final LinearLayout capture;

  /**
   * divider and divider2 are plain View fields, so any view class with those ids is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final RecyclerView lvItems;

  /**
   * This is the androidx.appcompat SearchView, not the framework widget; the Toolbar field is
   * likewise the appcompat one.
   */
  @NonNull
  public final SearchView svSearch;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final EditText txtCode;

  /**
   * Private; only bind calls it, after every lookup has returned non-null.
   */
  private ActivityScanListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout botones, @NonNull Button btnCancel, @NonNull Button btnOk,
      @NonNull ImageButton btnScan, @NonNull LinearLayout capture, @NonNull View divider,
      @NonNull View divider2, @NonNull RecyclerView lvItems, @NonNull SearchView svSearch,
      @NonNull Toolbar toolBar, @NonNull EditText txtCode) {
    this.rootView = rootView;
    this.botones = botones;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.btnScan = btnScan;
    this.capture = capture;
    this.divider = divider;
    this.divider2 = divider2;
    this.lvItems = lvItems;
    this.svSearch = svSearch;
    this.toolBar = toolBar;
    this.txtCode = txtCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded: the inflater is told false so it returns the layout root,
    // and the parent only shapes layout params.
    View root = inflater.inflate(R.layout.activity_scan_list, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in this order, so when several ids are absent only botones, or whichever comes
      // first, is reported.
      id = R.id.botones;
      LinearLayout botones = ViewBindings.findChildViewById(rootView, id);
      if (botones == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnScan;
      ImageButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.capture;
      LinearLayout capture = ViewBindings.findChildViewById(rootView, id);
      if (capture == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.lvItems;
      RecyclerView lvItems = ViewBindings.findChildViewById(rootView, id);
      if (lvItems == null) {
        break missingId;
      }

      id = R.id.svSearch;
      // findChildViewById is generic, so this assignment casts the found view; a view with the
      // svSearch id of another class throws ClassCastException here instead of reaching the
      // missing-id message.
      SearchView svSearch = ViewBindings.findChildViewById(rootView, id);
      if (svSearch == null) {
        break missingId;
      }

      id = R.id.toolBar;
      Toolbar toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.txtCode;
      EditText txtCode = ViewBindings.findChildViewById(rootView, id);
      if (txtCode == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException at this cast.
      return new ActivityScanListBinding((ConstraintLayout) rootView, botones, btnCancel, btnOk,
          btnScan, capture, divider, divider2, lvItems, svSearch, toolBar, txtCode);
    }
    // A missing svSearch gives "Missing required view with ID: fenmetor.apps.mapcel:id/svSearch".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
