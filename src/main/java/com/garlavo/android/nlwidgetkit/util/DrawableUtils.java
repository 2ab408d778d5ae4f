package com.garlavo.android.nlwidgetkit.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.StateSet;

/**
 * Helpers for drawables.
 */
public final class DrawableUtils {

    /** A state set that matches every view state. */
    public static final int[] DEFAULT_STATE = StateSet.WILD_CARD;

    private DrawableUtils() {
    }

    /**
     * Returns a tinted copy of the drawable, leaving other users of the same drawable untouched.
     *
     * @param drawable the drawable to tint, or null.
     * @param tint the colors to tint it with, by state.
     * @return the tinted drawable, or null for a null drawable.
     */
    public static Drawable tint(Drawable drawable, ColorStateList tint) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }
}
