/*
 * Sets one category row's title. Row 0 shows the localized all-videos label whatever item it gets.
 * Every other row shows the category name in upper case.
 */
package com.garlavo.lidom.ui.widget.viewholder;

import android.view.View;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.services.bean.NLSCategory;

public class CategoryViewHolder {

    private final TextView titleView;

    private final View itemView;

    public CategoryViewHolder(View itemView) {
        this.itemView = itemView;
        titleView = (TextView) itemView.findViewById(R.id.title);
    }

    public void bind(NLSCategory item, int position) {
        // At position 0 the item is not read, so the first entry can act as an "all" choice.
        if (position == 0) {
            titleView.setText(AppConfig.Localization.MessageLookup.getMessage("nl.p.allvideos"));
        } else {
            String title = item.getName();
            // A null name shows as an empty title; otherwise "Highlights" becomes "HIGHLIGHTS",
            // using the default locale's upper-casing.
            if (title == null) {
                title = "";
            }
            titleView.setText(title.toUpperCase());
        }
    }

}
