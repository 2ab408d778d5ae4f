/*
 * Builds a download indicator from a progress circle and a status icon stacked in a transparent
 * frame. Construction reads the XML attributes first, so the border color and the stroke settings
 * exist before the circle config is built and before every status icon is tinted with the border
 * color. setProgress forwards to the circle. setDownloadStatus switches the icon's level list
 * between its four drawables. onLayout gives the icon half of the frame's size.
 */
package com.garlavo.android.nlwidgetkit.progressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.garlavo.android.nlwidgetkit.R;
import com.garlavo.android.nlwidgetkit.util.DrawableUtils;

/**
 * This class represents a {@link android.view.View} that displays pending download progress and
 * download status.
 */

public class NLDownloadProgressView extends FrameLayout {

    /**
     * Added before the status icon, so the frame draws the circle underneath it.
     */
    private NLBaseProgressCircle progressCircle;

    private ImageView statusIcon;

    /**
     * -1 marks a value as unset. readAttributes replaces it for the border color whenever the
     * attribute is absent or resolves to -1.
     */
    private int borderColor = -1;

    /**
     * Stays -1 when the attribute is absent, and is passed unchanged into the circle config.
     */
    private int progressStrokeColor = -1;

    private float progressStrokeWidth = -1;

    public NLDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NLDownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int
        right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //Set status icon width and height
        LayoutParams layoutParams = (LayoutParams) statusIcon.getLayoutParams();
        // Writes half the frame's size into the icon's layout params; for example, a 200x120 frame
        // gives a 100x60 box, which FIT_CENTER fills while keeping the icon's aspect ratio.
        layoutParams.width = getWidth() / 2;
        layoutParams.height = getHeight() / 2;
    }

    /**
     * Initialize with the specified {@link AttributeSet}.
     *
     * @param attrs {@link AttributeSet} with specified attributes.
     */
    private void init(final AttributeSet attrs) {
        //Use a transparent background.
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        // Must run first, because addProgressCircle and addStatusIcon read the color and width
        // fields it assigns.
        readAttributes(attrs);
        addProgressCircle();
        addStatusIcon();
    }

    /**
     * Read specified attributes. If {@link #borderColor} is not found to be valid,
     * then the colorPrimaryDark is used as the default border color. Other settings stay
     * -1 when they are not specified.
     *
     * @param attrs {@link AttributeSet} of the layout.
     */
    private void readAttributes(final AttributeSet attrs) {
        if (attrs == null) {
            // Without attributes, only the border color gets a value, taken from the theme; the
            // stroke color and width stay -1.
            useThemeBorderColor();
        } else {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable
                .NLDownloadProgressView);
            if (attributes.hasValue(R.styleable.NLDownloadProgressView_borderColor)) {
                borderColor = attributes.getColor(R.styleable.NLDownloadProgressView_borderColor,
                    -1);
                // As an ARGB int, -1 is also opaque white, so an explicit white border color ends
                // up here too and is replaced by the theme color.
                if (borderColor == -1) {
                    useThemeBorderColor();
                }
            } else {
                useThemeBorderColor();
            }
            if (attributes.hasValue(R.styleable.NLDownloadProgressView_progressStrokeColor)) {
                progressStrokeColor = attributes.getColor(R.styleable
                    .NLDownloadProgressView_progressStrokeColor, -1);
            }
            if (attributes.hasValue(R.styleable.NLDownloadProgressView_progressStrokeWidth)) {
                progressStrokeWidth = attributes.getDimension(R.styleable
                    .NLDownloadProgressView_progressStrokeWidth, -1);
            }
            attributes.recycle();
        }
    }

    /**
     * Resolves colorPrimaryDark from the context's theme, falling back to transparent if the theme
     * doesn't define it; the finally block recycles the TypedArray even when getColor throws.
     */
    private void useThemeBorderColor() {
        // The attr we want to retrieve
        final int[] attrs = new int[] {R.attr.colorPrimaryDark};

        // Parse the theme
        final TypedArray ta = getContext().obtainStyledAttributes(null, attrs);
        try {
            borderColor = ta.getColor(0, Color.TRANSPARENT);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Add a progress circle inside {@code this}.
     */
    private void addProgressCircle() {
        // The builder receives the fields as they stand after readAttributes, including any -1
        // placeholders.
        NLBaseProgressCircle.CircleConfig circleConfig = new NLBaseProgressCircle.CircleConfig
            .CircleConfigBuilder()
            .setBorderColor(borderColor)
            .setProgressStrokeColor(progressStrokeColor)
            .setProgressStrokeWidth(progressStrokeWidth)
            .build();
        progressCircle = new NLBaseProgressCircle(getContext(), circleConfig);
        progressCircle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
            .MATCH_PARENT));
        addView(progressCircle);
    }

    private void addStatusIcon() {

        // A single default state means each icon gets the same border-color tint whatever state
        // the view is in.
        int[][] states = new int[][] {
            DrawableUtils.DEFAULT_STATE
        };

        int[] colors = new int[] {
            borderColor
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        LevelListDrawable statusIconDrawable = new LevelListDrawable();

        Drawable notDownloaded = ContextCompat.getDrawable(getContext(),R.drawable.icon_play);
        Drawable paused = ContextCompat.getDrawable(getContext(),R.drawable.icon_pause);
        Drawable downloading = ContextCompat.getDrawable(getContext(),R.drawable.icon_download);
        Drawable failed = ContextCompat.getDrawable(getContext(),R.drawable.icon_error);

        Drawable notDownloadedConverted = DrawableUtils.tint
            (notDownloaded, colorStateList);
        Drawable pausedConverted = DrawableUtils.tint(paused,
            colorStateList);
        Drawable downloadingConverted = DrawableUtils.tint(downloading,
            colorStateList);
        Drawable failedConverted = DrawableUtils.tint(failed,
            colorStateList);

        // Each level range covers exactly one value, so image levels 0 to 3 select play, pause,
        // download and error in that order.
        statusIconDrawable.addLevel(0,0, notDownloadedConverted);
        statusIconDrawable.addLevel(1,1, pausedConverted);
        statusIconDrawable.addLevel(2,2, downloadingConverted);
        statusIconDrawable.addLevel(3,3, failedConverted);

        statusIcon = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        statusIcon.setLayoutParams(params);
        statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        statusIcon.setImageDrawable(statusIconDrawable);
        addView(statusIcon);
    }

    public void setProgress(int progress) {
        progressCircle.setProgress(progress);
    }

    /**
     * Status 1 to 4 selects the not downloaded, paused, downloading and failed icon; other
     * values are ignored.
     *
     * @param status download status
     */
    public void setDownloadStatus(int status) {
        // Statuses are numbered from 1 and levels from 0; for example, status 3 gives level 2, the
        // download icon. Any other status leaves the current icon in place.
        switch (status) {

            case 1:
                statusIcon.setImageLevel(0);
                break;
            case 2:
                statusIcon.setImageLevel(1);
                break;
            case 3:
                statusIcon.setImageLevel(2);
                break;
            case 4:
                statusIcon.setImageLevel(3);
                break;
            default:
                break;

        }
    }




}
