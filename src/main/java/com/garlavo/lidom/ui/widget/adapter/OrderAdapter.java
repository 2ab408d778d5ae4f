/*
 * Binds NLSOrder items, each with its position, to rows inflated from a single order layout;
 * getItem narrows the raw base item to NLSOrder.
 */
package com.garlavo.lidom.ui.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lidom.drsports.R;
import com.garlavo.lidom.ui.widget.viewholder.OrderViewHolder;
import com.garlavo.services.bean.NLSOrder;

public class OrderAdapter extends BaseListAdapter {

    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    public NLSOrder getItem(int position) {
        // An item of another type added through the raw base type throws ClassCastException here.
        return (NLSOrder) super.getItem(position);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_order_info_video, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((OrderViewHolder) holder).bind(getItem(position), position);
    }
}
