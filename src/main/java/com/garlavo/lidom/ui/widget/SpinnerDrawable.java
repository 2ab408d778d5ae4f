/*
 * Draws an animated progress spinner: a stroked circular arc that grows and shrinks while the
 * canvas rotates. On each draw, progress comes from the time elapsed in the current 1333 ms cycle,
 * applyProgress turns it into arc angles held in ArcState, and ArcState draws the arc. When
 * progress reaches 1, advanceCycle saves the end state as the base for the next cycle and restarts
 * the timer. ArcState angles are in turns, fractions of a full circle, and become degrees only
 * when drawn.
 */
package com.garlavo.lidom.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;

/**
 * An animation drawable.
 */
public class SpinnerDrawable extends Drawable implements Animatable {

    private final ArcState state = new ArcState();

    private boolean running;

    private long startTime;

    private int alpha = 255;
    private int color;
    private int cycle;

    private float rotation;

    /**
     * The color starts at 0, so applyColor leaves the paint fully transparent until setColor is
     * called.
     */
    public SpinnerDrawable() {
        applyColor();
    }

    public void setColor(int color) {
        if (this.color == color) {
            return;
        }

        this.color = color;
        applyColor();
    }

    private void applyColor() {
        // Scales the color's alpha byte by the drawable alpha (0..256) and keeps its RGB bytes;
        // e.g. an opaque color with alpha 129 gives 255*129>>8 = 128.
        int color = (this.color >>> 24) * alpha >> 8 << 24 | this.color << 8 >>> 8;

        if (color == state.getColor()) {
            return;
        }

        state.setColor(color);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        state.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        float progress = getProgress();

        applyProgress(progress);

        int count = canvas.save();

        Rect bounds = getBounds();

        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        state.draw(canvas);

        canvas.restoreToCount(count);

        // The cycle advances only after its final frame is drawn at progress 1, so the next cycle
        // starts from exactly that state.
        if (progress >= 1.0F) {
            advanceCycle();
        }

        // Requests the next frame while running; after stop, one more draw happens and the loop
        // ends.
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Maps 0..255 onto 0..256 by adding 1 from 128 up, so setAlpha(255) becomes 256 and an
        // opaque color keeps alpha 255 after the >> 8 in applyColor.
        alpha += (alpha >> 7);

        if (this.alpha == alpha) {
            return;
        }

        this.alpha = alpha;
        applyColor();
    }

    @Override
    public int getAlpha() {
        // Reports the combined alpha on the paint, not the value given to setAlpha.
        return state.getColor() >>> 24;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        state.setColorFilter(cf);
    }

