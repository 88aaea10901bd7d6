/*
 * Shows a driver's job pool as five tabbed lists: nearby, new, recent, archived and bidded. Each
 * tab has its own JobPoolListAdapter, and all five take turns on one RecyclerView. Tab clicks,
 * pull-to-refresh, resume, the date strip, scrolling to the bottom and a local broadcast all lead
 * to fetch methods that ask BiddingsAPIContract for data. The presenter answers through the
 * onSuccess/onFailure callbacks, which merge each page into the matching adapter by booking id,
 * put that adapter on the list and advance pageNo. Row swipes go through a confirm dialog or
 * straight to bid and archive calls. pageNo, isLoadMoreRequired, isLoaderShowing,
 * isFilteredApplied and mSelectedJobPoolCategory are shared by all these paths.
 */
package com.caltelin.driverapp.bookings.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.caltelin.driverapp.bookings.activities.JobPoolDetailsActivity;
import com.caltelin.driverapp.bookings.adapters.DateAdapter;
import com.caltelin.driverapp.bookings.adapters.JobPoolListAdapter;
import com.caltelin.driverapp.bookings.contract.BiddingsAPIContract;
import com.caltelin.driverapp.bookings.models.ArchivedBookingsReqParams;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.models.OfferedBookingsReqParams;
import com.caltelin.driverapp.bookings.presenter.BiddingsAPIPresenter;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.fragments.BaseFragment;
import com.caltelin.driverapp.common.utils.FunctionUtils;
import com.caltelin.driverapp.common.utils.RecyclerViewGridSpacing;
import com.caltelin.driverapp.common.utils.UIStyleUtils;
import com.caltelin.driverapp.common.utils.ViewUtils;
import com.excel.cab9.driversapp.R;

import org.jetbrains.annotations.NotNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

/**
 * Acts as the presenter's view callback, the bid sheet's list-refresh callback, the row-tap
 * listener for every adapter and the date strip's selection listener, so all four sources report
 * back into the same fields.
 */
public class JobPoolFragment extends BaseFragment implements BiddingsAPIPresenter.ViewInteract, BiddingBottomSheetDialog.updateJobsList, JobPoolListAdapter.OnJobPoolBidSelectedListener, DateAdapter.OnDateItemSelectedListener {

    /**
     * Number of records asked for per page; every paged request sends it together with pageNo.
     */
    private static final int MAX_PAGE_SIZE = 50;
    /**
     * Page that every fresh load starts from; resetPageNoValue puts pageNo back to this before a
     * tab switch, refresh or filter change.
     */
    private static final int DEFAULT_PAGE_NO = 1;
    /**
     * Appended to a yyyy-MM-dd day string to form the start-of-day timestamp sent as a range
     * start.
     */
    private static final String START_TIME = "T00:00:00Z";
    /**
     * Appended to the same day string to form the range end, so a one-day filter spans that day
     * from midnight to 23:59.
     */
    private static final String END_TIME = "T23:59:00Z";
    @BindView(R.id.lbl_job_pool)
    TextView lblJobPool;
    /**
     * Empty-state layout whose two texts are filled by showEmptyListUI with the current tab's
     * messages.
     */
    @BindView(R.id.no_bookings_layout)
    RelativeLayout noBookingsLayout;
    @BindView(R.id.lbl_no_internet)
    TextView lblNoInternet;
    @BindView(R.id.txt_no_internet)
    TextView txtNoInternet;
    @BindView(R.id.txt_no_bookings)
    TextView txtNoBookings;
    @BindView(R.id.img_calender)
    ImageView imgCalender;
    @BindView(R.id.img_filter)
    ImageView imgFilter;
    /**
     * The single list that shows whichever of the five adapters matches the last successful load.
     */
    @BindView(R.id.jobs_list_recyclerView)
    RecyclerView jobsListRecyclerView;
    @BindView(R.id.job_pool_list_swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.btnSettings)
    Button btnSettings;
    /**
     * Horizontal day strip; it stays hidden until the calendar icon is tapped, and its visibility
     * is what the resume, tab and calendar handlers test to know whether a date filter is open.
     */
    @BindView(R.id.dates_list_recyclerView)
    RecyclerView datesListRecyclerView;
    /**
     * onTabSelected matches tabs by view id, so the order of ids here does not affect which tab
     * gets styled.
     */
    @BindViews({R.id.lbl_recent, R.id.lbl_nearby, R.id.lbl_archived, R.id.lbl_new, R.id.lbl_bidded})
    List<TextView> jobBidTypeTabs;
    /**
     * Handles two intent shapes: one with a "broadcast_intent" extra that can ask for a full
     * reload, and one with an "action" extra that names an unallocated booking to drop from the
     * lists.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getStringExtra("broadcast_intent");
                    if (action != null) {
                        Timber.i("Broadcast intent received...");
                        if (action.equals("refresh_bidding")) {
                            // The reload starts from page one into emptied adapters and uses the
                            // unfiltered week range set at init.
                            resetPageNoValue();
                            clearList();
                            // Arms updateBadgeCount so that the next list update after this
                            // refresh writes its count to the badge.
                            isBadgeDisplayRequired = true;
                            // The receiver calls the API contract, so it has to be registered
                            // after biddingsAPIContract exists.
                            biddingsAPIContract.getAllJobPoolBookings(accessToken, pageNo, MAX_PAGE_SIZE, previousDate, nextWeekDate);
                        }
                    } else {
                        // This extra is read only when "broadcast_intent" is absent, so an intent
                        // carrying both is handled as a reload or ignored.
                        action = intent.getStringExtra("action");
                        if (action != null && action.equals("unallocated")) {
                            String bookingId = intent.getStringExtra("bookingId");
                            removeUnallocatedJobFromList(bookingId);
                        }
                    }
                } catch (Exception ex) {
                    Timber.i(ex);
                }
            }
        }
    };
    /**
     * Offline layout; it is shown only by showNoInternetUI and hidden by the other two state
     * methods.
     */
    @BindView(R.id.no_internet_layout)
    RelativeLayout noInternetLayout;
    @BindView(R.id.img_no_network)
    ImageView imgNoNetwork;
    @BindView(R.id.img_roadBlock)
    ImageView imgRoadBlock;
    @BindView(R.id.job_pool_types_card_view)
    CardView jobPoolTypesCardView;
    @BindView(R.id.txt_no_bookings_allocated)
    TextView txtNoBookingsAllocated;
    /**
     * isInitialAPICallRequired gates setUpFragment's first fetch; isLoadMoreRequired lets the
     * scroll listener page; isFilteredApplied makes fetches use the selected day; isLoaderShowing
     * guards the progress view; isResumingFromOtherScreens marks that onPause has run;
     * isBadgeDisplayRequired arms a single badge update.
     */
    boolean isInitialAPICallRequired = false, isLoadMoreRequired = false, isFilteredApplied = false, isLoaderShowing = false, isResumingFromOtherScreens = false, isBadgeDisplayRequired = false;
    /**
     * previousDate and nextWeekDate hold the default range, from today at midnight to seven days
     * later at 23:59, and are written by setDateRangeForGetAllJobPools.
     */
    String accessToken, previousDate, nextWeekDate;
    BiddingsAPIContract biddingsAPIContract;
    /**
     * Holds the archived job between the availability check request and its callback, which reads
     * it to choose the bid path.
     */
    JobPoolBidding archivedJobToBid;
    DateAdapter dateAdapter;
    View rootView;
    Typeface boldTypeFace, regTypeFace, semiBoldTypeFace, mediumTypeFace;
    /**
     * Last canvas passed to drawTextOnCanvas.
     */
    Canvas canvas;
    JobPoolListAdapter newJobsAdapter, submittedJobsAdapter, archivedJobsAdapter, recentJobsAdapter, nearbyJobsAdapter;
    /**
     * Fourteen consecutive yyyy-MM-dd strings starting today, which feed the date strip.
     */
    String[] calendarDays;
    BiddingBottomSheetDialog.updateJobsList updateInterface;
    /**
     * Next page to request; the success callbacks increment it only when the returned page was
     * non-empty.
     */
    int pageNo = DEFAULT_PAGE_NO;
    // Currently selected job pool category
    private JobPoolCategory mSelectedJobPoolCategory = JobPoolCategory.NEARBY;
    private Unbinder unbinder;

    /**
     * Plain factory with no arguments; every piece of state is set up in onCreateView and init.
     */
    public static JobPoolFragment newInstance() {
        return new JobPoolFragment();
    }

