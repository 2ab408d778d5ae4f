/*
 * A player container inside a CoordinatorLayout whose coordinator behavior PlayerLayoutAssist can
 * suspend. It records the behavior carried by the layout params whenever those params are
 * assigned. onStateChanged(true) then installs a do-nothing behavior, and onStateChanged(false)
 * puts the recorded one back.
 */
package com.garlavo.lidom.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garlavo.media.control.assist.PlayerLayoutAssist;

public class NeuPlayerFrameLayout extends RelativeLayout implements PlayerLayoutAssist.Callback {

    /**
     * One no-op instance per view, reused every time the behavior is suspended.
     */
    private final CoordinatorLayout.Behavior noOpBehavior = new NoOpBehavior();

    private CoordinatorLayout.LayoutParams layoutParams;

    private CoordinatorLayout.Behavior behavior;

    public NeuPlayerFrameLayout(Context context) {
        super(context);
    }

    public NeuPlayerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NeuPlayerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NeuPlayerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // The cast requires the parent to be a CoordinatorLayout. Each call re-captures whatever
        // behavior the new params carry at that moment.
        layoutParams = (CoordinatorLayout.LayoutParams) getLayoutParams();
        behavior = layoutParams.getBehavior();
    }

    @Override
    public void onStateChanged(boolean enabled) {
        // Has no effect before layout params are set or when the params had no behavior attached.
        if (layoutParams != null && behavior != null) {
            if (enabled) {
                layoutParams.setBehavior(noOpBehavior);

            } else {
                layoutParams.setBehavior(behavior);

            }
        }
    }

    // Behavior without any reaction, swapped in to suspend the original one.
    private static class NoOpBehavior extends CoordinatorLayout.Behavior<View> {
    }

}
