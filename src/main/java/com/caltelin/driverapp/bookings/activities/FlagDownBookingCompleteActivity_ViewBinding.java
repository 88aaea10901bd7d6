/*
 * ButterKnife view binding for the flag-down completion screen. The constructor looks up each
 * annotated view in the source view, assigns it to the activity's field and attaches debounced
 * click listeners that call updateBookingActualCost, requestPayment and viewRideSummary. The three
 * clickable views are kept here so that unbind can detach their listeners after it has cleared the
 * activity fields.
 */
package com.caltelin.driverapp.bookings.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class FlagDownBookingCompleteActivity_ViewBinding implements Unbinder {
    private FlagDownBookingCompleteActivity target;

    /**
     * Held only so unbind can remove the listeners; the ride-summary frame has no field on the
     * activity.
     */
    private View btnSubmitView;
    private View lblRequestPaymentView;
    private View rideSummaryFrameView;

    public FlagDownBookingCompleteActivity_ViewBinding(FlagDownBookingCompleteActivity target) {
        // With an activity, lookups start from the window's decor view, so every id in the content
        // layout is reachable.
        this(target, target.getWindow().getDecorView());
    }

    public FlagDownBookingCompleteActivity_ViewBinding(final FlagDownBookingCompleteActivity target, View source) {
        this.target = target;

        View view;
        // Required lookups fail at bind time if the layout lacks the id or the view has another
        // type; the quoted text names the field in that error.
        target.labelHeader = Utils.findRequiredViewAsType(source, R.id.label_header, "field 'labelHeader'", TextView.class);
        target.lblCollectCash = Utils.findRequiredViewAsType(source, R.id.lbl_collect_cash, "field 'lblCollectCash'", TextView.class);
        target.editRideAmount = Utils.findRequiredViewAsType(source, R.id.edit_ride_amount, "field 'editRideAmount'", EditText.class);
        target.txtImgCurrency = Utils.findRequiredViewAsType(source, R.id.img_currency, "field 'txtImgCurrency'", TextView.class);
        target.txtNote = Utils.findRequiredViewAsType(source, R.id.txt_note, "field 'txtNote'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'updateBookingActualCost'");
        target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
        btnSubmitView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap does not start two
        // cost updates.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.updateBookingActualCost();
            }
        });
        target.btnRideSummary = Utils.findRequiredViewAsType(source, R.id.lbl_ride_summary, "field 'btnRideSummary'", TextView.class);
        view = Utils.findRequiredView(source, R.id.lbl_request_payment,
                "field 'lblRequestPayment' and method 'requestPayment'");
        target.lblRequestPayment = Utils.castView(view, R.id.lbl_request_payment,
                "field 'lblRequestPayment'", TextView.class);
        lblRequestPaymentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.requestPayment();
            }
        });
        target.lblPaymentCollected = Utils.findRequiredViewAsType(source,
                R.id.lbl_payment_collected, "field 'lblPaymentCollected'", TextView.class);
        target.dividerRequestPayment = Utils.findRequiredView(source, R.id.request_payment_divider,
                "field 'dividerRequestPayment'");
        target.imgRideSummary = Utils.findRequiredViewAsType(source, R.id.img_ride_summary_icon,
                "field 'imgRideSummary'", ImageView.class);
        // This view is bound only for its click handler and is not assigned to any activity field.
        view = Utils.findRequiredView(source, R.id.fl_ride_summary,
                "method 'viewRideSummary'");
        rideSummaryFrameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewRideSummary();
            }
        });
    }

    @Override
    public void unbind() {
        FlagDownBookingCompleteActivity target = this.target;
        // A second unbind throws instead of silently running again, because target is cleared on
        // the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.labelHeader = null;
        target.lblCollectCash = null;
        target.editRideAmount = null;
        target.txtImgCurrency = null;
        target.txtNote = null;
        target.btnSubmit = null;
        target.btnRideSummary = null;
        target.lblRequestPayment = null;
        target.lblPaymentCollected = null;
        target.dividerRequestPayment = null;
        target.imgRideSummary = null;

        // Removing the listeners breaks their references to the activity, whose fields were nulled
        // above.
        btnSubmitView.setOnClickListener(null);
        btnSubmitView = null;
        lblRequestPaymentView.setOnClickListener(null);
        lblRequestPaymentView = null;
        rideSummaryFrameView.setOnClickListener(null);
        rideSummaryFrameView = null;
    }
}
