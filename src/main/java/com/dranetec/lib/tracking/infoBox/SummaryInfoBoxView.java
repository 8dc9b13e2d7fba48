/*
 * Single-row info box that shows a start time and duration in the title and a distance in the
 * description. The constructor adds its one row through addInfo. toggleExpandCollapse is empty, so
 * the inherited first-layout toggle and the arrow logic do nothing here.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class SummaryInfoBoxView extends InfoBoxView {
    InfoBoxItemView item;

    public SummaryInfoBoxView(@NonNull Context context) {
        this(context, null);
    }

    public SummaryInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SummaryInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        item = new InfoBoxItemView(context);
        addInfo(item);
    }

    @Override
    public void toggleExpandCollapse() {

    }

    public void addDetail(String startTime, String duration, String distance) {
        // Example: "A" and "B" give the title "A | B". A null distance shows "Not Available"
        // instead of keeping the previous text.
        item.setTitle(startTime + " | " + duration);
        if (distance != null) {
            item.setDescription(distance);
        } else {
            item.setDescription("Not Available");
        }

    }
}
