/*
 * Supplies categories to a list with a selected-item view and drop-down rows, where position 0 is
 * always a placeholder made with the no-argument NLSCategory constructor and the given categories
 * follow. getView builds the selected view and getDropDownView the rows, each from its own layout,
 * and both rebind a recycled view through the CategoryViewHolder stored in its tag.
 */
package com.garlavo.lidom.ui.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidom.drsports.R;
import com.garlavo.lidom.ui.widget.viewholder.CategoryViewHolder;
import com.garlavo.services.bean.NLSCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<NLSCategory> categories = new ArrayList<>();

    public CategoryAdapter(Context context, List<NLSCategory> categories) {
        inflater = LayoutInflater.from(context);

        // The placeholder shifts every real category up one, so input category i sits at position
        // i + 1.
        this.categories.add(new NLSCategory());
        if (categories != null) {
            this.categories.addAll(categories);
        }
    }

    public void setCategories(List<NLSCategory> categories) {
        // A null list is ignored: the old categories stay and no change is notified.
        if (categories != null) {
            this.categories.clear();
            this.categories.add(new NLSCategory());
            this.categories.addAll(categories);

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id names whatever category is at that position after each
        // setCategories.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_selected_video_filter, parent, false);
            holder = new CategoryViewHolder(convertView);
            // Keeping the holder in the tag lets a recycled view be rebound without making a new
            // holder.
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        holder.bind((NLSCategory) getItem(position), position);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_drop_down_video_filter, parent, false);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        holder.bind((NLSCategory) getItem(position), position);

        return convertView;
    }
}
