/*
 * Exercises the job pool tab of MainActivity: openPool signs a driver in, optionally delivers a
 * location fix, taps the tab and keeps its RecyclerView, after which ids reads the adapter's
 * current rows, row scrolls one into view and swipe drags it as a finger would. Assertions compare
 * the rows with the requests counted in the log by timesLogged and standInLog. Nothing draws
 * frames under Robolectric, so a few steps reach private listeners of RecyclerView and
 * SwipeRefreshLayout by reflection and call them as a finished gesture would. Every helper but
 * locate needs openPool to have run first, since they read main and list.
 */
package com.caltelin.driverapp.bookings.fragments;

import static com.caltelin.AppTestSupport.idleUntil;
import static com.caltelin.AppTestSupport.lastToast;
import static com.caltelin.AppTestSupport.openHome;
import static com.caltelin.AppTestSupport.push;
import static com.caltelin.AppTestSupport.signIn;
import static com.caltelin.AppTestSupport.standInLog;
import static com.caltelin.AppTestSupport.tap;
import static com.caltelin.AppTestSupport.timesLogged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.caltelin.ApplicationClass;
import com.caltelin.driverapp.bookings.activities.JobPoolDetailsActivity;
import com.caltelin.driverapp.bookings.adapters.JobPoolListAdapter;
import com.caltelin.driverapp.bookings.utils.JobPoolCategory;
import com.caltelin.driverapp.bookings.models.JobPoolBidding;
import com.caltelin.driverapp.bookings.presenter.BiddingsAPIPresenter;
import com.caltelin.driverapp.common.activities.MainActivity;
import com.caltelin.driverapp.common.services.ApplicationService;
import com.excel.cab9.driversapp.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The job pool tab of MainActivity against the stand-in's pool (stubs/server/jobpool.json). */
@RunWith(RobolectricTestRunner.class)
public class JobPoolFragmentTest {
    private final ApplicationClass app = (ApplicationClass) RuntimeEnvironment.getApplication();
    /**
     * Set by openPool; null until then.
     */
    private MainActivity main;
    /**
     * The pool's list, found after the tab is tapped so the fragment's view exists.
     */
    private RecyclerView list;

    /** The driver's home, then the job pool tab; located: a fix at King's Cross reached the app first. */
    private void openPool(String user, String password, boolean located) throws Exception {
        main = openHome(user, password);
        // The fix is given before the tab opens, so the nearby tab has a position on its first
        // load.
        if (located) locate();
        tap(main.findViewById(R.id.tab_job_pool));
        list = main.findViewById(R.id.jobs_list_recyclerView);
    }

    /** The online service gets a fix at King's Cross, as the fused location provider hands it. */
    private static void locate() {
        Location fix = new Location("fused");
        fix.setLatitude(51.5308);
        fix.setLongitude(-0.1238);
        // A fresh service is created for each fix; the fix reaches the app through
        // onLocationChanged alone.
        Robolectric.buildService(ApplicationService.class).create().get().onLocationChanged(fix);
    }

    private void openPool(boolean located) throws Exception {
        openPool("pool@example.com", "Pool110", located);
    }

    private boolean loading() {
        // Needs the pool fragment under the tag "job_pool_fragment"; isLoaderShowing is true while
        // a request is in flight.
        return ((JobPoolFragment) main.getSupportFragmentManager().findFragmentByTag("job_pool_fragment")).isLoaderShowing;
    }

