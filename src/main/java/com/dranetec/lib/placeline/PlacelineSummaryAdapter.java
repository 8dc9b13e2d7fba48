/*
 * Shows the placeline summary as RecyclerView rows, one per PlacelineSummaryItemModel, each
 * inflated from placeline_summary_item and filled with the model's icon, name and formatted value.
 * The list is held by reference and read at bind and count time, so changes to it appear only
 * after the adapter is notified.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranetec.lib.R;

import java.util.List;

public class PlacelineSummaryAdapter extends RecyclerView.Adapter<PlacelineSummaryAdapter.SummaryItemViewHolder> {

    List<PlacelineSummaryItemModel> mPlacelineSummaryItemModels;
    Context mContext;

    /**
     * Keeps the caller's list itself, so that list's size drives getItemCount.
     */
    public PlacelineSummaryAdapter(List<PlacelineSummaryItemModel> placelineSummaryItemModelList, Context context) {
        this.mPlacelineSummaryItemModels = placelineSummaryItemModelList;
        this.mContext = context;
    }

    @Override
    public SummaryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeline_summary_item, parent, false);
        return new SummaryItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SummaryItemViewHolder holder, int position) {
        // position comes from the RecyclerView and lies below getItemCount, so it indexes the list
        // directly.
        PlacelineSummaryItemModel placelineSummaryItemModel = mPlacelineSummaryItemModels.get(position);
        holder.activityIcon.setImageResource(placelineSummaryItemModel.activityIcon);
        holder.activityName.setText(placelineSummaryItemModel.getActivityName());
        holder.activityMetaData.setText(placelineSummaryItemModel.getActivityMetaData());

    }

    @Override
    public int getItemCount() {
        return mPlacelineSummaryItemModels.size();
    }

    public class SummaryItemViewHolder extends RecyclerView.ViewHolder {
        ImageView activityIcon;
        TextView activityName, activityMetaData;

        /**
         * Looks up the three child views once per inflated row, and every later bind of that row
         * reuses them.
         */
        public SummaryItemViewHolder(View itemView) {
            super(itemView);
            activityIcon = (ImageView) itemView.findViewById(R.id.activity_icon);
            activityName = (TextView) itemView.findViewById(R.id.activity_name);
            activityMetaData = (TextView) itemView.findViewById(R.id.activity_meta_data);
        }
    }
}