    @Override
    public ColorFilter getColorFilter() {
        return state.getColorFilter();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void start() {
        if (running) {
            return;
        }

        running = true;

        resetAnimation();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        rotation = 0.0F;

        state.reset();
        invalidateSelf();
    }

    private float getProgress() {
        float progress = 0.0F;

        if (running) {
            long currentTime = AnimationUtils.currentAnimationTimeMillis();

            // A start time of -1 means unset, so timing begins at the first frame drawn after
            // start, not at the start call.
            if (startTime == -1L) {
                startTime = currentTime;
            }

            // Clamping to 0..1 makes a late frame end the cycle exactly at 1.
            progress = (currentTime - startTime) / 1333.0F;
            progress = Math.min(progress, 1.0F);
            progress = Math.max(progress, 0.0F);
        }

        return progress;
    }

    private void resetAnimation() {
        startTime = -1L;
        cycle = 0;
    }

    private void applyProgress(float progress) {
        ArcState state = this.state;

        float prevOffset = state.getPrevOffset();
        float prevStartAngle = state.getPrevStartAngle();
        float prevEndAngle = state.getPrevEndAngle();

        // Per cycle the base offset advances a quarter turn; the head (end) moves 0.8 turns less
        // the gap over the first half and the tail (start) moves 0.8 turns over the second half,
        // so the arc grows, then shrinks.
        state.setStartOffset(prevOffset + 0.25F * progress);
        state.setStartAngle(prevStartAngle + 0.8F * TailInterpolator.INSTANCE.getInterpolation(progress));
        state.setEndAngle(prevEndAngle + (0.8F - state.getGap()) * HeadInterpolator.INSTANCE.getInterpolation(progress));

        // Over the 5 cycles before cycle wraps to 0 the canvas turns 720 degrees, a whole number
        // of turns, so the wrap is seamless; e.g. cycle 2 at progress 0.5 gives 720*2.5/5 = 360
        // degrees.
        rotation = 720.0F * (cycle + progress) / 5;
    }

    private void advanceCycle() {
        ArcState state = this.state;

        // Start the next cycle where the current arc ends.
        state.setStartAngle(state.getEndAngle());

        state.saveState();

        startTime = AnimationUtils.currentAnimationTimeMillis();
        cycle = (cycle + 1) % 5;
    }

    private static class ArcState {

        private final Paint paint = new Paint();
        private final RectF bounds = new RectF();

        private float startAngle;
        private float endAngle;
        private float startOffset;
        private float gap;

        private float prevStartAngle;
        private float prevEndAngle;
        private float prevOffset;

        public ArcState() {
            paint.setStrokeCap(Paint.Cap.SQUARE);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
        }

        public void draw(Canvas canvas) {
            // Both ends share startOffset, so the sweep is (endAngle - startAngle) * 360 degrees.
            float beginAngle = (startAngle + startOffset) * 360;
            float sweepAngle = (endAngle + startOffset) * 360 - beginAngle;

            canvas.drawArc(bounds, beginAngle, sweepAngle, false, paint);
        }

        public void setBounds(Rect bounds) {
            int width = bounds.width();
            int height = bounds.height();

            float drawSize = Math.min(width, height);

            if (drawSize > 0) {
                // Sizes from the smaller side: a 48 px square gives stroke 4, radius 18,
                // circumference about 113.1 and gap about 0.035 turns, with 6 px insets centering
                // a 36 px circle.
                float strokeWidth = 4 * drawSize / 48;
                float radius = 18 * drawSize / 48;
                double circumference = 2 * radius * Math.PI;

                float deltaAngle = (float) (strokeWidth / circumference);

                float insetX = (width - 2 * radius) / 2;
                float insetY = (height - 2 * radius) / 2;

                float arcLeft = bounds.left + insetX;
                float arcTop = bounds.top + insetY;
                float arcRight = bounds.right - insetX;
                float arcBottom = bounds.bottom - insetY;

                this.gap = deltaAngle;

                paint.setStrokeWidth(strokeWidth);
                this.bounds.set(arcLeft, arcTop, arcRight, arcBottom);
            } else {
                this.gap = 0;

                paint.setStrokeWidth(0);
                this.bounds.setEmpty();
            }
        }

        public void setColor(int color) {
            paint.setColor(color);
        }

        public int getColor() {
            return paint.getColor();
        }

        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        public ColorFilter getColorFilter() {
            return paint.getColorFilter();
        }

        public void setStartOffset(float startOffset) {
            this.startOffset = startOffset;
        }

        public void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        public void setEndAngle(float endAngle) {
            this.endAngle = endAngle;
        }

        public float getEndAngle() {
            return endAngle;
        }

        public float getGap() {
            return gap;
        }

        public float getPrevOffset() {
            return prevOffset;
        }

        public float getPrevStartAngle() {
            return prevStartAngle;
        }

        public float getPrevEndAngle() {
            return prevEndAngle;
        }

        public void saveState() {
            prevOffset = startOffset;
            prevStartAngle = startAngle;
            prevEndAngle = endAngle;
        }

        public void reset() {
            prevOffset = startOffset = 0.0F;
            prevStartAngle = startAngle = 0.0F;
            prevEndAngle = endAngle = 0.0F;
        }
    }

    private static class HeadInterpolator extends AccelerateDecelerateInterpolator {

        public static final HeadInterpolator INSTANCE = new HeadInterpolator();

        @Override
        public float getInterpolation(float input) {
            // Runs the eased curve over the first half of progress and holds at 1 after, e.g.
            // input 0.25 becomes 0.5 before easing.
            return super.getInterpolation(Math.min(1.0F, input * 2.0F));
        }
    }

    private static class TailInterpolator extends AccelerateDecelerateInterpolator {

        public static final TailInterpolator INSTANCE = new TailInterpolator();

        @Override
        public float getInterpolation(float input) {
            // Holds at 0 for the first half and runs the eased curve over the second, e.g. input
            // 0.75 becomes 0.5 before easing.
            return super.getInterpolation(Math.max(0.0F, (input - 0.5F) * 2.0F));
        }
    }
}
