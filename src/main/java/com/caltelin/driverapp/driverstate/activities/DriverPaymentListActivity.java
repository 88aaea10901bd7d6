/*
 * The screen asks for the driver's payments once and shows them in a list. onCreate builds the
 * list, creates a DriverStatePresenter with this activity as its view, shows the spinner and sends
 * the request with the access token. The presenter answers through onGetDriverPaymentSuccess or
 * onDriverPaymentsFailure. Both hide the spinner and toggle the empty text; the adapter reads
 * driverPaymentsList directly. The other viewInteract callbacks do nothing.
 */
package com.caltelin.driverapp.driverstate.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.driverstate.contract.DriverStateContract;
import com.caltelin.driverapp.driverstate.models.DriverPayment;
import com.caltelin.driverapp.driverstate.presenter.DriverStatePresenter;
import com.excel.cab9.driversapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The payments made to the driver, opened from the action menu with no extras. The list is
 * fetched once on opening; each row shows the payment's date and amount.
 */
public class DriverPaymentListActivity extends BaseActivity implements DriverStatePresenter.viewInteract {

    /**
     * The one list the adapter reads; it is refilled in place, so the adapter never needs a new
     * reference.
     */
    private final List<DriverPayment> driverPaymentsList = new ArrayList<>();
    /**
     * Created in onCreate before the request is sent, so a reply always finds the adapter.
     */
    private PaymentsAdapter paymentsAdapter;
    private ProgressBar progressBar;
    private TextView txtEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_payment_list);
        progressBar = findViewById(R.id.progress_driver_payments);
        txtEmpty = findViewById(R.id.txt_driver_payments_empty);
        RecyclerView recyclerView = findViewById(R.id.driver_payments_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        paymentsAdapter = new PaymentsAdapter();
        recyclerView.setAdapter(paymentsAdapter);

        // Held only as a local; this activity is passed twice and gets the replies through
        // viewInteract.
        DriverStateContract driverStateContract = new DriverStatePresenter(this, this, getApplicationInstance());
        // Shown before the request; either reply hides it again.
        progressBar.setVisibility(View.VISIBLE);
        driverStateContract.getDriverPayments(getApplicationInstance().getAccessToken());
    }

    @Override
    public void onGetDriverPaymentSuccess(List<DriverPayment> driverPayments) {
        progressBar.setVisibility(View.GONE);
        // A null reply is treated as an empty list.
        driverPaymentsList.clear();
        if (driverPayments != null) {
            driverPaymentsList.addAll(driverPayments);
        }
        // The whole list is redrawn, since the old and new contents are not compared.
        paymentsAdapter.notifyDataSetChanged();
        txtEmpty.setVisibility(driverPaymentsList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDriverPaymentsFailure(String failureMessage) {
        progressBar.setVisibility(View.GONE);
        // Rows loaded earlier stay on screen; the empty text shows only when nothing was ever
        // loaded.
        txtEmpty.setVisibility(driverPaymentsList.isEmpty() ? View.VISIBLE : View.GONE);
        // A null or empty message falls back to the generic common_error_message.
        UIStyleUtils.showBannerToast(getApplicationContext(), failureMessage == null || failureMessage.isEmpty() ? getString(R.string.common_error_message) : failureMessage);
    }

    // Only the payments are asked for here; the status and statement replies do not come.

    @Override
    public void onSuccessDriverStateAPIResponse(String status) {
    }

    @Override
    public void onFailureDriverStateAPIResponse(String errorMsg) {
    }

    @Override
    public void onPDFLoaded(String message) {
    }

    @Override
    public void onPDFFailure(String errorMsg) {
    }

    /**
     * "2024-05-01T14:30:00" (no zone) gives "01.05.24"; a value that does not parse is shown as
     * it is.
     */
    private static String formatPaymentDate(String paymentDate) {
        // A missing date gives an empty cell instead of an error.
        if (paymentDate == null) {
            return "";
        }
        try {
            // Both patterns use the device's default zone and locale. parse reads from the start
            // and ignores trailing text, so "2024-05-01T14:30:00.123Z" also gives "01.05.24".
            return new SimpleDateFormat("dd.MM.yy").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(paymentDate));
        } catch (ParseException e) {
            return paymentDate;
        }
    }

    /**
     * Two-line rows: the date above, the amount below.
     */
    private class PaymentsAdapter extends RecyclerView.Adapter<PaymentsAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached; RecyclerView
            // adds the row itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_payment_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DriverPayment driverPayment = driverPaymentsList.get(position);
            holder.txtDate.setText(formatPaymentDate(driverPayment.getPaymentDate()));
            // Null leaves the cell blank; 12.5 shows the pound_symbol string followed by "12.50",
            // formatted the same way as Utils.prefixCurrencySymbol.
            holder.txtAmount.setText(driverPayment.getAmount() == null ? ""
                    : getString(R.string.pound_symbol) + String.format("%.2f", driverPayment.getAmount()));
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count matches it after each notifyDataSetChanged.
            return driverPaymentsList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView txtDate;
            final TextView txtAmount;

            ViewHolder(View itemView) {
                super(itemView);
                // The row's views are looked up once per holder, not on every bind.
                txtDate = itemView.findViewById(R.id.txt_driver_payment_date);
                txtAmount = itemView.findViewById(R.id.txt_driver_payment_amount);
            }
        }
    }
}
