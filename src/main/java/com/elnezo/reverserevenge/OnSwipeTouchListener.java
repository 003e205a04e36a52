/*
 * Turns raw touches on a view into four swipe callbacks. onTouch passes each event to a
 * GestureDetector, whose inner listener sorts a fling by its dominant axis, distance and speed,
 * then calls one of the empty swipe hooks that a subclass overrides.
 */
package com.elnezo.reverserevenge;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    public OnSwipeTouchListener() {
        gestureDetector = new GestureDetector(new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result tells the view whether the event was consumed; because onDown
        // returns true, the down event is consumed and the later move and up events of the gesture
        // reach the detector.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum travel in pixels along the dominant axis, and minimum fling speed in pixels per
         * second, that a gesture needs to count as a swipe.
         */
        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                // Positive diffY means the finger moved down the screen. Example: start (100,200),
                // end (30,210) gives diffX -70 and diffY 10, so the horizontal axis wins, and 70 >
                // 50 fires onSwipeLeft if the x velocity exceeds 100.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // RIGHT/LEFT?
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // RIGHT/LEFT METHODS
                         if (diffX > 0)  {
                             onSwipeRight(e1);
                         } else {
                             onSwipeLeft(e1);
                         }
                    }

                } else {// TOP/BOTTOM?
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom(e1);
                        } else {
                            onSwipeTop(e1);
                        }
                    }
                }

                // Set to true even when no hook fired; only an exception thrown above leaves it
                // false.
                result = true;
            } catch (Exception exception) { exception.printStackTrace(); }

            return result;
        }
    }

    /**
     * Empty by default; each receives the fling's starting event.
     */
    public void onSwipeRight(MotionEvent e) { }
    public void onSwipeLeft(MotionEvent e) { }
    public void onSwipeTop(MotionEvent e) { }
    public void onSwipeBottom(MotionEvent e) { }

}
