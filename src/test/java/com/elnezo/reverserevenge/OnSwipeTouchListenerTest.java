/*
 * Robolectric test of OnSwipeTouchListener's classifier: fling feeds the listener a down, evenly
 * spaced moves and an up, and the four overridden callbacks record each swipe's direction in
 * order. The gestures check that short or slow drags are ignored and that an equal diagonal counts
 * as vertical.
 */
package com.elnezo.reverserevenge;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnSwipeTouchListenerTest {

    private final List<String> swipes = new ArrayList<>();
    private View view;
    private long time;
    private OnSwipeTouchListener listener;

    @Before
    public void setUp() {
        view = new View(RuntimeEnvironment.getApplication());
        listener = new OnSwipeTouchListener() {
            public void onSwipeRight(MotionEvent e) { swipes.add("right"); }
            public void onSwipeLeft(MotionEvent e) { swipes.add("left"); }
            public void onSwipeTop(MotionEvent e) { swipes.add("top"); }
            public void onSwipeBottom(MotionEvent e) { swipes.add("bottom"); }
        };
    }

    /** A drag by (dx, dy) px in even 10 ms steps over ms milliseconds, later than the last one. */
    private void fling(float dx, float dy, int ms) {
        // Each gesture starts 10 s after the previous one, so no two share a time.
        long t = time += 10_000;
        listener.onTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // fling(80, 0, 40) sends moves at 10, 20 and 30 ms at x 120, 140 and 160, then the up at x
        // 180: 80 px in 40 ms, 2000 px/s.
        for (int step = 10; step < ms; step += 10)
            listener.onTouch(view, MotionEvent.obtain(t, t + step, MotionEvent.ACTION_MOVE,
                    100 + dx * step / ms, 100 + dy * step / ms, 0));
        listener.onTouch(view, MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void onlyFlingsLongAndFastEnoughSwipeAndAnEqualDiagonalIsVertical() {
        fling(40, 0, 20);    // fast but 40 px: too short
        fling(-80, 0, 1000); // 80 px at 80 px/s: too slow
        fling(80, 80, 40);
        fling(-80, -80, 40);
        // A mostly horizontal drag counts as right or left even with a small vertical part.
        fling(80, 10, 40);
        fling(-80, 10, 40);
        assertEquals(Arrays.asList("bottom", "top", "right", "left"), swipes);
    }
}
