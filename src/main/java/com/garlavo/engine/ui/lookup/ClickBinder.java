package com.garlavo.engine.ui.lookup;

import android.view.View;

/**
 * Sets click listeners on views that may be missing from a layout.
 */
public class ClickBinder {

    public static void bind(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
