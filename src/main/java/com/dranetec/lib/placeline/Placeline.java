/*
 * Fragment that shows one day's placeline as a vertical list under the map and draws the chosen
 * part of that day on the map. A calendar button steps the shown day back, or forward up to today,
 * or opens a date picker; each change clears the summary to a placeholder and asks the presenter
 * to fetch that day. The presenter answers through addOrRefreshPlaceline, which replaces the lists
 * and segments and draws segment 0. Tapping a list item goes through onItemClick, which draws a
 * trip as a polyline or a stop as a marker; mCalendar holds the shown day and previousIndex the
 * segment last drawn.
 */
package com.dranetec.lib.placeline;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.consumer.models.KeyPair;
import com.dranetec.lib.internal.consumer.utils.AnimationUtils;
import com.dranetec.lib.internal.consumer.utils.TimeAwarePolylineUtils;
import com.dranetec.lib.internal.consumer.view.Placeline.Segment;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.tracking.CTAButton;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.basemvp.BaseView;
import com.dranetec.lib.tracking.model.MarkerModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Placeline extends BaseView implements IPlacelineView, PlacelineAdapter.ItemClickListener, DatePickerDialog.OnDateSetListener {

    private static final String TAG = Placeline.class.getSimpleName();
    RecyclerView mPlacelineRecyclerView;
    /**
     * Passed to the adapter when the list is built; updates clear and refill these same objects,
     * then notify the adapter, rather than replacing them.
     */
    List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels = new ArrayList<>();
    List<BasePlacelineModel> mPlacelineModels = new ArrayList<>();
    PlacelineAdapter mPlacelineAdapter;
    RelativeLayout mPlacelineRecyclerViewLayout;
    IPlacelinePresenter<IPlacelineView> mPresenter;
    /**
     * Segments of the shown day, indexed by the segmentIndex that onItemClick receives.
     */
    List<Segment> mSegments = new ArrayList<>();
    boolean isSummaryView = true;

    /**
     * Day currently shown, reset to the current time in onCreateView; mTodayCalendar keeps the
     * moment this fragment was constructed and is the "today" the day buttons compare with.
     */
    Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
    Calendar mTodayCalendar =  Calendar.getInstance(TimeZone.getDefault());
    /**
     * Index of the segment last drawn, or -1 for none, so tapping the same item again does not
     * redraw it.
     */
    private int previousIndex = -1;

    /**
     * Medium-style English dates, used for the button title whenever the shown day is not today.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);

    public Placeline() {
        mPresenter = new PlacelinePresenter();
    }

    public static Placeline newInstance() {
        Placeline placeline = new Placeline();
        Bundle args = new Bundle();
        args.putInt("type", MapFragmentView.Type.PLACELINE);
        placeline.setArguments(args);
        return placeline;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent; initView hands it to addBottomView, so it must exist before
        // initView runs.
        mPlacelineRecyclerViewLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.placeline_fragment_new, null);
        initView(v);
        setType(MapFragmentView.Type.PLACELINE);
        // Each new view starts on the current day and fetches it at once.
        mCalendar = Calendar.getInstance();
        mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);

        return v;
    }

    private void initView(View view) {
        mPlacelineRecyclerView = (RecyclerView) mPlacelineRecyclerViewLayout.findViewById(R.id.placeline_recycler_view);
        initPlacelineRecyclerView();
        addBottomView(mPlacelineRecyclerViewLayout);

        // The root must be focusable and focused for the key listener below to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is handled: it hides the back button, scrolls the list
                // to the top and lets the callback decide whether the press is consumed; with no
                // callback the press is not consumed.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        if(mMapFragmentView != null)
                            mMapFragmentView.hideBackButton();
                        mPlacelineRecyclerView.smoothScrollToPosition(0);
                        if (mMapFragmentCallback != null)
                            return mMapFragmentCallback.onPlacelineViewClosed();
                        else
                            return  false;
                    }
                }
                return false;
            }
        });
        AnimationUtils.expand(mPlacelineRecyclerViewLayout);

        if(mMapFragmentCallback != null)
            mMapFragmentCallback.onPlacelineViewShown();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the list and adapter the button listeners use already exist.
        setupCTAButton();
    }

    private void setupCTAButton() {
        setCTAButtonArrowVisibility(true);
        showCTAButton();
        setCTAButtonTitle("TODAY");
        setCTATitleIconResource(R.drawable.ic_calendar);
        setCTAButtonClickListener(new CTAButton.OnClickListener() {
            @Override
            public void onTitleButtonClick() {
                // Opens on the shown day; the max date of now blocks future days, and the chosen
                // date arrives in onDateSet.
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), Placeline.this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }

            @Override
            public void onLeftButtonClick() {
                // Steps one day back with no lower bound; the title check compares epoch days, not
                // exact times.
                mCalendar.add(Calendar.DATE, -1);

                if(epochDay(mCalendar) == epochDay(mTodayCalendar))
                setCTAButtonTitle("TODAY");
                else
                setCTAButtonTitle(dateFormat.format(mCalendar.getTime()));

                // One placeholder summary item stands in while the new day is fetched; the list is
                // then scrolled to the top and refreshed.
                mPlacelineSummaryItemModels.clear();
                mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
                mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
                mPlacelineRecyclerView.smoothScrollToPosition(0);
                mPlacelineAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRightButtonClick() {
                int difference = (int) (epochDay(mTodayCalendar) - epochDay(mCalendar));
                // Days from the shown date to today. The date moves forward only while it is
                // before today; a difference of 0 leaves it unchanged.
                mCalendar.add(Calendar.DATE, difference > 0 ? 1 : 0);

                // difference is taken before the move. Shown day yesterday: difference 1, the day
                // moves to today, title TODAY. Three days back: difference 3, the day moves to two
                // days back, title is that date. A negative difference leaves the day in place,
                // shows TODAY and still refetches.
                if(difference <= 1)
                    setCTAButtonTitle("TODAY");
                else
                    setCTAButtonTitle(dateFormat.format(mCalendar.getTime()));

                // Already on today, so nothing is refetched and the list stays as it is.
                if (difference == 0)
                    return;
                mPlacelineSummaryItemModels.clear();
                mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
                mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
                mPlacelineRecyclerView.smoothScrollToPosition(0);
                mPlacelineAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The local calendar day, counted from 1 Jan 1970.
     */
    private static long epochDay(Calendar calendar) {
        // getTimeInMillis is UTC; adding the zone and DST offsets shifts it to local wall time
        // before toDays truncates. In UTC+2, 01:00 local is 23:00 UTC the day before; with 2 h
        // added it counts as the local day.
        return TimeUnit.MILLISECONDS.toDays(calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attached here, before onCreateView issues the first fetch, so the presenter has a view
        // to answer.
        mPresenter.attach(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // After the steps below mMapFragmentView is null, so isViewAttached is false and
        // onItemClick no longer draws.
        if (!isViewAttached())
            return;
        mPlacelineRecyclerView.smoothScrollToPosition(0);
        mPresenter.detach();
        mMapFragmentView = null;
    }

    private void initPlacelineRecyclerView() {
        if (mPlacelineSummaryItemModels.isEmpty())
            mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mPlacelineRecyclerView.setLayoutManager(linearLayoutManager);

        // This fragment is the adapter's item-click listener, so taps on items arrive at
        // onItemClick.
        mPlacelineAdapter = new PlacelineAdapter(mContext, mPlacelineModels, mPlacelineSummaryItemModels, this);
        mPlacelineRecyclerView.setAdapter(mPlacelineAdapter);
    }


    @Override
    public void onItemClick(int position, int segmentIndex) {
        // segmentIndex indexes mSegments, and out-of-range values are ignored. The position argument is
        // not read.
        if(segmentIndex < 0 || segmentIndex>= mSegments.size())
            return;
        // Drawing needs the map view, and repeating the last index is skipped. previousIndex is
        // set even for a segment that is neither trip nor stop, so tapping it again does nothing.
        if (isViewAttached() && previousIndex != segmentIndex) {
            Segment segment = mSegments.get(segmentIndex);
            if (segment.isTrip())
                addPolyline(segment);
            else if (segment.isStop())
                addMarker(segment);

            previousIndex = segmentIndex;
        }
    }

    private void addMarker(Segment segment) {
        // A stop with no place or location returns before the map is cleared, so the earlier
        // drawing stays.
        if (segment.getPlace() == null || segment.getPlace().getLocation() == null)
            return;

        mMapFragmentView.clearMap();

        LatLng latLng = segment.getPlace().getLocation().getLatLng();

        MarkerModel markerModel = new MarkerModel(latLng, null, null, R.drawable.source_marker, null, MarkerModel.Type.SOURCE, null);
        mMapFragmentView.addOrUpdateMarker(markerModel);
        mMapFragmentView.bindMapBound(true);

    }

    private void addPolyline(Segment segment) {
        // Unlike addMarker, the map is cleared first, so a trip with no location series or no
        // decoded points leaves the map empty.
        mMapFragmentView.clearMap();

        List<LatLng> latLngList = new ArrayList<>();
        if (!HTTextUtils.isEmpty(segment.getLocationTimeSeries())) {
            // Decodes the segment's location time series into map points.
            latLngList = TimeAwarePolylineUtils.getLatLngList(segment.getLocationTimeSeries());
        }


        if (latLngList.isEmpty())
            return;
        mMapFragmentView.addRoutePolyline(latLngList, true);
        mMapFragmentView.bindMapBound(true);
    }

    @Override
    public void addOrRefreshPlaceline(List<PlacelineSummaryItemModel> placelineSummaryItemModels, List<BasePlacelineModel> placelineModel, List<Segment> segments) {
        mPlacelineSummaryItemModels.clear();
        mPlacelineSummaryItemModels.addAll(placelineSummaryItemModels);
        mPlacelineModels.clear();
        mPlacelineModels.addAll(placelineModel);
        // Selection returns to item 0 to match the segment drawn below.
        mPlacelineAdapter.setSelectedItem(0);
        mPlacelineAdapter.notifyDataSetChanged();
        mSegments.clear();
        mSegments.addAll(segments);
        // Draws the first segment of the new data, even when the old data's first segment was the
        // one drawn last. An empty segment list draws nothing and clears the old drawing.
        previousIndex = -1;
        if (mSegments.isEmpty() && isViewAttached())
            mMapFragmentView.clearMap();
        onItemClick(0, 0);
    }

    @Override
    public boolean isViewAttached() {
        return mMapFragmentView != null;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // set changes year, month and day but keeps the time of day already in mCalendar; the
        // month is zero-based in both DatePicker and Calendar. The title is always the formatted
        // date, so picking today shows a date, not TODAY.
        mCalendar.set(year, month, dayOfMonth);
        setCTAButtonTitle(dateFormat.format(mCalendar.getTime()));
        mPlacelineSummaryItemModels.clear();
        mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
        mPresenter.fetchPlaceline(mCalendar.getTime(), isSummaryView);
        mPlacelineRecyclerView.smoothScrollToPosition(0);
        mPlacelineAdapter.notifyDataSetChanged();
    }

    /**
     * refreshViews, the marker events, fetch errors and the other view callbacks below do nothing
     * in this fragment.
     */
    @Override
    public void refreshViews() {

    }

    @Override
    public void onMarkerClick(KeyPair markerKey, Marker marker) {

    }

    @Override
    public void onMarkerInfoWindowClick(KeyPair markerKey) {

    }

    @Override
    public MarkerModel getInfoWindowModel(KeyPair keyPair) {
        return null;
    }

    @Override
    public void fetchPlacelineError(String errorMessage) {

    }

    @Override
    public void clearView() {

    }

    @Override
    public void removeBottomItems() {

    }

    @Override
    public void showBottomView() {

    }

    @Override
    public void receivedEmptyPolyline() {

    }

    @Override
    public void moveCamera(LatLng latlng) {

    }
}
