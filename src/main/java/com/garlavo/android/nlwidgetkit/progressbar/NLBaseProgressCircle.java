package com.garlavo.android.nlwidgetkit.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A circle whose border is drawn thin and whose progress, from 0 to 100, is drawn as a thicker arc
 * clockwise from the top.
 */
public class NLBaseProgressCircle extends View {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF oval = new RectF();

    private int progress;

    /**
     * @param config the colors and stroke width; a color or width of -1 means not set: the
     * progress color is then the border color, and the width 2dp.
     */
    public NLBaseProgressCircle(Context context, CircleConfig config) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(config.borderColor);
        borderPaint.setStrokeWidth(density);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(config.progressStrokeColor != -1 ? config.progressStrokeColor : config.borderColor);
        progressPaint.setStrokeWidth(config.progressStrokeWidth != -1 ? config.progressStrokeWidth : 2 * density);
    }

    /**
     * @param progress the percent done; values outside 0 to 100 are taken as the nearest bound.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, borderPaint);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
    }

    /**
     * The look of a progress circle.
     */
    public static class CircleConfig {

        private int borderColor;

        private int progressStrokeColor;

        private float progressStrokeWidth;

        public static class CircleConfigBuilder {

            private final CircleConfig config = new CircleConfig();

            public CircleConfigBuilder setBorderColor(int borderColor) {
                config.borderColor = borderColor;
                return this;
            }

            public CircleConfigBuilder setProgressStrokeColor(int progressStrokeColor) {
                config.progressStrokeColor = progressStrokeColor;
                return this;
            }

            public CircleConfigBuilder setProgressStrokeWidth(float progressStrokeWidth) {
                config.progressStrokeWidth = progressStrokeWidth;
                return this;
            }

            public CircleConfig build() {
                return config;
            }
        }
    }
}
