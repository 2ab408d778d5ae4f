package com.garlavo.app.core.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco image view that loads an image from its URL.
 */
public class NLImageView extends SimpleDraweeView {

    public NLImageView(Context context) {
        super(context);
    }

    public NLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null or empty URL clears the image.
     */
    public void loadImage(String url) {
        setImageURI(TextUtils.isEmpty(url) ? null : url);
    }
}
