package com.garlavo.lidom.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * This class is a layout that keeps its own size at a fixed width:height ratio.
 */
public class FixedRatioLayout extends RelativeLayout {

    /**
     * The width component of the ratio.
     */
    private float ratioWidth;

    /**
     * The height component of the ratio.
     */
    private float ratioHeight;

    public FixedRatioLayout(Context context) {
        super(context);

        // Without attributes, the 16:9 default stays in force.
        initRatio(context, null);
    }

    public FixedRatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initRatio(context, attrs);
    }

    private void initRatio(Context context, AttributeSet attrs) {
        // Default to 16:9.
        ratioWidth = 16f;
        ratioHeight = 9f;

        // Defaults are set first, so a layout without a ratio attribute keeps 16:9.
        readRatioAttributes(context, attrs);
    }

    private void readRatioAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs, com.garlavo.lidom.R.styleable.FixedRatioLayout, 0, 0);

            if (a.hasValue(com.garlavo.lidom.R.styleable.FixedRatioLayout_ratio)) {
                setRatio(a.getString(com.garlavo.lidom.R.styleable.FixedRatioLayout_ratio));
            }

            a.recycle();
        }
    }

    /**
     * Sets the ratio of this layout.
     *
     * @param ratio either {@code null} or empty string for 0:0 or string in form x:y.
     * @throws IllegalArgumentException if ratio can't be parsed
     */
    public void setRatio(String ratio) {
        // The trimmed text is assigned back, so the split and the error message both use it.
        if (ratio == null || (ratio = ratio.trim()).length() == 0) {
            setRatioValues(0, 0);
            return;
        }

        String[] ratioValues = ratio.split(":");
        // "16:9" passes; "16" and "16:9:1" are rejected, and so is "16:", because split drops the
        // trailing empty string.
        if (ratioValues.length != 2) {
            throw new IllegalArgumentException("Illegal ratio string: " + ratio);
        }

        try {
            float x = Float.parseFloat(ratioValues[0].trim());
            float y = Float.parseFloat(ratioValues[1].trim());
            setRatioValues(x, y);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Illegal ratio string: " + ratio, e);
        }
    }

    /**
     * Sets the ratio of this layout. Negative values are treated as zero.
     *
     * @param ratioWidth  the width part of the ratio
     * @param ratioHeight the height part of the ratio
     */
    public void setRatioValues(float ratioWidth, float ratioHeight) {
        ratioWidth = Math.max(ratioWidth, 0);
        ratioHeight = Math.max(ratioHeight, 0);

        if (this.ratioWidth != ratioWidth || this.ratioHeight != ratioHeight) {
            // A change from one invalid ratio to another is ignored, since neither is applied in
            // onMeasure; e.g. 0:0 to 0:5 keeps 0:0 and requests no layout.
            if (isValidRatio(ratioWidth, ratioHeight) || isValidRatio(this.ratioWidth, this.ratioHeight)) {
                this.ratioWidth = ratioWidth;
                this.ratioHeight = ratioHeight;

                requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float ratioWidth = this.ratioWidth;
        float ratioHeight = this.ratioHeight;

        if (isValidRatio(ratioWidth, ratioHeight)) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // Only a single exact dimension drives the other; if both or neither are exact, the
            // specs pass through unchanged.
            if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                // E.g. a width of 1080 at 16:9 gives a height of 607 (607.5 truncated).
                int height = (int) (widthSize * ratioHeight / ratioWidth);
                if (heightMode == MeasureSpec.AT_MOST) {
                    // An AT_MOST bound caps the computed height, even if that breaks the ratio;
                    // UNSPECIFIED keeps it as computed.
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                // E.g. a height of 900 at 16:9 gives a width of 1600.
                int width = (int) (heightSize * ratioWidth / ratioHeight);
                if (widthMode == MeasureSpec.AT_MOST) {
                    width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static boolean isValidRatio(float x, float y) {
        // The ratio is valid if x and y are positive.
        return (x > 0 && y > 0);
    }

}
