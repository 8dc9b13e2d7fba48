/*
 * Builds a summary card by inflating action_summary and filling its action_summary container. An
 * optional header view goes first, then the given item views are paired left to right into
 * horizontal rows of two. All of this happens once, in the constructor; the list is read at that
 * time, and nothing here re-reads it later. Item views that already have a parent are detached
 * first, because Android throws when a view that has a parent is added again.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dranetec.lib.R;

import java.util.List;

public class ActionSummaryView extends LinearLayout {

    private Context mContext;
    List<ActionSummaryItemView> actionSummaryItems;
    ActionSummaryHeaderView actionSummaryHeaderView;
    LinearLayout parentView;

    public ActionSummaryView(Context context, ActionSummaryHeaderView actionSummaryHeaderView, List<ActionSummaryItemView> actionSummaryItems) {
        this(context, null, actionSummaryHeaderView, actionSummaryItems);
    }

    public ActionSummaryView(Context context, @Nullable AttributeSet attrs, ActionSummaryHeaderView actionSummaryHeaderView, List<ActionSummaryItemView> actionSummaryItems) {
        this(context, attrs, 0, actionSummaryHeaderView, actionSummaryItems);
    }

    public ActionSummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, ActionSummaryHeaderView actionSummaryHeaderView, List<ActionSummaryItemView> actionSummaryItems) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.action_summary, this, true);

        // Rows and the header go into this inner container, not into this view directly.
        parentView = (LinearLayout) findViewById(R.id.action_summary);
        this.actionSummaryHeaderView = actionSummaryHeaderView;
        this.actionSummaryItems = actionSummaryItems;

        initActionSummary();
    }

    private void initActionSummary() {

        //add header view
        if (actionSummaryHeaderView != null) {
            parentView.addView(actionSummaryHeaderView);
        }

        //add items, two per row
        if (actionSummaryItems != null && !actionSummaryItems.isEmpty()) {
            // One params object is shared by every item: width 0 with weight 1. The two items in a
            // row therefore split its width equally, and a lone last item fills the whole row.
            LinearLayout.LayoutParams rowChildParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            int length = actionSummaryItems.size();
            // Each pass uses one or two items: the loop's own i++ plus the i = i + 1 below advance
            // by two after a pair. With five items, the rows hold items 0 and 1, 2 and 3, and 4
            // alone.
            for (int i = 0; i < length; i++) {
                ActionSummaryItemView itemView = actionSummaryItems.get(i);

                if (itemView.getParent() != null) {
                    ViewGroup viewGroup = (ViewGroup) itemView.getParent();
                    viewGroup.removeView(itemView);
                }

                //make a new row
                LinearLayout rowLayout = new LinearLayout(mContext);
                rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // SHOW_DIVIDER_MIDDLE draws the divider only between children, so a row holding a
                // single item shows none.
                rowLayout.setDividerDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.action_summary_divider, null));
                rowLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                rowLayout.setOrientation(HORIZONTAL);

                //set child params
                itemView.setLayoutParams(rowChildParams);

                rowLayout.addView(itemView);
                // Pairs the next item into the same row when one exists. It is detached from any
                // old parent the same way as the first item.
                if (i+1 < length) {
                    itemView = actionSummaryItems.get(i + 1);
                    if (itemView.getParent() != null) {
                        ViewGroup viewGroup = (ViewGroup) itemView.getParent();
                        viewGroup.removeView(itemView);
                    }
                    itemView.setLayoutParams(rowChildParams);
                    rowLayout.addView(itemView);
                    i = i + 1;
                }
                parentView.addView(rowLayout);
            }
        }
    }

}
