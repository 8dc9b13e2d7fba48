/*
 * Fetches one day's placeline through DraneTec.getPlaceline and turns the response into three
 * lists that the attached view shows: activity summary rows, placeline item models and the cleaned
 * segments. On success the response is stored first, because the segment checks read its last
 * heartbeat. Then the summary is rebuilt, and the segments are filtered, end-filled, gap-filled
 * and reversed. Each segment is then mapped to circle, ellipse, line or error models. The three
 * lists are owned here, cleared and refilled in place, and handed to the view by reference each
 * time, while callbacks that arrive after detach are dropped.
 */
package com.dranetec.lib.placeline;

import android.support.annotation.NonNull;

import com.dranetec.lib.DraneTec;
import com.dranetec.lib.DraneTecMapAdapter;
import com.dranetec.lib.MapFragmentCallback;
import com.dranetec.lib.R;
import com.dranetec.lib.callbacks.DraneTecCallback;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.internal.consumer.view.Placeline.PlacelineDataModel;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.models.Action;
import com.dranetec.lib.models.ErrorResponse;
import com.dranetec.lib.models.SuccessResponse;
import com.dranetec.lib.models.UnknownActivityReason;
import com.dranetec.lib.placeline.model.ActivityDetails;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.placeline.model.PlacelineActivitySummaryModel;
import com.dranetec.lib.placeline.model.PlacelineItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Turns a day's placeline from DraneTec into view models. A fetch runs only while a view is
 * attached, and the view is touched only while one is attached. The three lists are cached between
 * fetches.
 */
public class PlacelinePresenter implements IPlacelinePresenter<IPlacelineView> {

    private static final String TAG = "PlacelinePresenter";
    /**
     * The attached view; null while detached, and every call on it is guarded by isAttached.
     */
    private IPlacelineView mPlacelineView;
    /**
     * Last successful response; it must be set before createPlaceline runs, since the validity and
     * end-time checks read its last heartbeat.
     */
    private PlacelineDataModel mPlacelineDataModel;
    /**
     * Segments after filtering, end-filling and gap-filling, in reverse of the input order; this
     * same list is also passed to the view.
     */
    private List<Segment> mSanitizeSegments = new ArrayList<>();
    /**
     * Rows built from mSanitizeSegments, including the extra circle rows placed before some trips
     * and unknown segments.
     */
    private List<BasePlacelineModel> basePlacelineModels = new ArrayList<>();
    /**
     * Summary rows in drive, walk, stop order; left unchanged when a response carries no activity
     * summary.
     */
    private List<PlacelineSummaryItemModel> placelineSummaryItemModels = new ArrayList<>();

    @Override
    public void attach(IPlacelineView view) {
        // Replaces any earlier view; no fetch is started here.
        this.mPlacelineView = view;
    }

    @Override
    public void detach() {
        // Once this is null, a fetch callback still in flight drops its result instead of touching
        // the view.
        mPlacelineView = null;
    }

    @Override
    public boolean isAttached() {
        return mPlacelineView != null;
    }

    @Override
    public void setMapAdapter(DraneTecMapAdapter mDraneTecMapAdapter) {

    }

