/*
 * Records where a tap lifts, runs the normal click, then grows a translucent circle from that
 * point over the children and calls the listener when the growth finishes. The radius lives in a
 * field that the animator updates and dispatchDraw reads, and a redraw is requested on each frame.
 * Only one ripple runs at a time: starting another cancels the first, and a cancelled ripple never
 * calls the listener.
 */
package com.dranetec.lib.internal.consumer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layout that answers a tap with a circle spreading from the touch point, then tells its listener.
 */
public class RippleView extends RelativeLayout {

    private static final int RIPPLE_DURATION = 250;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener mOnRippleCompleteListener;
    private float mX, mY, mRadius;
    private ValueAnimator mAnimator;

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // White at alpha 60 out of 255, so the children stay visible through the circle.
        mPaint.setColor(Color.argb(60, 255, 255, 255));
        setWillNotDraw(false);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        mOnRippleCompleteListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mX = event.getX();
            mY = event.getY();
            performClick();
        }
        // Returning true while enabled keeps the gesture coming to this view, which is what lets
        // ACTION_UP arrive.
        return isEnabled();
    }

    @Override
    public boolean performClick() {
        // OnClickListeners run first, before the ripple starts.
        boolean handled = super.performClick();
        // Clicks that come without a touch, for example from accessibility, also ripple, starting
        // from the last recorded point, or 0,0 before any touch.
        startRipple();
        return handled;
    }

    private void startRipple() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Growing to the view's diagonal covers the whole view from any touch point; a 300 by 400
        // view gives a radius of 500.
        mAnimator = ValueAnimator.ofFloat(0, (float) Math.hypot(getWidth(), getHeight()));
        mAnimator.setDuration(RIPPLE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // The flag belongs to one animator, because a cancel is also followed by
            // onAnimationEnd.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The radius returns to 0 so dispatchDraw stops drawing the circle.
                mRadius = 0;
                invalidate();
                if (!canceled && mOnRippleCompleteListener != null) {
                    mOnRippleCompleteListener.onComplete(RippleView.this);
                }
            }
        });
        mAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The circle is drawn after the children so it appears on top of them.
        super.dispatchDraw(canvas);
        if (mRadius > 0) {
            canvas.drawCircle(mX, mY, mRadius, mPaint);
        }
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
