/*
 * Connects RideFlowActivity's view fields to the views in its window, and routes taps on six views
 * to the activity's handler methods. The constructor must run after the activity's content view is
 * set, because every lookup is required. unbind must then run once, when the views are no longer
 * used. It nulls the fields and detaches the listeners, so neither the binding nor the views keep
 * the activity. The target field links the two calls.
 */
package com.caltelin.driverapp.bookings.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.caltelin.driverapp.common.utils.SwipeButton;
import com.excel.cab9.driversapp.R;
import com.google.android.gms.maps.MapView;

/**
 * Binds the ride screen's map, meter, cost and toolbar views and wires its buttons; unbind()
 * undoes all of it.
 */
public class RideFlowActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null value afterwards is what makes a second
   * unbind throw.
   */
  private RideFlowActivity target;

  /**
   * Each of these six holds the view a listener was set on. It is the only handle unbind has to
   * that view, since two of them have no field in the activity.
   */
  private View btnNavigationView;
  private View btnStartWaitingView;
  private View imgMenuView;
  private View costBreakupViewView;
  private View imgCloseCurrentActivityView;
  private View lblEmergencyView;

  /**
   * Searches the whole window from its decor view, so views anywhere in the activity's layout,
   * including the toolbar, can be bound.
   */
  public RideFlowActivity_ViewBinding(RideFlowActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: a missing id, or a view of another type than the one named here,
   * throws at bind time. The quoted strings name the field and method in that error.
   */
  public RideFlowActivity_ViewBinding(final RideFlowActivity target, View source) {
    this.target = target;

    // Reused for each view that is both looked up and given a listener.
    View view;
    // Plain fields are looked up and cast in one call and get no listener.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.ride_map, "field 'mapView'", MapView.class);
    target.meterInfoLayout = Utils.findRequiredViewAsType(source, R.id.layout_meter_info, "field 'meterInfoLayout'", LinearLayout.class);
    target.cashLayout = Utils.findRequiredViewAsType(source, R.id.cash_layout, "field 'cashLayout'", LinearLayout.class);
    target.lblPickup = Utils.findRequiredViewAsType(source, R.id.lbl_pickup, "field 'lblPickup'", TextView.class);
    target.txtPickup = Utils.findRequiredViewAsType(source, R.id.txt_pickup, "field 'txtPickup'", TextView.class);
    target.lblETA = Utils.findRequiredViewAsType(source, R.id.lbl_eta, "field 'lblETA'", TextView.class);
    target.txtETA = Utils.findRequiredViewAsType(source, R.id.txt_eta, "field 'txtETA'", TextView.class);
    // For a view that is both a field and a tap target, the lookup and the cast are split. This
    // lets the error text name the field and the handler together, and lets the same view object
    // get the listener.
    view = Utils.findRequiredView(source, R.id.btnNavigation, "field 'btnNavigation' and method 'onNavigationButtonClicked'");
    target.btnNavigation = Utils.castView(view, R.id.btnNavigation, "field 'btnNavigation'", Button.class);
    btnNavigationView = view;
    // The clicked views are kept so that unbind() can detach their listeners. Debouncing drops a
    // repeat tap that arrives before the next frame, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target here is the final constructor parameter, not the field. The call does not depend
        // on the field, and the listener keeps the activity reachable for as long as it is set.
        target.onNavigationButtonClicked();
      }
    });
    // btnRideAction is a SwipeButton and gets no listener from this binding.
    target.btnRideAction = Utils.findRequiredViewAsType(source, R.id.btn_ride_action, "field 'btnRideAction'", SwipeButton.class);
    view = Utils.findRequiredView(source, R.id.btnStartWaiting, "field 'btnStartWaiting' and method 'onStartWaitingButtonClicked'");
    target.btnStartWaiting = Utils.castView(view, R.id.btnStartWaiting, "field 'btnStartWaiting'", Button.class);
    btnStartWaitingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartWaitingButtonClicked();
      }
    });
    // imgMenu is an ImageView, so a tap on the icon itself calls onMenuBtnClicked.
    view = Utils.findRequiredView(source, R.id.imgMenu, "field 'imgMenu' and method 'onMenuBtnClicked'");
    target.imgMenu = Utils.castView(view, R.id.imgMenu, "field 'imgMenu'", ImageView.class);
    imgMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuBtnClicked();
      }
    });
    // Apart from costBreakupView, the views bound from here until the close icon get no listener.
    target.lblCost = Utils.findRequiredViewAsType(source, R.id.lbl_cost, "field 'lblCost'", TextView.class);
    target.lblTotal = Utils.findRequiredViewAsType(source, R.id.lbl_total, "field 'lblTotal'", TextView.class);
    target.txtTotal = Utils.findRequiredViewAsType(source, R.id.txt_total, "field 'txtTotal'", TextView.class);
    target.lblCostBreakupActualCost = Utils.findRequiredViewAsType(source, R.id.lbl_cost_breakup_actual_cost, "field 'lblCostBreakupActualCost'", TextView.class);
    target.txtCostBreakupActualCost = Utils.findRequiredViewAsType(source, R.id.txt_cost_breakup_actual_cost, "field 'txtCostBreakupActualCost'", TextView.class);
    target.lblWaiting = Utils.findRequiredViewAsType(source, R.id.lbl_waiting, "field 'lblWaiting'", TextView.class);
    target.lblCollectCash = Utils.findRequiredViewAsType(source, R.id.label_collect_cash, "field 'lblCollectCash'", TextView.class);
    target.lblCashDetails = Utils.findRequiredViewAsType(source, R.id.lbl_cash_details, "field 'lblCashDetails'", TextView.class);
    target.txtActualCost = Utils.findRequiredViewAsType(source, R.id.txt_actual_cost, "field 'txtActualCost'", TextView.class);
    target.lblWaitingCost = Utils.findRequiredViewAsType(source, R.id.lbl_waiting_cost, "field 'lblWaitingCost'", TextView.class);
    target.txtWaitingTime = Utils.findRequiredViewAsType(source, R.id.txt_waiting_time, "field 'txtWaitingTime'", TextView.class);
    target.txtCollectiveCash = Utils.findRequiredViewAsType(source, R.id.txt_collective_cash, "field 'txtCollectiveCash'", TextView.class);
    target.txtCash = Utils.findRequiredViewAsType(source, R.id.txt_cash, "field 'txtCash'", TextView.class);
    target.txtPaymentType = Utils.findRequiredViewAsType(source, R.id.txt_payment_type, "field 'txtPaymentType'", TextView.class);
    target.txtToolbarRideStatus = Utils.findRequiredViewAsType(source, R.id.txtToolbarRideStatus, "field 'txtToolbarRideStatus'", TextView.class);
    target.imgFlight = Utils.findRequiredViewAsType(source, R.id.img_flight, "field 'imgFlight'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_rideFlow, "field 'toolbar'", Toolbar.class);
    target.txtFlightNo = Utils.findRequiredViewAsType(source, R.id.txt_flight_no, "field 'txtFlightNo'", TextView.class);
    target.imgNotes = Utils.findRequiredViewAsType(source, R.id.img_notes, "field 'imgNotes'", ImageView.class);
    // AdjustmentBreakUpListRecyclerView and WaitingTimeLayout begin with a capital and must match
    // the activity's fields exactly.
    target.AdjustmentBreakUpListRecyclerView = Utils.findRequiredViewAsType(source, R.id.cost_break_up_list_recyclerView, "field 'AdjustmentBreakUpListRecyclerView'", RecyclerView.class);
    target.iconLayout = Utils.findRequiredViewAsType(source, R.id.icon_layout, "field 'iconLayout'", LinearLayout.class);
    // costBreakupView is a LinearLayout used as a tap target; a tap anywhere on the layout calls
    // onCashDetailBtnClicked.
    view = Utils.findRequiredView(source, R.id.cost_breakup_view, "field 'costBreakupView' and method 'onCashDetailBtnClicked'");
    target.costBreakupView = Utils.castView(view, R.id.cost_breakup_view, "field 'costBreakupView'", LinearLayout.class);
    costBreakupViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCashDetailBtnClicked();
      }
    });
    // This list and the adjustment list above are separate RecyclerViews, each bound from its own
    // id.
    target.extrasBreakUpListRecyclerView = Utils.findRequiredViewAsType(source, R.id.extras_break_up_list_recyclerView, "field 'extrasBreakUpListRecyclerView'", RecyclerView.class);
    target.txtWaitingCost = Utils.findRequiredViewAsType(source, R.id.txt_waiting_cost, "field 'txtWaitingCost'", TextView.class);
    target.waitingTimeInfoLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_info_layout, "field 'waitingTimeInfoLayout'", LinearLayout.class);
    target.waitingTimeCostLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_cost_layout, "field 'waitingTimeCostLayout'", LinearLayout.class);
    target.waitingTimeInCostBreakupLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_in_cost_breakup_layout, "field 'waitingTimeInCostBreakupLayout'", LinearLayout.class);
    target.txtWaitingCostInCostBreakup = Utils.findRequiredViewAsType(source, R.id.txt_waiting_cost_in_cost_breakup, "field 'txtWaitingCostInCostBreakup'", TextView.class);
    target.WaitingTimeLayout = Utils.findRequiredViewAsType(source, R.id.waiting_time_layout, "field 'WaitingTimeLayout'", LinearLayout.class);
    // The close icon and the emergency label have no field in the activity. Only the view is
    // looked up and kept, so the error text names just the method.
    view = Utils.findRequiredView(source, R.id.imgCloseCurrentActivity, "method 'navigateToPreviousScreen'");
    imgCloseCurrentActivityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateToPreviousScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.lbl_emergency, "method 'startEmergencyCountdown'");
    lblEmergencyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Debounced like the others, so a quick double tap starts the countdown once.
        target.startEmergencyCountdown();
      }
    });
  }

  @Override
  public void unbind() {
    // The field is read into a local first, so it can be cleared before the nulling below while
    // the activity stays reachable for it.
    RideFlowActivity target = this.target;
    // A second unbind throws instead of doing nothing, as the target is already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the activity's references are cleared; the views and their state are left as they are.
    target.mapView = null;
    target.meterInfoLayout = null;
    target.cashLayout = null;
    target.lblPickup = null;
    target.txtPickup = null;
    target.lblETA = null;
    target.txtETA = null;
    target.btnNavigation = null;
    target.btnRideAction = null;
    target.btnStartWaiting = null;
    target.imgMenu = null;
    target.lblCost = null;
    target.lblTotal = null;
    target.txtTotal = null;
    target.lblCostBreakupActualCost = null;
    target.txtCostBreakupActualCost = null;
    target.lblWaiting = null;
    target.lblCollectCash = null;
    target.lblCashDetails = null;
    target.txtActualCost = null;
    target.lblWaitingCost = null;
    target.txtWaitingTime = null;
    target.txtCollectiveCash = null;
    target.txtCash = null;
    target.txtPaymentType = null;
    target.txtToolbarRideStatus = null;
    target.imgFlight = null;
    target.toolbar = null;
    target.txtFlightNo = null;
    target.imgNotes = null;
    target.AdjustmentBreakUpListRecyclerView = null;
    target.iconLayout = null;
    target.costBreakupView = null;
    target.extrasBreakUpListRecyclerView = null;
    target.txtWaitingCost = null;
    target.waitingTimeInfoLayout = null;
    target.waitingTimeCostLayout = null;
    target.waitingTimeInCostBreakupLayout = null;
    target.txtWaitingCostInCostBreakup = null;
    target.WaitingTimeLayout = null;

    // Each listener captures target, so it is detached here or the views would keep it reachable.
    btnNavigationView.setOnClickListener(null);
    // The kept view is dropped after its listener, so the binding holds no view either.
    btnNavigationView = null;
    btnStartWaitingView.setOnClickListener(null);
    btnStartWaitingView = null;
    imgMenuView.setOnClickListener(null);
    imgMenuView = null;
    costBreakupViewView.setOnClickListener(null);
    costBreakupViewView = null;
    imgCloseCurrentActivityView.setOnClickListener(null);
    imgCloseCurrentActivityView = null;
    // The emergency label's listener is removed too, so a tap after unbind calls nothing.
    lblEmergencyView.setOnClickListener(null);
    lblEmergencyView = null;
  }
}