    // Setting up job pool fragment
    public void setUpFragment() {
        if(FunctionUtils.isInternetConnected(getActivity())){
            Timber.i( "Setting up JobPoolFragment...");
            if (isInitialAPICallRequired) {
                fetchNearbyJobs();

            }
        }else {
            showNoInternetUI();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding has to happen before init, because init reads every bound view.
        rootView = inflater.inflate(R.layout.fragment_job_pool, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Set before init so that setUpFragment still fetches once even though no data has arrived
        // yet.
        isInitialAPICallRequired = true;
        init();

        return rootView;
    }

    /**
     * Builds the five adapters, fonts, default tab, date range, presenter, receiver and list
     * listeners, in that order. The receiver is registered only after the presenter exists.
     * Everything sits in one try, so an exception part-way leaves the later steps unset.
     */
    void init() {

        try {
            newJobsAdapter = new JobPoolListAdapter(requireContext(), JobPoolCategory.NEW, JobPoolFragment.this);
            archivedJobsAdapter = new JobPoolListAdapter(requireContext(), JobPoolCategory.ARCHIVED, JobPoolFragment.this);
            submittedJobsAdapter = new JobPoolListAdapter(requireContext(), JobPoolCategory.BIDDED, JobPoolFragment.this);
            recentJobsAdapter = new JobPoolListAdapter(requireContext(), JobPoolCategory.RECENT, JobPoolFragment.this);
            nearbyJobsAdapter = new JobPoolListAdapter(requireContext(), JobPoolCategory.NEARBY, JobPoolFragment.this);
            jobsListRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

            // Load custom fonts
            boldTypeFace = UIStyleUtils.setBoldFontType(requireContext());
            semiBoldTypeFace = UIStyleUtils.setSemiBoldFontType(requireContext());
            mediumTypeFace = UIStyleUtils.setMediumFontType(requireContext());
            regTypeFace = UIStyleUtils.setRegularFontType(requireContext());

            // Set custom font for views
            lblJobPool.setTypeface(boldTypeFace);
            txtNoBookings.setTypeface(boldTypeFace);
            txtNoBookingsAllocated.setTypeface(regTypeFace);
            lblNoInternet.setTypeface(boldTypeFace);
            txtNoInternet.setTypeface(regTypeFace);
            btnSettings.setTypeface(mediumTypeFace);

            //set Custom font all the tab views
            for (TextView tab : jobBidTypeTabs) {
                // Every tab starts in the medium font; onTabSelected then changes only size,
                // background and color.
                tab.setTypeface(mediumTypeFace);
            }

            // By default nearby jobs tab is selected
            onTabSelected(R.id.lbl_nearby, mSelectedJobPoolCategory);
            // updateInterface points back at this fragment; the bid sheets are handed this
            // directly.
            updateInterface = this;

            // Setup to fetch bookings based on selected dates
            setUpFilterDates();
            // The token is read once here and reused for every request this fragment makes.
            accessToken = getApplicationInstance().getAccessToken();
            biddingsAPIContract = new BiddingsAPIPresenter(getActivity(), this, getApplicationInstance());

            // Registered on the local broadcast manager with a fixed action filter; onDestroyView
            // unregisters it.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(notificationReceiver, new IntentFilter("com.hertsexecutive.androidApp.driverapp.broadcast"));
            // Attaches the swipe handling after the list has its layout manager.
            ManageCardSwipeAction();

            // Pull-to-refresh reloads only the current tab from page one; refreshJobPoolList
            // empties that tab's adapter first, so the merge starts empty instead of keeping stale
            // rows.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Stops the scroll listener from paging while the refresh is in flight.
                    isLoadMoreRequired = false;
                    resetPageNoValue();
                    swipeRefreshLayout.setRefreshing(true);
                    refreshJobPoolList();
                }
            });

            jobsListRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // canScrollVertically(1) is false once the list is at its bottom edge. Each
                    // such scroll event asks for the next page while a success callback has left
                    // isLoadMoreRequired true and no page is on its way (the loader shows until
                    // its reply).
                    if (!jobsListRecyclerView.canScrollVertically(1)) {
                        if (isLoadMoreRequired && !isLoaderShowing) {
                            loadMore();
                        }
                    }
                }
            });

        } catch (Exception ex) {
            Timber.i(ex);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (((MainActivity) getActivity()).getActiveFragment() == this) {
            // The flag is set only in onPause, so the first resume after creation skips this and
            // leaves the first load to setUpFragment.
            if (isResumingFromOtherScreens) {
                resetPageNoValue();
                // An open date strip is closed and the filter cleared, so the refresh below uses
                // the default week range.
                if (datesListRecyclerView.getVisibility() == View.VISIBLE) {
                    isFilteredApplied = false;
                    resetDatesRecyclerView();
                    datesListRecyclerView.setVisibility(View.GONE);
                    imgCalender.setColorFilter(ContextCompat.getColor(getActivity(), R.color.calender_icon_color), PorterDuff.Mode.SRC_IN);
                }
                // Reloads only the current tab, from page one.
                refreshJobPoolList();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resetPageNoValue();
        isResumingFromOtherScreens = true;
        isLoadMoreRequired = false;

    }

    /**
     * Resets the current tab's adapter before fetching so the success callback's merge starts from
     * an empty list. Categories outside these five cases do nothing.
     */
    private void refreshJobPoolList() {
        try {
            switch (mSelectedJobPoolCategory) {
                case NEW:
                    newJobsAdapter.reset();
                    getNewJobBids();
                    break;
                case ARCHIVED:
                    archivedJobsAdapter.reset();
                    fetchArchivedJobs();
                    break;
                case BIDDED:
                    submittedJobsAdapter.reset();
                    fetchSubmittedJobs();
                    break;
                case RECENT:
                    recentJobsAdapter.reset();
                    fetchRecentJobs();
                    break;
                case NEARBY:
                    nearbyJobsAdapter.reset();
                    fetchNearbyJobs();
                    break;
            }

        } catch (Exception ex) {
            Timber.i(ex);
        }

    }


    // Invoked when scroll to the end of recyclerview, this will load more bookings based on the recyclerview
    void loadMore() {
        Timber.i("Fetching " + mSelectedJobPoolCategory + " job pool bids");
        switch (mSelectedJobPoolCategory) {
            case NEW:
                getNewJobBids();
                break;
            case ARCHIVED:
                fetchArchivedJobs();
                break;
            case BIDDED:
                fetchSubmittedJobs();
                break;
            case RECENT:
                fetchRecentJobs();
                break;
            case NEARBY:
                fetchNearbyJobs();
                break;
        }

    }

    public void resetPageNoValue() {
        pageNo = DEFAULT_PAGE_NO;
    }

    /**
     * Builds the 14 day strings by formatting today and then adding one day per step; Calendar
     * rolls over month and year ends. Index 0 is today and index 13 is thirteen days on. It then
     * sets the default range and builds the strip.
     */
    void setUpFilterDates() {

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            calendarDays = new String[14];
            for (int index = 0; index < calendarDays.length; index++) {
                calendarDays[index] = dateFormat.format(calendar.getTime());
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            setDateRangeForGetAllJobPools();
            setUpDatesRecyclerView();
        } catch (Exception e) {
            Timber.i(e);
        }

    }

    /**
     * Formats today with the device calendar and adds START_TIME for previousDate. It then moves
     * the calendar seven days ahead and adds END_TIME for nextWeekDate. So for a today string D,
     * the range is D plus midnight up to the day seven after D at 23:59, and it covers eight
     * calendar days in total.
     */
    void setDateRangeForGetAllJobPools() {

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            String currentDate = simpleDateFormat.format(calendar.getTime());
            Timber.i("currentDate: " + currentDate);
            previousDate = currentDate + START_TIME;
            Timber.i("previousDate: " + previousDate);
            calendar.add(Calendar.DATE, 7);
            nextWeekDate = simpleDateFormat.format(calendar.getTime()) + END_TIME;
            Timber.i("nextWeekDate: " + nextWeekDate);
        } catch (Exception e) {
            Timber.i(e);
        }

    }

    /**
     * The strip scrolls sideways, uses 8dp spacing and reports taps to OnDateItemSelected through
     * this fragment.
     */
    void setUpDatesRecyclerView() {

        dateAdapter = new DateAdapter(requireContext(), calendarDays, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        datesListRecyclerView.setLayoutManager(linearLayoutManager);

        RecyclerViewGridSpacing dividerItemDecoration = new RecyclerViewGridSpacing(requireActivity(), R.dimen.size_8);
        datesListRecyclerView.addItemDecoration(dividerItemDecoration);
        datesListRecyclerView.setAdapter(dateAdapter);
    }

    /**
     * Scrolls back to the first day before the adapter clears its selection, so the strip reopens
     * at today.
     */
    void resetDatesRecyclerView() {

        if (dateAdapter.getItemCount() > 0) {
            datesListRecyclerView.getLayoutManager().scrollToPosition(0);
        }
        dateAdapter.reset();

    }

    @Override
    public void OnDateItemSelected(String selectedDate) {
        showProgressDialog();
        resetPageNoValue();
        isLoadMoreRequired = false;
        // The range is a single day: the selected day at midnight up to the same day at 23:59.
        fetchFilteredJobs(selectedDate + START_TIME, selectedDate + END_TIME);
    }


    /**
     * Styles the tab with the matching id as selected and the other tabs as unselected. It then
     * stores the category that the fetch, swipe and callback code all branch on, and logs a tab
     * event.
     */
    private void onTabSelected(final int selectedTabId, @NonNull final JobPoolCategory jobPoolCategory) {

        Timber.d(jobPoolCategory + " tab selected");
        for (TextView tabs : jobBidTypeTabs) {

            if (tabs.getId() == selectedTabId) {
                tabs.setTextSize(13);
                tabs.setBackground(getResources().getDrawable(R.drawable.job_pool_selected_type_bg));
                tabs.setTextColor(getResources().getColor(R.color.selected_job_pool_title_type));
            } else {
                tabs.setTextSize(12);
                tabs.setBackground(null);
                tabs.setTextColor(getResources().getColor(R.color.unselected_job_pool_title_type));
            }
        }
        // The calendar icon shows only for the three tabs whose fetch methods read the date
        // filter.
        ViewUtils.visibility(imgCalender, jobPoolCategory == JobPoolCategory.ARCHIVED || jobPoolCategory == JobPoolCategory.NEW || jobPoolCategory == JobPoolCategory.BIDDED);

        mSelectedJobPoolCategory = jobPoolCategory;
        getCab9Analytics().logJobPoolTabSelectedEvent(jobPoolCategory);

    }

    // Clicking on New tab to get new bids
    @OnClick(R.id.lbl_new)
    void onViewNewJobBids() {
        // The order matters: the tab is selected first so that later fetches and callbacks see the
        // new category, then the page is reset and all five lists are emptied, and only then is
        // connectivity checked.
        try {
            onTabSelected(R.id.lbl_new, JobPoolCategory.NEW);
            resetPageNoValue();
            clearList();
            if(FunctionUtils.isInternetConnected(requireContext())){
                // getNewJobBids calls showProgressDialog again; the isLoaderShowing guard turns
                // that second call into a no-op.
                showProgressDialog();
                getNewJobBids();
            }else {
                showNoInternetUI();
            }

        } catch (Exception ex) {
            Timber.i(ex);
        }

    }

    // Clicking on Submitted tab to get submitted jobs
    @OnClick(R.id.lbl_bidded)
    void onViewSubmittedJobBids() {
        // Any open date filter stays applied, so fetchSubmittedJobs keeps using the selected day.
        try {
            onTabSelected(R.id.lbl_bidded, JobPoolCategory.BIDDED);
            resetPageNoValue();
            clearList();
            if (FunctionUtils.isInternetConnected(getActivity())) {
                showProgressDialog();
                fetchSubmittedJobs();
            } else {
                showNoInternetUI();
            }

        } catch (Exception ex) {
            Timber.i(ex);
        }

    }

    // Clicking on Archived tab to get archived jobs
    @OnClick(R.id.lbl_archived)
    void onViewArchivedJobBids() {

        // Same sequence as the other tabs; an open date filter is kept and passed on to
        // fetchArchivedJobs.
        try {
            onTabSelected(R.id.lbl_archived, JobPoolCategory.ARCHIVED);
            resetPageNoValue();
            clearList();

            if (FunctionUtils.isInternetConnected(getActivity())) {
                showProgressDialog();
                fetchArchivedJobs();
            } else {
                showNoInternetUI();
            }

        } catch (Exception ex) {
            Timber.i(ex);
        }
    }

    // Clicking on Recent tab to get recent jobs
    @OnClick(R.id.lbl_recent)
    void onViewRecentJobBids() {

        // The calendar is closed here because the recent tab hides the icon and its request takes
        // no date range.
        try {
            onTabSelected(R.id.lbl_recent, JobPoolCategory.RECENT);
            resetPageNoValue();
            clearList();
            resetCalendarView();
            if(FunctionUtils.isInternetConnected(requireContext())){
                showProgressDialog();
                fetchRecentJobs();
            }else {
                showNoInternetUI();
            }

        } catch (Exception ex) {
            Timber.i(ex);
        }

    }

    // Clicking on Nearby tab to get nearby jobs
    @OnClick(R.id.lbl_nearby)
    void viewNearbyJobBids() {

        // This handler is not wrapped in try, unlike the other tab handlers.
        onTabSelected(R.id.lbl_nearby, JobPoolCategory.NEARBY);
        resetPageNoValue();
        clearList();
        resetCalendarView();
        if(FunctionUtils.isInternetConnected(requireContext())){
            // No progress view is shown here; fetchNearbyJobs shows it only when a location is
            // known.
            fetchNearbyJobs();

        }else {
            showNoInternetUI();
        }
    }

    /**
     * Closes an open date strip, clears the filter and restores the idle icon tint; when the strip
     * is already hidden it does nothing.
     */
    private void resetCalendarView() {
        if (datesListRecyclerView.getVisibility() == View.VISIBLE) {
            resetDatesRecyclerView();
            isFilteredApplied = false;
            datesListRecyclerView.setVisibility(View.GONE);
            imgCalender.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.calender_icon_color), PorterDuff.Mode.SRC_IN);
        }
    }

    // Clicking on Calendar image icon on see the date range for filtered jobs
    @OnClick(R.id.img_calender)
    void onCalendarClicked() {
        // Toggles the date filter and then reloads the current tab from page one. Closing clears
        // the selection and falls back to the week range. Opening sets isFilteredApplied, so the
        // fetch methods read the strip's selected day.
        try {
            if (datesListRecyclerView.getVisibility() == View.VISIBLE) {
                isLoadMoreRequired = false;
                resetDatesRecyclerView();
                isFilteredApplied = false;
                datesListRecyclerView.setVisibility(View.GONE);
                imgCalender.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.calender_icon_color), PorterDuff.Mode.SRC_IN);

            } else {
                // While a tab already has rows, paging is switched off until the filtered reload's
                // success callback sets it again.
                if (mSelectedJobPoolCategory == JobPoolCategory.NEW) {
                    if (newJobsAdapter.getItemCount() > 0) {
                        Timber.i("isLoadMoreReq: " + newJobsAdapter.getItemCount());
                        isLoadMoreRequired = false;
                    }
                } else if (mSelectedJobPoolCategory == JobPoolCategory.BIDDED) {
                    if (submittedJobsAdapter.getItemCount() > 0) {
                        isLoadMoreRequired = false;
                    }
                } else if (mSelectedJobPoolCategory == JobPoolCategory.ARCHIVED) {
                    if (archivedJobsAdapter.getItemCount() > 0) {
                        isLoadMoreRequired = false;
                    }
                }
                isFilteredApplied = true;
                datesListRecyclerView.setVisibility(View.VISIBLE);
                imgCalender.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

            }

            resetPageNoValue();
            refreshJobPoolList();
        } catch (Exception e) {
            Timber.i(e);
        }

    }

    // Clicking on the settings button to open the wireless settings
    @OnClick(R.id.btnSettings)
    void onSettingsClicked() {
        try {
            // Opens the system wireless settings screen with request code 101.
            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 101);
        } catch (Exception exception) {
            Timber.i(exception);
        }

    }

    // Clear the all jobs pool list from adapter
    public void clearList() {
        Timber.w("Clearing all ");
        newJobsAdapter.reset();
        archivedJobsAdapter.reset();
        submittedJobsAdapter.reset();
        recentJobsAdapter.reset();
        nearbyJobsAdapter.reset();
    }

    /**
     * The parameters shadow the fields of the same names. Only the NEW tab sends the given range;
     * the BIDDED and ARCHIVED fetch methods read the strip's selection themselves. RECENT and
     * NEARBY send nothing from here. The lists are emptied first unless this is a load-more.
     */
    public void fetchFilteredJobs(String previousDate, String nextWeekDate) {
        try {
            if (FunctionUtils.isInternetConnected(getActivity())) {
                if (!isLoadMoreRequired) {
                    clearList();
                }
                // Invoke the API call based on the current category tab selected and fetch that jobs from server
                if (mSelectedJobPoolCategory == JobPoolCategory.NEW) {
                    biddingsAPIContract.getFilteredJobPoolBookings(accessToken, previousDate, nextWeekDate, pageNo, MAX_PAGE_SIZE);
                } else if (mSelectedJobPoolCategory == JobPoolCategory.BIDDED) {
                    fetchSubmittedJobs();
                } else if (mSelectedJobPoolCategory == JobPoolCategory.ARCHIVED) {
                    fetchArchivedJobs();
                }
            } else {
                showNoInternetUI();
            }
        } catch (Exception exception) {
            Timber.i(exception);

        }
    }

    /**
     * With the filter on, this goes through fetchFilteredJobs using the selected day. During
     * load-more isLoadMoreRequired is still true, so the rows already shown are kept.
     */
    public void getNewJobBids() {
        showProgressDialog();
        if (isFilteredApplied) {
            fetchFilteredJobs(dateAdapter.getSelectedItem() + START_TIME, dateAdapter.getSelectedItem() + END_TIME);
        } else {
            // The unfiltered request pages through the default week range.
            biddingsAPIContract.getAllJobPoolBookings(accessToken, pageNo, MAX_PAGE_SIZE, previousDate, nextWeekDate);
        }
    }

    /**
     * The request object carries the page, size and either the selected day or the week range. The
     * call also passes page, size and the week range as separate arguments.
     */
    void fetchArchivedJobs() {
        showProgressDialog();
        ArchivedBookingsReqParams archivedBookingsReqParams = new ArchivedBookingsReqParams();
        archivedBookingsReqParams.setPageNumber(pageNo);
        archivedBookingsReqParams.setRecords(MAX_PAGE_SIZE);

        if (isFilteredApplied) {
            String startDate = dateAdapter.getSelectedItem() + START_TIME;
            String endDate = dateAdapter.getSelectedItem() + END_TIME;
            archivedBookingsReqParams.setStartDate(startDate);
            archivedBookingsReqParams.setEndDate(endDate);
        } else {
            archivedBookingsReqParams.setStartDate(previousDate);
            archivedBookingsReqParams.setEndDate(nextWeekDate);
        }
        biddingsAPIContract.getArchivedBookings(accessToken, archivedBookingsReqParams, pageNo, MAX_PAGE_SIZE, previousDate, nextWeekDate);

    }

    /**
     * Builds the submitted-bids request the same way as the archived one: the selected day when
     * filtered, otherwise the week range.
     */
    void fetchSubmittedJobs() {
        showProgressDialog();
        OfferedBookingsReqParams offeredBookingsReqParams = new OfferedBookingsReqParams();
        offeredBookingsReqParams.setPageNumber(pageNo);
        offeredBookingsReqParams.setRecords(MAX_PAGE_SIZE);

        if (isFilteredApplied) {
            String startDate = dateAdapter.getSelectedItem() + START_TIME;
            String endDate = dateAdapter.getSelectedItem() + END_TIME;
            offeredBookingsReqParams.setStartDate(startDate);
            offeredBookingsReqParams.setEndDate(endDate);
        } else {
            offeredBookingsReqParams.setStartDate(previousDate);
            offeredBookingsReqParams.setEndDate(nextWeekDate);
        }

        biddingsAPIContract.getOfferedBookings(accessToken, offeredBookingsReqParams, pageNo, MAX_PAGE_SIZE, previousDate, nextWeekDate);

    }


    /**
     * Sends only the token, with no page or range; onSuccessRecentBiddingList switches paging off,
     * so this tab loads in one request.
     */
    public void fetchRecentJobs() {
        showProgressDialog();
        biddingsAPIContract.getRecentJobs(accessToken);
    }

    /**
     * Needs the location kept by the application instance. Without one, the empty-state layout and
     * a toast are shown, no request is made and no progress view appears.
     */
    public void fetchNearbyJobs() {
        if (getApplicationInstance().getLocation() != null) {
            showProgressDialog();
            biddingsAPIContract.getNearByJobs(accessToken, getApplicationInstance().getLocation().getLatitude(), getApplicationInstance().getLocation().getLongitude());
        } else {
            showEmptyListUI(getString(R.string.no_nearby), getString(R.string.no_nearby_jobs_allocated));
            UIStyleUtils.showShortLengthToast(requireContext(), "can't find your location at the moment, please enable GPS on your device.");
        }
    }

    // Recyclerview swipe action, bidding and archiving the current booking job
    private void onListItemSwiped(int position, String action) {
        try {
            JobPoolListAdapter adapter = (JobPoolListAdapter) jobsListRecyclerView.getAdapter();
            if (adapter != null) {
                if (adapter.getItemCount() > 0) {
                    // The copy is needed because the adapter's current list is not edited in
                    // place.
                    List<JobPoolBidding> currentList = new ArrayList<>(adapter.getCurrentList());
                    // A position of -1 from an unbound holder makes this throw; the catch logs it
                    // and the list stays unchanged.
                    JobPoolBidding jobPoolBidding = currentList.get(position);
                    currentList.remove(position);

                    if (action.equals("bidding")) {
                        if (adapter.getJobPoolCategory() == JobPoolCategory.NEW) {
                            newJobsAdapter.submitList(currentList);
                        } else if (adapter.getJobPoolCategory() == JobPoolCategory.RECENT) {
                            recentJobsAdapter.submitList(currentList);
                        } else if (adapter.getJobPoolCategory() == JobPoolCategory.NEARBY) {
                            nearbyJobsAdapter.submitList(currentList);
                        }
                        callToBid(jobPoolBidding, position);
                    } else if (action.equals("archived")) {
                        if (adapter.getJobPoolCategory() == JobPoolCategory.NEW) {
                            newJobsAdapter.submitList(currentList);
                        } else if (adapter.getJobPoolCategory() == JobPoolCategory.RECENT) {
                            recentJobsAdapter.submitList(currentList);
                        } else if (adapter.getJobPoolCategory() == JobPoolCategory.NEARBY) {
                            nearbyJobsAdapter.submitList(currentList);
                        }
                        callToArchive(jobPoolBidding, position);
                    } else {
                        if (adapter.getJobPoolCategory() == JobPoolCategory.NEW) {
                            newJobsAdapter.submitList(currentList);
                        } else if (adapter.getJobPoolCategory() == JobPoolCategory.ARCHIVED) {
                            archivedJobsAdapter.submitList(currentList);
                        }
                        setToBidFromArchived(jobPoolBidding, position);
                    }
                }
            }
        } catch (Exception exception) {
            Timber.e(exception);
        }

    }

    /**
     * Auction bookings open the bid sheet with the job, token and a flag that keeps the current
     * activity open. The sheet calls back into updateJobList. Other bookings submit a bid at their
     * listed amount straight away. Offline, the swiped row is already gone from the list and the
     * offline layout is shown.
     */
    public void callToBid(JobPoolBidding jobPoolBidding, int position) {
        try {
            if (FunctionUtils.isInternetConnected(getActivity())) {
                if (jobPoolBidding.getIsAuctionBooking()) {

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", jobPoolBidding);
                    bundle.putString("token", accessToken);
                    bundle.putBoolean("finishCurrentActivity", false);

                    BiddingBottomSheetDialog biddingBottomSheet = new BiddingBottomSheetDialog(this);
                    biddingBottomSheet.setArguments(bundle);
                    biddingBottomSheet.show(getActivity().getSupportFragmentManager(), "BiddingBottomSheet");
                } else {
                    // The progress view stays up until onSuccessBidOffer or onFailureBidOffer
                    // hides it.
                    showProgressDialog();
                    getCab9Analytics().logJobPoolSwipeActionEvent("Submit", jobPoolBidding.getId());
                    biddingsAPIContract.setBidOfferOnBooking(accessToken, jobPoolBidding.getAmount(), jobPoolBidding.getId());
                }
            } else {
                showNoInternetUI();
            }
        } catch (Exception ex) {
            Timber.i(ex);
        }

    }

    /**
     * Archives on the server after the row was already removed locally; the progress view is
     * hidden by onSuccessBookingArchived or onFailureBookingArchive.
     */
    public void callToArchive(JobPoolBidding jobPoolBidding, int position) {
        try {
            if (FunctionUtils.isInternetConnected(getActivity())) {
                showProgressDialog();
                getCab9Analytics().logJobPoolSwipeActionEvent("Archive", jobPoolBidding.getId());
                biddingsAPIContract.setBookingAsArchive(accessToken, jobPoolBidding.getId());
            } else {
                showNoInternetUI();
            }
        } catch (Exception exception) {
            Timber.i(exception);
        }


    }

    public void setToBidFromArchived(JobPoolBidding jobPoolBidding, int position) {

        try {
            // Stored before the connectivity check so that onSuccessBookingAvailableToBid can read
            // it when the answer arrives.
            archivedJobToBid = jobPoolBidding;
            if (FunctionUtils.isInternetConnected(getActivity())) {
                showProgressDialog();
                getCab9Analytics().logJobPoolSwipeActionEvent("SubmitFromArchive", jobPoolBidding.getId());
                // Asks the server whether the archived booking still accepts bids before any bid
                // is sent.
                biddingsAPIContract.checkBookingAvailableToBid(accessToken, jobPoolBidding.getId());
            } else {
                showNoInternetUI();
            }
        } catch (Exception ex) {
            Timber.i(ex);
        }

    }

    /**
     * Draws white 42px text in the semi-bold face with center alignment, so x is the middle of the
     * label and y its baseline.
     */
    void drawTextOnCanvas(Canvas canvas, String textToDraw, Float x_axis, Float y_axis) {

        this.canvas = canvas;
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(42);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(semiBoldTypeFace);
        canvas.drawText(textToDraw, x_axis, y_axis, textPaint);

    }


    @Override
    public void onJobPoolBidSelected(JobPoolBidding jobPoolBidding, JobPoolCategory jobPoolCategory) {
        Intent intent = new Intent(requireContext(), JobPoolDetailsActivity.class);
        intent.putExtra("job_detail", jobPoolBidding);
        intent.putExtra("type", mSelectedJobPoolCategory.constant);
        // Started from the context, not through startActivityForResult, so the details screen
        // reports nothing back here.
        requireContext().startActivity(intent);
    }

    @Override
    public void onSuccessNewBiddingsList(@NotNull List<JobPoolBidding> newJobBiddingsList) {
        if (isActivityActive()) {
            hideProgressDialog();

            // An empty page turns paging off, so the scroll listener stops asking for more.
            if (newJobBiddingsList.size() > 0) {
                isLoadMoreRequired = true;
            } else {
                isLoadMoreRequired = false;
            }

            isInitialAPICallRequired = false;
            stopRefreshLoader();
            try {
                JobPoolListAdapter currentAdapter = ((JobPoolListAdapter) jobsListRecyclerView.getAdapter());
                // The adapter is swapped only when the list shows another category, so load-more
                // pages do not reset the scroll position.
                if (currentAdapter == null || currentAdapter.getJobPoolCategory() != JobPoolCategory.NEW) {
                    jobsListRecyclerView.setAdapter(newJobsAdapter);
                }
                List<JobPoolBidding> currentList = newJobsAdapter.getCurrentList();
                Map<String, JobPoolBidding> newJobMap = new LinkedHashMap<>();
                if (!currentList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : currentList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    newJobMap.putAll(currentJobsMap);
                }

                if (!newJobBiddingsList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : newJobBiddingsList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    newJobMap.putAll(currentJobsMap);
                }

                newJobsAdapter.submitList(new ArrayList<>(newJobMap.values()));
                // Has effect only while the broadcast flag is armed; see updateBadgeCount.
                updateBadgeCount(newJobsAdapter.getItemCount());
                if (newJobsAdapter.getItemCount() == 0) {
                    showEmptyListUI(getString(R.string.no_new_biddings), getString(R.string.no_bidding_jobs_allocated));
                } else {
                    showListUI();
                }
                // Advances only after a non-empty page, so an empty page leaves pageNo on the page
                // that came back empty.
                if (newJobBiddingsList.size() > 0) {
                    pageNo++;
                }
                Timber.i("Number of new job bid found -> " + newJobBiddingsList.size());
                Timber.i("Number of item in new job list -> " + newJobMap.size());
                // Safe to read here because the adapter was set above.
                Timber.i("Number of item in recyclerview -> " + jobsListRecyclerView.getAdapter().getItemCount());
            } catch (Exception ex) {
                Timber.i(ex);
            }
        }
    }

    @Override
    public void onSuccessBiddingsList(@NotNull List<JobPoolBidding> submittedJobBiddingsList) {
        if (isActivityActive()) {
            hideProgressDialog();

            isInitialAPICallRequired = false;
            if (submittedJobBiddingsList.size() > 0) {
                isLoadMoreRequired = true;
            } else {
                isLoadMoreRequired = false;
            }

            stopRefreshLoader();
            try {
                JobPoolListAdapter currentAdapter = ((JobPoolListAdapter) jobsListRecyclerView.getAdapter());
                if (currentAdapter == null || currentAdapter.getJobPoolCategory() != JobPoolCategory.BIDDED) {
                    jobsListRecyclerView.setAdapter(submittedJobsAdapter);
                }
                List<JobPoolBidding> currentList = submittedJobsAdapter.getCurrentList();
                // Existing rows go in first, so a repeated id keeps its original position and
                // takes the newer data.
                Map<String, JobPoolBidding> submittedJobMap = new LinkedHashMap<>();
                if (!currentList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : currentList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    submittedJobMap.putAll(currentJobsMap);
                }

                if (!submittedJobBiddingsList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : submittedJobBiddingsList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    submittedJobMap.putAll(currentJobsMap);
                }

                submittedJobsAdapter.submitList(new ArrayList<>(submittedJobMap.values()));
                updateBadgeCount(submittedJobsAdapter.getItemCount());
                if (submittedJobsAdapter.getItemCount() == 0) {
                    showEmptyListUI(getString(R.string.no_bidded), getString(R.string.no_bidded_jobs_allocated));
                } else {
                    showListUI();
                }
                if (submittedJobBiddingsList.size() > 0) {
                    pageNo++;
                }
                Timber.i("Number of submitted job bid found -> " + submittedJobBiddingsList.size());
                Timber.i("Number of item in submitted job list -> " + submittedJobsAdapter.getItemCount());
            } catch (Exception ex) {
                Timber.i(ex);
            }
        }

    }

    @Override
    public void onSuccessArchivedList(@NotNull List<JobPoolBidding> archivedJobBiddingsList) {
        if (isActivityActive()) {
            hideProgressDialog();

            isInitialAPICallRequired = false;

            if (archivedJobBiddingsList.size() > 0) {
                isLoadMoreRequired = true;
            } else {
                isLoadMoreRequired = false;
            }
            stopRefreshLoader();
            try {
                JobPoolListAdapter currentAdapter = ((JobPoolListAdapter) jobsListRecyclerView.getAdapter());
                if (currentAdapter == null || currentAdapter.getJobPoolCategory() != JobPoolCategory.ARCHIVED) {
                    jobsListRecyclerView.setAdapter(archivedJobsAdapter);
                }
                List<JobPoolBidding> currentList = archivedJobsAdapter.getCurrentList();
                // A page made only of ids already shown adds no rows, but it still advances pageNo
                // because the page itself was non-empty.
                Map<String, JobPoolBidding> archivedJobMap = new LinkedHashMap<>();
                if (!currentList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : currentList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    archivedJobMap.putAll(currentJobsMap);
                }

                if (!archivedJobBiddingsList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : archivedJobBiddingsList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    archivedJobMap.putAll(currentJobsMap);
                }

                archivedJobsAdapter.submitList(new ArrayList<>(archivedJobMap.values()));
                updateBadgeCount(archivedJobsAdapter.getItemCount());
                if (archivedJobsAdapter.getItemCount() == 0) {
                    showEmptyListUI(getString(R.string.no_archived), getString(R.string.no_archived_jobs_allocated));
                } else {
                    showListUI();
                }
                if (archivedJobBiddingsList.size() > 0) {
                    pageNo++;
                }
                Timber.i("Number of archived job bid found -> " + archivedJobBiddingsList.size());
                Timber.i("Number of item in archived job list -> " + archivedJobsAdapter.getItemCount());
            } catch (Exception ex) {
                Timber.i(ex);
            }
        }

    }

    @Override
    public void onSuccessRecentBiddingList(@NotNull List<JobPoolBidding> recentJobBiddingsList) {
        if (isActivityActive()) {
            hideProgressDialog();

            isLoadMoreRequired = false;
            isInitialAPICallRequired = false;
            stopRefreshLoader();
            try {
                JobPoolListAdapter currentAdapter = ((JobPoolListAdapter) jobsListRecyclerView.getAdapter());
                // Switching to the recent adapter happens on the first reply after the tab is
                // selected.
                if (currentAdapter == null || currentAdapter.getJobPoolCategory() != JobPoolCategory.RECENT) {
                    jobsListRecyclerView.setAdapter(recentJobsAdapter);
                }
                List<JobPoolBidding> currentList = recentJobsAdapter.getCurrentList();
                Map<String, JobPoolBidding> recentJobMap = new LinkedHashMap<>();
                if (!currentList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : currentList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    recentJobMap.putAll(currentJobsMap);
                }

                if (!recentJobBiddingsList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : recentJobBiddingsList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    recentJobMap.putAll(currentJobsMap);
                }

                recentJobsAdapter.submitList(new ArrayList<>(recentJobMap.values()));
                updateBadgeCount(recentJobsAdapter.getItemCount());
                if (recentJobsAdapter.getItemCount() == 0) {
                    showEmptyListUI(getString(R.string.no_recent), getString(R.string.no_recent_jobs_allocated));
                } else {
                    showListUI();
                }
                if (recentJobBiddingsList.size() > 0) {
                    pageNo++;
                }
                Timber.i("Number of recent job bid found -> " + recentJobBiddingsList.size());
                Timber.i("Number of item in recyclerview -> " + jobsListRecyclerView.getAdapter().getItemCount());
            } catch (Exception ex) {
                Timber.i(ex);
            }
        }
    }

    @Override
    public void onSuccessNearByJobs(@NotNull List<JobPoolBidding> nearJobBiddingsList) {
        if (isActivityActive()) {
            hideProgressDialog();

            isLoadMoreRequired = false;
            isInitialAPICallRequired = false;
            stopRefreshLoader();
            try {
                JobPoolListAdapter currentAdapter = ((JobPoolListAdapter) jobsListRecyclerView.getAdapter());
                if (currentAdapter == null || currentAdapter.getJobPoolCategory() != JobPoolCategory.NEARBY) {
                    jobsListRecyclerView.setAdapter(nearbyJobsAdapter);
                }
                List<JobPoolBidding> currentList = nearbyJobsAdapter.getCurrentList();
                // Same id-keyed merge; a pull-to-refresh reset the adapter first, so there the
                // result is just the new page with repeated ids removed.
                Map<String, JobPoolBidding> nearJobMap = new LinkedHashMap<>();
                if (!currentList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : currentList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    nearJobMap.putAll(currentJobsMap);
                }

                if (!nearJobBiddingsList.isEmpty()) {
                    Map<String, JobPoolBidding> currentJobsMap = new LinkedHashMap<>();
                    for (JobPoolBidding jobPoolBidding : nearJobBiddingsList) {
                        currentJobsMap.put(jobPoolBidding.getId(), jobPoolBidding);
                    }
                    nearJobMap.putAll(currentJobsMap);
                }

                nearbyJobsAdapter.submitList(new ArrayList<>(nearJobMap.values()));
                updateBadgeCount(nearbyJobsAdapter.getItemCount());
                if (nearbyJobsAdapter.getItemCount() == 0) {
                    showEmptyListUI(getString(R.string.no_nearby), getString(R.string.no_nearby_jobs_allocated));
                } else {
                    showListUI();
                }
                if (nearJobBiddingsList.size() > 0) {
                    pageNo++;
                }

                Timber.i("Number of near by job bid found -> " + nearJobBiddingsList.size());
                Timber.i("Number of item in recyclerview -> " + jobsListRecyclerView.getAdapter().getItemCount());
            } catch (Exception ex) {
                Timber.i(ex);
            }
        }

    }

    /**
     * Exactly one of the three state layouts is visible after each of these helpers runs; this one
     * also fills the two empty-state texts.
     */
    private void showEmptyListUI(String message, String description) {
        noBookingsLayout.setVisibility(View.VISIBLE);
        jobsListRecyclerView.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
        txtNoBookingsAllocated.setText(description);
        txtNoBookings.setText(message);
    }

    private void showListUI() {
        jobsListRecyclerView.setVisibility(View.VISIBLE);
        noBookingsLayout.setVisibility(View.GONE);
        noInternetLayout.setVisibility(View.GONE);
    }

    private void showNoInternetUI() {
        noInternetLayout.setVisibility(View.VISIBLE);
        jobsListRecyclerView.setVisibility(View.GONE);
        noBookingsLayout.setVisibility(View.GONE);
    }


    /**
     * The visibility changes made first are overridden by showEmptyListUI, so the end state is the
     * empty layout with the current tab's texts and the offline layout hidden. The error message
     * is not shown.
     */
    @Override
    public void onFailureAPICall(String errorMessage) {
        try {
            if (isActivityActive()) {
                stopRefreshLoader();
                hideProgressDialog();

                if (jobsListRecyclerView != null) {
                    jobsListRecyclerView.setVisibility(View.GONE);
                }
                noBookingsLayout.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.VISIBLE);
                if (mSelectedJobPoolCategory == JobPoolCategory.NEARBY) {
                    showEmptyListUI(getString(R.string.no_nearby), getString(R.string.no_nearby_jobs_allocated));
                } else if (mSelectedJobPoolCategory == JobPoolCategory.NEW) {
                    showEmptyListUI(getString(R.string.no_new_biddings), getString(R.string.no_bidding_jobs_allocated));
                } else if (mSelectedJobPoolCategory == JobPoolCategory.ARCHIVED) {
                    showEmptyListUI(getString(R.string.no_archived), getString(R.string.no_archived_jobs_allocated));
                } else if (mSelectedJobPoolCategory == JobPoolCategory.BIDDED) {
                    showEmptyListUI(getString(R.string.no_bidded), getString(R.string.no_bidded_jobs_allocated));
                } else if (mSelectedJobPoolCategory == JobPoolCategory.RECENT) {
                    showEmptyListUI(getString(R.string.no_recent), getString(R.string.no_recent_jobs_allocated));
                }

            }

        } catch (Exception ex) {
            Timber.i(ex);

        }
    }

    @Override
    public void onSuccessBidOffer() {
        // Only hides the progress view; the bid row was already removed when it was swiped.
        hideProgressDialog();
    }

    @Override
    public void onFailureBidOffer(String errorMessage) {
        // The row removed at swipe time stays removed; the error banner appears only when the
        // message is non-empty.
        if (isActivityActive()) {
            hideProgressDialog();
            if (!errorMessage.isEmpty()) {
                UIStyleUtils.showBannerToast(requireContext(), errorMessage);
            }

        }

    }

    @Override
    public void onSuccessBookingArchived() {
        // Only hides the progress view; the archived row left the list when it was swiped.
        hideProgressDialog();
    }

    @Override
    public void onFailureBookingArchive(String message) {
        // Shows the server's message as a banner when there is one; the list itself is not
        // reloaded.
        if (isActivityActive()) {
            hideProgressDialog();
            if (!message.isEmpty()) {
                UIStyleUtils.showBannerToast(requireContext(), message);
            }

        }

    }


    @Override
    public void onSuccessBookingAvailableToBid(boolean isAvailableToBid) {

        if (isActivityActive()) {
            // A booking no longer open for bids gets the bid-expired dialog. Auction bookings open
            // the bid sheet. Other bookings submit a bid at their listed amount. On that path the
            // progress view stays up until the bid callback hides it.
            if (!isAvailableToBid) {
                // The failure handler ignores its message, so the empty string still brings up the
                // bid-expired dialog.
                onFailureBookingAvailableToBid("");
            } else if (archivedJobToBid.getIsAuctionBooking()) {
                hideProgressDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", archivedJobToBid);
                bundle.putString("token", accessToken);
                bundle.putBoolean("finishCurrentActivity", false);

                BiddingBottomSheetDialog biddingBottomSheet = new BiddingBottomSheetDialog(this);
                biddingBottomSheet.setArguments(bundle);
                biddingBottomSheet.show(getActivity().getSupportFragmentManager(), "BiddingBottomSheet");
            } else {
                biddingsAPIContract.setBidOfferOnBooking(accessToken, archivedJobToBid.getAmount(), archivedJobToBid.getId());
            }

        }


    }

    @Override
    public void onFailureBookingAvailableToBid(String errorMessage) {
        // Every failure shows the same bid-expired alert, whatever the message says.
        if (isActivityActive()) {
            hideProgressDialog();
            UIStyleUtils.showAlertDialog(getActivity(), getResources().getString(R.string.title_bid_expired), getResources().getString(R.string.message_bid_expired), getResources().getString(R.string.title_ok), "", false);

        }
    }


    @Override
    public void onDestroyView() {
        Timber.i("onDestroyView");
        // Views are unbound before the receiver is unregistered; a broadcast after this point can
        // no longer reach this fragment.
        unbinder.unbind();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(notificationReceiver);
        super.onDestroyView();
    }


    /**
     * Skipped once the fragment has no activity, so late callbacks do not touch a detached layout.
     */
    void stopRefreshLoader() {
        if (getActivity() != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Called back by the bid sheet after a bid; reloads the current tab from page one.
     */
    @Override
    public void updateJobList() {
        resetPageNoValue();
        refreshJobPoolList();
    }

    /**
     * Fires at most once per broadcast refresh. It writes the count of whichever list updated
     * first to MainActivity's "job pool" badge and to shared preferences, then disarms itself.
     * Ordinary tab loads leave the badge alone.
     */
    void updateBadgeCount(int badgeCount) {

        try {
            if (isBadgeDisplayRequired) {
                ((MainActivity) getActivity()).setBookingBadgeCount("job pool", badgeCount);
                getApplicationInstance().getSharedPrefsInstance().setJobPoolBookingCount(badgeCount);
                isBadgeDisplayRequired = false;
            }

        } catch (Exception ex) {
            Timber.i(ex);
        }
    }


    // Remove an unallocated job from the first job pool list that contains it
    void removeUnallocatedJobFromList(String jobPoolId) {

        // Searches new, submitted, archived, recent and nearby in that order and stops at the
        // first match. Objects.equals also copes with a null id. The matching list's state layout
        // is refreshed even when another tab is on screen.
        try {
            if (newJobsAdapter.getItemCount() != 0) {
                List<JobPoolBidding> newJobList = new ArrayList<>(newJobsAdapter.getCurrentList());
                for (int i = 0; i < newJobList.size(); i++) {
                    if (Objects.equals(newJobList.get(i).getId(), jobPoolId)) {
                        Timber.d("Removing bid from new job pool...");
                        newJobList.remove(i);
                        newJobsAdapter.submitList(newJobList);
                        updateBadgeCount(newJobsAdapter.getItemCount());
                        if (newJobsAdapter.getItemCount() == 0) {
                            showEmptyListUI(getString(R.string.no_new_biddings), getString(R.string.no_bidding_jobs_allocated));
                        } else {
                            showListUI();
                        }
                        return;
                    }
                }
            }

            if (submittedJobsAdapter.getItemCount() != 0) {
                List<JobPoolBidding> submittedJobList = new ArrayList<>(submittedJobsAdapter.getCurrentList());
                for (int i = 0; i < submittedJobList.size(); i++) {
                    if (Objects.equals(submittedJobList.get(i).getId(), jobPoolId)) {
                        Timber.d("Removing bid from submitted job pool...");
                        submittedJobList.remove(i);
                        submittedJobsAdapter.submitList(submittedJobList);
                        updateBadgeCount(submittedJobsAdapter.getItemCount());
                        if (submittedJobsAdapter.getItemCount() == 0) {
                            showEmptyListUI(getString(R.string.no_bidded), getString(R.string.no_bidded_jobs_allocated));
                        } else {
                            showListUI();
                        }
                        return;
                    }
                }
            }

            if (archivedJobsAdapter.getItemCount() != 0) {
                List<JobPoolBidding> archivedJobList = new ArrayList<>(archivedJobsAdapter.getCurrentList());
                for (int i = 0; i < archivedJobList.size(); i++) {
                    if (Objects.equals(archivedJobList.get(i).getId(), jobPoolId)) {
                        Timber.d("Removing bid from archived job pool...");
                        archivedJobList.remove(i);
                        archivedJobsAdapter.submitList(archivedJobList);
                        updateBadgeCount(archivedJobsAdapter.getItemCount());
                        if (archivedJobsAdapter.getItemCount() == 0) {
                            showEmptyListUI(getString(R.string.no_archived), getString(R.string.no_archived_jobs_allocated));
                        } else {
                            showListUI();
                        }
                        return;
                    }
                }
            }

            if (recentJobsAdapter.getItemCount() != 0) {
                List<JobPoolBidding> recentJobList = new ArrayList<>(recentJobsAdapter.getCurrentList());
                for (int i = 0; i < recentJobList.size(); i++) {
                    if (Objects.equals(recentJobList.get(i).getId(), jobPoolId)) {
                        Timber.d("Removing bid from recent job pool...");
                        recentJobList.remove(i);
                        recentJobsAdapter.submitList(recentJobList);
                        updateBadgeCount(recentJobsAdapter.getItemCount());
                        if (recentJobsAdapter.getItemCount() == 0) {
                            showEmptyListUI(getString(R.string.no_recent), getString(R.string.no_recent_jobs_allocated));
                        } else {
                            showListUI();
                        }
                        return;
                    }
                }
            }

            if (nearbyJobsAdapter.getItemCount() != 0) {
                List<JobPoolBidding> nearbyJobList = new ArrayList<>(nearbyJobsAdapter.getCurrentList());
                for (int i = 0; i < nearbyJobList.size(); i++) {
                    if (Objects.equals(nearbyJobList.get(i).getId(), jobPoolId)) {
                        Timber.d("Removing bid from recent job pool...");
                        nearbyJobList.remove(i);
                        nearbyJobsAdapter.submitList(nearbyJobList);
                        updateBadgeCount(nearbyJobsAdapter.getItemCount());
                        if (nearbyJobsAdapter.getItemCount() == 0) {
                            showEmptyListUI(getString(R.string.no_nearby), getString(R.string.no_nearby_jobs_allocated));
                        } else {
                            showListUI();
                        }
                        return;
                    }
                }
            }
        } catch (Exception ex) {
            Timber.i(ex);
        }

    }


    /**
     *  Recyclerview swipe action, bidding and archiving the current booking job
     * Supported both left to right and right to left swipe action
     */
    void ManageCardSwipeAction() {
        try {
            // The swipe directions given here are overridden by getMovementFlags, which decides
            // per tab what a row may do.
            final ItemTouchHelper.SimpleCallback itemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
                @Override
                public boolean onMove(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, @NotNull RecyclerView.ViewHolder target) {
                    // Returning false means up/down drags never reorder rows.
                    return false;
                }

                @Override
                public void onSwiped(@NotNull final RecyclerView.ViewHolder viewHolder, int direction) {
                    try {
                        // On these three tabs a right swipe asks for confirmation before bidding,
                        // while a left swipe archives straight away with no dialog.
                        if (mSelectedJobPoolCategory == JobPoolCategory.NEW || mSelectedJobPoolCategory == JobPoolCategory.RECENT || mSelectedJobPoolCategory == JobPoolCategory.NEARBY) {

                            if (direction == ItemTouchHelper.RIGHT) {
                                confirmJobPoolBidding(viewHolder, "bidding");
                            }

                            if (direction == ItemTouchHelper.LEFT) {
                                onListItemSwiped(viewHolder.getAdapterPosition(), "archived");
                            }

                        } else if (mSelectedJobPoolCategory == JobPoolCategory.ARCHIVED) {
                            // Archived rows only accept a right swipe, which confirms and then
                            // checks availability before bidding.
                            if (direction == ItemTouchHelper.RIGHT) {
                                confirmJobPoolBidding(viewHolder, "bidding from archived");
                            }
                        }
                    } catch (Exception ex) {
                        Timber.i(ex);
                    }

                }

                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    // Nearby, new and recent rows swipe both ways; archived rows swipe right only.
                    if (mSelectedJobPoolCategory == JobPoolCategory.NEARBY || mSelectedJobPoolCategory == JobPoolCategory.NEW || mSelectedJobPoolCategory == JobPoolCategory.RECENT) {
                        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
                    } else if (mSelectedJobPoolCategory == JobPoolCategory.ARCHIVED) {
                        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.RIGHT);
                    }
                    // Any other tab, such as submitted, gets drag flags and no swipe directions,
                    // so its rows cannot be swiped.
                    return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                }

                @Override
                public void clearView(@NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);

                }

                @Override
                public void onChildDraw(@NotNull Canvas c, @NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                    // The parent call moves the row by dX first, and the colored background, icon
                    // and label are then drawn on the same canvas.
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

                    drawRecyclerViewBackGround(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
            itemTouchHelper.attachToRecyclerView(jobsListRecyclerView);

        } catch (Exception ex) {
            Timber.e(ex);
        }

    }

    /**
     * Shows a confirm dialog and reads the row position only when Confirm is pressed, so the
     * position is current even if the list changed in the meantime.
     */
    void confirmJobPoolBidding(RecyclerView.ViewHolder viewHolder, String actionType) {

        try {
            UIStyleUtils.DialogActionCallBacks dialogActionCallBacks = new UIStyleUtils.DialogActionCallBacks() {
                @Override
                public void onAgreed() {
                    super.onAgreed();
                    onListItemSwiped(viewHolder.getAdapterPosition(), actionType);
                }

                @Override
                public void onCanceled() {
                    super.onCanceled();
                    // Cancel rebinds the whole adapter, which redraws the swiped row back in
                    // place. Any action other than "bidding" came from the archived tab, so the
                    // archived adapter is the one rebound.
                    if (actionType.equals("bidding")) {
                        if (mSelectedJobPoolCategory == JobPoolCategory.NEW) {
                            newJobsAdapter.notifyDataSetChanged();
                        } else if (mSelectedJobPoolCategory == JobPoolCategory.RECENT) {
                            recentJobsAdapter.notifyDataSetChanged();
                        } else if (mSelectedJobPoolCategory == JobPoolCategory.NEARBY) {
                            nearbyJobsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        archivedJobsAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onDenied() {
                    super.onDenied();
                }
            };

            // The dialog has an empty title and uses the shared confirm message and button labels.
            UIStyleUtils.showActionAlertDialog(getActivity(), "", getString(R.string.job_pool_bid_confirm_message), getString(R.string.title_confirm), getString(R.string.title_cancel), dialogActionCallBacks);

        } catch (Exception ex) {
            Timber.i(ex);
        }
    }


    /**
     * To apply background colour based on the swipe direction
     * Left to right to bid the current booking
     * Right to left to archive the current booking
     */
    private void drawRecyclerViewBackGround(@NotNull Canvas c, @NotNull RecyclerView recyclerView, @NotNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        try {
            Drawable waletIcon, archiveIcon;
            int archiveIconMargin, waleticonMargin, waletIconTop, waletIconBottom, waletIconLeft, waletIconRight;
            int archiveIconTop, archiveIconBottom, archiveIconLeft, archiveIconRight;
            // The two fills drawn first both span from x 0 to the row's left edge plus dX; the dX
            // branches below then redraw them with their final bounds.
            ColorDrawable animationBGrndDrawable = new ColorDrawable(getResources().getColor(R.color.archive_blue_background));
            animationBGrndDrawable.setBounds(0, viewHolder.itemView.getTop(), (int) (viewHolder.itemView.getLeft() + dX), viewHolder.itemView.getBottom());
            animationBGrndDrawable.draw(c);


            ColorDrawable archiveAnimationBGrnd = new ColorDrawable(getResources().getColor(R.color.on_break_status_color));
            archiveAnimationBGrnd.setBounds(0, viewHolder.itemView.getTop(), (int) (viewHolder.itemView.getLeft() + dX), viewHolder.itemView.getBottom());
            archiveAnimationBGrnd.draw(c);

            waletIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_wallet);
            archiveIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_archive);

            View itemView = viewHolder.itemView;

            // Each margin centers its icon vertically in the row: a 300px row with a 60px icon
            // gives (300-60)/2, which is 120px. That margin is reused below as the horizontal
            // inset.
            waleticonMargin = (itemView.getHeight() - waletIcon.getIntrinsicHeight()) / 2;
            // The wallet top is the row top plus (row height + archive icon height) / 3. For the
            // 300px row and a 60px archive icon that is 360/3, so 120px below the row top.
            waletIconTop = itemView.getTop() + (itemView.getHeight() + archiveIcon.getIntrinsicHeight()) / 3;
            waletIconBottom = waletIconTop + waletIcon.getIntrinsicHeight();

            archiveIconMargin = (itemView.getHeight() - archiveIcon.getIntrinsicHeight()) / 2;
            archiveIconTop = itemView.getTop() + (itemView.getHeight() + archiveIcon.getIntrinsicHeight()) / 3;
            archiveIconBottom = archiveIconTop + archiveIcon.getIntrinsicHeight();

            // A positive dX is a right swipe. The background runs from the row's left edge to 30px
            // past the swipe, with the wallet icon one margin in from the left and "Accept"
            // centered 30px right of the icon's left edge and 40px below it.
            if (dX > 0) {

                waletIconLeft = itemView.getLeft() + waleticonMargin;
                waletIconRight = waletIconLeft + waletIcon.getIntrinsicWidth();
                waletIcon.setBounds(waletIconLeft, waletIconTop, waletIconRight, waletIconBottom);
                animationBGrndDrawable.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + 30, itemView.getBottom());
                animationBGrndDrawable.draw(c);
                waletIcon.draw(c);

                drawTextOnCanvas(c, "Accept", Float.valueOf(waletIconLeft + 30), Float.valueOf(waletIconBottom + 40));


            } else if (dX < 0) {

                // The archive icon sits one margin in from the row's right edge, for example 120px
                // for the 300px row above.
                archiveIconRight = itemView.getRight() - archiveIconMargin;
                archiveIconLeft = itemView.getRight() - archiveIconMargin - archiveIcon.getIntrinsicWidth();
                archiveIcon.setBounds(archiveIconLeft, archiveIconTop, archiveIconRight, archiveIconBottom);

                //Draw background and text on archiving the current booking
                archiveAnimationBGrnd.setBounds(itemView.getRight() + ((int) dX) - 30, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                archiveAnimationBGrnd.draw(c);
                archiveIcon.draw(c);

                // The label is centered 30px left of the icon's right edge and 40px below the
                // icon.
                drawTextOnCanvas(c, "Archive", Float.valueOf(archiveIconRight - 30), Float.valueOf(archiveIconBottom + 40));
            } else {

                // With no horizontal offset, the drawables get empty bounds and nothing new is
                // drawn this frame.
                archiveIcon.setBounds(0, 0, 0, 0);
                waletIcon.setBounds(0, 0, 0, 0);
                archiveAnimationBGrnd.setBounds(0, 0, 0, 0);

                animationBGrndDrawable.setBounds(0, 0, 0, 0);

            }


        } catch (Exception ex) {
            Timber.i(ex);
        }

    }

    /**
     * The flag makes nested calls show one loader. The scroll listener also reads it to avoid
     * asking for a page while another is in flight.
     */
    private void showProgressDialog() {
        if (!isLoaderShowing) {
            isLoaderShowing = true;
            UIStyleUtils.getInstance().showProgressingView(getActivity());
        }
    }

    /**
     * Hides only when this fragment showed the loader, so extra callbacks do not toggle it twice.
     */
    private void hideProgressDialog() {
        if (isLoaderShowing) {
            isLoaderShowing = false;
            UIStyleUtils.getInstance().hideProgressingView(getActivity());
        }
    }

    /**
     * The callbacks check this before touching views, since presenter replies can arrive after the
     * fragment has lost its activity.
     */
    boolean isActivityActive() {
        return getActivity() != null;
    }

    @Override
    public void calculateBiddingPrice(@NotNull JobPoolBidding jobPoolBidding, int position, @NotNull JobPoolCategory jobPoolCategory) {
        biddingsAPIContract.getBiddingBookingPrice(accessToken, jobPoolBidding.getId(), position, jobPoolCategory);
    }

    @Override
    public void onSuccessBiddingPrice(@NonNull Double price, @NonNull Integer position, @NonNull JobPoolCategory jobPoolCategory) {
        try {
            if (isActivityActive()) {
                if (price != null) {
                    if (jobPoolCategory == JobPoolCategory.NEW) {
                        if (newJobsAdapter.getItemCount() > 0) {
                            newJobsAdapter.updateBiddingPriceValue(price, position);
                        }
                    } else if (jobPoolCategory == JobPoolCategory.ARCHIVED) {
                        if (archivedJobsAdapter.getItemCount() > 0) {
                            archivedJobsAdapter.updateBiddingPriceValue(price, position);
                        }
                    } else if (jobPoolCategory == JobPoolCategory.RECENT) {
                        if (recentJobsAdapter.getItemCount() > 0) {
                            recentJobsAdapter.updateBiddingPriceValue(price, position);
                        }
                    } else if (jobPoolCategory == JobPoolCategory.NEARBY) {
                        if (nearbyJobsAdapter.getItemCount() > 0) {
                            nearbyJobsAdapter.updateBiddingPriceValue(price, position);
                        }
                    } else {
                        if (submittedJobsAdapter.getItemCount() > 0) {
                            submittedJobsAdapter.updateBiddingPriceValue(price, position);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Timber.i(ex);
        }
    }

    @Override
    public void onFailureBiddingPrice(@NonNull String errorMessage, @NonNull Integer position, @NonNull JobPoolCategory jobPoolCategory) {

    }
}
