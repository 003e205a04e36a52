/*
 * Checks that Util scales sizes and margins from a 320 by 533 reference to the real screen's
 * pixels.
 */
package com.elnezo.reverserevenge;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void sizesAndMarginsScaleFromThe320By533ReferenceToTheScreen() {
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        View view = new View(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        // Half the reference width and all its height: on a 480 px wide screen the width becomes
        // 240.
        Util.setDimension(view, 160, 533);
        // Margins scale the same way, so a full-width left margin equals the screen width.
        Util.setMargins(view, 320, 0, 0, 533);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(screen.widthPixels / 2, params.width);
        assertEquals(screen.heightPixels, params.height);
        assertEquals(screen.widthPixels, params.leftMargin);
        assertEquals(screen.heightPixels, params.bottomMargin);
    }
}
