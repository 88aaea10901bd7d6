/*
 * Hosts the steps that follow a completed ride in one fragment container, and routes activity
 * results to whichever step is on screen.
 */
package com.caltelin.driverapp.bookings.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.caltelin.driverapp.bookings.fragments.RideFlowAddSignatureFragment;
import com.caltelin.driverapp.common.activities.BaseActivity;
import com.excel.cab9.driversapp.R;

/**
 * Host of the steps after a ride is completed. The "intent" extra names the first step;
 * "signature" shows RideFlowAddSignatureFragment, which moves on to RatePassengerFragment in the
 * same container. The extras ("bookings", "actualCost") are handed on unchanged as the fragment's
 * arguments.
 */
public class ProcessRideFlowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_ride_flow);
        // After recreation the fragment manager restores the shown step itself.
        if (savedInstanceState == null) {
            if ("signature".equals(getIntent().getStringExtra("intent"))) {
                Fragment signatureFragment = new RideFlowAddSignatureFragment();
                // All intent extras become the fragment's arguments, so any extra the later steps
                // need must already be on the intent that starts this activity.
                signatureFragment.setArguments(getIntent().getExtras());
                // replace leaves only this fragment in the container, tagged with its simple class
                // name.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, signatureFragment, signatureFragment.getClass().getSimpleName())
                        .commit();
            } else {
                // A missing or unknown step name closes the activity with an empty container.
                finish();
            }
        }
    }

    /**
     * SumUp starts its login and checkout from this activity, so their results arrive here. They
     * are passed on to the step on screen, which owns the payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment currentStep = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (currentStep != null) {
            // The result goes to the fragment in the container at the time it arrives; when no
            // step is shown, it is dropped.
            currentStep.onActivityResult(requestCode, resultCode, data);
        }
    }
}
