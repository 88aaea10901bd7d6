/*
 * Binds a ModalBookingOfferFragment to its inflated offer layout. The constructor stores each
 * required view in a fragment field. Through debouncing listeners it routes taps on the
 * start-later, accept and reject controls to startRideLater, acceptAction and rejectAction. The
 * three clickable views are also kept here so unbind can detach their listeners after clearing the
 * fragment's fields. Construction must come before any use of those fields, and unbind may run
 * only once.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class ModalBookingOfferFragment_ViewBinding implements Unbinder {
  private ModalBookingOfferFragment target;

  /**
   * Holds views that got listeners. Unbind needs these because it nulls the fragment's own
   * references to them first.
   */
  private View btnStartRideLaterView;

  private View btnAcceptView;

  private View btnRejectView;

  /**
   * A missing id, or a view of the wrong class, makes the lookup throw an IllegalStateException
   * naming the quoted field. Renaming a field or changing a layout view's class must therefore be
   * mirrored here.
   */
  public ModalBookingOfferFragment_ViewBinding(final ModalBookingOfferFragment target,
      View source) {
    this.target = target;

    target.lblAcceptBookingOffer = Utils.findRequiredViewAsType(source, R.id.lbl_accept_booking_offer, "field 'lblAcceptBookingOffer'", TextView.class);
    target.lblAcceptOfferTimer = Utils.findRequiredViewAsType(source, R.id.lbl_accept_offer_timer, "field 'lblAcceptOfferTimer'", TextView.class);
    target.lblRejectBookingOffer = Utils.findRequiredViewAsType(source, R.id.lbl_reject_booking_offer, "field 'lblRejectBookingOffer'", TextView.class);
    target.timerProgressBar = Utils.findRequiredViewAsType(source, R.id.pBar_booking_offer_timer, "field 'timerProgressBar'", ProgressBar.class);
    target.lblBookingAlert = Utils.findRequiredViewAsType(source, R.id.lbl_booking_alert, "field 'lblBookingAlert'", TextView.class);
    target.txtPickupLocation = Utils.findRequiredViewAsType(source, R.id.txt_pickup_location, "field 'txtPickupLocation'", TextView.class);
    target.txtDropLocation = Utils.findRequiredViewAsType(source, R.id.txt_drop_location, "field 'txtDropLocation'", TextView.class);
    target.txtVehicleType = Utils.findRequiredViewAsType(source, R.id.txt_vehicle_type, "field 'txtVehicleType'", TextView.class);
    target.bookingContentView = Utils.findRequiredViewAsType(source, R.id.booking_content_view, "field 'bookingContentView'", ConstraintLayout.class);
    target.vehicleTypeInfo = Utils.findRequiredViewAsType(source, R.id.vehicle_type_info, "field 'vehicleTypeInfo'", LinearLayout.class);
    target.txtPickupEta = Utils.findRequiredViewAsType(source, R.id.txt_pickup_eta, "field 'txtPickupEta'", TextView.class);
    target.txtDropEta = Utils.findRequiredViewAsType(source, R.id.txt_drop_eta, "field 'txtDropEta'", TextView.class);
    target.txtCommission = Utils.findRequiredViewAsType(source, R.id.txt_commission, "field 'txtCommission'", TextView.class);
    target.txtNumberOfViaStops = Utils.findRequiredViewAsType(source, R.id.txt_number_of_via_stops, "field 'txtNumberOfViaStops'", TextView.class);
    target.txtDropDistance = Utils.findRequiredViewAsType(source, R.id.txt_drop_distance, "field 'txtDropDistance'", TextView.class);
    target.txtPickupDistance = Utils.findRequiredViewAsType(source, R.id.txt_pickup_distance, "field 'txtPickupDistance'", TextView.class);
    target.imgVia = Utils.findRequiredViewAsType(source, R.id.img_via, "field 'imgVia'", ImageView.class);
    // dropLocationViews is a ConstraintLayout Group, so the fragment can change the visibility of
    // all the drop-off views it references at once.
    target.dropLocationViews = Utils.findRequiredViewAsType(source, R.id.grp_drop_location_view, "field 'dropLocationViews'", Group.class);
    target.actionButtonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'actionButtonLayout'", RelativeLayout.class);
    View view;
    // btnStartRideLater is a FrameLayout, not a Button. setOnClickListener works on any View.
    view = Utils.findRequiredView(source, R.id.btnStartRideLater, "field 'btnStartRideLater' and method 'startRideLater'");
    target.btnStartRideLater = Utils.castView(view, R.id.btnStartRideLater, "field 'btnStartRideLater'", FrameLayout.class);
    btnStartRideLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startRideLater();
      }
    });
    target.lblBookingTime = Utils.findRequiredViewAsType(source, R.id.lbl_booking_time, "field 'lblBookingTime'", TextView.class);
    // The id btnAccept fills the field llAcceptOffer and must be a LinearLayout in the layout, or
    // castView throws. The id and the field name differ, so search by id when editing the layout.
    view = Utils.findRequiredView(source, R.id.btnAccept, "field 'llAcceptOffer' and method 'acceptAction'");
    target.llAcceptOffer = Utils.castView(view, R.id.btnAccept, "field 'llAcceptOffer'", LinearLayout.class);
    btnAcceptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.acceptAction();
      }
    });
    // Likewise, btnReject fills flRejectOffer and must be a FrameLayout.
    view = Utils.findRequiredView(source, R.id.btnReject, "field 'flRejectOffer' and method 'rejectAction'");
    target.flRejectOffer = Utils.castView(view, R.id.btnReject, "field 'flRejectOffer'", FrameLayout.class);
    btnRejectView = view;
    // Because of the debouncing, a quick double tap on reject calls rejectAction once rather than
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rejectAction();
      }
    });
  }

  @Override
  public void unbind() {
    ModalBookingOfferFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblAcceptBookingOffer = null;
    target.lblAcceptOfferTimer = null;
    target.lblRejectBookingOffer = null;
    target.timerProgressBar = null;
    target.lblBookingAlert = null;
    target.txtPickupLocation = null;
    target.txtDropLocation = null;
    target.txtVehicleType = null;
    target.bookingContentView = null;
    target.vehicleTypeInfo = null;
    target.txtPickupEta = null;
    target.txtDropEta = null;
    target.txtCommission = null;
    target.txtNumberOfViaStops = null;
    target.txtDropDistance = null;
    target.txtPickupDistance = null;
    target.imgVia = null;
    target.dropLocationViews = null;
    target.actionButtonLayout = null;
    target.btnStartRideLater = null;
    target.lblBookingTime = null;
    target.llAcceptOffer = null;
    target.flRejectOffer = null;

    // Each listener captures the fragment, so removing it stops the views from holding the
    // fragment after unbind.
    btnStartRideLaterView.setOnClickListener(null);
    btnStartRideLaterView = null;
    btnAcceptView.setOnClickListener(null);
    btnAcceptView = null;
    btnRejectView.setOnClickListener(null);
    btnRejectView = null;
  }
}
