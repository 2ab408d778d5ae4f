package com.garlavo.engine.ui.lookup;

import android.view.View;
import android.widget.TextView;

/**
 * View setters that do nothing for a view missing from the layout.
 */
public class ViewUtil {

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
