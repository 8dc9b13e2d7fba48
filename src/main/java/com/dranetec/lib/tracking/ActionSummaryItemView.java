/*
 * Shows one title and description pair inflated from action_summary_item. refreshData copies an
 * ActionSummaryModel.Item's text into the two views. The other methods restyle the views or set
 * how this layout aligns its children.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.tracking.model.ActionSummaryModel;

public class ActionSummaryItemView extends LinearLayout {

    private final Context mContext;
    TextView title;
    TextView description;

    public ActionSummaryItemView(Context context) {
        this(context, null);
    }

    public ActionSummaryItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionSummaryItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Must run before init, because the title and description views exist only after inflation
        // attaches them here.
        inflater.inflate(R.layout.action_summary_item, this, true);

        init();
    }

    private void init() {
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);

    }

    public void setTitle(String titleString) {
        title.setText(titleString);
    }

    /**
     * The value is taken as sp, as is the value for the description size setter.
     */
    public void setTitleTextSize(int titleTextSize) {
        title.setTextSize(titleTextSize);
    }

    public void setTitleTextColor(int titleTextColor) {
        title.setTextColor(titleTextColor);
    }

    public void setDescription(String descriptionString) {
        description.setText(descriptionString);
    }

    public void setDescriptionTextSize(int descriptionTextSize) {
        description.setTextSize(descriptionTextSize);
    }

    public void setDescriptionTextColor(int descriptionTextColor) {
        description.setTextColor(descriptionTextColor);
    }

    /**
     * LinearLayout.setGravity aligns the children inside this view. LEFT and RIGHT are absolute,
     * so they do not flip in right-to-left layouts.
     */
    public void setGravityLeft() {
        setGravity(Gravity.LEFT);
    }

    public void setGravityRight() {
        setGravity(Gravity.RIGHT);
    }

    /**
     * Copies only the text; size, colour and gravity set earlier stay in place. A null item throws
     * NullPointerException.
     */
    public void refreshData(ActionSummaryModel.Item item) {
        setTitle(item.getTitle());
        setDescription(item.getDescription());
    }
}
