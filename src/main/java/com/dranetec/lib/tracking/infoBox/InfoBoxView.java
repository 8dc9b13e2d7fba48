/*
 * Card-style box that stacks InfoBoxItemView rows under an alert title. The first row is shown
 * directly and the rest go into a collapsible section. addInfo puts the first row in infoBoxItems
 * and, from the second row on, into a vertical section built in code, which is attached when the
 * second row arrives. The first row's arrow signals that more rows exist. refreshData reuses rows
 * by index and creates missing ones through addInfo. A one-shot global layout listener toggles the
 * section once after the first layout, and the background setters tint the row container, not the
 * view itself.
 */
package com.dranetec.lib.tracking.infoBox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.consumer.utils.HTMapUtils;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;
import com.dranetec.lib.tracking.model.InfoBoxModel;

import java.util.ArrayList;
import java.util.List;

public class InfoBoxView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    Context mContext;
    LinearLayout parent;
    /**
     * Only stored and returned. Nothing in this view reads it to pick styling.
     */
    InfoBoxModel.Type mType;
    LinearLayout infoBoxItems;
    /**
     * Built in code, not inflated, and starts GONE, so the box stays collapsed until the first
     * global layout toggles it open.
     */
    LinearLayout expandedView;
    boolean isExpanded = true;
    TextView alertTitle;
    List<InfoBoxItemView> infoBoxItemViews;

    public InfoBoxView(@NonNull Context context) {
        this(context, null);
    }

    public InfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBoxView(@NonNull Context context, boolean expandable) {
        this(context, null, 0);
    }

    public InfoBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.infobox, this, true);
        init();
        isExpanded = false;
        // The listener is added last, after the children are bound, because onGlobalLayout calls
        // toggleExpandCollapse, which subclasses override to work on their own views.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public InfoBoxModel.Type getType() {
        return mType;
    }

    public void setType(InfoBoxModel.Type type) {
        this.mType = type;
    }

    private void init() {
        parent = findViewById(R.id.parent);
        infoBoxItems = findViewById(R.id.info_items);
        alertTitle = findViewById(R.id.alert_title);
        expandedView = new LinearLayout(mContext);
        expandedView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        expandedView.setOrientation(VERTICAL);
        expandedView.setVisibility(GONE);
        infoBoxItemViews = new ArrayList<>();
    }

    public void addInfo(InfoBoxItemView infoBoxItemView) {
        if (infoBoxItemView == null || infoBoxItems == null) return;
        // Example: the first row goes straight into infoBoxItems. The second attaches expandedView
        // to infoBoxItems and goes inside it. The third and later rows are added to expandedView
        // only, so expandedView is attached exactly once.
        if (infoBoxItemViews.isEmpty()) {
            infoBoxItems.addView(infoBoxItemView);
        } else if (infoBoxItemViews.size() == 1) {
            infoBoxItems.addView(expandedView);
            expandedView.addView(infoBoxItemView);
        } else {
            expandedView.addView(infoBoxItemView);
        }
        infoBoxItemViews.add(infoBoxItemView);
        // The arrow is shown only when a hidden row exists and the section is collapsed.
        if (infoBoxItemViews.size() > 1 && expandedView.getVisibility() == GONE) {
            infoBoxItemViews.get(0).showArrow();
        }
        // The row list has just grown, so infoBoxItems always ends up visible here.
        if (infoBoxItemViews.isEmpty()) {
            infoBoxItems.setVisibility(GONE);
        } else {
            infoBoxItems.setVisibility(VISIBLE);
        }
    }

    public void showAlert() {
        alertTitle.setVisibility(VISIBLE);
    }

    public void hideAlert() {
        alertTitle.setVisibility(GONE);
    }

    public boolean isAlertVisible() {
        return alertTitle.getVisibility() == VISIBLE;
    }

    public void showAlert(String title) {
        setAlertTitle(title);
        alertTitle.setVisibility(VISIBLE);
    }

    public void setAlertTitle(String title) {
        alertTitle.setText(title);
    }

    public void setAlertBackground(int colorResId) {
        alertTitle.setBackgroundColor(ContextCompat.getColor(mContext, colorResId));
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Overridden so background changes land on the row container and leave the alert title and
        // the outer view as they are.
        infoBoxItems.setBackgroundResource(resid);
    }

    public void setAlertBackgroundResource(int resourceId) {
        alertTitle.setBackgroundResource(resourceId);
    }

    @Override
    public void setBackgroundColor(int color) {
        infoBoxItems.setBackgroundColor(color);
    }

    /**
     * Preset colors for the row container. Like the background overrides, they leave the alert
     * title untouched.
     */
    public void setErrorType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_error));
    }

    public void setNormalType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_normal));
    }

    public void setSourceType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_source));
    }

    public void setDestinationType() {
        infoBoxItems.setBackgroundColor(ContextCompat.getColor(mContext, R.color.info_box_destination));
    }

    public void toggleExpandCollapse() {
        if (expandedView.getVisibility() == VISIBLE) {
            expandedView.setVisibility(GONE);
            // With one row there is no arrow to update, so only the section's visibility changes.
            if (infoBoxItemViews.size() > 1) {
                infoBoxItemViews.get(0).showArrow();
            }
        } else {
            expandedView.setVisibility(VISIBLE);
            if (infoBoxItemViews.size() > 1) {
                infoBoxItemViews.get(0).hideArrow();
            }
        }
    }

    public void refreshData(InfoBoxModel infoBoxModel) {
        // The alert title is updated even when the model has no items. Only the row update is
        // skipped then.
        setAlertTitle(infoBoxModel.getAlertTitle());
        int size = infoBoxModel.getInfoBoxItemModels().size();
        if (size == 0) return;
        // Rows are matched by index. Example: with two existing rows and four models, rows 0 and 1
        // are refilled, and two new rows are built and added through addInfo. Rows past the
        // model's size are neither removed nor cleared.
        for (int index = 0; index < size; ++index) {
            InfoBoxItemModel infoBoxItemModel = infoBoxModel.getInfoBoxItemModels().get(index);
            InfoBoxItemView view =
                    infoBoxItemViews.size() > index
                            ? infoBoxItemViews.get(index)
                            : null;
            if (view == null) {
                addInfo(new InfoBoxItemView(mContext).setInfoBoxItemModel(infoBoxItemModel));
            } else {
                view.setInfoBoxItemModel(infoBoxItemModel);
            }
        }
    }

    public Bitmap getViewAsBitmap(Activity activity) {
        return HTMapUtils.createBitmapFromView(activity, this);
    }

    @Override
    public void onGlobalLayout() {
        // Removed before toggling so the section flips only once. Later layouts leave it as it was
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            //noinspection deprecation
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        toggleExpandCollapse();
    }
}
