package com.garlavo.lidom.ui.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpinnerDrawableTest {
    @Test
    public void startsAndStops() {
        SpinnerDrawable drawable = new SpinnerDrawable();
        drawable.start();
        assertTrue(drawable.isRunning());
        drawable.stop();
        assertFalse(drawable.isRunning());
    }
}
