/*
 * Shows one purchase order as a list row: description, price rendered from HTML, and purchase
 * date.
 */
package com.garlavo.lidom.ui.widget.viewholder;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.engine.application.manager.AppHolder;
import com.garlavo.services.bean.NLSOrder;

public class OrderViewHolder extends BaseViewHolder<NLSOrder> {

    private final TextView nameView, amountView, dateView;

    public OrderViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
        amountView = (TextView) itemView.findViewById(R.id.amount);
        dateView = (TextView) itemView.findViewById(R.id.date);
    }

    @Override
    public void bind(NLSOrder item, int position) {
        super.bind(item, position);

        nameView.setText(item.getDescription());

        // A missing price clears the field so a recycled row does not keep the previous order's
        // amount; the display string is parsed as HTML so entities and markup render.
        if (item.getPrice() != null) {
            amountView.setText(Html.fromHtml(item.getPrice().getDisplay()));
        } else {
            amountView.setText("");
        }

        String date = item.getPurchaseDate();
        // Converts the purchase timestamp to day, month and two-digit year separated by slashes.
        dateView.setText(AppHolder.DateHelper.formatDate(date,
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "dd/MM/yy"));
    }
}
