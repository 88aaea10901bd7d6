/*
 * Wires a JobPoolFragment to the views of an already inflated layout and later releases them. The
 * constructor looks up each required view by id and stores it in a field of the fragment. It also
 * attaches debouncing click listeners that forward taps on the calendar icon, the settings button
 * and the five job-bid tabs to fragment methods. Views that carry listeners are also kept in this
 * object so that unbind can detach them again. The constructor must run before the fragment reads
 * those fields, and unbind may run only once, after which the fragment's view fields are null.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.excel.cab9.driversapp.R;

public class JobPoolFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. Unbind sets it to null, which is how a second unbind is detected.
   */
  private JobPoolFragment target;

  /**
   * Each of these View fields holds a view that got a click listener and is kept only so unbind
   * can remove that listener. The anonymous listeners capture the fragment, so leaving them
   * attached would keep the fragment reachable from the views.
   */
  private View imgCalenderView;

  private View btnSettingsView;

  private View lblNewView;

  private View lblBiddedView;

  private View lblArchivedView;

  private View lblRecentView;

  private View lblNearbyView;

  /**
   * Every lookup here is required. If an id is absent from source, or its view has another class,
   * ButterKnife throws an IllegalStateException whose message includes the quoted description, so
   * the layout and these fields must change together.
   */
  public JobPoolFragment_ViewBinding(final JobPoolFragment target, View source) {
    this.target = target;

    target.lblJobPool = Utils.findRequiredViewAsType(source, R.id.lbl_job_pool, "field 'lblJobPool'", TextView.class);
    View view;
    // img_calender is looked up once as a plain View, then cast for the field, and the same view
    // gets the listener.
    view = Utils.findRequiredView(source, R.id.img_calender, "field 'imgCalender' and method 'onCalendarClicked'");
    target.imgCalender = Utils.castView(view, R.id.img_calender, "field 'imgCalender'", ImageView.class);
    imgCalenderView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has finished
    // handling the previous one, so a fast double tap calls onCalendarClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCalendarClicked();
      }
    });
    target.imgFilter = Utils.findRequiredViewAsType(source, R.id.img_filter, "field 'imgFilter'", ImageView.class);
    target.jobPoolTypesCardView = Utils.findRequiredViewAsType(source, R.id.job_pool_types_card_view, "field 'jobPoolTypesCardView'", CardView.class);
    target.datesListRecyclerView = Utils.findRequiredViewAsType(source, R.id.dates_list_recyclerView, "field 'datesListRecyclerView'", RecyclerView.class);
    target.jobsListRecyclerView = Utils.findRequiredViewAsType(source, R.id.jobs_list_recyclerView, "field 'jobsListRecyclerView'", RecyclerView.class);
    target.txtNoBookings = Utils.findRequiredViewAsType(source, R.id.txt_no_bookings, "field 'txtNoBookings'", TextView.class);
    target.txtNoBookingsAllocated = Utils.findRequiredViewAsType(source, R.id.txt_no_bookings_allocated, "field 'txtNoBookingsAllocated'", TextView.class);
    target.noBookingsLayout = Utils.findRequiredViewAsType(source, R.id.no_bookings_layout, "field 'noBookingsLayout'", RelativeLayout.class);
    target.imgNoNetwork = Utils.findRequiredViewAsType(source, R.id.img_no_network, "field 'imgNoNetwork'", ImageView.class);
    target.lblNoInternet = Utils.findRequiredViewAsType(source, R.id.lbl_no_internet, "field 'lblNoInternet'", TextView.class);
    target.txtNoInternet = Utils.findRequiredViewAsType(source, R.id.txt_no_internet, "field 'txtNoInternet'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSettings, "field 'btnSettings' and method 'onSettingsClicked'");
    target.btnSettings = Utils.castView(view, R.id.btnSettings, "field 'btnSettings'", Button.class);
    btnSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });
    target.noInternetLayout = Utils.findRequiredViewAsType(source, R.id.no_internet_layout, "field 'noInternetLayout'", RelativeLayout.class);
    target.imgRoadBlock = Utils.findRequiredViewAsType(source, R.id.img_roadBlock, "field 'imgRoadBlock'", ImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.job_pool_list_swipe_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The five tabs bind only click methods here, with no field per tab. Their TextViews are
    // collected into jobBidTypeTabs at the end.
    view = Utils.findRequiredView(source, R.id.lbl_new, "method 'onViewNewJobBids'");
    lblNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewNewJobBids();
      }
    });
    view = Utils.findRequiredView(source, R.id.lbl_bidded, "method 'onViewSubmittedJobBids'");
    lblBiddedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewSubmittedJobBids();
      }
    });
    view = Utils.findRequiredView(source, R.id.lbl_archived, "method 'onViewArchivedJobBids'");
    lblArchivedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewArchivedJobBids();
      }
    });
    view = Utils.findRequiredView(source, R.id.lbl_recent, "method 'onViewRecentJobBids'");
    lblRecentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewRecentJobBids();
      }
    });
    view = Utils.findRequiredView(source, R.id.lbl_nearby, "method 'viewNearbyJobBids'");
    lblNearbyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewNearbyJobBids();
      }
    });
    // The same five tab ids are looked up again, each as a TextView, in the order recent, nearby,
    // archived, new, bidded. This differs from the order in which listeners were attached above,
    // and code that indexes jobBidTypeTabs gets this order. Required lookups throw rather than
    // return null, so the null filter never drops an entry and the list always has five.
    target.jobBidTypeTabs = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.lbl_recent, "field 'jobBidTypeTabs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.lbl_nearby, "field 'jobBidTypeTabs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.lbl_archived, "field 'jobBidTypeTabs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.lbl_new, "field 'jobBidTypeTabs'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.lbl_bidded, "field 'jobBidTypeTabs'", TextView.class));
  }

  @Override
  public void unbind() {
    JobPoolFragment target = this.target;
    // Calling unbind a second time fails here because the first call cleared this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets the views be collected while the fragment lives on. Any
    // later use of these fields by the fragment would meet null.
    target.lblJobPool = null;
    target.imgCalender = null;
    target.imgFilter = null;
    target.jobPoolTypesCardView = null;
    target.datesListRecyclerView = null;
    target.jobsListRecyclerView = null;
    target.txtNoBookings = null;
    target.txtNoBookingsAllocated = null;
    target.noBookingsLayout = null;
    target.imgNoNetwork = null;
    target.lblNoInternet = null;
    target.txtNoInternet = null;
    target.btnSettings = null;
    target.noInternetLayout = null;
    target.imgRoadBlock = null;
    target.swipeRefreshLayout = null;
    target.jobBidTypeTabs = null;

    // Listeners are detached through the stored views rather than the fragment's fields, which
    // were just nulled. The tab views have no single-view fragment field at all.
    imgCalenderView.setOnClickListener(null);
    imgCalenderView = null;
    btnSettingsView.setOnClickListener(null);
    btnSettingsView = null;
    lblNewView.setOnClickListener(null);
    lblNewView = null;
    lblBiddedView.setOnClickListener(null);
    lblBiddedView = null;
    lblArchivedView.setOnClickListener(null);
    lblArchivedView = null;
    lblRecentView.setOnClickListener(null);
    lblRecentView = null;
    lblNearbyView.setOnClickListener(null);
    lblNearbyView = null;
  }
}
