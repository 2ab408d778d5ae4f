/*
 * Clears any color filter from the wrapped EditText's background whenever the error text, the
 * error-enabled flag or the drawable state changes. This strips whatever tint the TextInputLayout
 * base class applied at that point, so the field keeps its own background.
 */
package com.garlavo.lidom.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.widget.EditText;

public class LidomTextInputLayout extends TextInputLayout {

    public LidomTextInputLayout(Context context) {
        super(context);
    }

    public LidomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LidomTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setError(CharSequence error) {
        super.setError(error);
        updateEditTextBackground();
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        updateEditTextBackground();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateEditTextBackground();
    }

    /**
     * Does nothing when no EditText is attached or it has no background; otherwise it clears the
     * filter and re-sets the same drawable on the field.
     */
    protected void updateEditTextBackground() {
        final EditText editText = getEditText();
        if (editText != null && editText.getBackground() != null) {
            final Drawable drawable = editText.getBackground();
            drawable.clearColorFilter();
            editText.setBackgroundDrawable(drawable);
        }
    }
}
