/*
 * Shows one menu entry's title and selected state. When the holder is selectable, it reports taps
 * on the whole row to the OnMenuItemClickListener given at construction. The click listener reads
 * menuItem at tap time, so it reports the item from the latest non-null bind.
 */
package com.garlavo.lidom.ui.widget.viewholder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidom.drsports.R;
import com.garlavo.engine.application.data.MenuItem2;

public class MenuItemViewHolder extends RecyclerView.ViewHolder
{

    /**
     * One listener object per holder is attached or detached in bind, so rebinding creates no new
     * listeners.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (listener != null)
            {
                listener.onMenuItemClicked(menuItem);
            }
        }
    };

    private final TextView titleView;

    private final OnMenuItemClickListener listener;

    /**
     * Both flags are fixed per holder in the constructor.
     */
    private boolean uppercase, selectable;

    private MenuItem2 menuItem;

    public MenuItemViewHolder(View itemView, boolean selectable, OnMenuItemClickListener listener)
    {
        super(itemView);
        this.listener = listener;
        titleView = (TextView) itemView.findViewById(R.id.menu_item_title);
        this.uppercase = false;
        this.selectable = selectable;
    }

    /**
     * A null menuItem leaves the title, listener and selection from the previous bind in place.
     * The title is upper-cased only when uppercase is set and the title is non-empty.
     */
    public void bind(MenuItem2 menuItem, boolean selected)
    {
        if (menuItem != null)
        {
            this.menuItem = menuItem;
            String title = menuItem.getTitle();
            if (uppercase && !TextUtils.isEmpty(title))
            {
                title = title.toUpperCase();
            }
            titleView.setText(title);
            if (selectable)
            {
                itemView.setOnClickListener(clickListener);
            }
            else
            {
                itemView.setOnClickListener(null);
            }
            setSelectedState(selected);
        }
    }

    /**
     * View.setSelected sets the selected state that state-list drawables and colors in the row
     * respond to.
     */
    public void setSelectedState(boolean selected)
    {
        itemView.setSelected(selected);
    }

    public interface OnMenuItemClickListener
    {
        void onMenuItemClicked(MenuItem2 item);
    }
}
