package com.garlavo.android.nlwidgetkit.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import com.garlavo.android.nlwidgetkit.R;

/**
 * This class represents a user interface whose progress is represented by a slanted divider
 * between two panels.
 * <p>
 * This class also comes with this layout parameters:
 * <ul>
 * <li>{@link R.styleable#NLContrastProgressBar_leftPanelColor} represents the {@link
 * android.graphics.Color} of the left panel.</li>
 * <li>{@link R.styleable#NLContrastProgressBar_rightPanelColor} represents the {@link
 * android.graphics.Color} of the right panel.</li>
 * <li>{@link R.styleable#NLContrastProgressBar_dividerWidth} represents how wide the divider is
 * .</li>
 * <li>{@link R.styleable#NLContrastProgressBar_dividerColor} represents the {@link
 * android.graphics.Color} of the divider.</li>
 * <li>{@link R.styleable#NLContrastProgressBar_contrastRatio} represents the ratio of the two
 * panels in {@link String} format. The ratio is in {@code x:x} format.</li>
 * </ul>
 * </p>
 * For example {@code "300:200"}.
 */

public class NLContrastProgressBar extends View {

    /** The color of the left panel. */
    protected int leftPanelColor;

    /** The color of the right panel. */
    protected int rightPanelColor;

    /**
     * The x axis position of the center of the divider. This property is computed and is not
     * directly set by the developer.
     */
    protected float dividerPosition;

    /** The width of the divider. */
    protected float dividerWidth;

    /** The color of the divider. */
    protected int dividerColor;

    /**
     * The slant offset of the divider. This property is to make the divider looks like a parallel
     * gram.
     */
    protected float slantOffset;

    /** The contrast ratio of the two panels (left and right). */
    protected String contrastRatio;

    /** The {@link Paint} used to paint the divider. */
    private Paint dividerPaint;

    /** The {@link Paint} used to paint the left panel. */
    private Paint leftPaint;

    /** The {@link Paint} used to paint the right panel. */
    private Paint rightPaint;

    /** The {@link Path} used to draw the left panel. */
    private Path leftPath;

    /** The {@link Path} used to draw the right panel. */
    private Path rightPath;

    /** The {@link Path} used to draw the divider. */
    private Path dividerPath;

    /**
     * Public constructor of this class.
     *
     * @param context Context to access resources.
     * @param attrs The specified layout attributes.
     */
    public NLContrastProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Public constructor of this class.
     *
     * @param context Context to access resources.
     * @param attrs The specified layout attributes.
     */
    public NLContrastProgressBar(final Context context, final AttributeSet attrs, final int
        defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes must be read before initPaints, because dividerPaint copies dividerColor and
        // dividerWidth at that moment. setDividerWidth later changes only the field, not the paint.
        readAttributes(context, attrs);
        initPaints();
        initPaths();
    }

    private void initPaths() {
        leftPath = new Path();
        rightPath = new Path();
        dividerPath = new Path();
    }

