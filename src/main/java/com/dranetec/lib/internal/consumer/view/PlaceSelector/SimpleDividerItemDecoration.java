/*
 * Reads the theme's listDivider drawable once and, after the list's rows are drawn, paints it as a
 * strip under each visible child across the list's padded width.
 */
package com.dranetec.lib.internal.consumer.view.PlaceSelector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider under every shown row of the suggestion list.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        // The attribute array is recycled right after the read, as TypedArray requires.
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = array.getDrawable(0);
        array.recycle();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Rows hidden by the adapter, such as the current-location row, are skipped so they
            // leave no stray line.
            if (child.getVisibility() != View.VISIBLE)
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider sits below the bottom margin and is as tall as the drawable's intrinsic
            // height: a child ending at 200 with margin 4 and a 1 px divider fills 204 to 205.
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }
}
