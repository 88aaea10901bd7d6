/*
 * Lets the driver pick one of three navigation modes, saves the choice through SessionManager and
 * marks it with a checkmark image. onCreate binds the views, styles the labels and then draws the
 * mode that is already saved. A tap on a row goes through the View overload of
 * onNavigationModeChanged, which stores the mode and then calls the NavigationMode overload to
 * redraw. The SessionManager field and the three ImageView fields are shared state that both
 * overloads need set first, and onDestroy releases the bindings.
 */
package com.caltelin.driverapp.common.activities;

import static com.caltelin.driverapp.common.utils.NavigationMode.ASK_ME;
import static com.caltelin.driverapp.common.utils.NavigationMode.GOOGLE_MAPS;
import static com.caltelin.driverapp.common.utils.NavigationMode.WAZE;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.auth.utils.SessionManager;
import com.caltelin.driverapp.common.utils.NavigationMode;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.excel.cab9.driversapp.R;

public class NavigationModeSettingsActivity extends BaseActivity {

    /**
     * Handle returned by ButterKnife.bind; unbinding it in onDestroy detaches the row click
     * listeners and clears the checkmark fields.
     */
    private Unbinder unbinder;

    @BindView(R.id.img_navigation_mode_ask_me_selected)
    ImageView imgNavigationModeAskMe;

    @BindView(R.id.img_navigation_mode_google_maps_selected)
    ImageView imgNavigationModeGoogleMaps;

    @BindView(R.id.img_navigation_mode_waze_selected)
    ImageView imgNavigationModeWaze;

    private SessionManager sessionManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getApplicationInstance().getUtilsClassInstance().transparentStatusAndNavigation(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_settings);
        // Binding must come before the saved mode is drawn at the end of this method, because the
        // redraw uses the bound checkmark fields.
        unbinder = ButterKnife.bind(this);
        Toolbar navigationModeToolbar = findViewById(R.id.toolbar_navigation_settings);
        setSupportActionBar(navigationModeToolbar);
        // Must be assigned before the initial redraw or any click, since both read or write the
        // mode through it.
        sessionManager = SessionManager.getInstance(getApplication());
        Typeface mediumTypeface = UIStyleUtils.setMediumFontType(this);
        Typeface semiBoldTypeface = UIStyleUtils.setSemiBoldFontType(this);
        TextView lblTitle = findViewById(R.id.lbl_title_navigation_mode);
        TextView lblAskMeTitle = findViewById(R.id.lbl_navigation_mode_ask_me_title);
        TextView lblGoogleMapsTitle = findViewById(R.id.lbl_navigation_mode_google_maps_title);
        TextView lblWazeTitle = findViewById(R.id.lbl_navigation_mode_waze_title);
        TextView lblAskMeDesc = findViewById(R.id.lbl_navigation_mode_ask_me_desc);
        TextView lblGoogleMapDesc = findViewById(R.id.lbl_navigation_mode_google_map_desc);
        TextView lblWazeDesc = findViewById(R.id.lbl_navigation_mode_waze_desc);
        lblTitle.setTypeface(semiBoldTypeface);
        lblAskMeTitle.setTypeface(semiBoldTypeface);
        lblGoogleMapsTitle.setTypeface(semiBoldTypeface);
        lblWazeTitle.setTypeface(semiBoldTypeface);
        lblAskMeDesc.setTypeface(mediumTypeface);
        lblGoogleMapDesc.setTypeface(mediumTypeface);
        lblWazeDesc.setTypeface(mediumTypeface);
        // Draws the stored mode so the screen opens with the saved choice already checked, without
        // writing it back.
        onNavigationModeChanged(sessionManager.getNavigationMode());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up button set up by setSupportActionBar; it closes
        // the screen like the back key, and returning true consumes the event.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishing is enough here because each tap already saved its mode, so nothing is left to
        // commit on exit.
        finish();
    }

    /**
     * Bound to all three rows; a view with any other id falls through every branch and changes
     * nothing. Storing before redrawing keeps the checkmark in step with SessionManager, so
     * tapping the WAZE row stores WAZE and then shows only imgNavigationModeWaze.
     */
    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.navigation_mode_ask_me_layout,
            R.id.navigation_mode_google_maps_layout,
            R.id.navigation_mode_waze_layout})
    void onNavigationModeChanged(View view){
        if (view.getId() == R.id.navigation_mode_ask_me_layout){
            sessionManager.setNavigationMode(ASK_ME);
            onNavigationModeChanged(ASK_ME);
        } else if (view.getId() == R.id.navigation_mode_google_maps_layout){
            sessionManager.setNavigationMode(GOOGLE_MAPS);
            onNavigationModeChanged(GOOGLE_MAPS);
        } else if (view.getId() == R.id.navigation_mode_waze_layout){
            sessionManager.setNavigationMode(WAZE);
            onNavigationModeChanged(WAZE);
        }
    }

    /**
     * Shows exactly one checkmark, using INVISIBLE rather than GONE so hidden checkmarks keep
     * their space and the rows do not reflow. The switch throws NullPointerException on a null
     * mode, so callers pass a non-null NavigationMode.
     */
    private void onNavigationModeChanged(NavigationMode navigationMode){
        switch (navigationMode){
            case ASK_ME:
                imgNavigationModeAskMe.setVisibility(View.VISIBLE);
                imgNavigationModeGoogleMaps.setVisibility(View.INVISIBLE);
                imgNavigationModeWaze.setVisibility(View.INVISIBLE);
                break;
            case GOOGLE_MAPS:
                imgNavigationModeAskMe.setVisibility(View.INVISIBLE);
                imgNavigationModeGoogleMaps.setVisibility(View.VISIBLE);
                imgNavigationModeWaze.setVisibility(View.INVISIBLE);
                break;
            case WAZE:
                imgNavigationModeAskMe.setVisibility(View.INVISIBLE);
                imgNavigationModeGoogleMaps.setVisibility(View.INVISIBLE);
                imgNavigationModeWaze.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super drops the view references and listeners; calling unbind a second
        // time throws IllegalStateException.
        unbinder.unbind();
        super.onDestroy();
    }
}
