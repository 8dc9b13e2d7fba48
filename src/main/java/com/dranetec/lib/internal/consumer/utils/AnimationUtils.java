/*
 * Animates a view's layout height between its current size and a target, making the view visible
 * before growing it and hiding it after shrinking it. Each run writes the height into the view's
 * existing LayoutParams on every frame and requests a layout. When the run ends, it writes the
 * final height rule and visibility. A static map keyed by view holds the running animator, so a
 * new call on the same view cancels the old one first. Calls belong on the UI thread, since they
 * touch views and share that map.
 */
package com.dranetec.lib.internal.consumer.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * Height animations that show (expand) or hide (collapse) a view. A new animation on a view
 * replaces the one still running on it.
 */
public class AnimationUtils {

    private static final int DURATION = 200;
    private static final WeakHashMap<View, Animator> RUNNING = new WeakHashMap<>();

    /**
     * Shows the view, growing it from nothing to its wrap-content height.
     */
    public static void expand(View view) {
        expandWithCustomHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the view, growing it to {@code targetHeight} pixels; a negative target
     * (WRAP_CONTENT, MATCH_PARENT) grows it to its measured height and then leaves that rule set.
     */
    public static void expandWithCustomHeight(View view, int targetHeight) {
        if (view == null) {
            return;
        }
        // Cancelling ends the old animator and its end listener still runs, so the old final
        // height and visibility are applied before this run reads them.
        cancel(view);
        int end = targetHeight;
        if (targetHeight < 0) {
            // Measuring at the parent's width lets wrapping content report its true height; before
            // the parent is laid out its width is 0, so the measure is left unbounded.
            int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
            view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            end = view.getMeasuredHeight();
        }
        // A hidden view starts from 0 even if it still had a height, so it grows from nothing.
        int start = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
        // Alpha is forced to opaque so the view can be seen while it grows, whatever alpha it had.
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
        animateHeight(view, start, end, targetHeight, View.VISIBLE);
    }

    /**
     * Shrinks the view to nothing, then hides it (GONE).
     */
    public static void collapse(View view) {
        if (view == null) {
            return;
        }
        cancel(view);
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.GONE);
            return;
        }
        // WRAP_CONTENT is left as the height rule after hiding, so the view is not stuck at 0
        // height when it is shown again.
        animateHeight(view, view.getHeight(), 0, ViewGroup.LayoutParams.WRAP_CONTENT, View.GONE);
    }

    private static void cancel(View view) {
        Animator running = RUNNING.remove(view);
        if (running != null) {
            running.cancel();
        }
    }

    private static void animateHeight(final View view, int from, int to, final int finalHeight,
                                      final int finalVisibility) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without layout params there is no height to animate, so only the final visibility is
        // applied.
        if (params == null) {
            view.setVisibility(finalVisibility);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (int) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                RUNNING.remove(view);
                // For a WRAP_CONTENT expand, frames run from 0 to the measured height (for example
                // 120 px), and then the rule returns to WRAP_CONTENT so later content changes
                // resize the view.
                params.height = finalHeight;
                view.setVisibility(finalVisibility);
                view.requestLayout();
            }
        });
        RUNNING.put(view, animator);
        animator.start();
    }
}
