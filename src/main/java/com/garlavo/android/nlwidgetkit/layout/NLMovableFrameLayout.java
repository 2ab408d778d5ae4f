package com.garlavo.android.nlwidgetkit.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.garlavo.android.nlwidgetkit.R;

/**
 * This class represent a movable FrameLayout. Inside this FrameLayout, it can contain single
 * movable view. With {@link #movable} specified, you can control whether this view can be dragged by
 * user by single touch event.
 */

public class NLMovableFrameLayout extends FrameLayout {

    /** Indicate whether the view is movable. */
    private boolean movable;

    /** Indicate whether the parent is kept from intercepting touch events during a gesture. */
    private boolean fullScreen;

    /** Move control helper. */
    private DragHelper dragHelper;

    public NLMovableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    public NLMovableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDragHelper();
    }

    /**
     * @param movable Indicates whether this view is movable.
     */
    public void setMovable(boolean movable) {
        // Turning movement off also clears any drag offset, so the view snaps back to its laid-out
        // position.
        this.movable = movable;
        if (!this.movable) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    /**
     * @param fullScreen Indicates whether the parent is kept from intercepting touch events
     * during a gesture.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // The return value is forced to true so this view receives the rest of the gesture (MOVE,
        // UP) even when the plain FrameLayout would not consume the DOWN.
        if (movable) {
            super.onTouchEvent(event);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // Ancestors are blocked from intercepting from DOWN until the gesture ends, so a scrolling
        // parent cannot take the touch stream away mid-gesture.
        if (fullScreen) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        // Dragging runs before normal dispatch, so the view moves whether or not a child consumes
        // the event.
        if (movable) {
            dragHelper.handleTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Children added without layout params wrap their content instead of filling this layout.
     */
    @Override protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Initialize drag helper to start tracking movements.
     */
    private void initDragHelper() {
        dragHelper = new DragHelper();
    }

    /**
     * This class helps tracking movements of a user. The goal is to drag the container view
     * accordingly.
     */
    private class DragHelper {

        /** Track last x of the movement. */
        private float lastRawX;

        /** Track last y of the movement. */
        private float lastRawY;

        /** Current dragging status. */
        private boolean dragging;

        /**
         * Method invoked when a touch event arrives.
         *
         * @param event {@link MotionEvent}
         * @return always {@code true}.
         */
        public boolean handleTouch(MotionEvent event) {
            if (!movable) { // not draggable, quit
                return true;
            }

            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        // Raw screen coordinates are used because the view itself moves;
                        // view-relative coordinates would shift along with the translation.
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // Deltas are truncated toward zero, and lastRaw keeps the exact float, so
                        // sub-pixel movement is dropped: 0.6 px per event moves 0 px.
                        int deltaX = (int) (x - lastRawX);
                        int deltaY = (int) (y - lastRawY);
                        lastRawX = x;
                        lastRawY = y;
                        moveBy(deltaX, deltaY);
                    }
                    break;

                // Every DOWN starts a drag, wherever it lands inside the view.
                case MotionEvent.ACTION_DOWN:
                    float x = event.getRawX();
                    float y = event.getRawY();
                    dragging = true;
                    NLMovableFrameLayout.this.requestDisallowInterceptTouchEvent(true);
                    lastRawX = x;
                    lastRawY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Cleanup happens only when a drag is active, so a stray UP does not release a
                    // parent's intercept lock.
                    if (dragging) {
                        lastRawX = lastRawY = 0;
                        dragging = false;
                        NLMovableFrameLayout.this.requestDisallowInterceptTouchEvent(false);
                    }
                    break;
            }
            return true;
        }

        /**
         * Move the view by the given deltas. Each axis is only moved when its new translation
         * stays within its bounds.
         *
         * @param deltaX How far does the user moves in x direction?
         * @param deltaY How far does the user moves in y direction?
         */
        private void moveBy(int deltaX, int deltaY) {
            // Each axis is accepted or rejected as a whole and is never clamped. With getLeft() =
            // 100 and translationX = -95, a deltaX of -10 gives -105, which is below -100, so X
            // stays at -95.
            float newTranslationX = NLMovableFrameLayout.this.getTranslationX() + deltaX;
            float newTranslationY = NLMovableFrameLayout.this.getTranslationY() + deltaY;
            // A translation of -getLeft() puts the left edge at the parent's left edge. The far
            // limits are 20 px past the laid-out position.
            int parentX = -NLMovableFrameLayout.this.getLeft();
            int parentY = -NLMovableFrameLayout.this.getTop();
            int bottomSpace = 20 + getResources().getDimensionPixelOffset(
                R.dimen.inline_video_bottom_margin);

            // Set x using deltaX
            if (newTranslationX >= parentX && newTranslationX <= 20) {
                NLMovableFrameLayout.this.setTranslationX(newTranslationX);
            }

            // Set y using deltaY
            if (newTranslationY >= parentY && newTranslationY <= bottomSpace) {
                NLMovableFrameLayout.this.setTranslationY(newTranslationY);
            }
        }
    }
}
