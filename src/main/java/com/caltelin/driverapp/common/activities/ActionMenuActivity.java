/*
 * Shows the driver's menu as a vertical list; the list adapter reports each tap to
 * onMenuItemSelected, which logs an analytics event and then opens a screen, opens a feedback mail
 * or tries to log out. Logout goes ahead only when there is no mobile state or the driver status
 * is "Offline"; the other listed statuses show a toast explaining why logout is refused. The
 * CommonPresenter view callbacks are empty, because the only presenter call made here is
 * removeDeviceToken during logout. Views are bound in onCreate and released in onDestroy.
 */
package com.caltelin.driverapp.common.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.bookings.activities.HistoryBookingsListActivity;
import com.caltelin.driverapp.common.adapters.MenuItemsRecyclerAdapter;
import com.caltelin.driverapp.common.models.MobileState;
import com.caltelin.driverapp.common.models.locationparsing.GoogleAddressPredictions;
import com.caltelin.driverapp.common.models.placesId.GooglePlacesGeocoding;
import com.caltelin.driverapp.common.presenter.CommonPresenter;
import com.caltelin.driverapp.common.utils.ActionMenu;
import com.caltelin.driverapp.common.utils.SharedPreferencesRepository;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.Utils;
import com.caltelin.driverapp.driverstate.activities.DriverPaymentListActivity;
import com.caltelin.driverapp.profile.activities.ProfilePageActivity;
import com.caltelin.driverapp.sumup.SumUpPaymentService;
import com.excel.cab9.driversapp.R;

import retrofit2.Response;

import timber.log.Timber;