    /** Ids of the rows the shown tab lists. */
    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Before the first load there is no adapter, and the answer is an empty list rather than a
        // failure.
        if (list.getAdapter() != null) for (JobPoolBidding j : ((JobPoolListAdapter) list.getAdapter()).getCurrentList()) ids.add(j.getId());
        return ids;
    }

    /** The row, scrolled into view (the list lays out on the next frame). */
    private View row(String id) {
        // The position comes from ids, so the id must be listed in the shown tab.
        list.scrollToPosition(ids().indexOf(id));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // findViewHolderForAdapterPosition only finds laid-out rows, which is why the looper is
        // idled after the scroll.
        return list.findViewHolderForAdapterPosition(ids().indexOf(id)).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        // Searches the whole window, so the id must be unique on screen.
        return text(main.getWindow().getDecorView(), id);
    }

    /** Drags the row across most of the list, as a finger does; a swipe to the right is then confirmed. */
    private void swipe(String id, boolean right) throws InterruptedException {
        // A list asked for twice (a tab tapped, the bid sheet closing) has both answers in before the finger moves.
        long seen;
        // Repeats until the count of list requests stays the same across a 300 ms pause and no
        // loader shows, so a late reply cannot redraw the list under the drag.
        do {
            seen = timesLogged("GET /v1.1/job-pool");
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } while (timesLogged("GET /v1.1/job-pool") != seen || loading());
        View row = row(id);
        // Each step moves 16% of the list's width; at a width of 1000 px, dx is 160 and the finger
        // ends 800 px from the centre.
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f, dx = list.getWidth() * (right ? 0.16f : -0.16f);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            // Seven events 20 ms apart: down, five moves, then up at the fifth move's spot, since
            // Math.min caps the step at 5.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + dx * Math.min(i, 5), y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // Gives the swipe's animation and any dialog two seconds of looper time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only a right swipe asks for confirmation, so only then is the positive button tapped.
        if (right) tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idleUntil(() -> !ids().contains(id));
    }

    @Test
    public void eachTabListsThePoolsJobsAndNewJobsFilterByDay() throws Exception {
        // Driver 111, who archives nothing. No fix yet: the nearby tab says so.
        openPool("rival@example.com", "Rival111", false);
        // With no fix, opening the pool both toasts and fills the empty text of the nearby tab.
        assertEquals("can't find your location at the moment, please enable GPS on your device.", lastToast());
        assertEquals(main.getString(R.string.no_nearby), text(R.id.txt_no_bookings));
        // At King's Cross: the London jobs within 10 km, not the Manchester one.
        locate();
        tap(main.findViewById(R.id.lbl_nearby));
        idleUntil(() -> ids().contains("7004"));
        assertFalse(ids().contains("7005"));
        // The nearby request carries the fix's coordinates just as they were set.
        assertTrue(standInLog().contains("GET /v1.1/job-pool/nearby?latitude=51.5308&longitude=-0.1238"));

        // New: the next eight days, paged as the list reaches its end; the calendar filters to one day
        // (each reload waits for the one before: a late page would merge into the new day's list).
        long pages = timesLogged("GET /v1.1/job-pool?pageNumber=2&records=50");
        tap(main.findViewById(R.id.lbl_new));
        idleUntil(() -> ids().contains("7004"));
        row(ids().get(ids().size() - 1));
        // More scroll events at the list's end before the page is in (nothing draws frames here, so the list's
        // listeners hear them as a finger would make them): the page is asked for once.
        Field scrolls = RecyclerView.class.getDeclaredField("mScrollListeners");
        scrolls.setAccessible(true);
        for (int i = 0; i < 2; i++) {
            // A copy of the list is iterated, so a listener that adds or removes listeners does
            // not break the loop; each call reports a 10 px scroll down.
            for (Object l : new ArrayList<>((List<?>) scrolls.get(list))) ((RecyclerView.OnScrollListener) l).onScrolled(list, 0, 10);
        }
        idleUntil(() -> timesLogged("GET /v1.1/job-pool?pageNumber=2&records=50") > pages && !loading());
        // A further 300 ms gives a duplicate request time to show before the count is checked.
        Thread.sleep(300);
        // Four scroll calls at the list's end must yield exactly one request for page 2.
        assertEquals(pages + 1, timesLogged("GET /v1.1/job-pool?pageNumber=2&records=50"));
        tap(main.findViewById(R.id.img_calender));
        String today = LocalDate.now().toString(), inThreeDays = LocalDate.now().plusDays(3).toString();
        // Opening the calendar reloads the pool for today alone, from 00:00 to 23:59, with the
        // colons URL-encoded as %3A.
        idleUntil(() -> standInLog().contains("startDate=" + today + "T00%3A00%3A00Z&endDate=" + today + "T23%3A59%3A00Z") && !loading());
        RecyclerView days = main.findViewById(R.id.dates_list_recyclerView);
        // Position 3 of the day strip is today plus three days, matching inThreeDays.
        tap(days.findViewHolderForAdapterPosition(3).itemView);
        idleUntil(() -> standInLog().contains("startDate=" + inThreeDays + "T00%3A00%3A00Z") && ids().equals(List.of("7004")));

        // Recent: put in the pool within two hours.
        tap(main.findViewById(R.id.lbl_recent));
        idleUntil(() -> ids().contains("7004"));
        // Every row of the recent tab must be one of these three jobs.
        assertTrue(List.of("7001", "7002", "7004").containsAll(ids()));

        // An empty tab says what would show there; pulling it down asks again. The spinner's view animation
        // never ends here (nothing draws frames), so its listener is called as the finished pull would.
        tap(main.findViewById(R.id.lbl_archived));
        idleUntil(() -> main.getString(R.string.no_archived).equals(text(R.id.txt_no_bookings)));
        assertEquals(main.getString(R.string.no_archived_jobs_allocated), text(R.id.txt_no_bookings_allocated));
        SwipeRefreshLayout pull = main.findViewById(R.id.job_pool_list_swipe_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Counts only requests for the first archived page, so the refresh below shows as a rise
        // of one.
        long loads = timesLogged("POST /v1.1/job-pool/archived body={\"PageNumber\":1");
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The refresh counts as done once a new first-page request is logged and the spinner has
        // stopped.
        idleUntil(() -> timesLogged("POST /v1.1/job-pool/archived body={\"PageNumber\":1") > loads && !pull.isRefreshing());
    }

    @Test
    public void swipesBidOrArchiveAndTheArchiveIsCheckedBeforeABid() throws Exception {
        openPool(false);
        tap(main.findViewById(R.id.lbl_new));
        idleUntil(() -> ids().contains("7003"));
        // Right: a fixed-price job is bid on at its price, an auction job through the bid sheet.
        swipe("7001", true);
        // The fixed-price job's bid goes out with no sheet, at the amount shown in the body.
        idleUntil(() -> standInLog().contains("POST /v1.1/job-pool/7001/bid body={\"amount\":24.5}"));
        swipe("7002", true);
        // The auction job opens the bid sheet instead of a direct bid.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Listed price: £31.00", text(sheet.getWindow().getDecorView(), R.id.txt_bid_listed_price));
        ((EditText) sheet.findViewById(R.id.edt_bid_amount)).setText("29.5");
        // Counted before submitting, so the reload after the sheet closes shows as a rise.
        long loads = timesLogged("GET /v1.1/job-pool?pageNumber=1");
        tap(sheet.findViewById(R.id.btn_submit_bid));
        // The sheet closes and the list reloads.
        idleUntil(() -> timesLogged("GET /v1.1/job-pool?pageNumber=1") > loads && ids().contains("7003"));
        assertEquals(main.getString(R.string.bid_sheet_bid_placed), lastToast());
        assertTrue(standInLog().contains("POST /v1.1/job-pool/7002/bid body={\"amount\":29.5}"));
        // Left: archived at once.
        swipe("7003", false);
        // A left swipe needs no confirmation and posts the archive at once.
        idleUntil(() -> standInLog().contains("POST /v1.1/job-pool/7003/archive"));

        // From the archive a job is checked first: one still open is bid on, one taken meanwhile is refused.
        tap(main.findViewById(R.id.lbl_archived));
        // The job archived above now lists in the archived tab alongside the two already there.
        idleUntil(() -> ids().containsAll(List.of("7003", "7006", "7007")));
        swipe("7006", true);
        idleUntil(() -> standInLog().contains("POST /v1.1/job-pool/7006/bid body={\"amount\":21.0}"));
        // The can-bid check is asserted next to the bid, since the bid on 7006 only goes out once
        // that check has let it through.
        assertTrue(standInLog().contains("GET /v1.1/job-pool/7006/can-bid"));
        swipe("7007", true);
        // The refused job gets a dialog whose message is message_bid_expired.
        idleUntil(() -> main.getString(R.string.message_bid_expired).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // No bid request for 7007 was made at all.
        assertFalse(standInLog().contains("7007/bid"));

        tap(main.findViewById(R.id.lbl_bidded));
        // The bidded tab lists every job bid on earlier in this test.
        idleUntil(() -> ids().containsAll(List.of("7001", "7002", "7006")));
    }

    @Test
    public void aBidOnAJobTakenMeanwhileShowsTheServersRefusal() throws Exception {
        signIn("rival@example.com", "Rival111");
        // Kept before openPool signs the pool driver in, which replaces the app's token.
        String rivalToken = app.getAccessToken();
        openPool(false);
        tap(main.findViewById(R.id.lbl_new));
        idleUntil(() -> ids().contains("7005"));
        // Driver 111 takes the fixed-price job from another phone first.
        BiddingsAPIPresenter.ViewInteract rival = mock(BiddingsAPIPresenter.ViewInteract.class);
        // Bids 55.0 on job 7005 with the rival's token, as another phone would; the mock view
        // receives the presenter's callback.
        new BiddingsAPIPresenter(main, rival, app).setBidOfferOnBooking(rivalToken, 55.0, "7005");
        // Any call on the mock means the rival's bid has been answered.
        idleUntil(() -> !mockingDetails(rival).getInvocations().isEmpty());
        swipe("7005", true);
        idleUntil(() -> "This job is no longer open for bids.".equals(lastToast()));
    }

    @Test
    public void theRefreshIconShowsTheJobsPrice() throws Exception {
        openPool(true);
        idleUntil(() -> ids().contains("7004"));
        // Tapping the refresh icon asks for the job's price; the row is fetched again afterwards,
        // since a rebind may hand it another view.
        tap(row("7004").findViewById(R.id.img_refresh));
        // The tariff along its stops: 3.00 and 2.00 a km.
        idleUntil(() -> "£92.80".equals(text(row("7004"), R.id.txt_upcoming_booking_commission)));
        assertTrue(standInLog().contains("GET /v1.1/job-pool/7004/price"));
    }

    @Test
    public void aRowOpensItsJobsDetails() throws Exception {
        openPool(false);
        tap(main.findViewById(R.id.lbl_recent));
        idleUntil(() -> ids().contains("7004"));
        // Cleared so the next started activity is the one this tap opens.
        shadowOf(app).clearNextStartedActivities();
        tap(row("7004").findViewById(R.id.upcoming_booking_card_view));
        Intent details = shadowOf(app).getNextStartedActivity();
        // The details intent names the tab it came from.
        assertEquals("recent", details.getStringExtra("type"));
        // The details screen is built from the captured intent, as the app would start it.
        View page = Robolectric.buildActivity(JobPoolDetailsActivity.class, details).setup().get().getWindow().getDecorView();
        assertEquals("Stops:\n1. Waterloo Station\n2. King's Cross St Pancras\n3. Gatwick South Terminal", text(page, R.id.txt_job_stops));
        assertEquals("Flight: EZY8012", text(page, R.id.txt_job_flight));
        assertFalse(page.findViewById(R.id.txt_job_price).isShown());
    }

    @Test
    public void aRecycledRowShowsOnlyTheJobBoundToIt() throws Exception {
        openPool(false);
        tap(main.findViewById(R.id.lbl_recent));
        idleUntil(() -> ids().contains("7004"));
        // A job from the server with every field filled, used to dirty the row before each sparse
        // job.
        JobPoolBidding full = ((JobPoolListAdapter) list.getAdapter()).getCurrentList().get(ids().indexOf("7004"));
        // Jobs with no stops, an empty stop list, and a booked time the parser rejects.
        Gson gson = new Gson();
        JobPoolBidding noStops = gson.fromJson("{\"Id\":\"9001\",\"BookedDateTime\":\"2030-01-01T10:00:00Z\",\"AsDirected\":false}", JobPoolBidding.class);
        JobPoolBidding emptyStops = gson.fromJson("{\"Id\":\"9002\",\"BookedDateTime\":\"2030-01-01T10:00:00Z\",\"AsDirected\":false,\"BookingStops\":[]}", JobPoolBidding.class);
        JobPoolBidding oddTime = gson.fromJson("{\"Id\":\"9003\",\"BookedDateTime\":\"1 Jan 10:00\",\"Amount\":12.0,\"AsDirected\":true,"
                + "\"BookingStops\":[{\"StopSummary\":\"Soho Square\"}]}", JobPoolBidding.class);
        // A separate adapter that is never attached to a list, so binding can be driven by hand.
        JobPoolListAdapter jobs = new JobPoolListAdapter(main, JobPoolCategory.RECENT, null);
        // The first list given to an empty ListAdapter is taken at once, so its positions can be
        // bound without waiting for a diff.
        jobs.submitList(List.of(full, noStops, emptyStops, oddTime));
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) jobs;
        // One holder serves every bind below, as a recycled row would.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        View row = holder.itemView;
        for (int position = 1; position < 3; position++) {
            // Binding the full job first fills every view, so the next bind must clear what does
            // not apply.
            adapter.onBindViewHolder(holder, 0);
            // Positions 1 and 2 are the jobs with no stops and with an empty stop list; both show
            // not_available and hide the postcodes and stop count.
            adapter.onBindViewHolder(holder, position);
            assertEquals(main.getString(R.string.not_available), text(row, R.id.txt_upcoming_booking_source));
            assertEquals(main.getString(R.string.not_available), text(row, R.id.txt_upcoming_booking_destination));
            for (int hidden : new int[] {R.id.txt_upcoming_booking_source_postcode, R.id.txt_upcoming_booking_destination_postcode, R.id.txt_stops_count}) {
                assertEquals(View.GONE, row.findViewById(hidden).getVisibility());
            }
        }
        adapter.onBindViewHolder(holder, 0);
        // The job with the odd time binds without failing; its single stop becomes the source and
        // its amount of 12.0 shows as "£12.00".
        adapter.onBindViewHolder(holder, 3);
        assertEquals("Soho Square", text(row, R.id.txt_upcoming_booking_source));
        assertEquals("£12.00", text(row, R.id.txt_upcoming_booking_commission));
        assertEquals(View.GONE, row.findViewById(R.id.flight_info_layout).getVisibility());
    }

    @Test
    public void pushesReloadTheListWithItsBadgeAndRemoveAJobGone() throws Exception {
        openPool(false);
        TextView badge = main.findViewById(R.id.badge_job_pool);
        // The badge is hidden until a push counts new jobs.
        assertFalse(badge.isShown());
        // NEW_BIDDING reaches the open job pool as refresh_bidding: the new jobs load, and the badge counts them.
        push(Map.of("type", "NEW_BIDDING", "title", "New job", "payload", "{}"));
        idleUntil(() -> badge.isShown());
        assertTrue(ids().contains("7004"));
        // The badge counts every row the reload listed.
        assertEquals(String.valueOf(ids().size()), badge.getText().toString());
        // The same count is stored in shared preferences under "job_pool_booking_count".
        assertEquals(ids().size(), app.getSharedPrefsInstance().getIntValue("job_pool_booking_count"));
        // CANCEL_BIDDING: the job leaves the list.
        push(Map.of("type", "CANCEL_BIDDING", "title", "Job gone", "payload", "{\"BookingId\":\"7004\"}"));
        // The job named by BookingId leaves the shown list.
        idleUntil(() -> !ids().contains("7004"));
    }
}
