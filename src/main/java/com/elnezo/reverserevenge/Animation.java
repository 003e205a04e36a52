/*
 * Static helpers that build property animators on a given View and start them at once, so the
 * effects run in parallel and return without waiting for them to finish. Each call creates fresh
 * animators and keeps no state between calls. Most methods that take a duration use the
 * nineoldandroids ObjectAnimator, while bounceIn and the fixed-length overloads use the platform
 * android.animation.ObjectAnimator. When a property is given several values, the animator spaces
 * them at equal fractions of the duration.
 */
package com.elnezo.reverserevenge;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;

public class Animation {

    /**
     * rotationX swings 90 to -15 to 15 to 0, a third of the duration per segment, so with 600 ms
     * it reaches -15 at 200 ms. Meanwhile alpha steps from 0.25 up to 1. Both animators share the
     * duration, so they end together.
     */
    protected static void flipInX(View view, long duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "rotationX", 90.0f, -15.0f, 15.0f, 0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "alpha", 0.25f, 0.5f, 0.75f, 1f);
        anim1.setDuration(duration);
        anim2.setDuration(duration);
        anim1.start();
        anim2.start();
    }

    /**
     * Fades out while turning 200 degrees clockwise, leaving the view transparent and rotated 200
     * degrees. rotateIn sets its own start values of -200 and alpha 0, so it can follow this
     * without a reset.
     */
    protected static void rotateOut(View view, long duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "rotation", 0f, 200f);
        anim1.setDuration(duration);
        anim2.setDuration(duration);
        anim1.start();
        anim2.start();
    }

    protected static void rotateIn(View view, long duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "rotation", -200f, 0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim1.setDuration(duration);
        anim2.setDuration(duration);
        anim1.start();
        anim2.start();
    }

    /**
     * Grows from 45% to full size on both axes while fading in from fully transparent.
     */
    protected static void zoomIn(View view, long duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 0.45f, 1f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 0.45f, 1f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim1.setDuration(duration);
        anim2.setDuration(duration);
        anim3.setDuration(duration);
        anim1.start();
        anim2.start();
        anim3.start();
    }

    /**
     * Three keyframes per property: alpha hits 0 at the midpoint and stays there, while scale
     * drops to 0.3 in the first half and to 0 in the second. The view ends invisible with zero
     * scale.
     */
    protected static void zoomOut(View view, long duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.3f, 0f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.3f, 0f);
        anim1.setDuration(duration);
        anim2.setDuration(duration);
        anim3.setDuration(duration);
        anim1.start();
        anim2.start();
        anim3.start();
    }

    /**
     * Tilts to -90 degrees about the X axis so the view ends edge-on and transparent.
     * flipOutLeaderboard is the same with +90, tilting the other way.
     */
    protected static void flipOutObjectives(View view, long duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "rotationX", 0f, -90f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        anim1.setDuration(duration);
        anim2.setDuration(duration);
        anim1.start();
        anim2.start();
    }

    protected static void flipOutLeaderboard(View view, long duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "rotationX", 0f, 90f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        anim1.setDuration(duration);
        anim2.setDuration(duration);
        anim1.start();
        anim2.start();
    }

    /**
     * Each cycle blinks alpha off and on twice, and the view runs repeatCount + 1 cycles. With
     * duration 500 and repeatCount 2 that is 1500 ms and six blinks. Passing
     * ObjectAnimator.INFINITE makes it endless.
     */
    public static void flash(View view, long duration, int repeatCount) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f, 0f, 1f);
        anim1.setDuration(duration);
        anim1.setRepeatCount(repeatCount);
        anim1.start();
    }

    /**
     * Widens to 110% and back each cycle, leaving the height untouched.
     */
    protected static void scaleX(View view, long duration, int repeatCount) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        anim1.setDuration(duration);
        anim1.setRepeatCount(repeatCount);
        anim1.start();
    }

    /**
     * Ten values give nine segments of duration/9 each. translationX is in pixels, and the swing
     * shrinks from 30 to 20 to 6 before resting at 0.
     */
    protected static void shake(View view, long duration, int repeatCount) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationX", 0f, 30f, -30f, 30f, -30f, 20f, -20f, 6f, -6f, 0f);
        anim1.setDuration(duration);
        anim1.setRepeatCount(repeatCount);
        anim1.start();
    }

    /**
     * Takes alpha from 1 to 0. Under the default repeat mode each repeat jumps back to fully
     * opaque and fades again.
     */
    protected static void fadeIn(View view, long duration, int repeatCount) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        anim1.setDuration(duration);
        anim1.setRepeatCount(repeatCount);
        anim1.start();
    }

    /**
     * Scales both axes to 110% and back. Equal durations and repeat counts keep the two axes in
     * step.
     */
    protected static void pulse(View view, long duration, int repeatCount) {
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f, 1f);
        anim2.setDuration(duration);
        anim3.setDuration(duration);
        anim2.setRepeatCount(repeatCount);
        anim3.setRepeatCount(repeatCount);
        anim2.start();
        anim3.start();
    }

    /**
     * Collapses the width to 0 and leaves it there once the animation ends.
     */
    protected static void scaleX(View view, long duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0);
        anim1.setDuration(duration);
        anim1.start();
    }

    /**
     * Fixed 500 ms with repeatCount 2, so three cycles lasting 1500 ms in all.
     */
    protected static void flash(View view) {
        android.animation.ObjectAnimator anim1 = android.animation.ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f, 0f, 1f);
        anim1.setDuration(500);
        anim1.setRepeatCount(2);
        anim1.start();
    }


    /**
     * The float duration is cast to long, which drops any fraction, so 1500.9 becomes 1500 ms. A
     * repeat count of INFINITE never ends, and the linear interpolator keeps the speed even
     * across each cycle boundary.
     */
    protected static void viewRotation(View view, float anglefrom, float angleto, float duration) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "rotation", anglefrom, angleto);
        anim1.setDuration((long) duration);
        anim1.setRepeatCount(ObjectAnimator.INFINITE);
        anim1.setInterpolator(new LinearInterpolator());
        anim1.start();
    }

    /**
     * Pulses only the horizontal scale, 100% to 110% and back, per cycle.
     */
    protected static void gameOverTextAnim(View view, long duration, int repeatCount) {
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f);
        scaleXAnim.setDuration(duration);
        scaleXAnim.setRepeatCount(repeatCount);
        scaleXAnim.start();
    }

    /**
     * Alpha reaches 1 after the first third and holds. Scale overshoots to 105%, dips to 90% and
     * settles at 100%, so with 300 ms it goes from 0.3 to 1.05 in the first 100 ms.
     */
    protected static void bounceIn(View view, long duration) {
        android.animation.ObjectAnimator alphaAnim = android.animation.ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1);
        android.animation.ObjectAnimator scaleXAnim = android.animation.ObjectAnimator.ofFloat(view, "scaleX", .3f, 1.05f, .9f, 1);
        android.animation.ObjectAnimator scaleYAnim = android.animation.ObjectAnimator.ofFloat(view, "scaleY", .3f, 1.05f, .9f, 1);
        alphaAnim.setDuration(duration);
        scaleXAnim.setDuration(duration);
        scaleYAnim.setDuration(duration);
        alphaAnim.start();
        scaleXAnim.start();
        scaleYAnim.start();
    }

    protected static void wobbleAnimation(View target) {
        // Swings are measured in hundredths of the width, so a 200 px view gives offset 2 and
        // swings of -50, 40, -30, 20 and -10 px. Before layout getWidth is 0, so every translation
        // is 0 and only the rotation shows.
        float offset = target.getWidth() / 100f;
        float rest = offset * 0;
        float swing5 = offset * -5;
        float swing4 = offset * 10;
        float swing3 = offset * -15;
        float swing2 = offset * 20;
        float swing1 = offset * -25;

        // The translation has eight values (seven segments) and the rotation seven values (six
        // segments). Both last 500 ms, so their keyframes do not fall at the same moments.
        android.animation.ObjectAnimator transAnim = android.animation.ObjectAnimator.ofFloat(target, "translationX",
                rest, swing1, swing2, swing3, swing4, swing5, rest, 0.0F);
        android.animation.ObjectAnimator rotateAnim = android.animation.ObjectAnimator.ofFloat(target, "rotation",
                0.0F, -5.0F, 3.0F, -3.0F, 2.0F, -1.0F, 0.0F);
        long duration = 500;
        transAnim.setDuration(duration);
        rotateAnim.setDuration(duration);
        transAnim.start();
        rotateAnim.start();
    }

    protected static void tadaAnimation(View target) {
        // The pivot is the horizontal middle of the padded content and the bottom edge above the
        // bottom padding. The subtraction and halving are integer math before the value becomes
        // float, so a width of 101 with no padding gives 50.
        float pivotX = (target.getWidth() - target.getPaddingLeft() - target.getPaddingRight()) / 2 + target.getPaddingLeft();
        float pivotY = target.getHeight() - target.getPaddingBottom();

        // The view rocks about the bottom-middle pivot. The pivot animators repeat one constant
        // value, so they only pin the pivot for the length of the run.
        android.animation.ObjectAnimator rotateAnim = android.animation.ObjectAnimator.ofFloat(target, "rotation",
                12.0F, -12.0F, 3.0F, -3.0F, 0.0F);
        android.animation.ObjectAnimator pivotxAnim = android.animation.ObjectAnimator.ofFloat(target, "pivotX",
                pivotX, pivotX, pivotX, pivotX, pivotX);
        android.animation.ObjectAnimator pivotyAnim = android.animation.ObjectAnimator.ofFloat(target, "pivotY",
                pivotY, pivotY, pivotY, pivotY, pivotY);
        long duration = 500;
        rotateAnim.setDuration(duration);
        pivotxAnim.setDuration(duration);
        pivotyAnim.setDuration(duration);
        rotateAnim.start();
        pivotxAnim.start();
        pivotyAnim.start();
    }

    /**
     * Uses the same bottom-middle pivot as tadaAnimation. rotationX going 55, -30, 15, -15, 0
     * makes the view tip forward about its bottom edge and settle upright.
     */
    protected static void standUpAnimation(View target) {
        float pivotX = (target.getWidth() - target.getPaddingLeft() - target.getPaddingRight()) / 2 + target.getPaddingLeft();
        float pivotY = target.getHeight() - target.getPaddingBottom();

        android.animation.ObjectAnimator pivotxAnim = android.animation.ObjectAnimator.ofFloat(target, "pivotX",
                pivotX, pivotX, pivotX, pivotX, pivotX);
        android.animation.ObjectAnimator pivotyAnim = android.animation.ObjectAnimator.ofFloat(target, "pivotY",
                pivotY, pivotY, pivotY, pivotY, pivotY);
        android.animation.ObjectAnimator rotateXAnim = android.animation.ObjectAnimator.ofFloat(target, "rotationX",
                55.0F, -30.0F, 15.0F, -15.0F, 0.0F);
        long duration = 500;
        pivotxAnim.setDuration(duration);
        pivotyAnim.setDuration(duration);
        rotateXAnim.setDuration(duration);
        pivotxAnim.start();
        pivotyAnim.start();
        rotateXAnim.start();
    }

    /**
     * A fixed 250 ms form of zoomIn, built on the platform animator.
     */
    protected static void zoomIn(View view) {
        android.animation.ObjectAnimator anim1 = android.animation.ObjectAnimator.ofFloat(view, "scaleX", 0.45f, 1f);
        android.animation.ObjectAnimator anim2 = android.animation.ObjectAnimator.ofFloat(view, "scaleY", 0.45f, 1f);
        android.animation.ObjectAnimator anim3 = android.animation.ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        anim1.setDuration(250);
        anim2.setDuration(250);
        anim3.setDuration(250);
        anim1.start();
        anim2.start();
        anim3.start();
    }

    /**
     * A fixed 250 ms form of zoomOut, so it leaves the view transparent at zero scale.
     */
    protected static void zoomOut(View view) {
        android.animation.ObjectAnimator anim1 = android.animation.ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 0f);
        android.animation.ObjectAnimator anim2 = android.animation.ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.3f, 0f);
        android.animation.ObjectAnimator anim3 = android.animation.ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.3f, 0f);
        anim1.setDuration(250);
        anim2.setDuration(250);
        anim3.setDuration(250);
        anim1.start();
        anim2.start();
        anim3.start();
    }

    /**
     * The axes move in opposite phase: when X stretches to 125%, Y squeezes to 75%, and the
     * reverse. Both settle back at 1 after 500 ms.
     */
    protected static void rubberBand(View target) {
        android.animation.ObjectAnimator scaleXAnim = android.animation.ObjectAnimator.ofFloat(target, "scaleX", 1f, 1.25f, 0.75f, 1.15f, 1f);
        android.animation.ObjectAnimator scaleYAnim = android.animation.ObjectAnimator.ofFloat(target, "scaleY", 1f, 0.75f, 1.25f, 0.85f, 1f);
        scaleXAnim.setDuration(500);
        scaleYAnim.setDuration(500);
        scaleXAnim.start();
        scaleYAnim.start();
    }

    /**
     * Both animators target alpha and are started in the same call, with no listener or delay
     * between them. The first is a 250 ms accelerating fade-in and the second a 100 ms linear
     * fade-out.
     */
    protected static void layoutAnim(RelativeLayout target) {
        ObjectAnimator anim;
        anim = ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        anim.setDuration(250);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.start();
        anim = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        anim.setDuration(100);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }
}
