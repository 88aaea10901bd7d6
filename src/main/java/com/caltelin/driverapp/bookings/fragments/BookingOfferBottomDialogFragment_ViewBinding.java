/*
 * Wires BookingOfferBottomDialogFragment to its layout through ButterKnife. The constructor looks
 * up eight views by id, stores them in the fragment's fields, and sets debounced click listeners
 * on the reject, accept and start-later views that call the fragment's handler methods. unbind
 * undoes both steps and may run only once. The fragment's fields and handlers are assigned
 * directly, so they must not be private.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

/**
 * Binds the booking offer dialog's views and wires the start-later, accept and reject
 * handlers. unbind() reverses this.
 */
public class BookingOfferBottomDialogFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and a null value marks this binding as spent.
   */
  private BookingOfferBottomDialogFragment target;

  /**
   * Kept as plain View only so that unbind can remove their listeners.
   */
  private View btnRejectView;
  private View btnAcceptView;
  private View btnStartRideLaterView;

  /**
   * Every lookup is required: a missing id, or a view of another type than the one named here,
   * throws at bind time. The quoted strings name the field and method in that error.
   */
  public BookingOfferBottomDialogFragment_ViewBinding(final BookingOfferBottomDialogFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text appears in the exception raised when the id is missing or the view has
    // another type.
    target.flCountdownContainer = Utils.findRequiredViewAsType(source, R.id.fl_booking_offer_progress, "field 'flCountdownContainer'", FrameLayout.class);
    target.pBarOfferExpiryTimer = Utils.findRequiredViewAsType(source, R.id.pBar_booking_offer_timer, "field 'pBarOfferExpiryTimer'", ProgressBar.class);
    target.lblOfferExpiryTimer = Utils.findRequiredViewAsType(source, R.id.lbl_accept_offer_timer, "field 'lblOfferExpiryTimer'", TextView.class);
    target.actionButtonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'actionButtonLayout'", RelativeLayout.class);
    target.lblRejectBookingOffer = Utils.findRequiredViewAsType(source, R.id.lbl_reject_booking_offer, "field 'lblRejectBookingOffer'", TextView.class);
    // The view is fetched untyped first because it serves both as the FrameLayout field and as the
    // click source. castView then checks its type.
    view = Utils.findRequiredView(source, R.id.btnReject, "field 'flRejectOfferLayout' and method 'onRejectBookingOffer'");
    target.flRejectOfferLayout = Utils.castView(view, R.id.btnReject, "field 'flRejectOfferLayout'", FrameLayout.class);
    btnRejectView = view;
    // The clicked views are kept so that unbind() can detach their listeners. Debouncing drops a
    // repeat tap that arrives before the next frame, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRejectBookingOffer();
      }
    });
    // The btnAccept id backs a LinearLayout field, unlike the two FrameLayout buttons.
    view = Utils.findRequiredView(source, R.id.btnAccept, "field 'llAcceptOfferLayout' and method 'onAcceptBookingOffer'");
    target.llAcceptOfferLayout = Utils.castView(view, R.id.btnAccept, "field 'llAcceptOfferLayout'", LinearLayout.class);
    btnAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptBookingOffer();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnStartRideLater, "field 'flStartRideLaterLayout' and method 'startRideLater'");
    target.flStartRideLaterLayout = Utils.castView(view, R.id.btnStartRideLater, "field 'flStartRideLaterLayout'", FrameLayout.class);
    btnStartRideLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startRideLater();
      }
    });
  }

  @Override
  public void unbind() {
    BookingOfferBottomDialogFragment target = this.target;
    // A second unbind call fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the binding stops holding the fragment even if a later
    // step throws.
    this.target = null;

    // Nulling the fields lets the fragment drop its views once they are unbound.
    target.flCountdownContainer = null;
    target.pBarOfferExpiryTimer = null;
    target.lblOfferExpiryTimer = null;
    target.actionButtonLayout = null;
    target.lblRejectBookingOffer = null;
    target.flRejectOfferLayout = null;
    target.llAcceptOfferLayout = null;
    target.flStartRideLaterLayout = null;

    // Each listener captures target, so it is detached here or the views would keep it reachable.
    btnRejectView.setOnClickListener(null);
    btnRejectView = null;
    btnAcceptView.setOnClickListener(null);
    btnAcceptView = null;
    btnStartRideLaterView.setOnClickListener(null);
    btnStartRideLaterView = null;
  }
}
