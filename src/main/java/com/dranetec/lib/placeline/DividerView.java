/*
 * Draws a single dashed line through the middle of the view, horizontal or vertical, with a paint
 * built once in the constructor from the layout's styled attributes. Dash length, gap, thickness,
 * colour and orientation fall back to defaults when absent, and onDraw only picks the direction
 * and spans the full width or height.
 */
package com.dranetec.lib.placeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dranetec.lib.R;

public class DividerView extends View {

    private Paint mPaint;
    private int orientation;

    /**
     * Compared against the integer orientation attribute; any value other than 0 is drawn
     * vertically.
     */
    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);

        int dashThickness;
        int dashLength;
        int dashGap;
        int color;
        try {
            // Missing attributes fall back to a 5 px gap, a 5 px dash, 3 px thickness and opaque
            // black.
            dashGap = array.getDimensionPixelSize(R.styleable.DividerView_dashGap, 5);
            dashLength = array.getDimensionPixelSize(R.styleable.DividerView_dashLength, 5);
            dashThickness = array.getDimensionPixelSize(R.styleable.DividerView_dashThickness, 3);
            color = array.getColor(R.styleable.DividerView_color, 0xFF000000);
            orientation = array.getInt(R.styleable.DividerView_orientation,ORIENTATION_HORIZONTAL);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            array.recycle();
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dashThickness);
        // Intervals alternate on and off lengths from phase 0: with the defaults, 5 px of line
        // then 5 px of gap, repeating.
        mPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashGap}, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (orientation == ORIENTATION_HORIZONTAL) {
            // centerY is half the height, so the line sits on the vertical centre. A height of 10 puts
            // it at 5.
            float centerY = getHeight() * 0.5f;
            canvas.drawLine(0f, centerY, getWidth(), centerY, mPaint);
        } else {
            float centerX = getWidth() * 0.5f;
            canvas.drawLine(centerX, 0f, centerX, getHeight(), mPaint);
        }
    }
}
