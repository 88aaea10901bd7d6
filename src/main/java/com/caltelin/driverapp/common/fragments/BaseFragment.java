/*
 * Gives fragments shortcuts to the application object and its analytics, and a check to run before
 * touching views from an asynchronous callback.
 */
package com.caltelin.driverapp.common.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.common.analytics.Cab9Analytics;

/**
 * Base for the app's fragments. It gives them the application and analytics accessors that
 * BaseActivity gives to screens. Subclasses keep their own isActivityActive checks.
 */
public class BaseFragment extends Fragment {

    /**
     * Needs the fragment to be attached: the application comes from the host activity.
     */
    public ApplicationClass getApplicationInstance() {
        // requireActivity throws IllegalStateException when the fragment is detached, so a late
        // callback should check isActivityRunning before calling this.
        return (ApplicationClass) requireActivity().getApplication();
    }

    public Cab9Analytics getCab9Analytics() {
        return getApplicationInstance().getCab9Analytics();
    }

    /**
     * True while the fragment is attached to an activity that is not destroyed, so a late
     * network reply can still touch the screen.
     */
    protected boolean isActivityRunning() {
        FragmentActivity activity = getActivity();
        // getActivity is null after detach, and isDestroyed catches an activity the fragment still
        // references after teardown.
        return (activity != null) && !activity.isDestroyed();
    }
}
