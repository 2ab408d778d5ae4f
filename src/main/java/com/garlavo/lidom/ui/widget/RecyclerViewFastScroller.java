package com.garlavo.lidom.ui.widget;

/**
 * Fast scrolling for lists whose adapters name the section of each position.
 */
public class RecyclerViewFastScroller {

    public interface SectionTitleProvider {
        /**
         * The title of the section holding the position, or null.
         */
        String getSectionTitle(int position);
    }
}
