/*
 * Gives typed access to the views of the activity_return_sku layout. Either inflate overload
 * builds the tree from that layout and hands its root to bind. bind looks up twelve required
 * children by id in a fixed order and passes them to the private constructor; the first id not
 * found ends binding with a NullPointerException naming that resource. After that, getRoot returns
 * the same LinearLayout that bind received, and the public fields never change.
 */
package fenmetor.apps.mapcel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import fenmetor.apps.mapcel.R;

public final class ActivityReturnSkuBinding implements ViewBinding {
  /**
   * Typed as LinearLayout because bind casts the root to that type before storing it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A plain View, so the lookup accepts any view class that carries the centerShim id.
   */
  @NonNull
  public final View centerShim;

  @NonNull
  public final TextView lblActual;

  @NonNull
  public final TextView lblOriginal;

  @NonNull
  public final TextView lblRechazados;

  @NonNull
  public final TextView lblTotal;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final RelativeLayout pnlDetails;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView titleActual;

  @NonNull
  public final TextView titleOriginal;

  @NonNull
  public final TextView titleRechazados;

  @NonNull
  public final TextView titleTotal;

  /**
   * Private, so instances come only from bind, which passes only non-null views in this exact
   * argument order.
   */
  private ActivityReturnSkuBinding(@NonNull LinearLayout rootView, @NonNull View centerShim,
      @NonNull TextView lblActual, @NonNull TextView lblOriginal, @NonNull TextView lblRechazados,
      @NonNull TextView lblTotal, @NonNull ViewPager2 pager, @NonNull RelativeLayout pnlDetails,
      @NonNull TabLayout tabLayout, @NonNull TextView titleActual,
      @NonNull TextView titleOriginal, @NonNull TextView titleRechazados,
      @NonNull TextView titleTotal) {
    this.rootView = rootView;
    this.centerShim = centerShim;
    this.lblActual = lblActual;
    this.lblOriginal = lblOriginal;
    this.lblRechazados = lblRechazados;
    this.lblTotal = lblTotal;
    this.pager = pager;
    this.pnlDetails = pnlDetails;
    this.tabLayout = tabLayout;
    this.titleActual = titleActual;
    this.titleOriginal = titleOriginal;
    this.titleRechazados = titleRechazados;
    this.titleTotal = titleTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReturnSkuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReturnSkuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attachToParent is true: with true the inflater would return the
    // parent instead of the layout root that bind needs. A given parent still supplies the root's
    // layout params.
    View root = inflater.inflate(R.layout.activity_return_sku, parent, false);
    // Attaching is done here by hand; true with a null parent fails at addView with a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReturnSkuBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each found view falls through toward the return; a break skips it and lands at the error
    // path below.
    missingId: {
      // id is reassigned before every lookup so that, after a break, it names the first missing
      // view; views later in the order are not checked.
      id = R.id.centerShim;
      View centerShim = ViewBindings.findChildViewById(rootView, id);
      if (centerShim == null) {
        break missingId;
      }

      id = R.id.lblActual;
      TextView lblActual = ViewBindings.findChildViewById(rootView, id);
      if (lblActual == null) {
        break missingId;
      }

      id = R.id.lblOriginal;
      TextView lblOriginal = ViewBindings.findChildViewById(rootView, id);
      if (lblOriginal == null) {
        break missingId;
      }

      id = R.id.lblRechazados;
      TextView lblRechazados = ViewBindings.findChildViewById(rootView, id);
      if (lblRechazados == null) {
        break missingId;
      }

      id = R.id.lblTotal;
      TextView lblTotal = ViewBindings.findChildViewById(rootView, id);
      if (lblTotal == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.pnlDetails;
      RelativeLayout pnlDetails = ViewBindings.findChildViewById(rootView, id);
      if (pnlDetails == null) {
        break missingId;
      }

      // The field tabLayout comes from the id tab_layout, and the title_* ids map to
      // titleActual-style fields the same way.
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_actual;
      TextView titleActual = ViewBindings.findChildViewById(rootView, id);
      if (titleActual == null) {
        break missingId;
      }

      id = R.id.title_original;
      TextView titleOriginal = ViewBindings.findChildViewById(rootView, id);
      if (titleOriginal == null) {
        break missingId;
      }

      id = R.id.title_rechazados;
      TextView titleRechazados = ViewBindings.findChildViewById(rootView, id);
      if (titleRechazados == null) {
        break missingId;
      }

      id = R.id.title_total;
      TextView titleTotal = ViewBindings.findChildViewById(rootView, id);
      if (titleTotal == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException even though every
      // child was found.
      return new ActivityReturnSkuBinding((LinearLayout) rootView, centerShim, lblActual,
          lblOriginal, lblRechazados, lblTotal, pager, pnlDetails, tabLayout, titleActual,
          titleOriginal, titleRechazados, titleTotal);
    }
    // Reached only after a break. A missing pager gives "Missing required view with ID:
    // fenmetor.apps.mapcel:id/pager".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
