/*
 * Base RecyclerView holder that stores the item and adapter position from the last bind call in
 * protected fields. Subclass click handlers read these after the row has been recycled and
 * rebound.
 */
package com.garlavo.lidom.ui.widget.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    private View.OnClickListener clickListener;

    protected T item;
    protected int position;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Subclasses that override bind must call super.bind, or item and position keep the previous
     * row's values.
     */
    public void bind(T item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }
}
