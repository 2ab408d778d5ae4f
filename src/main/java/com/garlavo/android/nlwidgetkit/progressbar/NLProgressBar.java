/*
 * Adds no behavior to the platform ProgressBar: each constructor passes its arguments to the
 * matching superclass constructor, so XML inflation with attributes and style works unchanged.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The circular, indeterminate loading indicator shown while a screen loads.
 */
public class NLProgressBar extends ProgressBar {

    public NLProgressBar(Context context) {
        super(context);
    }

    public NLProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
