/*
 * A RecyclerView whose constructors all reach the three-argument one, which lets the hasFixedSize
 * flag come from XML or a style. The shorter constructors default to the theme's recyclerViewStyle
 * attribute, and the styled attributes are read once right after the superclass constructor.
 */
package com.garlavo.lidom.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lidom.drsports.R;

public class CustomRecyclerView extends RecyclerView {

    public CustomRecyclerView(Context context) {
        this(context, null);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        // Defaulting to recyclerViewStyle lets a theme style every instance.
        this(context, attrs, R.attr.recyclerViewStyle);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        readStyledAttributes(context, attrs, defStyleAttr);
    }

    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, com.garlavo.lidom.R.styleable.CustomRecyclerView, defStyleAttr, 0);
        // When the attribute is unset, the current hasFixedSize() value is kept.
        setHasFixedSize(a.getBoolean(com.garlavo.lidom.R.styleable.CustomRecyclerView_hasFixedSize, hasFixedSize()));
        // recycle hands the TypedArray back, so it is read only before this call.
        a.recycle();
    }
}
