/*
 * Drives the vehicle list through ProfileAPIPresenter, with the progress bar as the only busy
 * signal. onCreate shows the bar and starts the list request; onSuccessGetVehicles or
 * onFailureDriverVehicles hides it. A switch started from a row keeps the bar up through
 * setDriverVehicle and the refetch that its success triggers. vehiclesList is the single list the
 * adapter reads, refilled in place on each successful fetch.
 */
package com.caltelin.driverapp.profile.activities;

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
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.caltelin.driverapp.profile.presenter.ProfileAPIPresenter;
import com.excel.cab9.driversapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's vehicles, opened from the settings screen with no extras. The list is fetched on
 * opening; each row shows the registration and the model, the vehicle driven now marked. A tap on
 * another row makes it the one driven, and the list is fetched again.
 */
public class VehicleSettingsActivity extends BaseActivity implements ProfileAPIPresenter.ViewInteract {

    /**
     * Final and shared with the adapter: it is cleared and refilled, never replaced, so the
     * adapter always reads the current contents.
     */
    private final List<DriverVehicle> vehiclesList = new ArrayList<>();
    private VehiclesAdapter vehiclesAdapter;
    private ProgressBar progressBar;
    private TextView txtEmpty;
    /**
     * Kept so row taps and the refresh after a switch reuse the presenter made in onCreate.
     */
    private ProfileAPIContract profileAPIContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_settings);
        progressBar = findViewById(R.id.progress_vehicles);
        txtEmpty = findViewById(R.id.txt_vehicles_empty);
        RecyclerView recyclerView = findViewById(R.id.vehicles_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        vehiclesAdapter = new VehiclesAdapter();
        recyclerView.setAdapter(vehiclesAdapter);

        profileAPIContract = new ProfileAPIPresenter(this, this, getApplicationInstance());
        progressBar.setVisibility(View.VISIBLE);
        profileAPIContract.getDriverVehicles(getApplicationInstance().getAccessToken());
    }

    @Override
    public void onSuccessGetVehicles(List<DriverVehicle> vehicles) {
        progressBar.setVisibility(View.GONE);
        // Clearing first makes a refetch replace the rows rather than append to them; a null body
        // leaves the list empty.
        vehiclesList.clear();
        if (vehicles != null) {
            vehiclesList.addAll(vehicles);
        }
        vehiclesAdapter.notifyDataSetChanged();
        // Example: a reply of an empty array clears the rows and shows the empty text.
        txtEmpty.setVisibility(vehiclesList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailureDriverVehicles(String errorMsg) {
        // This callback serves both a failed list fetch and a refused switch; the rows already
        // shown stay, and the empty text appears only if none were loaded.
        progressBar.setVisibility(View.GONE);
        txtEmpty.setVisibility(vehiclesList.isEmpty() ? View.VISIBLE : View.GONE);
        UIStyleUtils.showBannerToast(getApplicationContext(), errorMsg == null || errorMsg.isEmpty() ? getString(R.string.common_error_message) : errorMsg);
    }

    @Override
    public void onSuccessUpdateVehicles(String msg) {
        // The progress bar shown by the row tap stays visible until the refetch on the next line
        // answers.
        UIStyleUtils.showBannerToast(getApplicationContext(), msg);
        // Refetches so each row's isCurrent, and with it the current mark, reflects the switch.
        profileAPIContract.getDriverVehicles(getApplicationInstance().getAccessToken());
    }

    // Only the vehicles are asked for here; the profile and card replies do not come.

    @Override
    public void onSuccessDriverProfile(DriverProfile profile) {
    }

    @Override
    public void onFailureDriverProfile(String errorMsg) {
    }

    @Override
    public void onSuccessPaymentCardAdd(PaymentCardsResponse cardDetails) {
    }

    @Override
    public void onSuccessGetPaymentCard(List<PaymentCardsResponse> paymentCardsList) {
    }

    @Override
    public void onFailurePaymentCard(String errorMsg) {
    }

    @Override
    public void onSuccessCardAction(String msg) {
    }

    /**
     * Two-line rows: the registration above, the model below.
     */
    private class VehiclesAdapter extends RecyclerView.Adapter<VehiclesAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DriverVehicle driverVehicle = vehiclesList.get(position);
            // The current vehicle's registration is wrapped in the vehicle_current string; other
            // rows show the bare registration.
            holder.txtRegistration.setText(driverVehicle.isCurrent()
                    ? getString(R.string.vehicle_current, driverVehicle.getRegistration()) : driverVehicle.getRegistration());
            holder.txtModel.setText(driverVehicle.getModel());
            // Set on every bind, as holders are reused for other rows; the lambda captures this
            // row's vehicle.
            holder.itemView.setOnClickListener(v -> {
                // Tapping the current vehicle does nothing, so no request is sent for a switch
                // that would change nothing.
                if (!driverVehicle.isCurrent()) {
                    progressBar.setVisibility(View.VISIBLE);
                    // The vehicle's id is sent as VehicleId; the reply arrives in
                    // onSuccessUpdateVehicles or onFailureDriverVehicles.
                    profileAPIContract.setDriverVehicle(getApplicationInstance().getAccessToken(), driverVehicle.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return vehiclesList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView txtRegistration;
            final TextView txtModel;

            ViewHolder(View itemView) {
                super(itemView);
                txtRegistration = itemView.findViewById(R.id.txt_vehicle_registration);
                txtModel = itemView.findViewById(R.id.txt_vehicle_model);
            }
        }
    }
}
