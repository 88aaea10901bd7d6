/*
 * Fills the profile screen from what the application already holds: the name comes from the login
 * response, and the photo and callsign come from the cached DriverProfile. Only when no profile is
 * cached does it create a ProfileAPIPresenter and fetch one. That presenter stores the result in
 * the application before calling onSuccessDriverProfile, which renders it through the same
 * showProfile path.
 */
package com.caltelin.driverapp.profile.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltelin.driverapp.auth.models.LoginResponse;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.caltelin.driverapp.common.utils.StringUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.profile.contract.ProfileAPIContract;
import com.caltelin.driverapp.profile.models.DriverProfile;
import com.caltelin.driverapp.profile.models.DriverVehicle;
import com.caltelin.driverapp.profile.models.PaymentCardsResponse;
import com.caltelin.driverapp.profile.presenter.ProfileAPIPresenter;
import com.excel.cab9.driversapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The driver's profile, opened from the action menu with no extras: photo, name and callsign.
 * The profile the application already holds is shown; only without one is it fetched.
 */
public class ProfilePageActivity extends BaseActivity implements ProfileAPIPresenter.ViewInteract {

    /**
     * Set in onCreate before any profile can be shown; showProfile writes to both.
     */
    private ImageView imgProfile;
    private TextView txtCallsign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_page);
        imgProfile = findViewById(R.id.img_profile_page_photo);
        txtCallsign = findViewById(R.id.txt_profile_page_callsign);
        TextView txtName = findViewById(R.id.txt_profile_page_name);
        // The name is not part of DriverProfile; with no login response the name view keeps
        // whatever the layout gives it.
        LoginResponse loginResponse = getApplicationInstance().getLoginResponseData();
        if (loginResponse != null) {
            txtName.setText(loginResponse.getName());
        }

        // A cached profile is shown as is, with no request to the server.
        DriverProfile profile = getApplicationInstance().getDriverProfile();
        if (profile != null) {
            showProfile(profile);
        } else {
            // The activity is both the context and the ViewInteract, so the reply comes back to
            // onSuccessDriverProfile or onFailureDriverProfile below.
            ProfileAPIContract profileAPIContract = new ProfileAPIPresenter(this, this, getApplicationInstance());
            profileAPIContract.getDriverProfile(getApplicationInstance().getAccessToken());
        }
    }

    /**
     * Without a photo address the photo is left out.
     */
    void showProfile(DriverProfile profile) {
        if (StringUtils.isNullOrEmpty(profile.getImageUrl())) {
            imgProfile.setVisibility(View.GONE);
        } else {
            imgProfile.setVisibility(View.VISIBLE);
            // Width 300 pixels; a height of 0 lets Picasso keep the photo's aspect ratio.
            Picasso.with(this).load(profile.getImageUrl()).resize(300, 0).into(imgProfile);
        }
        // With no callsign the text view is left as laid out.
        if (profile.getCallsign() != null) {
            // The callsign is the format argument of the profile_page_callsign string.
            txtCallsign.setText(getString(R.string.profile_page_callsign, profile.getCallsign()));
        }
    }

    @Override
    public void onSuccessDriverProfile(DriverProfile profile) {
        showProfile(profile);
    }

    @Override
    public void onFailureDriverProfile(String errorMsg) {
        // Null or empty messages fall back to the common error string so the banner never shows
        // blank.
        UIStyleUtils.showBannerToast(getApplicationContext(), errorMsg == null || errorMsg.isEmpty() ? getString(R.string.common_error_message) : errorMsg);
    }

    // Only the profile is asked for here; the vehicle and card replies do not come.

    @Override
    public void onSuccessUpdateVehicles(String msg) {
    }

    @Override
    public void onFailureDriverVehicles(String errorMsg) {
    }

    @Override
    public void onSuccessGetVehicles(List<DriverVehicle> vehiclesList) {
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
}
