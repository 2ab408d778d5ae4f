/*
 * Binds LidomBundlePurchaseModels items, each with its position, to package rows and hands each
 * new row the adapter's selection listener.
 */
package com.garlavo.lidom.ui.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lidom.drsports.R;
import com.garlavo.lidom.nlservices.bean.LidomBundlePurchaseModels;
import com.garlavo.lidom.ui.widget.viewholder.PackagesViewHolder;

public class PackagesAdapter extends BaseListAdapter {

    private PackagesViewHolder.OnPackageSelectedListener listener;
    private Context context;

    public PackagesAdapter(Context context) {
        super(context);
        this .context = context;
    }

    @Override
    public PackagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_suscribe_package, parent, false);
        PackagesViewHolder holder = new PackagesViewHolder(view, context);
        // The listener is handed over only at creation; this adapter does not give a later
        // setListener value to rows it has already created.
        holder.setListener(listener);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PackagesViewHolder) holder).bind(
                (LidomBundlePurchaseModels) getItem(position),
                position);
    }

    public void setListener(PackagesViewHolder.OnPackageSelectedListener listener) {
        this.listener = listener;
    }
}
