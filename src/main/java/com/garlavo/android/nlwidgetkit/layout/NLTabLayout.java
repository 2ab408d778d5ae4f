package com.garlavo.android.nlwidgetkit.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.garlavo.android.nlwidgetkit.R;

/**
 * This class represent a {@link android.support.design.widget.TabLayout} with custom font support. The
 * whole layout can have a custom font specified by attribute {@link R.styleable#NLTabLayout_tabFontPath}.
 * The custom {@link android.graphics.Typeface} instance will be assigned to each tab after tabs are added
 * through calling one of {@code addTab} methods.
 * <p>
 * You should call one the following methods to add additional tab:
 * <ul>
 * <li>{@link #addTab(Tab)}</li>
 * <li>{@link #addTab(Tab, boolean)}</li>
 * <li>{@link #addTab(Tab, int, boolean)}</li>
 * </ul>
 * </p>
 */

public class NLTabLayout extends TabLayout {

    /** The font path of the whole layout, which points to an asset resource. */
    private String tabFontPath;

    /**
     * Construct a {@link android.support.design.widget.TabLayout} with the attributes
     * specified in the layout xml.
     *
     * @param context {@link android.content.Context} to access resources.
     * @param attrs Specified attributes in the layout xml.
     */
    public NLTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * Construct a {@link android.support.design.widget.TabLayout} with the attributes
     * specified in the layout xml.
     *
     * @param context {@link android.content.Context} to access resources.
     * @param attrs Specified attributes in the layout xml.
     */
    public NLTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Read the specified attributes in the layout xml.
     *
     * @param context {@link android.content.Context} to access resources.
     * @param attrs Specified attributes in the layout xml.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // The typed array is recycled right after reading and must not be used afterwards.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable
            .NLTabLayout);
        // This is null when the attribute is absent, and applyTypeface then does nothing.
        tabFontPath = styledAttributes.getString(R.styleable.NLTabLayout_tabFontPath);
        styledAttributes.recycle();
    }

    @Override public void addTab(Tab tab) {
        // The font is applied after super.addTab because the tab's view exists in the strip only
        // once the tab has been added.
        super.addTab(tab);
        applyTypeface(tab);
    }

    @Override public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyTypeface(tab);
    }

    @Override public void addTab(Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        applyTypeface(tab);
    }

    /**
     * Apply the specified {@link #tabFontPath} to {@code tab} item.
     *
     * @param tab {@link Tab} to apply the font.
     */
    private void applyTypeface(Tab tab) {
        if (tab != null && tabFontPath != null) {
            // The first child is taken to be the strip holding one view per tab, in tab order, and
            // it is indexed by tab position.
            ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
            if (slidingTabStrip != null) {
                ViewGroup tabView = (ViewGroup) slidingTabStrip.getChildAt(tab.getPosition());
                int tabChildCount = tabView.getChildCount();
                // A new Typeface is loaded from assets for every added tab. A path that cannot be
                // loaded fails here, at the first added tab, not at inflation.
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), tabFontPath);
                for (int i = 0; i < tabChildCount; i++) {
                    View tabChild = tabView.getChildAt(i);
                    // Only TextView children get the font; icon or other children are left as they
                    // are.
                    if (tabChild instanceof TextView) {
                        ((TextView) tabChild).setTypeface(typeface, Typeface.NORMAL);
                    }
                }
            }
        }
    }
}
