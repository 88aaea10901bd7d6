/*
 * Binds HomeFragment's layout to the fragment's view fields and routes clicks on some of those
 * views to the fragment's methods, using ButterKnife's lookup helpers. The constructor searches a
 * root view for each id, stores the typed views straight into the fragment and attaches debouncing
 * click listeners that call back into it. The views that carry listeners are also kept in this
 * object's own fields so that unbind can detach them later. The expected order is one construction
 * per view hierarchy and one unbind after it; unbind clears every field it set and throws if
 * called again.
 */
package com.caltelin.driverapp.common.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;

import com.excel.cab9.driversapp.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment receiving the views; set to null by unbind, so a null here marks this binding as
   * already cleared.
   */
  private HomeFragment target;

  /**
   * Views that received a click listener, kept only so unbind can remove those listeners; each
   * listener captures the fragment, so a view left holding one keeps the fragment reachable.
   */
  private View profileImgView;
  private View btnFlagDownView;
  private View textViewStartView;
  private View chronometerLayoutView;
  private View textProfileImageView;

  /**
   * These views are bound for their clicks alone and get no field on the fragment, so this object
   * holds the only references used to detach their listeners.
   */
  private View toggleHeatmapView;
  private View interval15MinsView;
  private View interval30MinsView;
  private View interval1HrView;
  private View interval2HrsView;
  private View backFromNotificationView;
  private View settingsView;
  private View notifySettingsView;
  private View recenterView;

  /**
   * Each lookup throws IllegalStateException, with the quoted description, as soon as an id is
   * missing from source or its view has the wrong type. Fields and listeners set before that point
   * stay in place, because nothing here rolls them back.
   */
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'chronometer'", Chronometer.class);
    // The fully qualified R names the same class as the imported R used on the line above.
    target.mapView = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.map, "field 'mapView'", MapView.class);
    target.chronometerStatusImg = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.status_symbol_img, "field 'chronometerStatusImg'", ImageView.class);
    // The description names both the field and the handler so that a failed lookup reports both
    // uses of this id. The view is found untyped first because it is also needed as a plain View
    // for the listener.
    View view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.imageView_avatar, "field 'profileImg' and method 'openActionMenuActivity'");
    target.profileImg = Utils.castView(view, com.excel.cab9.driversapp.R.id.imageView_avatar, "field 'profileImg'", ImageView.class);
    profileImgView = view;
    // DebouncingOnClickListener drops a click that arrives before clicks are re-enabled on the
    // main thread after an earlier one, and that state is shared by all such listeners. A fast
    // double tap therefore reaches doClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openActionMenuActivity();
      }
    });
    // Both the field and the onFlagDown handler come from the btn_flagDown view.
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.btn_flagDown, "field 'btnFlagDown' and method 'onFlagDown'");
    target.btnFlagDown = Utils.castView(view, com.excel.cab9.driversapp.R.id.btn_flagDown, "field 'btnFlagDown'", Button.class);
    btnFlagDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFlagDown();
      }
    });
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.textView_start, "field 'textViewStart' and method 'changeDriverStatusOnline'");
    target.textViewStart = Utils.castView(view, com.excel.cab9.driversapp.R.id.textView_start, "field 'textViewStart'", TextView.class);
    textViewStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeDriverStatusOnline();
      }
    });
    target.textViewNoLocation = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.text_no_location, "field 'textViewNoLocation'", TextView.class);
    // The whole chronometer row is clickable, not only the Chronometer bound at the top.
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.chronometer_layout, "field 'chronometerLayout' and method 'onChronometerLayout'");
    target.chronometerLayout = Utils.castView(view, com.excel.cab9.driversapp.R.id.chronometer_layout, "field 'chronometerLayout'", LinearLayout.class);
    chronometerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChronometerLayout();
      }
    });
    // This text avatar and the image avatar above both call openActionMenuActivity, so a change to
    // that handler affects both.
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.textView_profileImg, "field 'textProfileImage' and method 'openActionMenuActivity'");
    target.textProfileImage = Utils.castView(view, com.excel.cab9.driversapp.R.id.textView_profileImg, "field 'textProfileImage'", TextView.class);
    textProfileImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openActionMenuActivity();
      }
    });
    target.txtNoInternet = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.txt_no_internet_msg, "field 'txtNoInternet'", TextView.class);
    target.noGPSLayout = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.no_gps_layout, "field 'noGPSLayout'", RelativeLayout.class);
    target.notificationsOffLayout = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.notifications_off_layout, "field 'notificationsOffLayout'", RelativeLayout.class);
    target.textNotificationsOff = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.text_notifications_off, "field 'textNotificationsOff'", TextView.class);
    target.textNotificationsOffDescription = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.text_notifications_off_description, "field 'textNotificationsOffDescription'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.content_layout, "field 'contentLayout'", RelativeLayout.class);
    target.noInternetLayout = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.no_internet_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.txtSocketStatus = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.txt_status, "field 'txtSocketStatus'", TextView.class);
    target.txtLocationData = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.txt_location_data, "field 'txtLocationData'", TextView.class);
    target.txtLastShiftStatusReceived = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.txt_last_shift_status, "field 'txtLastShiftStatusReceived'", TextView.class);
    target.statusIndicatorLayout = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.status_indicator_layout, "field 'statusIndicatorLayout'", LinearLayout.class);
    // Group is a ConstraintLayout helper that lets the fragment show or hide a set of views
    // together, so it is bound like any other view.
    target.actionViewsGroup = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.action_views, "field 'actionViewsGroup'", Group.class);
    target.cardHeatmapIntervals = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.card_heatmap_intervals, "field 'cardHeatmapIntervals'", CardView.class);
    target.llHeatmapIntervals = Utils.findRequiredViewAsType(source, com.excel.cab9.driversapp.R.id.ll_heatmap_intervals, "field 'llHeatmapIntervals'", LinearLayout.class);
    // Bound with a method-only description; no fragment field is assigned.
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.img_toggle_heatmap, "method 'toggleHeatmapVisibility'");
    toggleHeatmapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleHeatmapVisibility();
      }
    });
    // The four interval labels share one handler. Unlike the other handlers it receives the
    // clicked view v, so the fragment can tell the lbl_interval_15_mins click apart from the
    // 30-minute, 1-hour and 2-hour ones.
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.lbl_interval_15_mins, "method 'onHeatmapIntervalSelected'");
    interval15MinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHeatmapIntervalSelected(v);
      }
    });
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.lbl_interval_30_mins, "method 'onHeatmapIntervalSelected'");
    interval30MinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHeatmapIntervalSelected(v);
      }
    });
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.lbl_interval_1_hr, "method 'onHeatmapIntervalSelected'");
    interval1HrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHeatmapIntervalSelected(v);
      }
    });
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.lbl_interval_2_hrs, "method 'onHeatmapIntervalSelected'");
    interval2HrsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHeatmapIntervalSelected(v);
      }
    });
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.img_back_from_notification, "method 'backFromNotification'");
    backFromNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backFromNotification();
      }
    });
    // The btnSettings id is wired to setGPSLocationRequest, and btnNotifySettings below to
    // goToNotificationSettingPage; the handler names, not the ids, tell which settings each one
    // opens.
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.btnSettings, "method 'setGPSLocationRequest'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setGPSLocationRequest();
      }
    });
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.btnNotifySettings, "method 'goToNotificationSettingPage'");
    notifySettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToNotificationSettingPage();
      }
    });
    // img_recenter calls loadCurrentLocation with no arguments.
    view = Utils.findRequiredView(source, com.excel.cab9.driversapp.R.id.img_recenter, "method 'loadCurrentLocation'");
    recenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loadCurrentLocation();
      }
    });
  }

  /**
   * Clears everything the constructor set, in two passes: first the fragment's view fields, then
   * the listeners on the views held here.
   */
  @Override
  public void unbind() {
    // The field is read into a local and nulled before any clearing, so a second call hits the
    // guard instead of dereferencing views that are already null.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block every bound field on the fragment is null. Fragment code that runs after
    // unbind must not use these fields without a null check.
    target.chronometer = null;
    target.mapView = null;
    target.chronometerStatusImg = null;
    target.profileImg = null;
    target.btnFlagDown = null;
    target.textViewStart = null;
    target.textViewNoLocation = null;
    target.chronometerLayout = null;
    target.textProfileImage = null;
    target.txtNoInternet = null;
    target.noGPSLayout = null;
    target.notificationsOffLayout = null;
    target.textNotificationsOff = null;
    target.textNotificationsOffDescription = null;
    target.contentLayout = null;
    target.noInternetLayout = null;
    target.txtSocketStatus = null;
    target.txtLocationData = null;
    target.txtLastShiftStatusReceived = null;
    target.statusIndicatorLayout = null;
    target.actionViewsGroup = null;
    target.cardHeatmapIntervals = null;
    target.llHeatmapIntervals = null;

    // Removing each listener drops the captured fragment reference from a view that may outlive
    // this binding. These fields are non-null whenever target was non-null, since the constructor
    // sets all of them or throws.
    profileImgView.setOnClickListener(null);
    profileImgView = null;
    btnFlagDownView.setOnClickListener(null);
    btnFlagDownView = null;
    textViewStartView.setOnClickListener(null);
    textViewStartView = null;
    chronometerLayoutView.setOnClickListener(null);
    chronometerLayoutView = null;
    textProfileImageView.setOnClickListener(null);
    textProfileImageView = null;
    toggleHeatmapView.setOnClickListener(null);
    toggleHeatmapView = null;
    interval15MinsView.setOnClickListener(null);
    interval15MinsView = null;
    interval30MinsView.setOnClickListener(null);
    interval30MinsView = null;
    interval1HrView.setOnClickListener(null);
    interval1HrView = null;
    interval2HrsView.setOnClickListener(null);
    interval2HrsView = null;
    backFromNotificationView.setOnClickListener(null);
    backFromNotificationView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    notifySettingsView.setOnClickListener(null);
    notifySettingsView = null;
    // recenterView is the last listener the constructor attached, and it is cleared here like the
    // rest.
    recenterView.setOnClickListener(null);
    recenterView = null;
  }
}
