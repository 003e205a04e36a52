/*
 * Scales layout values written for a 320 by 533 reference screen to the real display, and adds
 * small helpers for preferences, fullscreen mode, fonts, fades and a drawn rounded rectangle.
 * Screen metrics are read once when the class loads and are shared by every sizing setter through
 * calculateMeasureWidth and calculateMeasureHeight. Each preference getter reads the same file and
 * key that its saver writes.
 */
package com.elnezo.reverserevenge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

public class Util {

    /**
     * Reference layout size in dp; the positions and sizes passed to the setters below are in
     * these units.
     */
    static final int DEVICE_WIDTH = 320;
    static final int DEVICE_HEIGHT = 533;
    static final int HORIZONTAL_MARGIN = 20;
    static final int VERTICAL_MARGIN = 20;

    /**
     * Captured once at class load from the system display metrics.
     */
    private static final float DEVICE_DENSITY = Resources.getSystem().getDisplayMetrics().density;
    private static final int WIDTH_PX = Resources.getSystem().getDisplayMetrics().widthPixels;
    private static final int HEIGHT_PX = Resources.getSystem().getDisplayMetrics().heightPixels;
    /**
     * Screen size converted from pixels to dp, rounded to the nearest whole dp.
     */
    private static final int WIDTH_DP = Math.round(WIDTH_PX / DEVICE_DENSITY);
    private static final int HEIGHT_DP = Math.round(HEIGHT_PX / DEVICE_DENSITY);

    /**
     * Scales by actual dp width over 320, converts dp to pixels with density, then adds 0.5 and
     * truncates, which rounds half-up for non-negative input. Example: 160 on a 360 dp wide screen
     * at density 2 gives 160*360/320 = 180 dp, then 360 px.
     */
    private static int calculateMeasureWidth(float width) {
        return (int) (width * WIDTH_DP /DEVICE_WIDTH * DEVICE_DENSITY + 0.5f);
    }

    /**
     * Same conversion as the width version, but against the 533 dp reference height.
     */
    private static int calculateMeasureHeight(float height) {
        return (int) (height * HEIGHT_DP/ DEVICE_HEIGHT * DEVICE_DENSITY + 0.5f);
    }

    static void setWidth(View view, int width){
        // The view must already carry layout params; the edited object is set back so the view
        // requests a new layout.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = calculateMeasureWidth(width);
        view.setLayoutParams(layoutParams);
    }

    static void setHeight(View view, int height){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = calculateMeasureHeight(height);
        view.setLayoutParams(layoutParams);
    }

    static void setDimension(View view, int width, int height){
        setWidth(view, width);
        setHeight(view, height);
    }

    static void setTextDimension(TextView view, float textSize){
        // Averages the width-scaled and height-scaled sizes so text follows both axes, with
        // integer division truncating; the pixel unit is used because the value is already in
        // pixels. Example: 45 and 41 give 43.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (calculateMeasureHeight(textSize) + calculateMeasureWidth(textSize)) / 2);
    }

    static void setMargins(View view, int left, int top, int right, int bottom){
        // Throws ClassCastException unless the view's params are RelativeLayout params. Left and
        // right margins scale by width, top and bottom by height.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.setMargins(calculateMeasureWidth(left),   calculateMeasureHeight(top),  calculateMeasureWidth(right),  calculateMeasureHeight(bottom));
        view.setLayoutParams(layoutParams);
    }

    static void setX(View view, int x){
        view.setX(calculateMeasureWidth(x));
    }

    static void setY(View view, int y){
        view.setY(calculateMeasureHeight(y));
    }

    protected static int getFirstTimePlay(Context context){
        SharedPreferences prefs = context.getSharedPreferences("myFirstTimePlay", context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved yet.
        return prefs.getInt("firstTimePlay", 0);
    }

    protected static void saveFirstTimePlay(Context context, int num){
        SharedPreferences prefs = context.getSharedPreferences("myFirstTimePlay", context.MODE_PRIVATE);
        prefs.edit().putInt("firstTimePlay", num).apply();
    }

    protected static void hideSystemUI(Activity activity){
        // The fullscreen window flag hides the status bar; the system UI flags below also hide
        // navigation.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This snippet hides the system bars.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                // Set the content to appear under the system bars so that the content
                // doesn't resize when the system bars hide and show.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        // Immersive mode
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    protected static Typeface myTypeface(Context context){
        // Loads a new Typeface from the asset on every call.
        return  Typeface.createFromAsset(context.getAssets(), "t.ttf");
    }

    protected static Typeface mySplahScreenTypeface(Context context){
        return  Typeface.createFromAsset(context.getAssets(), "logo.ttf");
    }

    protected static void fadeIn(View view){
        // Takes alpha from 1 down to 0 over 250 ms at a constant rate, leaving the view
        // transparent.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        fadeIn.setDuration(250);
        fadeIn.setInterpolator(new LinearInterpolator());
        fadeIn.start();
    }

    protected static void fadeOut(View view){
        // Takes alpha from 0 up to 1 over 250 ms, starting slowly and speeding up.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        fadeOut.setDuration(250);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.start();
    }

    protected static void drawMyRoundRect(ImageView view, int width, int height, int cr, String color){
        Paint paint = new Paint();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        paint.setColor(Color.parseColor(color));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, width, height);
        // Shrinks the shape by 2 px on each side so its anti-aliased edge stays inside the bitmap;
        // cr is used as both corner radii.
        rectF.inset(2,2);
        // Width and height must be positive or bitmap creation throws.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(output);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(rectF, cr, cr, paint);
    }

    protected static boolean getAudio(Context context){
        SharedPreferences prefs = context.getSharedPreferences("myAudio", context.MODE_PRIVATE);
        // Defaults to true, so audio is on until a value is saved.
        return prefs.getBoolean("audio", true);
    }

    protected static void saveAudio(Context context, boolean audio){
        SharedPreferences prefs = context.getSharedPreferences("myAudio", context.MODE_PRIVATE);
        prefs.edit().putBoolean("audio", audio).apply();
    }


}
