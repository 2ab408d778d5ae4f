/*
 * Binds GameWrapper items to game rows and passes stream choices from each row on to one outside
 * listener. Each row is bound with whether its position is in selectedPositions, which only
 * setItems with clearSelected true empties.
 */
package com.garlavo.lidom.ui.widget.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lidom.drsports.R;
import com.garlavo.lidom.bean.GameWrapper;
import com.garlavo.lidom.ui.widget.viewholder.GameViewHolder;

import java.util.ArrayList;
import java.util.List;

public class GameAdapter extends BaseListAdapter implements GameViewHolder.OnStreamSelectedListener {

    private GameViewHolder.OnStreamSelectedListener listener;
    private List<Integer> selectedPositions = new ArrayList<>();
    private Context context;

    public GameAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setItems(List items) {
        // Replacing the items this way keeps the selected positions.
        setItems(items, false, false);
    }

    public void setItems(List<GameWrapper> items, boolean append, boolean clearSelected) {
        super.setItems(items, append);

        if (clearSelected) {
            selectedPositions.clear();
        }
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_game, parent, false);

        GameViewHolder gameViewHolder = new GameViewHolder(itemView, context);
        // Rows call back into the adapter, which reads listener at event time, so setListener also
        // takes effect for rows already created.
        gameViewHolder.setListener(this);

        return gameViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameViewHolder gameViewHolder = (GameViewHolder) holder;
        GameWrapper item = (GameWrapper) getItem(position);
        // Selection is keyed by position, not by item.
        boolean selected = selectedPositions.contains(position);

        gameViewHolder.bind(item, position, selected);
    }

    @Override
    public void onStreamSelected(GameWrapper game, GameWrapper.StreamType selectedStreamType) {
        // With no listener set, a stream choice is dropped.
        if (listener != null) {
            listener.onStreamSelected(game, selectedStreamType);
        }
    }

    public void setListener(GameViewHolder.OnStreamSelectedListener listener) {
        this.listener = listener;
    }
}
