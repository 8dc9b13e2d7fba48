/*
 * Shows a placeline as a single scrolling list with three kinds of rows. Position 0 is a header
 * that holds a horizontal nested RecyclerView of summary items, positions 1 to n show the segment
 * models shifted by one, and the last position is an empty header/footer row. getItemViewType
 * picks a layout for each row from its model's getType, onCreateViewHolder inflates that layout
 * into a holder, and onBindViewHolder fills in the text and icons. The selected row is kept as an
 * adapter position, and a click redraws the whole list so only that row's icon uses the highlight
 * color.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.placeline.model.BasePlacelineModel;
import com.dranetec.lib.placeline.model.PlacelineItemModel;

import java.util.List;

public class PlacelineAdapter extends RecyclerView.Adapter<PlacelineAdapter.BaseViewHolder> {

    private Context mContext;
    private List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels;
    private List<BasePlacelineModel> mPlacelineItemModels;
    /**
     * Stays null until a SummaryHeader holder is constructed; binding the header calls
     * notifyDataSetChanged on it, which works because RecyclerView creates a holder before it
     * binds it.
     */
    private PlacelineSummaryAdapter mPlacelineSummaryAdapter;
    private ItemClickListener mItemClickListener;

    /**
     * Holds an adapter position (model index + 1), not a model index; -1 matches no position, so
     * no row is highlighted.
     */
    private int selectedPosition = -1;

    /**
     * These values must differ from the BasePlacelineModel type constants, because all of them are
     * case labels in one switch in onCreateViewHolder and Java rejects duplicate labels.
     */
    private static final int TYPE_RECYCLER_VIEW = 0, TYPE_HEADER_FOOTER = 5;

    /**
     * Both lists are kept by reference rather than copied, so later changes to them show only
     * after the caller triggers a notify call.
     */
    PlacelineAdapter(Context context, List<BasePlacelineModel> placelineItemModels, List<PlacelineSummaryItemModel>
            placelineSummaryItemModels, ItemClickListener itemClickListener) {
        mContext = context;
        mPlacelineSummaryItemModels = placelineSummaryItemModels;
        mPlacelineItemModels = placelineItemModels;
        mItemClickListener = itemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Any view type not matched by a case falls through to the header/footer layout, so an
        // unknown model type gives an empty row rather than an exception.
        switch (viewType) {
            case TYPE_RECYCLER_VIEW:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .placeline_summary_recyclerview, parent, false);
                return new SummaryHeader(itemView);

            // Circle item
            case BasePlacelineModel.CIRCLE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_circle, parent, false);
                return new Circle(itemView);

            // Line item
            case BasePlacelineModel.LINE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_line, parent, false);
                return new Line(itemView);

            // Ellipse item
            case BasePlacelineModel.ELLIPSE:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_ellipse, parent, false);
                return new Ellipse(itemView);

            // Error item
            case BasePlacelineModel.ERROR:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_error, parent, false);
                return new Error(itemView);

            case TYPE_HEADER_FOOTER:
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .placeline_header_footer, parent, false);
                return new HeaderFooter(itemView);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // The header row has no data of its own; binding it only refreshes the nested summary
        // adapter, which reads the shared summary list.
        if (holder instanceof SummaryHeader) {
            mPlacelineSummaryAdapter.notifyDataSetChanged();
        } else if (holder instanceof HeaderFooter) {
            // Do Nothing!!
        } else {
            // Shifts by one to skip the header row: adapter position 1 reads model 0. Header and
            // footer rows never reach this branch because their holders are handled above.
            final BasePlacelineModel segment = mPlacelineItemModels.get(position - 1);

            // Both branches reset the color because holders are recycled. A holder that was last
            // bound to the selected row must return to the default color when it shows another
            // row.
            if (holder.mGradientDrawable != null) {
                if (selectedPosition == position) {
                    holder.mGradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.tracking_experience));
                    holder.mIcon.setImageDrawable(holder.mGradientDrawable);
                } else {
                    holder.mGradientDrawable.setColor(ContextCompat.getColor(mContext, R.color.summary_polyline));
                    holder.mIcon.setImageDrawable(holder.mGradientDrawable);
                }
            }

            if (holder instanceof Line) {

                Line PlacelineLineHolder = (Line) holder;
                PlacelineItemModel.Line line = (PlacelineItemModel.Line) segment;
                PlacelineLineHolder.mActivityType.setText(line.getActivityName().toUpperCase());

                int activity_icon_id;
                // RUN reuses the walk icon, and any activity type not listed gets the stop icon.
                switch (line.getActivityType()) {
                    case DRIVE:
                        activity_icon_id = R.drawable.ic_placeline_drive;
                        break;
                    case WALK:
                        activity_icon_id = R.drawable.ic_placeline_walk;
                        break;
                    case CYCLE:
                        activity_icon_id = R.drawable.ic_placeline_cycle;
                        break;
                    case RUN:
                        activity_icon_id = R.drawable.ic_placeline_walk;
                        break;
                    default:
                        activity_icon_id = R.drawable.ic_placeline_stop;
                        break;
                }

                PlacelineLineHolder.mActivityIcon.setImageResource(activity_icon_id);
                PlacelineLineHolder.mActivityMetaData.setText(line.getActivityMetaData());

            } else if (holder instanceof Circle) {
                Circle PlacelineCircleHolder = (Circle) holder;
                PlacelineItemModel.Circle circle = (PlacelineItemModel.Circle) segment;
                PlacelineCircleHolder.mActivityTime.setText(circle.getTime());
                // Set even when empty, so a recycled holder does not keep another row's name.
                PlacelineCircleHolder.mPlaceName.setText(circle.getPlaceName());
            } else if (holder instanceof Ellipse) {
                Ellipse PlacelineEllipseHolder = (Ellipse) holder;
                PlacelineItemModel.Ellipse ellipse = (PlacelineItemModel.Ellipse) segment;

                PlacelineEllipseHolder.mStartTime.setText(ellipse.getStartTime());
                PlacelineEllipseHolder.mEndTime.setText(ellipse.getEndTime());
                PlacelineEllipseHolder.mPlaceName.setText(ellipse.getPlaceName());

            } else if (holder instanceof Error) {
                Error PlacelineErrorHolder = (Error) holder;
                PlacelineItemModel.Error error = (PlacelineItemModel.Error) segment;

                // This default text is kept when the reason matches none of the listed cases.
                String errorType = "Unknown Activity";
                switch (error.getUnknownActivityReason()) {
                    case DEVICE_OFF:
                        errorType = mContext.getString(R.string.placeline_device_off);
                        break;
                    case SDK_INACTIVE:
                        errorType = mContext.getString(R.string.placeline_sdk_inactive);
                        break;
                    case LOCATION_DISABLED:
                        errorType = mContext.getString(R.string.placeline_location_disabled);
                        break;
                    case LOCATION_PERMISSION_DENIED:
                        errorType = mContext.getString(R.string.placeline_location_permission_disabled);
                        break;

                    case ACTIVITY_UNKNOWN:
                        errorType = mContext.getString(R.string.placeline_activity_unknown);
                        break;
                }

                PlacelineErrorHolder.mErrorText.setText(errorType);
                PlacelineErrorHolder.mErrorMetaData.setText(error.getErrorMetaData());
            }

            // The listener captures the position at bind time. Each click ends with
            // notifyDataSetChanged, which rebinds the visible rows and so installs listeners with
            // current positions.
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts the adapter position to a model index. Item rows only have
                    // positions 1 to size, so the last branch applies: with 3 models, clicking
                    // position 2 gives index 1.
                    int index = position;
                    if (index == 0)
                        index = position;
                    else if (index == mPlacelineItemModels.size() + 1)
                        index = position - 2;
                    else
                        index = position - 1;

                    // Keeps the index inside the model list, so get() is never called out of
                    // range.
                    if (index < mPlacelineItemModels.size() && index >= 0) {
                        if (mItemClickListener != null) {
                            // Passes both the list index and the model's own getIndex, which may
                            // differ from its place in the list.
                            mItemClickListener.onItemClick(index, segment.getIndex());
                        }

                        // Recolors the clicked Line or Ellipse at once; Circle rows get their
                        // highlight only from the rebind below.
                        if (holder instanceof Line || holder instanceof Ellipse) {
                            holder.mGradientDrawable.setColor(ContextCompat.getColor(mContext, R.color
                                    .tracking_experience));
                            holder.parent.setTag("selected");
                            holder.mIcon.setImageDrawable(holder.mGradientDrawable);
                        }
                        // The position is stored before the full refresh, so the rebind paints the
                        // new row in the highlight color and returns the previously selected row
                        // to the default color.
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row each for the header and the footer, so an empty model list still shows two
        // rows.
        return mPlacelineItemModels.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 and position size + 1 are fixed rows; every other position takes the type of
        // model position - 1.
        if (position == 0)
            return TYPE_RECYCLER_VIEW;
        else if (position == mPlacelineItemModels.size() + 1)
            return TYPE_HEADER_FOOTER;
        else
            return mPlacelineItemModels.get(position - 1).getType();
    }

    /**
     * Takes a model index and stores it as an adapter position: index 0 becomes position 1. It
     * does not notify the adapter, so the change shows only after the caller refreshes the list.
     */
    public void setSelectedItem(int index) {
        selectedPosition = index + 1;
    }

    /**
     * Shared fields for every row. parent is the click target, and the cast throws if the view
     * with id parent is not a RelativeLayout. Only subclasses that support highlighting set mIcon
     * and mGradientDrawable.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder {
        GradientDrawable mGradientDrawable;
        RelativeLayout parent;
        ImageView mIcon;

        public BaseViewHolder(View itemView) {
            super(itemView);
            parent = (RelativeLayout) itemView.findViewById(R.id.parent);
        }
    }

    class SummaryHeader extends BaseViewHolder {
        RecyclerView mSummaryRecyclerView;
        DividerView mDividerView;

        SummaryHeader(View itemView) {
            super(itemView);
            mSummaryRecyclerView = (RecyclerView) itemView.findViewById(R.id.summary_recycler_view);
            mDividerView = (DividerView) itemView.findViewById(R.id.divider_view);
            mDividerView.setVisibility(View.VISIBLE);

            // The summary items scroll sideways, with spacing taken from a dimension resource
            // through ItemOffsetDecoration.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mSummaryRecyclerView.setLayoutManager(linearLayoutManager);

            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen
                    .placeline_summary_item_offset);
            mSummaryRecyclerView.addItemDecoration(itemDecoration);

            // Each new header holder creates a new summary adapter and overwrites the shared
            // field, so header binding always refreshes the most recently created one.
            mPlacelineSummaryAdapter = new PlacelineSummaryAdapter(mPlacelineSummaryItemModels, mContext);
            mSummaryRecyclerView.setAdapter(mPlacelineSummaryAdapter);
        }
    }

    /**
     * Holder for movement segments: the activity name, icon and metadata, plus a line icon that
     * can be highlighted.
     */
    class Line extends BaseViewHolder {
        TextView mActivityType, mActivityMetaData, mPlacelineAction, mActionMetaData;
        ImageView mActivityIcon;
        ImageButton mExpand;

        public Line(View itemView) {
            super(itemView);
            mActivityType = (TextView) itemView.findViewById(R.id.activity_type);
            mActivityMetaData = (TextView) itemView.findViewById(R.id.activity_meta_data);
            mActivityIcon = (ImageView) itemView.findViewById(R.id.activity_icon);
            mPlacelineAction = (TextView) itemView.findViewById(R.id.placeline_action);
            mActionMetaData = (TextView) itemView.findViewById(R.id.action_meta_data);
            mExpand = (ImageButton) itemView.findViewById(R.id.expand);
            mIcon = (ImageView) itemView.findViewById(R.id.placeline_line);
            // The line icon color comes from a separate drawable that is set on mIcon when the row
            // is bound. Each holder mutates its own, so recoloring one row leaves the others.
            mGradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(mContext.getResources(), R.drawable
                    .placeline_line, mContext.getTheme()).mutate();
        }
    }

    /**
     * Declares its own mIcon as a DividerView, which hides BaseViewHolder's mIcon. The inherited
     * mIcon and mGradientDrawable stay null, so the selection coloring in onBindViewHolder skips
     * error rows.
     */
    class Error extends BaseViewHolder {
        TextView mErrorText, mErrorMetaData;
        ImageView mErrorIcon;
        DividerView mIcon;

        public Error(View itemView) {
            super(itemView);
            mErrorText = (TextView) itemView.findViewById(R.id.error_type);
            mErrorMetaData = (TextView) itemView.findViewById(R.id.error_meta_data);
            mErrorIcon = (ImageView) itemView.findViewById(R.id.error_icon);
            mIcon = (DividerView) itemView.findViewById(R.id.placeline_error);

        }
    }

    class Circle extends BaseViewHolder {

        TextView mActivityTime, mPlaceName;

        public Circle(View itemView) {
            super(itemView);
            mActivityTime = (TextView) itemView.findViewById(R.id.activity_time);
            mPlaceName = (TextView) itemView.findViewById(R.id.place_name);
            mIcon = (ImageView) itemView.findViewById(R.id.placeline_circle);
            // Uses the icon's background drawable, mutated so that recoloring one circle does not
            // recolor other views that share the same drawable state.
            mGradientDrawable = (GradientDrawable) mIcon.getBackground().mutate();
        }
    }

    class Ellipse extends BaseViewHolder {
        TextView mStartTime, mEndTime, mPlaceName, mPlacelineAction, mActionMetaData;
        ImageButton mExpand;

        public Ellipse(View itemView) {
            super(itemView);
            mStartTime = (TextView) itemView.findViewById(R.id.start_time);
            mEndTime = (TextView) itemView.findViewById(R.id.end_time);
            mPlaceName = (TextView) itemView.findViewById(R.id.place_name);
            mPlacelineAction = (TextView) itemView.findViewById(R.id.placeline_action);
            mActionMetaData = (TextView) itemView.findViewById(R.id.action_meta_data);
            mExpand = (ImageButton) itemView.findViewById(R.id.expand);
            mIcon = (ImageView) itemView.findViewById(R.id.placeline_ellipse);
            // Like Line, it gets a mutated copy of the ellipse drawable, so each holder owns the
            // color it sets.
            mGradientDrawable = (GradientDrawable) ResourcesCompat.getDrawable(mContext.getResources(), R.drawable
                    .placeline_elipse, mContext.getTheme()).mutate();
        }
    }

    /**
     * Has no fields beyond the base. It serves both the last row and any view type that
     * onCreateViewHolder does not recognise.
     */
    class HeaderFooter extends BaseViewHolder {

        HeaderFooter(View itemView) {
            super(itemView);
        }
    }

    /**
     * position is the list index derived from the adapter position; index is the clicked model's
     * own getIndex value.
     */
    public interface ItemClickListener {
        void onItemClick(int position, int index);
    }
}