    private void initPaints() {
        leftPaint = new Paint();
        leftPaint.setAntiAlias(true);
        leftPaint.setStyle(Paint.Style.FILL);

        rightPaint = new Paint();
        rightPaint.setAntiAlias(true);
        rightPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    /**
     * Read the layout attributes from the layout xml and assign them appropriately. Note that
     * {@link #contrastRatio} will not be assigned any default value. If you don't provide one, it
     * will be set to the center of the progressbar.
     *
     * @param context Context to access resources.
     * @param attrs The specified layout attributes.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attrs no defaults are applied: all colors stay 0 (fully transparent),
        // dividerWidth stays 0 and the ratio stays null.
        if (attrs != null) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R
                .styleable.NLContrastProgressBar, 0, 0);
            if (styledAttributes.hasValue(R.styleable.NLContrastProgressBar_leftPanelColor)) {
                leftPanelColor = styledAttributes.getColor(R.styleable
                    .NLContrastProgressBar_leftPanelColor,
                    context.getResources().getColor(R.color.color_white));
            } else {
                leftPanelColor = context.getResources().getColor(R.color.color_white);
            }

            if (styledAttributes.hasValue(R.styleable.NLContrastProgressBar_rightPanelColor)) {
                rightPanelColor = styledAttributes.getColor(R.styleable
                    .NLContrastProgressBar_rightPanelColor,
                    context.getResources().getColor(R.color.color_grey));
            } else {
                rightPanelColor = context.getResources().getColor(R.color.color_grey);
            }

            if (styledAttributes.hasValue(R.styleable.NLContrastProgressBar_dividerColor)) {
                dividerColor = styledAttributes.getColor(R.styleable
                    .NLContrastProgressBar_dividerColor, context.getResources().getColor(android
                    .R.color.transparent));
            } else {
                dividerColor = context.getResources().getColor(android.R.color.transparent);
            }

            // A missing width leaves 0, which means no divider line; drawLeftPanel then draws a
            // thin shadowed edge instead.
            if (styledAttributes.hasValue(R.styleable.NLContrastProgressBar_dividerWidth)) {
                dividerWidth = styledAttributes.getDimension(R.styleable
                    .NLContrastProgressBar_dividerWidth, 0);
            }

            if (styledAttributes.hasValue(R.styleable.NLContrastProgressBar_contrastRatio)) {
                contrastRatio = styledAttributes.getString(R.styleable
                    .NLContrastProgressBar_contrastRatio);
            }

            styledAttributes.recycle();
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int
        right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        //Compute divider position
        computeDividerPosition();

        //Compute slant offset, degree fixed to 65 degree
        slantOffset = (float) (getMeasuredHeight() / 2 / Math.tan(Math.toRadians(65)));
    }

    /**
     * Compute the position of the divider according to {@link #contrastRatio}.
     */
    private void computeDividerPosition() {
        // The divider width is taken out first, so the left panel, the divider and the right panel
        // together span the full width.
        float panelsWidth = getMeasuredWidth() - dividerWidth;

        if (TextUtils.isEmpty(contrastRatio)) {
            dividerPosition = panelsWidth / 2.0f;
        } else {
            String[] split = contrastRatio.split(":");
            if (split.length != 2) {
                // Bad format is detected only during layout, not at inflation. Non-numeric parts
                // throw NumberFormatException from parseFloat.
                throw new IllegalArgumentException("The contrast ratio must be in format of x:x");
            } else {
                // Negative parts are clamped to 0. With "0:0" the division gives NaN, and the int
                // cast turns it into 0, which puts the divider at the left edge.
                final float leftValue = Math.max(0, Float.parseFloat(split[0]));
                final float rightValue = Math.max(0, Float.parseFloat(split[1]));

                // Truncated to a whole pixel. Width 300, dividerWidth 10 and "3:2" give 290 * 3 /
                // 5 = 174.
                dividerPosition = (int) (panelsWidth * leftValue / (leftValue + rightValue));
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        //Draw the right part of the progress bar
        drawRightPanel(canvas);

        //Draw the divider part of the progress bar
        if (dividerWidth != 0) {
            drawDivider(canvas);
        }

        //Draw the left part of the progress bar
        drawLeftPanel(canvas);
    }

    /**
     * Draw the left panel onto {@code canvas} given the color specified by {@link
     * R.styleable#NLContrastProgressBar_leftPanelColor}. Without a divider, a thin dark gray
     * stroke with a shadow is drawn first along the edge of the left panel.
     *
     * @param canvas {@link Canvas} to draw the left panel.
     */
    private void drawLeftPanel(final Canvas canvas) {
        if (dividerWidth == 0) {
            // Draw thin dark stroke
            dividerPaint.setStyle(Paint.Style.FILL);
            dividerPaint.setColor(Color.DKGRAY);
            dividerPaint.setShadowLayer(4, 0, 6, Color.DKGRAY);
            // A 1.5 px wide parallelogram follows the left panel's slanted edge, with a 4 px blur
            // shadow offset 6 px downward.
            dividerPath.reset();
            dividerPath.moveTo(dividerPosition + slantOffset - 1.5f, 0);
            dividerPath.lineTo(dividerPosition + slantOffset, 0);
            dividerPath.lineTo(dividerPosition - slantOffset, getHeight());
            dividerPath.lineTo(dividerPosition - slantOffset - 1.5f, getHeight());
            dividerPath.close();
            canvas.drawPath(dividerPath, dividerPaint);
        }

        leftPaint.setColor(leftPanelColor);
        leftPath.reset();
        leftPath.moveTo(0, 0);
        leftPath.lineTo(dividerPosition + slantOffset, 0);
        leftPath.lineTo(dividerPosition - slantOffset, getHeight());
        leftPath.lineTo(0, getHeight());
        leftPath.close();
        canvas.drawPath(leftPath, leftPaint);
    }

    /**
     * Draw the slanted divider line on {@code canvas}.
     *
     * @param canvas {@link Canvas} to draw the divider.
     */
    private void drawDivider(final Canvas canvas) {
        // The stroke is centred half a width to the right of dividerPosition, so it covers
        // dividerPosition to dividerPosition + dividerWidth, matching the gap left before the
        // right panel.
        float startX = dividerPosition + slantOffset + dividerWidth / 2.0f;
        float stopX = dividerPosition - slantOffset + dividerWidth / 2.0f;
        canvas.drawLine(startX, 0, stopX, getHeight(), dividerPaint);
    }

    /**
     * Draw the right panel onto {@code canvas} given the color specified by {@link
     * R.styleable#NLContrastProgressBar_rightPanelColor}.
     *
     * @param canvas {@link Canvas} to draw the right panel.
     */
    private void drawRightPanel(final Canvas canvas) {
        rightPaint.setColor(rightPanelColor);
        // The right panel starts dividerWidth to the right of the left panel's edge and keeps the
        // same slant.
        rightPath.reset();
        rightPath.moveTo(dividerPosition + slantOffset + dividerWidth, 0);
        rightPath.lineTo(getWidth(), 0);
        rightPath.lineTo(getWidth(), getHeight());
        rightPath.lineTo(dividerPosition - slantOffset + dividerWidth, getHeight());
        rightPath.close();
        canvas.drawPath(rightPath, rightPaint);
    }

    public void setDividerWidth(float dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        dividerPaint.setColor(dividerColor);
        invalidate();
    }
}