public class ActionMenuActivity extends BaseActivity implements CommonPresenter.viewInteract, MenuItemsRecyclerAdapter.Callbacks {
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_menu);
        // The returned Unbinder is kept so that onDestroy can release the bound views.
        unbinder = ButterKnife.bind(this);
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
        // The back arrow goes through onBackPressed so that it plays the same exit animation as
        // the system back action.
        findViewById(R.id.img_back).setOnClickListener(view -> onBackPressed());
        // init looks views up by id, so it must run after setContentView.
        init();
    }

    void init(){
        Typeface typefaceBold  = UIStyleUtils.setBoldFontType(this);
        Typeface typefaceSemiBold  = UIStyleUtils.setSemiBoldFontType(this);
        TextView menuLblText = findViewById(R.id.lbl_menu);
        menuLblText.setTypeface(typefaceBold);
        TextView versionText = findViewById(R.id.txt_version);
        versionText.setTypeface(typefaceSemiBold);
        // The version label is set from a fixed string, not read from the package info.
        versionText.setText("v6.9.4");
        RecyclerView settingsRecyclerView = findViewById(R.id.menu_recycler_view);
        // The activity is passed to the adapter twice; because it implements
        // MenuItemsRecyclerAdapter.Callbacks, taps on list rows come back to onMenuItemSelected.
        MenuItemsRecyclerAdapter listAdapter = new MenuItemsRecyclerAdapter(this, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        settingsRecyclerView.setLayoutManager(layoutManager);
        settingsRecyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onMenuItemSelected(ActionMenu actionMenu) {
        // Any exception thrown while handling a menu choice is logged at info level and swallowed,
        // so a failed tap leaves the user on this screen with no message.
        try {
            switch (actionMenu) {
                case PROFILE:
                    getCab9Analytics().logSettingsMenuSelectedEvent("Profile");
                    ActionMenuActivity.this.startActivity(new Intent(ActionMenuActivity.this, ProfilePageActivity.class));
                    break;

                case HISTORY:
                    getCab9Analytics().logSettingsMenuSelectedEvent("History");
                    ActionMenuActivity.this.startActivity(new Intent(ActionMenuActivity.this, HistoryBookingsListActivity.class));
                    break;

                case SETTINGS:
                    getCab9Analytics().logSettingsMenuSelectedEvent("Settings");
                    // The intent is built with the application context, but it is started through
                    // this activity, so no new-task flag is needed.
                    ActionMenuActivity.this.startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                    break;

                case PAYMENTS:
                    getCab9Analytics().logSettingsMenuSelectedEvent("Payment");
                    ActionMenuActivity.this.startActivity(new Intent(ActionMenuActivity.this, DriverPaymentListActivity.class));
                    break;

                case FEEDBACK:
                    getCab9Analytics().logSettingsMenuSelectedEvent("Feedback");
                    // The mail is signed with the callsign when there is one, and otherwise with
                    // the login name; a null driver profile throws here, and the catch below
                    // absorbs it.
                    String user = getApplicationInstance().getDriverProfile().getCallsign() == null
                            ? getApplicationInstance().getLoginResponseData().getName()
                            : getApplicationInstance().getDriverProfile().getCallsign();

                    Utils.openMailForFeedback(ActionMenuActivity.this, user);
                    break;

                case LOGOUT:
                    getCab9Analytics().logSettingsMenuSelectedEvent("Logout");
                    checkForLogout();
                    break;
            }
        } catch (Exception e) {
            Timber.i(e);
        }
    }

    public void checkForLogout() {
        try {
            if (getApplicationInstance().getMobileState() != null) {
                // A status that matches no case does nothing. A null status makes the String
                // switch throw NullPointerException, which is logged below.
                switch (getApplicationInstance().getMobileState().getDriverStatus()) {
                    case "Offline":
                        logout();
                        break;

                    case "OnBreak":
                        UIStyleUtils.showShortLengthToast(getApplicationContext(), getString(R.string.cannot_logout_on_break));
                        break;

                    case "Available":
                        UIStyleUtils.showShortLengthToast(getApplicationContext(), getString(R.string.cannot_logout_on_shift));
                        break;

                    case "OnJob":
                    case "Clearing":
                        UIStyleUtils.showShortLengthToast(getApplicationContext(), getString(R.string.cannot_logout_on_job));
                        break;
                }
            } else {
                // With no mobile state there is no status that could block logout, so the driver
                // is logged out at once.
                logout();
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Runs its steps in order: log out of SumUp, broadcast "Logout" to local receivers, clear the
     * login flags and the in-memory state, reset the session, then remove the device token. An
     * exception stops the remaining steps and is only logged.
     */
    void logout() {
        try {
            SumUpPaymentService.logout(getApplication());
            Intent intent=new Intent("Logout");
            LocalBroadcastManager.getInstance(ActionMenuActivity.this).sendBroadcast(intent);

            SharedPreferencesRepository pref = getApplicationInstance().getSharedPrefsInstance();
            pref.setBooleanValue("is_logged_in", false);
            pref.setBooleanValue("is_already_logged_in", false);
            getApplicationInstance().setMobileState(null);
            getApplicationInstance().setDriverProfile(null);

            SessionManager.getInstance(getApplication()).reset();
            // finish only schedules the activity to close, so the lines after it still run.
            finish();
            pref.setBooleanValue("shift_end_dialog_shown_after_login", false);
            // A new presenter is created just for this call, with this activity as its view.
            new CommonPresenter(getApplicationContext(), this, getApplicationInstance()).removeDeviceToken(getApplicationInstance().getFcmToken(),getApplicationInstance().getAccessToken());
            UIStyleUtils.showShortLengthToast(getApplicationContext(), getString(R.string.logout_success));

        } catch (Exception e) {
            Timber.i(e);
        }
    }

    /**
     * This callback and the four after it are required by viewInteract and intentionally do
     * nothing on this screen.
     */
    @Override
    public void onSuccessInitialState(Response<MobileState> response) {
    }

    @Override
    public void onFailureInitialState() {
    }

    @Override
    public void onSuccessGoogleGeoCoding(GooglePlacesGeocoding googlePlacesGeocoding) {
    }

    @Override
    public void onGooglePredictionsFailure(String message) {
    }

    @Override
    public void onSuccessGooglePredictions(GoogleAddressPredictions googleAddressPredictions) {
    }

    @Override
    public void onBackPressed() {
        finish();
        // The transition is overridden after finish so that the closing uses these exit and enter
        // animations.
        overridePendingTransition(R.anim.exit, R.anim.enter);
    }

    @Override
    protected void onDestroy() {
        // Bindings are released before super.onDestroy, while the views still exist.
        unbinder.unbind();
        super.onDestroy();
    }
}
