package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A bar of player controls inside a {@link CommonVideoController}. The controller shows and hides
 * it with the other controls; a bar that is not supported stays hidden.
 */
public class CommonControlBar extends FrameLayout {

    private boolean supported = true;

    private boolean shown = true;

    public CommonControlBar(Context context) {
        super(context);
    }

    public CommonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param supported false keeps the bar hidden whatever the controller shows.
     */
    public void setSupported(boolean supported) {
        this.supported = supported;
        updateVisibility();
    }

    void setShown(boolean shown) {
        this.shown = shown;
        updateVisibility();
    }

    private void updateVisibility() {
        setVisibility(supported && shown ? VISIBLE : GONE);
    }
}
