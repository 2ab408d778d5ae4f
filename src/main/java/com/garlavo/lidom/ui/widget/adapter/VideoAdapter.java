/*
 * Binds ProgramWrapper items, each with its position, to video rows inflated from a single layout,
 * and hands each new row the adapter's click listener.
 */
package com.garlavo.lidom.ui.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lidom.drsports.R;
import com.garlavo.lidom.bean.ProgramWrapper;
import com.garlavo.lidom.ui.widget.viewholder.ProgramViewHolder;

public class VideoAdapter extends BaseListAdapter {

    private final Context context;
    private ProgramViewHolder.OnProgramClickListener listener;

    public VideoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_video, parent, false);

        ProgramViewHolder viewHolder = new ProgramViewHolder(itemView, context);
        // Only the listener current at creation is handed over; setListener does not reach rows
        // this adapter has already created.
        viewHolder.setListener(listener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProgramViewHolder vh = (ProgramViewHolder) holder;

        // An item of another type added through the raw base type fails this cast.
        ProgramWrapper item = (ProgramWrapper) getItem(position);

        vh.bind(item, position);
    }

    public void setListener(ProgramViewHolder.OnProgramClickListener listener) {
        this.listener = listener;
    }
}
