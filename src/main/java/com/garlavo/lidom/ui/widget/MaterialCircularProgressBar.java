/*
 * An indeterminate progress bar whose spinner is a SpinnerDrawable, installed at construction and
 * colored from the mcpbColor style attribute. The one- and two-argument constructors chain to the
 * three-argument one, passing materialCircularProgressBarStyle as the default style attribute.
 */
package com.garlavo.lidom.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.lidom.drsports.R;

public class MaterialCircularProgressBar extends ProgressBar {

    private SpinnerDrawable drawable;

    public MaterialCircularProgressBar(Context context) {
        this(context, null);
    }

    public MaterialCircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.materialCircularProgressBarStyle);
    }

    public MaterialCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The drawable must exist before initAttributes runs, because setColor delegates to it.
        drawable = new SpinnerDrawable();
        setIndeterminateDrawable(drawable);

        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                com.garlavo.lidom.R.styleable.MaterialCircularProgressBar, defStyleAttr, 0);
        // The literal is the fallback used when neither the XML nor the style supplies a color;
        // the TypedArray is recycled right after being read.
        setColor(attributes.getColor(com.garlavo.lidom.R.styleable.MaterialCircularProgressBar_mcpbColor, 0x42000000));
        attributes.recycle();
    }

    /**
     * Can be called again at runtime to recolor the spinner already installed.
     */
    public void setColor(int color) {
        drawable.setColor(color);
    }

}
