/*
 * Drives a day's placeline and summary from location fixes posted to the server. setUp resets the
 * process, starts the server, initialises the SDK and keeps the created user's id. It then shows
 * the map fragment, whose callback keeps the map and records each use case type it creates a
 * bottom view for. sendFixes posts one location.changed event per fix, five minutes apart, to the
 * bulk endpoint under the resource base URL. Tests then call getPlaceline or switch the fragment
 * to the placeline or summary view, poll until the loaded data shows, and read rows by binding
 * adapter positions directly.
 */
package com.dranetec.lib.placeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.models.User;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.placeline.model.PlacelineItemModel;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.google.android.gms.maps.GoogleMap;
import com.norvirex.cheetah.library_edited.DraneTecMapFragmentEdited;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import testsupport.Answer;
import testsupport.Host;

/**
 * A day's placeline and its summary (use cases 3 and 4) from the events the stand-in server stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacelineTest {

    /** Cubbon Park, then The Forum Mall about 5 km away. */
    private static final double[][] STOP_DRIVE_STOP = {
            {12.9763, 77.5929}, {12.9763, 77.5929}, {12.9763, 77.5929},
            {12.9555, 77.6021}, {12.9346, 77.6113}, {12.9346, 77.6113}, {12.9346, 77.6113}};

    private Application mContext;
    private String mUserId;
    private DraneTecMapFragmentEdited mFragment;
    private GoogleMap mMap;
    /**
     * Use case types in the order the callback reported them; the last element is the newest.
     */
    private final List<Integer> mCreatedTypes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.startServer();
        mContext = RuntimeEnvironment.getApplication();
        DraneTec.initialize(mContext, "pk_placeline");
        Answer created = new Answer();
        DraneTec.getOrCreateUser(null, created);
        mUserId = ((User) created.await()).getId();

        mFragment = Host.showMapFragment(new MapFragmentCallback() {
            @Override
            public void onMapLoadedCallback(android.content.Context context, GoogleMap map) {
                mMap = map;
            }

            @Override
            public void onBottomBaseViewCreated(int useCaseType) {
                mCreatedTypes.add(useCaseType);
            }
        });
    }

    /** The day, days back from today, at a local hour. */
    private static Calendar day(int daysBack, int hour) {
        // Works in local time: day(1, 10) is 10:00 yesterday, and day(0, 1) is 01:00 today, so all
        // seven fixes, up to 01:30, fall within today.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysBack);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Sends the server one location fix every 5 minutes from the start, as the SDK's bulk upload does. */
    private void sendFixes(Calendar start, double[][] fixes) throws Exception {
        // Timestamps are written in UTC with a literal Z, so a local start time is sent as the
        // matching UTC instant.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder events = new StringBuilder("[");
        for (int i = 0; i < fixes.length; i++) {
            // Fix i is recorded i × 5 minutes after the start, so the seventh fix (i = 6) lands
            // 1,800,000 ms, or 30 minutes, later.
            Date at = new Date(start.getTimeInMillis() + i * 5 * 60000L);
            events.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"user_id\":\"%s\",\"event_type\":\"location.changed\",\"recorded_at\":\"%s\","
                            + "\"location\":{\"type\":\"Point\",\"coordinates\":[%f,%f]}}",
                    mUserId, iso.format(at), fixes[i][1], fixes[i][0]));
        }
        // Any status other than 201 fails the test before any placeline is read.
        assertEquals(201, post("api/v1/sdk_data/bulk/", events.append("]").toString()));
    }

    private int post(String path, String json) throws Exception {
        String base = mContext.getString(com.norvirex.cheetah.R.string.dranetec_api_base);
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body is written and the stream closed before getResponseCode reads the server's
        // answer.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        return connection.getResponseCode();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // A fresh holder is created and bound for the position, so no layout or scrolling is
        // needed.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void getPlacelineAnswersTheDayTheServerComputed() throws Exception {
        // With 5-minute spacing the fixes give a stop at the park from 01:00 to 01:10, one moving
        // fix at 01:15, and a stop at the second place from 01:20 to 01:30.
        sendFixes(day(0, 1), STOP_DRIVE_STOP);
        Answer answer = new Answer();
        // new Date() asks for today, the day the fixes were sent for.
        DraneTec.getPlaceline(new Date(), answer);
        PlacelineDataModel placeline = (PlacelineDataModel) answer.await();
        assertEquals(mUserId, placeline.getId());
        List<Segment> segments = placeline.getSegmentList();
        assertEquals(3, segments.size());
        // getSegmentList runs oldest first here, stop, drive, stop, with the park first.
        assertTrue(segments.get(0).isStop() && segments.get(1).isDrive() && segments.get(2).isStop());
        assertEquals("Cubbon Park", segments.get(0).getPlace().getDisplayText());
    }

    @Test
    public void placelineShowsTheDayNewestFirstAndMovesBetweenDays() throws Exception {
        // The fixes go to yesterday at 10:00, so today starts empty.
        sendFixes(day(1, 10), STOP_DRIVE_STOP);
        Placeline placeline = (Placeline) mFragment.setUseCaseType(MapFragmentView.Type.PLACELINE);
        ShadowLooper.idleMainLooper();
        final RecyclerView list = placeline.mPlacelineRecyclerView;
        // Today shows first: there are no segments, but the summary models get activity names once
        // loaded, and the list holds only the summary row and the footer.
        assertTrue(Host.waitFor(() -> placeline.mSegments.isEmpty() && !placeline.mPlacelineSummaryItemModels.isEmpty()
                && placeline.mPlacelineSummaryItemModels.get(0).getActivityName() != null, 10000));
        assertEquals(2, list.getAdapter().getItemCount());

        // The left arrow moves one day back.
        placeline.mCTAButton.findViewById(com.norvirex.cheetah.R.id.left_arrow).performClick();
        assertTrue(Host.waitFor(() -> placeline.mSegments.size() == 3, 10000));
        SimpleDateFormat title = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        // A past day's title is its date, formatted in English as "MMM d, yyyy".
        assertEquals(title.format(day(1, 10).getTime()), titleOf(placeline));
        // Newest first: the stop at the mall, the drive, the stop at the park, between the summary row and the footer.
        assertEquals(5, list.getAdapter().getItemCount());
        // Row 1 is the newest segment, the second stop from 10:20 to 10:30.
        assertEquals("10:20 AM", text(row(list, 1), R.id.start_time));
        assertEquals("10:30 AM", text(row(list, 1), R.id.end_time));
        assertEquals("The Forum Mall", text(row(list, 1), R.id.place_name));
        assertEquals("DRIVE", text(row(list, 2), R.id.activity_type));
        assertEquals("10:00 AM", text(row(list, 3), R.id.start_time));
        assertEquals("Cubbon Park", text(row(list, 3), R.id.place_name));

        // The map carries a single marker for the shown day.
        assertEquals(1, mMap.getMarkers().size());

        // The right arrow returns to today, which has no segments, and the markers are cleared.
        placeline.mCTAButton.findViewById(com.norvirex.cheetah.R.id.right_arrow).performClick();
        assertTrue(Host.waitFor(() -> placeline.mSegments.isEmpty(), 10000));
        assertEquals("TODAY", titleOf(placeline));
        assertTrue(mMap.getMarkers().isEmpty());
    }

    @Test
    public void eachDayDrawsItsNewestSegmentOnTheMap() throws Exception {
        sendFixes(day(1, 10), STOP_DRIVE_STOP);
        // clone copies only the outer array, and Arrays.asList writes through to it, so the
        // reverse reorders driveBack and leaves the shared constant untouched.
        double[][] driveBack = STOP_DRIVE_STOP.clone();
        Collections.reverse(Arrays.asList(driveBack));
        // Two days back the same route runs the other way, from the second place to the park.
        sendFixes(day(2, 10), driveBack);
        Placeline placeline = (Placeline) mFragment.setUseCaseType(MapFragmentView.Type.PLACELINE);
        ShadowLooper.idleMainLooper();
        assertTrue(Host.waitFor(() -> placeline.mPlacelineSummaryItemModels.get(0).getActivityName() != null, 10000));

        View left = placeline.mCTAButton.findViewById(com.norvirex.cheetah.R.id.left_arrow);
        left.performClick();
        assertTrue(Host.waitFor(() -> placeline.mSegments.size() == 3, 10000));
        // Yesterday's marker sits at latitude 12.9346, the day's final stop.
        assertEquals(12.9346, mMap.getMarkers().get(0).getPosition().latitude, 1e-6);
        left.performClick();
        // mSegments holds the shown day newest first, so the reversed day has loaded once its
        // first segment is the park.
        assertTrue(Host.waitFor(() -> "Cubbon Park".equals(placeline.mSegments.get(0).getPlace().getDisplayText()), 10000));
        // The previous day's marker is gone, and the one left is the park at 12.9763.
        assertEquals(1, mMap.getMarkers().size());
        assertEquals(12.9763, mMap.getMarkers().get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void aRowBoundAgainShowsNoPlaceNameForAPlaceWithoutOne() {
        // No fixes are sent; the models are handed in directly.
        Placeline placeline = (Placeline) mFragment.setUseCaseType(MapFragmentView.Type.PLACELINE);
        ShadowLooper.idleMainLooper();
        List<BasePlacelineModel> models = new ArrayList<>();
        // After the summary row, positions 1 to 4 hold these models in pairs of one named and one
        // unnamed model of the same kind.
        models.add(new PlacelineItemModel.Ellipse(0, "10:00 AM", "10:20 AM", "Cubbon Park"));
        models.add(new PlacelineItemModel.Ellipse(1, "10:30 AM", "10:40 AM", ""));
        models.add(new PlacelineItemModel.Circle(2, "Cubbon Park", "10:50 AM"));
        models.add(new PlacelineItemModel.Circle(3, "", "11:00 AM"));
        placeline.addOrRefreshPlaceline(new ArrayList<>(), models, new ArrayList<>());
        RecyclerView list = placeline.mPlacelineRecyclerView;
        // At positions 1 and 3 each holder is bound to a named model and then rebound to the
        // unnamed one after it, and the rebind must clear the name left by the first bind.
        for (int position = 1; position <= 3; position += 2) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
            list.getAdapter().bindViewHolder(holder, position);
            list.getAdapter().bindViewHolder(holder, position + 1);
            assertEquals("", text(holder.itemView, R.id.place_name));
        }
    }

    @Test
    public void dayButtonsCrossMonthsAndYears() {
        Placeline placeline = (Placeline) mFragment.setUseCaseType(MapFragmentView.Type.PLACELINE);
        ShadowLooper.idleMainLooper();
        // Today is pinned to 2 April 2024 and the shown day to 31 March 2024, and no data load is
        // awaited in this test.
        placeline.mTodayCalendar.set(2024, Calendar.APRIL, 2);
        placeline.mCalendar.set(2024, Calendar.MARCH, 31);
        // One day after 31 March crosses into April and gives 1 April 2024.
        placeline.mCTAButton.findViewById(com.norvirex.cheetah.R.id.right_arrow).performClick();
        assertEquals("Apr 1, 2024", titleOf(placeline));
        placeline.mCTAButton.findViewById(com.norvirex.cheetah.R.id.right_arrow).performClick();
        assertEquals("TODAY", titleOf(placeline));
        // The second step reaches the pinned today, titled "TODAY" and on date 2.
        assertEquals(2, placeline.mCalendar.get(Calendar.DATE));

        // 3 April 2023 lies a year before the pinned today.
        placeline.mCalendar.set(2023, Calendar.APRIL, 3);
        placeline.mCTAButton.findViewById(com.norvirex.cheetah.R.id.left_arrow).performClick();
        // One day back gives 2 April 2023, which has today's month and day but not its year, so it
        // is titled with the date.
        assertEquals("Apr 2, 2023", titleOf(placeline));
    }

    private static String titleOf(Placeline placeline) {
        return ((TextView) placeline.mCTAButton.findViewById(com.norvirex.cheetah.R.id.title)).getText().toString();
    }

    @Test
    public void daySummaryShowsDistanceAndDurationByActivity() throws Exception {
        // The same seven fixes, today from 01:00.
        sendFixes(day(0, 1), STOP_DRIVE_STOP);
        final PlacelineActivitySummaryView summary = (PlacelineActivitySummaryView) mFragment.setUseCaseType(MapFragmentView.Type.PLACELINE_SUMMARY);
        ShadowLooper.idleMainLooper();
        final RecyclerView items = summary.mParent.findViewById(R.id.summary_recycler_view);
        assertTrue(Host.waitFor(() -> summary.mPlacelineSummaryItemModels.get(0).getActivityName() != null, 10000));
        // Three summary items, the middle one reading "0 km".
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("DRIVE", text(row(items, 0), R.id.activity_name));
        // The pattern needs a non-zero leading digit before the km unit.
        assertTrue(text(row(items, 0), R.id.activity_meta_data).matches("[1-9][0-9.]* km"));
        assertEquals("0 km", text(row(items, 1), R.id.activity_meta_data));
        assertEquals("STOP", text(row(items, 2), R.id.activity_name));
        // 20 min is the two stops of 10 minutes each, 01:00 to 01:10 and 01:20 to 01:30.
        assertEquals("20 min", text(row(items, 2), R.id.activity_meta_data));

        // The open button switches the fragment to use case 3, which the callback records last.
        summary.mOpenPlaceline.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, (int) mCreatedTypes.get(mCreatedTypes.size() - 1));
    }
}
