/*
 * Fragment that shows the day summary under the map: a greeting, a title, a horizontal strip of
 * summary items, a button that opens the full placeline and a settings button. On creating its
 * view it inflates and wires the layout, then asks the presenter for today's summary. The
 * presenter answers through addSummary, which fills the strip; the error and empty-summary
 * callbacks leave the current content as it is.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.tracking.MapProvider.MapFragmentView;
import com.dranetec.lib.tracking.basemvp.BaseView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PlacelineActivitySummaryView extends BaseView implements IPlacelineActivitySummaryView{

    private RecyclerView mSummaryRecyclerView;
    PlacelineSummaryAdapter mPlacelineSummaryAdapter;
    Button mOpenPlaceline;

    RelativeLayout mParent;
    IPlacelineActivitySummaryPresenter<IPlacelineActivitySummaryView> mPresenter;
    /**
     * Passed to the summary adapter and updated in place, starting with one placeholder item.
     */
    List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels = new ArrayList<>();
    private TextView mUserName, mSummaryTitle;
    private ImageButton mSettingButton;
    private RelativeLayout mHeader;

    Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());

    public PlacelineActivitySummaryView() {
        mPresenter = new PlacelineActivitySummaryPresenter();
    }

    public static PlacelineActivitySummaryView newInstance() {
        PlacelineActivitySummaryView activitySummary = new PlacelineActivitySummaryView();
        Bundle args = new Bundle();
        args.putInt("type", MapFragmentView.Type.PLACELINE_SUMMARY);
        activitySummary.setArguments(args);
        return activitySummary;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; initView attaches it through addBottomView.
        mParent = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.placeline_summary, null);
        initView();
        setType(MapFragmentView.Type.PLACELINE_SUMMARY);
        mCalendar = Calendar.getInstance();
        // Fetches the summary for the current moment; the presenter was attached in onAttach,
        // which runs earlier.
        mPresenter.fetchActivitySummary(mCalendar.getTime());

        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPresenter.attach(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Presenter and map view are released only while the map view is still set; afterwards
        // isViewAttached is false.
        if (!isViewAttached())
            return;
        mPresenter.detach();
        mMapFragmentView = null;
    }

    @Override
    public boolean isViewAttached() {
        return mMapFragmentView != null;
    }

    @Override
    public void refreshViews() {

    }


    private void initView() {
        mUserName = (TextView) mParent.findViewById(R.id.user_name);
        mSummaryTitle = (TextView) mParent.findViewById(R.id.summary_title);
        mSettingButton = (ImageButton) mParent.findViewById(R.id.setting);
        mSummaryRecyclerView = (RecyclerView) mParent.findViewById(R.id.summary_recycler_view);
        mOpenPlaceline = (Button) mParent.findViewById(R.id.open_placeline);
        // Switches the map fragment to the full placeline use case and shows its back button.
        mOpenPlaceline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapFragmentView.showBackButton();
                mMapFragmentView.setUseCaseType(MapFragmentView.Type.PLACELINE);
            }
        });

        mSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwarded only when a host callback is set.
                if(mMapFragmentCallback != null)
                    mMapFragmentCallback.onSettingButtonClicked();
            }
        });


        initPlacelineSummaryRecyclerView();
        addBottomView(mParent);
    }

    private void initPlacelineSummaryRecyclerView() {
        if (mPlacelineSummaryItemModels.isEmpty())
            mPlacelineSummaryItemModels.add(new PlacelineSummaryItemModel());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Items run horizontally, spaced by an offset decoration sized from a dimension resource.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mSummaryRecyclerView.setLayoutManager(linearLayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.placeline_summary_item_offset);
        mSummaryRecyclerView.addItemDecoration(itemDecoration);
        mPlacelineSummaryAdapter = new PlacelineSummaryAdapter(mPlacelineSummaryItemModels, mContext);
        mSummaryRecyclerView.setAdapter(mPlacelineSummaryAdapter);
    }

    @Override
    public void addSummary(String username, String title, List<PlacelineSummaryItemModel> summary) {
        // The greeting is set only for a non-empty name, so a name X gives "Howdy X!"; otherwise
        // the earlier text stays. The title is always set.
        if(!HTTextUtils.isEmpty(username))
            mUserName.setText("Howdy "+ username+ "!");
        mSummaryTitle.setText(title);
        // Copied into this view's own list, since the presenter clears and reuses the list it
        // passed on its next fetch.
        mPlacelineSummaryItemModels.clear();
        mPlacelineSummaryItemModels.addAll(summary);
        mPlacelineSummaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void fetchActivitySummaryError(String errorMessage) {

    }

    @Override
    public void receivedEmptyActivitySummary() {

    }
}
