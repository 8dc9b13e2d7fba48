/*
 * Info box with a top row plus an expandable section that holds a metadata row and a battery row.
 * The superclass constructor first inflates its own layout and registers a one-shot global layout
 * listener. This class then inflates a second layout into itself and binds its own infoBoxItems
 * field, which hides the superclass field of the same name. refreshData maps the first three item
 * models onto the rows by position, and the first layout pass calls this class's
 * toggleExpandCollapse once.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dranetec.lib.R;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.List;

public class ActivityInfoBoxView extends InfoBoxView {
    View view;
    LinearLayout infoBoxItems;
    LinearLayout expandView;
    LinearLayout activityParent;
    InfoBoxItemView activityType;
    InfoBoxItemView activityMetaData;
    InfoBoxItemView battery;

    public ActivityInfoBoxView(@NonNull Context context) {
        this(context, null);
    }

    public ActivityInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityInfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, true);
        view = LayoutInflater.from(context).inflate(R.layout.activity_info_box, this, true);
        init();
        // This tints the subclass's infoBoxItems. The inherited setBackgroundColor and set*Type
        // methods tint the superclass field instead.
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(context, R.color.info_box_normal));
    }

    private void init() {
        activityParent = view.findViewById(R.id.activity_parent);
        activityType = activityParent.findViewById(R.id.activity_type);
        infoBoxItems = activityParent.findViewById(R.id.info_items);
        expandView = activityParent.findViewById(R.id.expand_view);
        activityMetaData = expandView.findViewById(R.id.activity_meta_data);
        battery = expandView.findViewById(R.id.battery);
    }


    @Override
    public void toggleExpandCollapse() {
        // The top row's arrow is visible only while the section is collapsed, as a cue that more
        // rows are hidden.
        if (expandView.getVisibility() == VISIBLE) {
            expandView.setVisibility(GONE);
            activityType.showArrow();
        } else {
            expandView.setVisibility(VISIBLE);
            activityType.hideArrow();
        }
    }

    @Override
    public void refreshData(InfoBoxModel infoBoxModel) {
        // getInfoBoxItemModels must not return null. Rows are filled by position and never
        // cleared, so with two models the battery row keeps what it showed before, and models
        // after the third are ignored.
        List<InfoBoxItemModel> infoBoxItemModels = infoBoxModel.getInfoBoxItemModels();
        int length = infoBoxItemModels.size();
        if (!infoBoxItemModels.isEmpty()) {
            infoBoxItems.setVisibility(VISIBLE);
        } else {
            infoBoxItems.setVisibility(GONE);
        }
        // The arrow is shown only when at least two models exist and the section is collapsed.
        // With one model the arrow is left as it was.
        if (length > 1 && expandView.getVisibility() == GONE) {
            activityType.showArrow();
        }
        if (length > 0) {
            // Example: three models put index 0 in the top row, index 1 in the metadata row and
            // index 2 in the battery row.
            activityType.setInfoBoxItemModel(infoBoxItemModels.get(0));
        }

        if (length > 1) {
            activityMetaData.setInfoBoxItemModel(infoBoxItemModels.get(1));
        }

        if (length > 2) {
            battery.setInfoBoxItemModel(infoBoxItemModels.get(2));
        }
    }

    @Override
    public void onGlobalLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The listener removes itself first, so the toggle runs exactly once, on the first
            // layout, and later layouts do not flip the section again. From API 16 on, the newer
            // removal method is used.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            //noinspection deprecation
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        toggleExpandCollapse();
    }
}
