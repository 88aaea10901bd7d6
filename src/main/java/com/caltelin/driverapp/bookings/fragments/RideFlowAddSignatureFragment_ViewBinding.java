/*
 * Connects a RideFlowAddSignatureFragment to the views of its inflated layout. The constructor
 * looks each view up in source by id and stores it into the fragment's fields. It also attaches
 * listeners that forward taps on three views to openBookingDetailSummary, requestPayment and
 * addSignature. Between construction and unbind(), the binding holds the fragment and those three
 * views. unbind() must come once: it nulls every field the constructor set, detaches the listeners
 * and drops its own references, and a second call throws.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binds the signature and payment views into the fragment and wires the add-signature,
 * ride-summary and request-payment handlers. unbind() reverses this.
 */
public class RideFlowAddSignatureFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared first thing in unbind(); a null here is how unbind() knows
   * the binding was already released.
   */
  private RideFlowAddSignatureFragment target;

  /**
   * Kept only so unbind() can reach the views whose listeners it must remove, because the
   * fragment's own fields for them are nulled before that step.
   */
  private View imgRideSummaryIconView;
  private View lblRequestPaymentView;
  private View addSignLayoutView;

  /**
   * Every lookup is required: a missing id, or a view of another type than the one named here,
   * throws at bind time. The quoted strings name the field and method in that error.
   */
  public RideFlowAddSignatureFragment_ViewBinding(final RideFlowAddSignatureFragment target, View source) {
    // Fields are filled in the order of the lines below, so a lookup that throws part way leaves
    // the earlier fragment fields already set.
    this.target = target;

    // Reused for each view that gets both a field and a listener, so the listener goes on the very
    // object that was cast and stored.
    View view;
    target.waitingTotalView = Utils.findRequiredViewAsType(source, R.id.waitingTotal_View, "field 'waitingTotalView'", LinearLayout.class);
    target.costBreakupView = Utils.findRequiredViewAsType(source, R.id.cost_breakup_view, "field 'costBreakupView'", LinearLayout.class);
    target.imgProgressBar = Utils.findRequiredViewAsType(source, R.id.img_progressBar, "field 'imgProgressBar'", ProgressBar.class);
    // Lookup and cast are split because this view also gets a listener; the message names both
    // field and method, so a failed lookup reports what needed it.
    view = Utils.findRequiredView(source, R.id.img_ride_summary_icon, "field 'imgRideSummary' and method 'openBookingDetailSummary'");
    target.imgRideSummary = Utils.castView(view, R.id.img_ride_summary_icon, "field 'imgRideSummary'", ImageView.class);
    imgRideSummaryIconView = view;
    // The clicked views are kept so that unbind() can detach their listeners. Debouncing drops a
    // repeat tap that arrives before the next frame, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the captured constructor parameter, not this.target, so clearing the field alone
        // would not stop taps from reaching the fragment.
        target.openBookingDetailSummary();
      }
    });
    target.btnProceed = Utils.findRequiredViewAsType(source, R.id.btnProceed, "field 'btnProceed'", Button.class);
    // The field named btnRideSummary is bound to a TextView with id lbl_ride_summary and gets no
    // listener; only imgRideSummary carries the summary tap.
    target.btnRideSummary = Utils.findRequiredViewAsType(source, R.id.lbl_ride_summary, "field 'btnRideSummary'", TextView.class);
    target.lblPaymentMode = Utils.findRequiredViewAsType(source, R.id.lbl_payment_mode, "field 'lblPaymentMode'", TextView.class);
    target.lblSignHere = Utils.findRequiredViewAsType(source, R.id.lbl_sign_here, "field 'lblSignHere'", TextView.class);
    target.lblTerms = Utils.findRequiredViewAsType(source, R.id.lbl_terms, "field 'lblTerms'", TextView.class);
    target.lblCustomerSign = Utils.findRequiredViewAsType(source, R.id.lbl_customer_sign, "field 'lblCustomerSign'", TextView.class);
    target.lblCost = Utils.findRequiredViewAsType(source, R.id.lbl_cost, "field 'lblCost'", TextView.class);
    target.lblActualCost = Utils.findRequiredViewAsType(source, R.id.lbl_actual_cost, "field 'lblActualCost'", TextView.class);
    target.lblTotal = Utils.findRequiredViewAsType(source, R.id.lbl_total, "field 'lblTotal'", TextView.class);
    target.lblWaitingTotal = Utils.findRequiredViewAsType(source, R.id.lbl_waiting_total, "field 'lblWaitingTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lbl_request_payment, "field 'lblRequestPayment' and method 'requestPayment'");
    target.lblRequestPayment = Utils.castView(view, R.id.lbl_request_payment, "field 'lblRequestPayment'", TextView.class);
    lblRequestPaymentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestPayment();
      }
    });
    // Looked up with no type, so any kind of View under that id satisfies it.
    target.dividerRequestPayment = Utils.findRequiredView(source, R.id.request_payment_divider, "field 'dividerRequestPayment'");
    target.lblPaymentCollected = Utils.findRequiredViewAsType(source, R.id.lbl_payment_collected, "field 'lblPaymentCollected'", TextView.class);
    target.signatureViewImg = Utils.findRequiredViewAsType(source, R.id.signature_view_img, "field 'signatureViewImg'", ImageView.class);
    target.signatureImgLayout = Utils.findRequiredViewAsType(source, R.id.signature_img_layout, "field 'signatureImgLayout'", RelativeLayout.class);
    target.signatureInfoLayout = Utils.findRequiredViewAsType(source, R.id.signature_info_layout, "field 'signatureInfoLayout'", LinearLayout.class);
    target.signatureViewLayout = Utils.findRequiredViewAsType(source, R.id.signature_view_layout, "field 'signatureViewLayout'", LinearLayout.class);
    // The whole add-sign row takes the tap; txtAddSign and btnAddSign below are bound without a
    // listener of their own.
    view = Utils.findRequiredView(source, R.id.add_sign_layout, "field 'addSignLayout' and method 'addSignature'");
    target.addSignLayout = Utils.castView(view, R.id.add_sign_layout, "field 'addSignLayout'", LinearLayout.class);
    addSignLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addSignature();
      }
    });
    target.txtActualCost = Utils.findRequiredViewAsType(source, R.id.txt_actual_cost, "field 'txtActualCost'", TextView.class);
    target.txtTotal = Utils.findRequiredViewAsType(source, R.id.txt_total, "field 'txtTotal'", TextView.class);
    target.txtWaitingTotal = Utils.findRequiredViewAsType(source, R.id.txt_waiting_total, "field 'txtWaitingTotal'", TextView.class);
    target.txtPaymentMode = Utils.findRequiredViewAsType(source, R.id.txt_payment_mode, "field 'txtPaymentMode'", TextView.class);
    target.txtAddSign = Utils.findRequiredViewAsType(source, R.id.txt_add_signature, "field 'txtAddSign'", TextView.class);
    target.txtCollectiveCash = Utils.findRequiredViewAsType(source, R.id.txt_collective_cash, "field 'txtCollectiveCash'", TextView.class);
    // Only found here; nothing in this class sets an adapter or layout manager on either list.
    target.extrasBreakUpListRecyclerView = Utils.findRequiredViewAsType(source, R.id.extras_break_up_list_recyclerView, "field 'extrasBreakUpListRecyclerView'", RecyclerView.class);
    target.costBreakUpListRecyclerView = Utils.findRequiredViewAsType(source, R.id.cost_break_up_list_recyclerView, "field 'costBreakUpListRecyclerView'", RecyclerView.class);
    target.btnAddSign = Utils.findRequiredViewAsType(source, R.id.floating_btn_add_signature, "field 'btnAddSign'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    // Copied to a local so the field can be cleared before the fragment's fields are touched.
    RideFlowAddSignatureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other step, so if a later line throws, calling unbind() again still fails
    // at the check above instead of running twice.
    this.target = null;

    // Nulls each field the constructor set, in the same order; a binding added to the constructor
    // needs a matching line here or the fragment keeps that view.
    target.waitingTotalView = null;
    target.costBreakupView = null;
    target.imgProgressBar = null;
    target.imgRideSummary = null;
    target.btnProceed = null;
    target.btnRideSummary = null;
    target.lblPaymentMode = null;
    target.lblSignHere = null;
    target.lblTerms = null;
    target.lblCustomerSign = null;
    target.lblCost = null;
    target.lblActualCost = null;
    target.lblTotal = null;
    target.lblWaitingTotal = null;
    target.lblRequestPayment = null;
    target.dividerRequestPayment = null;
    target.lblPaymentCollected = null;
    target.signatureViewImg = null;
    target.signatureImgLayout = null;
    target.signatureInfoLayout = null;
    target.signatureViewLayout = null;
    target.addSignLayout = null;
    target.txtActualCost = null;
    target.txtTotal = null;
    target.txtWaitingTotal = null;
    target.txtPaymentMode = null;
    target.txtAddSign = null;
    target.txtCollectiveCash = null;
    target.extrasBreakUpListRecyclerView = null;
    target.costBreakUpListRecyclerView = null;
    target.btnAddSign = null;

    // Each listener captures target, so it is detached here or the views would keep it reachable.
    imgRideSummaryIconView.setOnClickListener(null);
    // Dropped only after its listener is removed; swapping the two lines would call
    // setOnClickListener on null.
    imgRideSummaryIconView = null;
    lblRequestPaymentView.setOnClickListener(null);
    lblRequestPaymentView = null;
    addSignLayoutView.setOnClickListener(null);
    addSignLayoutView = null;
  }
}
