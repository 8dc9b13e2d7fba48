/*
 * Gives every list item the same pixel margin on all four sides, read once from a dimension
 * resource when the decoration is built.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces every item of a list by the same offset on each side.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetId) {
        // The resource is turned into whole pixels once here; for example, 8dp on a density-2
        // screen gives 16 pixels per side.
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each neighbour adds its own offset, so the gap between two adjacent items is twice this
        // value.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
