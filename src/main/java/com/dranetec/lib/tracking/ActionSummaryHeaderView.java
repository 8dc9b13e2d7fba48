/*
 * Inflates the action_summary_header layout into itself, then looks up its icon and text views.
 * The setters below restyle those two views directly.
 */
package com.dranetec.lib.tracking;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranetec.lib.R;

public class ActionSummaryHeaderView extends LinearLayout {

    private Context mContext;
    ImageView headerIcon;
    TextView headerText;

    /**
     * Each shorter constructor chains down to the three-argument one, which does all the work.
     */
    public ActionSummaryHeaderView(Context context) {
        this(context, null);
    }

    public ActionSummaryHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionSummaryHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflation must come before initView, because findViewById finds the header views only
        // once they are attached to this layout.
        inflater.inflate(R.layout.action_summary_header, this, true);

        initView();
    }

    private void initView() {
        headerIcon = (ImageView) findViewById(R.id.header_icon);
        headerText = (TextView) findViewById(R.id.header_text);
    }

    public void setHeaderText(String headerText) {
        this.headerText.setText(headerText);
    }

    public void setHeaderIcon(int drawableId) {
        headerIcon.setImageResource(drawableId);
    }

    /**
     * The one-argument TextView.setTextSize treats the value as scaled pixels, so 14 means 14sp.
     */
    public void setHeaderFontSize(int fontSize) {
        this.headerText.setTextSize(fontSize);
    }

    public void setHeaderFontColor(int color) {
        this.headerText.setTextColor(color);
    }
}
