/*
 * Inflates or wraps the activity_listprecapture layout, whose root is a RelativeLayout, and
 * exposes twenty of its child views: two buttons, an image, eleven text labels, a list, four
 * LinearLayout panels and one plain View. Both inflate overloads pass the new tree to bind, which
 * looks up all twenty by ID in a fixed order. bind builds the binding only when none is missing.
 * The first missing ID ends the search and is reported in a NullPointerException, so removing or
 * renaming any of these IDs in the layout fails at bind time rather than on later field access.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fenmetor.apps.mapcel.R;

/**
 * A view binding class for the layout file res/layout/activity_listprecapture.xml.
 * This provides direct access to the views in that layout file.
 */
public final class ActivityListprecaptureBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, so the final cast in bind requires the layout's top view to be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnProcessed;

  @NonNull
  public final Button btnRoute;

  @NonNull
  public final ImageView imgProcessed;

  @NonNull
  public final TextView lblAddress;

  @NonNull
  public final TextView lblCap;

  /**
   * lblCol1 to lblCol5 are five separate required labels, and bind looks up and checks each one on
   * its own.
   */
  @NonNull
  public final TextView lblCol1;

  @NonNull
  public final TextView lblCol2;

  @NonNull
  public final TextView lblCol3;

  @NonNull
  public final TextView lblCol4;

  @NonNull
  public final TextView lblCol5;

  @NonNull
  public final TextView lblDate;

  @NonNull
  public final TextView lblNumber;

  @NonNull
  public final TextView lblPdi;

  @NonNull
  public final TextView lblTotal;

  @NonNull
  public final ListView lvItems;

  @NonNull
  public final LinearLayout pnlButtons;

  @NonNull
  public final LinearLayout pnlDetails;

  @NonNull
  public final LinearLayout pnlFecha;

  @NonNull
  public final LinearLayout pnlTotal;

  /**
   * Declared as plain View, so any widget class carrying the strut ID satisfies bind.
   */
  @NonNull
  public final View strut;

  /**
   * Takes the root and the twenty children in the order bind finds them. Many share a type, so
   * swapping two such arguments, such as lblCol2 and lblCol3, still compiles but binds the wrong
   * views.
   */
  private ActivityListprecaptureBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnProcessed, @NonNull Button btnRoute, @NonNull ImageView imgProcessed,
      @NonNull TextView lblAddress, @NonNull TextView lblCap, @NonNull TextView lblCol1,
      @NonNull TextView lblCol2, @NonNull TextView lblCol3, @NonNull TextView lblCol4,
      @NonNull TextView lblCol5, @NonNull TextView lblDate, @NonNull TextView lblNumber,
      @NonNull TextView lblPdi, @NonNull TextView lblTotal, @NonNull ListView lvItems,
      @NonNull LinearLayout pnlButtons, @NonNull LinearLayout pnlDetails,
      @NonNull LinearLayout pnlFecha, @NonNull LinearLayout pnlTotal, @NonNull View strut) {
    this.rootView = rootView;
    this.btnProcessed = btnProcessed;
    this.btnRoute = btnRoute;
    this.imgProcessed = imgProcessed;
    this.lblAddress = lblAddress;
    this.lblCap = lblCap;
    this.lblCol1 = lblCol1;
    this.lblCol2 = lblCol2;
    this.lblCol3 = lblCol3;
    this.lblCol4 = lblCol4;
    this.lblCol5 = lblCol5;
    this.lblDate = lblDate;
    this.lblNumber = lblNumber;
    this.lblPdi = lblPdi;
    this.lblTotal = lblTotal;
    this.lvItems = lvItems;
    this.pnlButtons = pnlButtons;
    this.pnlDetails = pnlDetails;
    this.pnlFecha = pnlFecha;
    this.pnlTotal = pnlTotal;
    this.strut = strut;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityListprecaptureBinding inflate(@NonNull LayoutInflater inflater) {
		// Delegates with no parent and no attaching, so the caller must place getRoot itself.
		return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityListprecaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater for layout parameters only. The root is added below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_listprecapture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityListprecaptureBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out so its ID can be reported.
    int id;
    // id is set before every search, so after a break it names the lookup that failed. If lblDate
    // is missing, the ten lookups before it have succeeded, and the nine after it, lblNumber
    // through strut, never run.
    missingId: {
      id = R.id.btnProcessed;
      // findChildViewById returns whatever type the assignment expects. A view with this ID that
      // is not a Button therefore throws ClassCastException here instead of taking the missing-ID
      // path.
      Button btnProcessed = ViewBindings.findChildViewById(rootView, id);
      if (btnProcessed == null) {
        break missingId;
      }

      id = R.id.btnRoute;
      Button btnRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnRoute == null) {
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

      id = R.id.lblCap;
      TextView lblCap = ViewBindings.findChildViewById(rootView, id);
      if (lblCap == null) {
        break missingId;
      }

      id = R.id.lblCol1;
      TextView lblCol1 = ViewBindings.findChildViewById(rootView, id);
      if (lblCol1 == null) {
        break missingId;
      }

      id = R.id.lblCol2;
      TextView lblCol2 = ViewBindings.findChildViewById(rootView, id);
      if (lblCol2 == null) {
        break missingId;
      }

      id = R.id.lblCol3;
      TextView lblCol3 = ViewBindings.findChildViewById(rootView, id);
      if (lblCol3 == null) {
        break missingId;
      }

      id = R.id.lblCol4;
      TextView lblCol4 = ViewBindings.findChildViewById(rootView, id);
      if (lblCol4 == null) {
        break missingId;
      }

      id = R.id.lblCol5;
      TextView lblCol5 = ViewBindings.findChildViewById(rootView, id);
      if (lblCol5 == null) {
        break missingId;
      }

      id = R.id.lblDate;
      TextView lblDate = ViewBindings.findChildViewById(rootView, id);
      if (lblDate == null) {
        break missingId;
      }

      id = R.id.lblNumber;
      TextView lblNumber = ViewBindings.findChildViewById(rootView, id);
      if (lblNumber == null) {
        break missingId;
      }

      id = R.id.lblPdi;
      TextView lblPdi = ViewBindings.findChildViewById(rootView, id);
      if (lblPdi == null) {
        break missingId;
      }

      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      id = R.id.lvItems;
      ListView lvItems = ViewBindings.findChildViewById(rootView, id);
      if (lvItems == null) {
        break missingId;
      }

      id = R.id.pnlButtons;
      LinearLayout pnlButtons = ViewBindings.findChildViewById(rootView, id);
      if (pnlButtons == null) {
        break missingId;
      }

      id = R.id.pnlDetails;
      LinearLayout pnlDetails = ViewBindings.findChildViewById(rootView, id);
      if (pnlDetails == null) {
        break missingId;
      }

      id = R.id.pnlFecha;
      LinearLayout pnlFecha = ViewBindings.findChildViewById(rootView, id);
      if (pnlFecha == null) {
        break missingId;
      }

      id = R.id.pnlTotal;
      LinearLayout pnlTotal = ViewBindings.findChildViewById(rootView, id);
      if (pnlTotal == null) {
        break missingId;
      }

      // This lookup has no narrower type, so only the presence of the ID is checked.
      id = R.id.strut;
      View strut = ViewBindings.findChildViewById(rootView, id);
      if (strut == null) {
        break missingId;
      }

      // Reached only when all twenty lookups have succeeded.
      return new ActivityListprecaptureBinding((RelativeLayout) rootView, btnProcessed, btnRoute,
          imgProcessed, lblAddress, lblCap, lblCol1, lblCol2, lblCol3, lblCol4, lblCol5, lblDate,
          lblNumber, lblPdi, lblTotal, lvItems, pnlButtons, pnlDetails, pnlFecha, pnlTotal, strut);
    }
    // getResourceName turns the numeric ID into its package:type/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
