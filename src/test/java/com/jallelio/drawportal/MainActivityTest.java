package com.jallelio.drawportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The drawing screen starts through the activity's own onCreate and lays out its canvas and controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsWithItsScreenLaidOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        CanvasView canvas = activity.findViewById(R.id.maincanvas);
        assertTrue(canvas.getWidth() > 0 && canvas.getHeight() > 0);
        assertTrue(canvas.canvasCreated);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.curtool).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menuscroll).getVisibility());
    }
}
