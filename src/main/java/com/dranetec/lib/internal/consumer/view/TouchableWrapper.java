/*
 * Reports finger-down and finger-up on this frame to an optional TouchAction, then always passes
 * the event on to the normal dispatch, so child views still get every touch. The listener is set
 * through setTouchAction and may stay null, in which case the frame acts as a plain FrameLayout.
 */
package com.dranetec.lib.internal.consumer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around the map that reports when a finger goes down on it and when it lifts, before the
 * map handles the touch.
 */
public class TouchableWrapper extends FrameLayout {

    private TouchAction mTouchAction;

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchAction(TouchAction touchAction) {
        mTouchAction = touchAction;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mTouchAction != null) {
            // The masked action drops the pointer index bits, so extra fingers arrive as
            // ACTION_POINTER_DOWN/UP and fall to default; only the first finger down and the final
            // up or cancel are reported.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchAction.onTouchDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchAction.onTouchUp();
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public interface TouchAction {
        void onTouchDown();

        void onTouchUp();
    }
}
