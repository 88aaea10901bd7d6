/*
 * Base class for the app's activities: gives short access to the application object, analytics and
 * the session manager, and shows booking offers as a bottom-sheet dialog over whichever screen is
 * in front. Except on the splash, login, signup and onboarding screens, it listens for local
 * "new_booking_offer" broadcasts between onStart and onStop. On start it also shows an offer saved
 * in the session if that offer has not yet expired. Only one offer dialog is tracked at a time;
 * showing a new one first removes the old, and onDestroy removes any that is left.
 */
package com.caltelin.driverapp.common.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.auth.activities.LoginActivity;
import com.caltelin.driverapp.auth.activities.OnBoardingWebActivity;
import com.caltelin.driverapp.auth.activities.SignupActivity;
import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.bookings.fragments.BookingOfferBottomDialogFragment;
import com.caltelin.driverapp.common.analytics.Cab9Analytics;
import com.caltelin.driverapp.common.utils.NotificationUtils;
import com.caltelin.driverapp.common.utils.StringUtils;
import com.caltelin.driverapp.common.utils.UIStyleUtils;

import java.util.Objects;

import org.json.JSONObject;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

import timber.log.Timber;

public class BaseActivity extends AppCompatActivity {

    /**
     * The offer dialog currently shown by this activity, or null when there is none. It is
     * assigned in showBookingOfferDialog and reset inside the UI-thread block of
     * removeOfferDialogSafely.
     */
    private BookingOfferBottomDialogFragment mOfferDialogFragment;

    public ApplicationClass getApplicationInstance() {
        // The cast assumes the application object is an ApplicationClass; any other type throws
        // ClassCastException.
        return (ApplicationClass) getApplication();
    }

    public Cab9Analytics getCab9Analytics() {
        return getApplicationInstance().getCab9Analytics();
    }

    public SessionManager getSessionManager() {
        return SessionManager.getInstance(getApplication());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!(this instanceof SplashScreenActivity) && !(this instanceof LoginActivity)
                && !(this instanceof SignupActivity) && !(this instanceof OnBoardingWebActivity)) {
            checkForSavedBookingOffers();

            // onStop checks the same condition, so every registration made here has a matching
            // unregister; the two conditions must be kept identical.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(mOfferReceiver, new IntentFilter("new_booking_offer"));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!(this instanceof SplashScreenActivity) && !(this instanceof LoginActivity)
                && !(this instanceof SignupActivity) && !(this instanceof OnBoardingWebActivity)) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mOfferReceiver);
        }
    }

    /**
     * A null intent, or a missing or empty "data" bundle, is ignored.
     */
    private final BroadcastReceiver mOfferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Timber.d("New booking offer received");
            if (intent != null) {
                Bundle payload = intent.getBundleExtra("data");
                if (payload != null && !payload.isEmpty()) {
                    showBookingOfferBottomSheet(payload);
                }
            }
        }
    };

    private void checkForSavedBookingOffers() {
        // The saved offer is cleared before it is checked, so it is handled at most once, even if
        // parsing it fails.
        String offerPayload = getSessionManager().getBookingOfferJsonString();
        getSessionManager().clearBookingOffer();
        if (!StringUtils.isNullOrEmpty(offerPayload)) {
            showBookingOfferDialogWithExpiryCheck(offerPayload, false);
        }
    }

    /**
     * Pass raw json and show only if not yet expired. Optionally,
     * provide a bool to show expiration description.
     */
    protected void showBookingOfferDialogWithExpiryCheck(String offerPayload, boolean showExpirationDescription) {
        try {
            JSONObject bookingOfferJsonObject = new JSONObject(offerPayload);
            String bookingExpires = bookingOfferJsonObject.optString("Expires");
            // Instant.parse needs an ISO-8601 UTC instant; a missing or empty "Expires" value
            // throws, and the catch below logs it, so no dialog is shown.
            Instant utcExpires = Instant.parse(bookingExpires);
            Instant utcCurrentDateTime = Instant.now();
            // The result is positive while the expiry is still ahead. For an offer expiring 30 s
            // from now it is 30000 and the sheet is shown; for one that expired 5 s ago it is
            // -5000, and the log prints -5.
            long millis = Duration.between(utcCurrentDateTime, utcExpires).toMillis();
            // A value of exactly 0 counts as expired.
            if (millis > 0) {
                Bundle bundle = NotificationUtils.createBookingOfferBundle(NotificationUtils.parseBookingOfferPayload(offerPayload));
                showBookingOfferBottomSheet(bundle);
            } else if (showExpirationDescription) {
                Timber.d("### Offer expired " + (millis / 1000) + " second(s) ago! ###");
                UIStyleUtils.showShortLengthToast(getApplicationInstance(), "Booking Offer has been expired");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    protected void showBookingOfferBottomSheet(Bundle data) {
        try {
            // An offer for the booking that is already current is skipped. For example, if the
            // current booking id equals the bundle's "bookingId", nothing is shown.
            if (getApplicationInstance().getMobileState() != null && getApplicationInstance().getMobileState().getCurrentBooking() != null) {
                if (!getApplicationInstance().getMobileState().getCurrentBooking().getId().equals(data.getString("bookingId"))) {
                    showBookingOfferDialog(data);
                }
            } else {
                showBookingOfferDialog(data);
            }
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    private void showBookingOfferDialog(Bundle data) {
        Timber.d("Show booking offer dialog...");
        // When this is called on the UI thread, runOnUiThread runs the block at once, so the old
        // dialog is gone and the field is reset before the new dialog is assigned.
        removeOfferDialogSafely();
        mOfferDialogFragment = BookingOfferBottomDialogFragment
                .newInstance(data);
        // The same tag is used to find restored dialogs in removeOfferDialogSafely.
        mOfferDialogFragment.show(getSupportFragmentManager(), "booking_offer_dialog");
    }

    private void removeOfferDialogSafely() {
        //should run on ui thread
        runOnUiThread(() -> {
            if (mOfferDialogFragment != null) {
                Timber.d("Dismissing existing offer to display new...");
                mOfferDialogFragment.dismiss();
            }
            // Also catches a dialog the FragmentManager restored by tag, which
            // mOfferDialogFragment would not reference; the one just dismissed is not that.
            Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("booking_offer_dialog");
            if (dialogFragment != null && dialogFragment != mOfferDialogFragment) {
                Timber.d("Found instance of OfferDialog in FragmentManager, removing...");
                UIStyleUtils.showShortLengthToast(getApplicationInstance(), "Booking Offer has been expired");
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(dialogFragment)
                        .commitNowAllowingStateLoss();
            }
            // The field is reset in every case, whether or not a dialog was found.
            mOfferDialogFragment = null;
        });
    }

    /**
     * Removes the dialog only when the tracked dialog's booking id equals the given one;
     * Objects.equals treats two null ids as a match. A restored dialog that is not tracked in the
     * field is left alone.
     */
    protected void removeOfferDialogSafely(String bookingId) {
        if (mOfferDialogFragment != null && Objects.equals(bookingId, mOfferDialogFragment.getBookingId())) {
            removeOfferDialogSafely();
        }
    }

    @Override
    protected void onDestroy() {
        // Any offer dialog is removed before the activity is torn down.
        removeOfferDialogSafely();
        super.onDestroy();
    }
}
