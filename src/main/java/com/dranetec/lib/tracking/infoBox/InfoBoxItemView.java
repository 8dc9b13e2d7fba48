/*
 * Compound row view that shows a title, a title icon, a description, an extra-detail line and an
 * arrow. It is filled either from XML attributes when built or later from an InfoBoxItemModel. The
 * constructor inflates the row layout into itself, reads the styled attributes into fields, and
 * only then binds the child views and applies those fields, so that order must be kept.
 * InfoBoxView and its subclasses create or reuse these rows and drive them through
 * setInfoBoxItemModel, the text setters and the arrow methods.
 */
package com.dranetec.lib.tracking.infoBox;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranetec.lib.R;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.internal.common.util.Utils;
import com.dranetec.lib.tracking.model.InfoBoxItemModel;

public class InfoBoxItemView extends LinearLayout {
    Context mContext;
    /**
     * These hold attribute values read before the child views are bound. init applies them
     * afterwards.
     */
    String titleText;
    String descriptionText;
    String moreDetailText;
    int titleDrawableTop;
    RelativeLayout parent;
    TextView title;
    ImageView titleIcon;
    TextView description;
    TextView moreDetail;
    ImageView arrow;
    InfoBoxItemModel infoBoxItemModel;

    public InfoBoxItemView(Context context) {
        this(context, null);
    }

    public InfoBoxItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBoxItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.info_box_item, this, true);
        initAttributes(context, attrs);
        init();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InfoBoxItemView);
        titleText = typedArray.getString(R.styleable.InfoBoxItemView_title);
        descriptionText = typedArray.getString(R.styleable.InfoBoxItemView_description);
        // 0 means no drawable attribute, and setTitleDrawableTop then does nothing.
        titleDrawableTop = typedArray.getResourceId(R.styleable.InfoBoxItemView_titleDrawableTop, 0);
        moreDetailText = typedArray.getString(R.styleable.InfoBoxItemView_moreDetail);
        // The TypedArray is recycled only after every value has been copied into fields.
        typedArray.recycle();
    }

    private void init() {
        parent = findViewById(R.id.parent);
        title = findViewById(R.id.info_box_item_title);
        titleIcon = findViewById(R.id.info_box_item_title_icon);
        description = findViewById(R.id.info_box_item_description);
        moreDetail = findViewById(R.id.info_box_item_extra_detail);
        arrow = findViewById(R.id.arrow);
        // An empty attribute leaves the layout's own text in place.
        if (!HTTextUtils.isEmpty(titleText)) {
            setTitle(titleText);
        }
        if (!HTTextUtils.isEmpty(descriptionText)) {
            setDescription(descriptionText);
        }
        if (!HTTextUtils.isEmpty(moreDetailText)) {
            setMoreDetail(moreDetailText);
        }
        setTitleDrawableTop(titleDrawableTop);
    }

    public InfoBoxItemView setInfoBoxItemModel(InfoBoxItemModel infoBoxItemModel) {
        this.infoBoxItemModel = infoBoxItemModel;
        // The title is always overwritten. Description, extra detail and icon change only when the
        // model gives a non-empty value, so an empty value keeps what a reused row showed before
        // instead of clearing it.
        setTitle(infoBoxItemModel.getTitle());
        if (!HTTextUtils.isEmpty(infoBoxItemModel.getDescription())) {
            setDescription(infoBoxItemModel.getDescription());
            description.setVisibility(View.VISIBLE);
        }
        if (!HTTextUtils.isEmpty(infoBoxItemModel.getMoreDetail())) {
            setMoreDetail(infoBoxItemModel.getMoreDetail());
            showExtraDetail(true);
        }
        if (!HTTextUtils.isEmpty(infoBoxItemModel.getResourceName())) {
            // The resource name is turned into a drawable id at runtime. An id of 0 is ignored by
            // setTitleDrawableTop, which leaves the current icon.
            setTitleDrawableTop(Utils.getDrawableResource(mContext, infoBoxItemModel.getResourceName()));
        }
        parent.setVisibility(View.VISIBLE);
        // Returning this lets callers build and fill a row in one expression, as
        // InfoBoxView.refreshData does.
        return this;
    }

    public void setTitleDrawableTop(@DrawableRes int resourceId) {
        if (resourceId == 0) {
            return;
        }
        titleIcon.setImageResource(resourceId);
    }

    public void showArrow() {
        arrow.setVisibility(VISIBLE);
    }

    public void hideArrow() {
        // INVISIBLE, not GONE, keeps the arrow's space, so the row does not shift when the box
        // expands.
        arrow.setVisibility(INVISIBLE);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setDescription(String description) {
        this.description.setText(description);
    }

    public void setMoreDetail(String extraDetail) {
        this.moreDetail.setText(extraDetail);
    }

    public void showExtraDetail(boolean show) {
        // Handles a layout that has no extra-detail view. isExtraDetailVisible returns false in
        // that case.
        if (moreDetail == null) {
            return;
        }
        if (show) {
            moreDetail.setVisibility(View.VISIBLE);
        } else {
            moreDetail.setVisibility(View.GONE);
        }
    }

    public boolean isExtraDetailVisible() {
        if (moreDetail != null) {
            return moreDetail.getVisibility() == View.VISIBLE;
        }
        return false;
    }
}
