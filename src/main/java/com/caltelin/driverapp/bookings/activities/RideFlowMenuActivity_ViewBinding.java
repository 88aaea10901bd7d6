/*
 * Connects RideFlowMenuActivity's menu fields to the views in its window. It routes taps on seven
 * views (the menu cards, the COA text and the back icon) to the activity's handlers. The binding
 * is made after the content view is set and undone by one unbind call; the target field marks
 * which of the two states it is in.
 */
package com.caltelin.driverapp.bookings.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

/**
 * Binds the ride menu's views and wires each menu card to its handler; unbind() undoes all of it.
 */
public class RideFlowMenuActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; while it is null, a further unbind throws.
   */
  private RideFlowMenuActivity target;

  private View btnCOAView;
  private View amendStopCardView;
  private View addStopCardView;
  private View handBackLayoutView;
  /**
   * Holds the call_passenger_card view, which the activity knows as callPassengerLayout. It is not
   * the activity's callPassengerCardView field, which is a different view with the
   * call_passenger_card_view id.
   */
  private View callPassengerCardView;
  private View rideDetailsCardView;
  private View imgBackView;

  public RideFlowMenuActivity_ViewBinding(RideFlowMenuActivity target) {
    // Looks up every id under the window's decor view, so the content view must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id, or a view of another type than the one named here,
   * throws at bind time. The quoted strings name the field and method in that error.
   */
  public RideFlowMenuActivity_ViewBinding(final RideFlowMenuActivity target, View source) {
    this.target = target;

    View view;
    // The five label texts are only bound and get no listener.
    target.txtCallPassenger = Utils.findRequiredViewAsType(source, R.id.txt_call_passenger, "field 'txtCallPassenger'", TextView.class);
    target.txtRideDetails = Utils.findRequiredViewAsType(source, R.id.txt_ride_details, "field 'txtRideDetails'", TextView.class);
    target.txtHandBack = Utils.findRequiredViewAsType(source, R.id.txt_handback, "field 'txtHandBack'", TextView.class);
    target.txtAddStop = Utils.findRequiredViewAsType(source, R.id.txt_add_stop, "field 'txtAddStop'", TextView.class);
    target.txtAmendStop = Utils.findRequiredViewAsType(source, R.id.txt_amend_stop, "field 'txtAmendStop'", TextView.class);
    // btnCOA is a TextView used as a button. It is looked up once, and the same view gets the
    // initiateNoShow listener.
    view = Utils.findRequiredView(source, R.id.btn_COA, "field 'btnCOA' and method 'initiateNoShow'");
    target.btnCOA = Utils.castView(view, R.id.btn_COA, "field 'btnCOA'", TextView.class);
    btnCOAView = view;
    // The clicked views are kept so that unbind() can detach their listeners. Debouncing drops a
    // repeat tap that arrives before the next frame, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initiateNoShow();
      }
    });
    target.lblMenu = Utils.findRequiredViewAsType(source, R.id.label_menu, "field 'lblMenu'", TextView.class);
    // The field is amendStopLayout but the id is amend_stop_card. The error text uses both names,
    // so a failure shows which view was missing.
    view = Utils.findRequiredView(source, R.id.amend_stop_card, "field 'amendStopLayout' and method 'amendBookingStop'");
    target.amendStopLayout = Utils.castView(view, R.id.amend_stop_card, "field 'amendStopLayout'", RelativeLayout.class);
    amendStopCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.amendBookingStop();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_stop_card, "field 'addStopLayout' and method 'addBookingStop'");
    target.addStopLayout = Utils.castView(view, R.id.add_stop_card, "field 'addStopLayout'", RelativeLayout.class);
    addStopCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addBookingStop();
      }
    });
    // navigationLayout and handBackCardView are only bound; hand-back taps are taken by
    // hand_back_layout, a separate view.
    target.navigationLayout = Utils.findRequiredViewAsType(source, R.id.navigation_layout, "field 'navigationLayout'", LinearLayout.class);
    target.handBackCardView = Utils.findRequiredViewAsType(source, R.id.hand_back_card_view, "field 'handBackCardView'", CardView.class);
    view = Utils.findRequiredView(source, R.id.hand_back_layout, "field 'handBackLayout' and method 'initiateDriverHandBack'");
    target.handBackLayout = Utils.castView(view, R.id.hand_back_layout, "field 'handBackLayout'", RelativeLayout.class);
    handBackLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initiateDriverHandBack();
      }
    });
    // This CardView field and the clickable callPassengerLayout below come from two ids,
    // call_passenger_card_view and call_passenger_card; only the second gets a listener.
    target.callPassengerCardView = Utils.findRequiredViewAsType(source, R.id.call_passenger_card_view, "field 'callPassengerCardView'", CardView.class);
    view = Utils.findRequiredView(source, R.id.call_passenger_card, "field 'callPassengerLayout' and method 'initiateCallPassenger'");
    target.callPassengerLayout = Utils.castView(view, R.id.call_passenger_card, "field 'callPassengerLayout'", RelativeLayout.class);
    callPassengerCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.initiateCallPassenger();
      }
    });
    view = Utils.findRequiredView(source, R.id.ride_details_card, "field 'rideDetailsLayout' and method 'viewRideDetails'");
    target.rideDetailsLayout = Utils.castView(view, R.id.ride_details_card, "field 'rideDetailsLayout'", RelativeLayout.class);
    rideDetailsCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewRideDetails();
      }
    });
    // imgBack is both a field and a tap target, so like the cards it is cast from the same view
    // that gets the listener.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'navigateBack'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateBack();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is read into a local first and cleared before any nulling, so a second call throws
    // at the check below.
    RideFlowMenuActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the activity's fields are cleared; the views keep their own state.
    target.txtCallPassenger = null;
    target.txtRideDetails = null;
    target.txtHandBack = null;
    target.txtAddStop = null;
    target.txtAmendStop = null;
    target.btnCOA = null;
    target.lblMenu = null;
    target.amendStopLayout = null;
    target.addStopLayout = null;
    target.navigationLayout = null;
    target.handBackCardView = null;
    target.handBackLayout = null;
    target.callPassengerCardView = null;
    target.callPassengerLayout = null;
    target.rideDetailsLayout = null;
    target.imgBack = null;

    // Each listener captures target, so it is detached here or the views would keep it reachable.
    btnCOAView.setOnClickListener(null);
    btnCOAView = null;
    amendStopCardView.setOnClickListener(null);
    amendStopCardView = null;
    addStopCardView.setOnClickListener(null);
    addStopCardView = null;
    handBackLayoutView.setOnClickListener(null);
    handBackLayoutView = null;
    // This detaches the listener on the call_passenger_card view. The activity's
    // callPassengerCardView was already nulled above as a field and never had a listener here.
    callPassengerCardView.setOnClickListener(null);
    callPassengerCardView = null;
    rideDetailsCardView.setOnClickListener(null);
    rideDetailsCardView = null;
    imgBackView.setOnClickListener(null);
    // After this the binding holds no view and no activity.
    imgBackView = null;
  }
}
