/*
 * Shows MenuItem2 entries as clickable menu rows or separators and tracks one selected item. A
 * click selects the item only when a predicate is set and accepts it; a change of selection
 * rebinds the whole list, and a row shows as selected when its id matches the selected item's id.
 */
package com.garlavo.lidom.ui.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lidom.drsports.R;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.lidom.ui.widget.viewholder.MenuItemViewHolder;

public class MenuAdapter extends BaseListAdapter {

    private MenuItem2 selected;
    private ItemPredicate predicate;
    private final MenuItemViewHolder.OnMenuItemClickListener clickListener = new MenuItemViewHolder.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClicked(MenuItem2 item) {
            if (predicate != null && predicate.test(item)) {
                setSelected(item);
            }
        }
    };

    public MenuAdapter(Context context) {
        super(context);
    }

    /**
     * 10 marks menu items and 11 separators; a null item or another type gets 0, which
     * onCreateViewHolder treats like a menu item.
     */
    @Override
    public int getItemViewType(int position) {
        MenuItem2 item = (MenuItem2) items.get(position);

        if (item != null) {
            if (MenuItem2.MenuItemType.MENUITEM == item.getItemType()) {
                return 10;
            } else if (MenuItem2.MenuItemType.SEPARATOR == item.getItemType()) {
                return 11;
            }
        }

        return 0;
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Separator rows are created without the click listener.
        if (viewType == 11) {
            View itemView = inflater.inflate(R.layout.item_menu_separator, parent, false);
            return new MenuItemViewHolder(itemView, false, null);
        } else {
            View itemView = inflater.inflate(R.layout.item_menu, parent, false);
            return new MenuItemViewHolder(itemView, true, clickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;

        if (viewHolder != null) {
            MenuItem2 item = (MenuItem2) items.get(position);
            viewHolder.bind(item, isSelected(item));
        }
    }

    public void setPredicate(ItemPredicate predicate) {
        this.predicate = predicate;
    }

    public void setSelected(MenuItem2 item) {
        // Compares by reference, so a different object with the same id still counts as a change
        // and refreshes the list.
        if (selected != item) {
            selected = item;
            notifyDataSetChanged();
        }
    }

    public MenuItem2 getSelected() {
        return selected;
    }

    public boolean isSelected(MenuItem2 item) {
        // Matches by id, so a copy of the selected item also shows as selected; TextUtils.equals
        // treats two null ids as equal.
        return item != null && selected != null && TextUtils.equals(selected.getId(), item.getId());
    }

    public static interface ItemPredicate {
        boolean test(MenuItem2 item);
    }
}
