/*
 * Connects a JobPoolListAdapter.ViewHolder to the views of one list row and later releases them.
 * The constructor finds each view under source by resource id and stores it in the matching holder
 * field. unbind reverses this by nulling every field the constructor set. A binding is used once:
 * after unbind it holds no target and a further unbind call fails.
 */
package com.caltelin.driverapp.bookings.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class JobPoolListAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled. unbind sets it to null, and that null is how a repeated
   * unbind call is detected.
   */
  private JobPoolListAdapter.ViewHolder target;

  /**
   * Every lookup is required: findRequiredViewAsType fails with an error naming the quoted field
   * if the id is missing under source or the view is not of the requested class. The row layout
   * must therefore contain all eighteen ids with these view types.
   */
  public JobPoolListAdapter$ViewHolder_ViewBinding(JobPoolListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.txtUpcomingBookingPickupTime = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_pickup_time, "field 'txtUpcomingBookingPickupTime'", TextView.class);
    target.txtUpcomingBookingPickupDate = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_pickup_date, "field 'txtUpcomingBookingPickupDate'", TextView.class);
    target.flightInfoLayout = Utils.findRequiredViewAsType(source, R.id.flight_info_layout, "field 'flightInfoLayout'", LinearLayout.class);
    target.imgFlight = Utils.findRequiredViewAsType(source, R.id.img_flight, "field 'imgFlight'", ImageView.class);
    target.txtFlightNo = Utils.findRequiredViewAsType(source, R.id.txt_flight_no, "field 'txtFlightNo'", TextView.class);
    target.imgNotes = Utils.findRequiredViewAsType(source, R.id.img_notes, "field 'imgNotes'", ImageView.class);
    target.txtUpcomingBookingCommission = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_commission, "field 'txtUpcomingBookingCommission'", TextView.class);
    target.imgRefresh = Utils.findRequiredViewAsType(source, R.id.img_refresh, "field 'imgRefresh'", ImageView.class);
    // txtVehicleType takes the view with id lbl_upcoming_booking_commission, so the adapter writes
    // the vehicle type into that TextView.
    target.txtVehicleType = Utils.findRequiredViewAsType(source, R.id.lbl_upcoming_booking_commission, "field 'txtVehicleType'", TextView.class);
    target.txtUpcomingBookingSource = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_source, "field 'txtUpcomingBookingSource'", TextView.class);
    target.txtUpcomingBookingSourcePostcode = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_source_postcode, "field 'txtUpcomingBookingSourcePostcode'", TextView.class);
    target.txtStopsCount = Utils.findRequiredViewAsType(source, R.id.txt_stops_count, "field 'txtStopsCount'", TextView.class);
    target.imgArrow = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'imgArrow'", ImageView.class);
    target.imgTags = Utils.findRequiredViewAsType(source, R.id.img_tags, "field 'imgTags'", ImageView.class);
    target.txtUpcomingBookingDestination = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_destination, "field 'txtUpcomingBookingDestination'", TextView.class);
    target.txtUpcomingBookingDestinationPostcode = Utils.findRequiredViewAsType(source, R.id.txt_upcoming_booking_destination_postcode, "field 'txtUpcomingBookingDestinationPostcode'", TextView.class);
    target.btnStartRide = Utils.findRequiredViewAsType(source, R.id.btn_startRide, "field 'btnStartRide'", Button.class);
    target.cardView = Utils.findRequiredViewAsType(source, R.id.upcoming_booking_card_view, "field 'cardView'", CardView.class);
  }

  /**
   * Subclasses that override unbind must call super so these holder fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    JobPoolListAdapter.ViewHolder target = this.target;
    // The target is copied to a local and the field is cleared before the views are nulled. A
    // second call then sees null and throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each bound field drops the holder's references to the row's views.
    target.txtUpcomingBookingPickupTime = null;
    target.txtUpcomingBookingPickupDate = null;
    target.flightInfoLayout = null;
    target.imgFlight = null;
    target.txtFlightNo = null;
    target.imgNotes = null;
    target.txtUpcomingBookingCommission = null;
    target.imgRefresh = null;
    target.txtVehicleType = null;
    target.txtUpcomingBookingSource = null;
    target.txtUpcomingBookingSourcePostcode = null;
    target.txtStopsCount = null;
    target.imgArrow = null;
    target.imgTags = null;
    target.txtUpcomingBookingDestination = null;
    target.txtUpcomingBookingDestinationPostcode = null;
    target.btnStartRide = null;
    target.cardView = null;
  }
}
