package com.garlavo.lidom.ui.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * The base adapter.
 */
public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    /**
     * Never null. Constructors copy the given elements, so later changes to the caller's list do
     * not show here.
     */
    protected List<T> items = new ArrayList<>();
    protected final LayoutInflater inflater;

    public BaseListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public BaseListAdapter(Context context, List<T> items) {
        inflater = LayoutInflater.from(context);
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Set items.
     *
     * @param items the items.
     */
    public void setItems(List<T> items) {
        setItems(items, false);
    }

    /**
     * Set items.
     *
     * @param items the items.
     * @param append {@code true} to append to the current items; {@code false} to replace them.
     */
    public void setItems(List<T> items, boolean append) {
        // Null with append leaves the list as is. Null without append clears it. Always notifies,
        // even when nothing changed.
        if (items != null) {
            if (!append) {
                this.items.clear();
            }
            this.items.addAll(items);
        } else if (!append) {
            this.items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Throws for a position outside 0..getItemCount()-1.
     */
    public T getItem(int position) {
        return items.get(position);
    }
}