    @Override
    public void setMapCallback(MapFragmentCallback mapFragmentCallback) {

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void fetchPlaceline(Date date, boolean isRefreshEnabled) {

        if (!isAttached()) {
            // fail silently
            return;
        }

        // With refresh off and a cache present, the cached lists are shown at once; the fetch
        // below still runs and replaces them on success.
        if (!isRefreshEnabled && !basePlacelineModels.isEmpty() && !mSanitizeSegments.isEmpty()) {
            mPlacelineView.addOrRefreshPlaceline(placelineSummaryItemModels, basePlacelineModels, mSanitizeSegments);
        }

        DraneTec.getPlaceline(date, new DraneTecCallback() {
            @Override
            public void onSuccess(@NonNull SuccessResponse successResponse) {
                // Checked again because the view may have been detached while the request was
                // running.
                if (!isAttached()) {
                    // fail silently
                    return;
                }
                // Stored before the builders below, which read its last heartbeat through the
                // segment checks.
                mPlacelineDataModel = (PlacelineDataModel) successResponse.getResponseObject();
                // A response with no placeline object is shown as empty and leaves the cached
                // lists as they were.
                if (null == mPlacelineDataModel) {
                    mPlacelineView.receivedEmptyPolyline();
                    return;
                }
                // If the response has no summary, the previous summary rows are sent again
                // together with the new placeline.
                createActivitySummary(mPlacelineDataModel.getName(), mPlacelineDataModel.getActivitySummaryModel());

                createPlaceline(mPlacelineDataModel.getSegmentList(), mPlacelineDataModel.getActions());
                mPlacelineView.addOrRefreshPlaceline(placelineSummaryItemModels, basePlacelineModels, mSanitizeSegments);
            }

            @Override
            public void onError(@NonNull ErrorResponse errorResponse) {

                if (isAttached()) {
                    // Errors go only to an attached view, and the cached lists are not cleared.
                    mPlacelineView.fetchPlacelineError(errorResponse.getErrorMessage());
                }
            }
        });
    }

    /**
     * Maps each cleaned segment, newest first, to one row: a stop becomes an ellipse with its
     * start and end times, a trip becomes a line, and an unknown segment becomes an error. A trip
     * or unknown segment that comes first, or right after a line or error, is preceded by a circle
     * for its place at the segment's end time. Segments of any other kind add no row but still
     * advance index, and a circle shares its index with the row after it.
     */
    private void createPlaceline(List<Segment> segmentList, List<Action> actionList) {
        sanitizePlacelineData(segmentList);
        basePlacelineModels.clear();
        int index = 0;
        BasePlacelineModel prevPlacelineModel = null;
        for (Segment segment : mSanitizeSegments) {
            BasePlacelineModel currentPlacelineModel = null;
            if (segment.isStop()) {
                String placeName = "";
                // The display text is used only when the place has a location; otherwise the stop
                // gets an empty name.
                if (null != segment.getPlace() && null != segment.getPlace().getLocation()) {
                    placeName = segment.getPlace().getDisplayText();
                }
                currentPlacelineModel = new PlacelineItemModel.Ellipse(index, segment.formatTime(segment.getStartedAt()),
                        segment.formatTime(segment.getEndedAt()), placeName);
            } else if (segment.isTrip()) {
                String tripDistanceDurationString = segment.getDistanceAndDuration();
                // Example: a step count of 3 appends " | 3 steps" to the distance and duration
                // text, a count of 1 appends " | 1 step", and zero appends nothing.
                if (segment.getStepCount() > 0) {
                    tripDistanceDurationString += " | " + segment.getStepCount() + (segment.getStepCount() > 1 ? " steps" : " step");
                }
                // Previous item types 2 and 4 start a new place marker
                if (prevPlacelineModel == null || prevPlacelineModel.getType() == BasePlacelineModel.LINE || prevPlacelineModel.getType() == BasePlacelineModel.ERROR) {
                    String placeName = "";
                    if (null != segment.getPlace() && !HTTextUtils.isEmpty(segment.getPlace().getDisplayText())) {
                        placeName = segment.getPlace().getDisplayText();
                    }
                    BasePlacelineModel circlePlaceModel = new PlacelineItemModel.Circle(index, placeName, segment.formatTime(segment.getEndedAt()));
                    basePlacelineModels.add(circlePlaceModel);
                }
                currentPlacelineModel = new PlacelineItemModel.Line(index, segment.getActivityType(), tripDistanceDurationString, segment.getActivityType().toString());
            } else if (segment.isUnknown()) {
                if (prevPlacelineModel == null || prevPlacelineModel.getType() == BasePlacelineModel.LINE || prevPlacelineModel.getType() == BasePlacelineModel.ERROR) {
                    String placeName = "";
                    if (null != segment.getPlace() && !HTTextUtils.isEmpty(segment.getPlace().getDisplayText())) {
                        placeName = segment.getPlace().getDisplayText();
                    }
                    BasePlacelineModel circlePlaceModel = new PlacelineItemModel.Circle(index, placeName, segment.formatTime(segment.getEndedAt()));
                    basePlacelineModels.add(circlePlaceModel);
                }
                currentPlacelineModel = new PlacelineItemModel.Error(index, segment.getUnknownActivityReason(), segment.getDistanceAndDuration());
            }
            // Segments that are not stop, trip or unknown leave prevPlacelineModel as it was, so
            // they do not affect circle insertion.
            if (currentPlacelineModel != null) {
                basePlacelineModels.add(currentPlacelineModel);
                prevPlacelineModel = currentPlacelineModel;

            }
            index++;
        }


    }

    // Filter segment for invalid cases.
    // Add a missing segment for cases when there is a gap between segments
    private void sanitizePlacelineData(List<Segment> segmentList) {
        // Filtering and end-filling come before gap-filling, because gap sizes use each segment's
        // end time.
        List<Segment> cleanSegments = sanitizeSegments(segmentList);
        mSanitizeSegments.clear();
        mSanitizeSegments.addAll(addMissingSegment(cleanSegments));
        // Reversed only after gaps are added, since the gap check expects each segment to start
        // after the previous one ends.
        Collections.reverse(mSanitizeSegments);
    }

    private List<Segment> sanitizeSegments(List<Segment> segmentList) {
        // Make sure of the following:
        // Last segment can have a null end time. If so, the app should update the display time so that when end time is
        // null, it shows current time (For Trip/Stop/Unknown).
        // If any other segment has null end time, the app should hide the segment.
        List<Segment> cleanSegments = new ArrayList<>();
        // Validity and end-filling run against this already filtered list, so first and last mean
        // first and last of the survivors. Each segment is compared with the previous survivor of
        // this first pass, even if that one is then rejected.
        List<Segment> segmentsNotEnded = cleanSegmentsNotEnded(segmentList);
        int lastIndex = segmentsNotEnded.size();
        for (int i = 0; i < lastIndex; i++) {
            Segment currentSegment = segmentsNotEnded.get(i);
            if (isValidSegment(currentSegment, i, segmentsNotEnded)) {
                // getDisplaySegment may set the last segment's end time in place on the Segment
                // object itself.
                cleanSegments.add(getDisplaySegment(currentSegment, i, segmentsNotEnded));
            }
        }
        return cleanSegments;
    }

    /**
     * Decides whether the segment at position i is kept. The first needs both times, or, when it
     * is also last, a start time and a last heartbeat. The last needs a start time and must not
     * start more than a second before the previous one ends, and both heartbeat branches apply
     * that same test. A middle segment needs both times and passes the same ordering test.
     */
    private boolean isValidSegment(Segment currentSegment, int i, List<Segment> cleanSegments) {
        boolean isValid = false;
        boolean isFirst = (i == 0);
        boolean isLast = (i == cleanSegments.size() - 1);
        Segment prevSegment = null;
        if (i > 0) {
            prevSegment = cleanSegments.get(i - 1);
        }

        if (isFirst) {
            if ((currentSegment.getStartedAt() != null && currentSegment.getEndedAt() != null) ||
                    (currentSegment.getStartedAt() != null && isLast && mPlacelineDataModel.getLastHeartbeatAt() != null)) {
                isValid = true;
            }
        } else if (isLast) {
            if (currentSegment.getStartedAt() != null && mPlacelineDataModel.getLastHeartbeatAt() == null) {
                isValid = isAfterPrevSegment(prevSegment.getEndedAt(), currentSegment.getStartedAt());
            } else if (currentSegment.getStartedAt() != null && mPlacelineDataModel.getLastHeartbeatAt() != null) {
                isValid = isAfterPrevSegment(prevSegment.getEndedAt(), currentSegment.getStartedAt());
            }
        } else {
            if (currentSegment.getStartedAt() != null && currentSegment.getEndedAt() != null) {
                isValid = isAfterPrevSegment(prevSegment.getEndedAt(), currentSegment.getStartedAt());
            }
        }
        return isValid;
    }

    /**
     * The first and middle segments need both times. The last segment may lack an end time only
     * when a last heartbeat exists.
     */
    private List<Segment> cleanSegmentsNotEnded(List<Segment> segmentList) {
        List<Segment> cleandSegmentList = new ArrayList<>();
        int lastIndex = segmentList.size();
        for (int i = 0; i < lastIndex; i++) {
            Segment currentSegment = segmentList.get(i);
            boolean isFirst = (i == 0);
            boolean isLast = (i == lastIndex - 1);
            // A lone segment is both first and last; it takes this branch, which also allows a
            // missing end when a heartbeat exists.
            if (isFirst) {
                if (currentSegment.getStartedAt() != null && currentSegment.getEndedAt() != null) {
                    cleandSegmentList.add(currentSegment);
                } else if (currentSegment.getStartedAt() != null && isLast && mPlacelineDataModel.getLastHeartbeatAt() != null) {
                    cleandSegmentList.add(currentSegment);
                }
            } else if (isLast) {
                if (currentSegment.getStartedAt() != null && (currentSegment.getEndedAt() != null || mPlacelineDataModel.getLastHeartbeatAt() != null)) {
                    cleandSegmentList.add(currentSegment);
                }
            } else {
                if (currentSegment.getStartedAt() != null && currentSegment.getEndedAt() != null) {
                    cleandSegmentList.add(currentSegment);
                }
            }
        }
        return cleandSegmentList;
    }

    /**
     * Only the last segment can lack an end time here. It gets the last heartbeat when that is
     * after its start, otherwise the current time. Example: with start 09:00, a heartbeat at 08:55
     * gives now as the end, while a heartbeat at 09:40 gives 09:40. The Segment is changed in
     * place and returned.
     */
    private Segment getDisplaySegment(Segment segment, int i, List<Segment> cleanSegments) {
        boolean isLast = (i == cleanSegments.size() - 1);
        if (isLast) {
            if (segment.getEndedAt() == null) {
                if (mPlacelineDataModel.getLastHeartbeatAt() != null && mPlacelineDataModel.getLastHeartbeatAt().after(segment.getStartedAt())) {
                    segment.setEndedAt(mPlacelineDataModel.getLastHeartbeatAt());
                } else {
                    segment.setEndedAt(new Date());
                }
            }

        }
        return segment;
    }

    /**
     * Inserts a no-info segment wherever the next segment starts at least one full minute after
     * the previous one ends, changing the given list in place. Example: previous ends 10:00:00 and
     * next starts 10:02:30; the gap is 150000 ms, or 2 whole minutes, so a 150 second segment is
     * inserted. Gaps under a minute, and overlaps of up to a second, truncate to 0 minutes and add
     * nothing. Every segment here has both times, since validation required them and the last one
     * had its end filled.
     */
    private List<Segment> addMissingSegment(List<Segment> segmentList) {
        int lastIndex = segmentList.size();
        for (int i = 1; i < lastIndex; i++) {
            Segment prevSegment = null;
            if (i > 0) {
                prevSegment = segmentList.get(i - 1);
            }
            Segment currentSegment = segmentList.get(i);
            long segmentDurationMilis = currentSegment.getStartedAt().getTime() - prevSegment.getEndedAt().getTime();

            long gapMinutes = TimeUnit.MILLISECONDS.toMinutes(segmentDurationMilis);

            if (gapMinutes > 0) {
                // There is a gap of one plus minutes
                // Add missing segment
                segmentList.add(i, createNoInfoSegment(prevSegment, currentSegment, TimeUnit.MILLISECONDS.toSeconds(segmentDurationMilis)));
                // Steps past the inserted segment; with the loop's own increment, the next pair
                // compared is the moved current segment and its successor.
                i++;
                // The list grew by one, so the bound moves with it.
                lastIndex++;
            }
        }
        return segmentList;
    }

    /**
     * Builds a segment that exactly fills the gap from the previous end to the next start, with
     * reason NO_REASON and the gap length in seconds as its duration; no place or activity is set.
     */
    private Segment createNoInfoSegment(Segment prevSegment, Segment currentSegment, long segmentDurationSeconds) {
        Segment noInfoSegment = new Segment();
        noInfoSegment.setStartedAt(prevSegment.getEndedAt());
        noInfoSegment.setEndedAt(currentSegment.getStartedAt());
        noInfoSegment.setUnknownActivityReason(UnknownActivityReason.NO_REASON);
        noInfoSegment.setDuration(((double) segmentDurationSeconds));
        return noInfoSegment;
    }

    /**
     * True when the current segment starts no more than one second before the previous one ends,
     * so touching, later and slightly overlapping starts all pass. Example: previous ends
     * 10:00:01.500 and the next starts 10:00:01.000, a diff of 500 ms, so it is kept; a 2000 ms
     * overlap fails.
     */
    private boolean isAfterPrevSegment(Date prevSegmentEndedAt, Date currentSegmentStartedAt) {
        long diff = prevSegmentEndedAt.getTime() - currentSegmentStartedAt.getTime();
        return diff <= 1000;
    }

    /**
     * Rebuilds the three summary rows from the per-activity distances and the stop duration. When
     * the response has no summary, it returns before clearing, so the earlier rows remain. The
     * drive distance is cast to int before formatting, while the walk distance is passed as
     * returned.
     */
    private void createActivitySummary(String name, PlacelineActivitySummaryModel activitySummaryModel) {
        if (null == activitySummaryModel) {
            return;
        }
        placelineSummaryItemModels.clear();
        ActivityDetails distanceByActivity = activitySummaryModel.getDistanceByActivity();
        ActivityDetails timeActivitySummary = activitySummaryModel.getDurationByActivity();
        activitySummaryModel.getStepsByActivity();
        PlacelineSummaryItemModel walkItem = new PlacelineSummaryItemModel(R.drawable.ic_summary_walk, "WALK",
                Utils.getFormattedDistanceString(distanceByActivity.getWalk(), "km"));

        PlacelineSummaryItemModel driveItem = new PlacelineSummaryItemModel(R.drawable.ic_summary_drive, "DRIVE",
                Utils.getFormattedDistanceString((int) distanceByActivity.getDrive(), "km"));

        PlacelineSummaryItemModel placesItem = new PlacelineSummaryItemModel(R.drawable.ic_summary_places, "STOP",
                Utils.getFormattedDurationString(timeActivitySummary.getStop()));
        placelineSummaryItemModels.add(driveItem);
        placelineSummaryItemModels.add(walkItem);
        placelineSummaryItemModels.add(placesItem);
    }

}
