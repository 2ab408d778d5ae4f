package com.garlavo.lidom.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is a {@link RecyclerView} that can wrap its adapter
 * with extra header and footer views.
 */
public class HeaderRecyclerView extends CustomRecyclerView {

    private List<FooterViewHolder> headers;

    private List<FooterViewHolder> footers;

    /**
     * Keeps the unwrapped adapter, so re-wrapping after a footer is added never nests one
     * HeaderFooterAdapter inside another.
     */
    private Adapter originalAdapter;

    public HeaderRecyclerView(Context context) {
        super(context);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        originalAdapter = adapter;
        // With no headers or footers, the adapter is set unwrapped.
        if ((headers != null && !headers.isEmpty()) || (footers != null && !footers.isEmpty())) {
            adapter = new HeaderFooterAdapter(adapter, headers, footers);
        }
        super.setAdapter(adapter);
    }

    /**
     * Inflates a footer view and adds it to the end of this recycler view.
     * The footer view will be first wrapped inside a new instance of
     * {@link android.support.v7.widget.RecyclerView.ViewHolder} and then added
     * to the endpoint of this view. If an adapter is already set, it is
     * wrapped again automatically.
     *
     * @param layoutResId the layout ID for the footer view
     */
    public View inflateFooterView(int layoutResId) {
        return inflateFooterView(LayoutInflater.from(getContext()), layoutResId);
    }

    /**
     * Inflates a footer view and adds it to the end of this recycler view.
     * The footer view will be first wrapped inside a new instance of
     * {@link android.support.v7.widget.RecyclerView.ViewHolder} and then added
     * to the endpoint of this view. If an adapter is already set, it is
     * wrapped again automatically.
     *
     * @param inflater the {@code LayoutInflater} to be used to inflate
     * @param layoutResId the layout ID for the footer view
     */
    public View inflateFooterView(LayoutInflater inflater, int layoutResId) {
        return addFooterView(inflater.inflate(layoutResId, this, false));
    }

    /**
     * Wraps a footer view inside a new instance of
     * {@link android.support.v7.widget.RecyclerView.ViewHolder} and
     * then adds it to the endpoint of this view. If an adapter is already
     * set, it is wrapped again automatically.
     *
     * @param view the view to be added to this recycler view
     * @return the footer view being added
     */
    public View addFooterView(View view) {
        if (footers == null) {
            footers = new ArrayList<>(2);
        }
        footers.add(new FooterViewHolder(view));
        if(getAdapter() != null) {
            // this method is called after the adapter is set, call setAdapter() again
            // to let HeaderFooterAdapter wrap the footer views
            setAdapter(originalAdapter);
        }
        return view;
    }

    /**
     * Marks header and footer holders, so holder lifecycle callbacks are not forwarded to the
     * wrapped adapter for them.
     */
    private static class FooterViewHolder extends ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Presents headers, then the wrapped items, then footers. E.g. with 1 header and 2 footers,
     * the header has type MIN_VALUE, the footers MIN_VALUE+1 and MIN_VALUE+2, and wrapped type 0
     * becomes 3.
     */
    public static class HeaderFooterAdapter extends Adapter {

        private static final List<FooterViewHolder> EMPTY = Collections.emptyList();

        private final Adapter wrappedAdapter;

        private final List<FooterViewHolder> headerList;

        private final List<FooterViewHolder> footerList;

        private final int headerTypeLimit;

        private final int footerTypeLimit;

        private final int wrappedTypeOffset;

        public HeaderFooterAdapter(Adapter wrappedAdapter, List<FooterViewHolder> headers, List<FooterViewHolder> footers) {
            this.wrappedAdapter = wrappedAdapter;
            this.headerList = (headers == null ? EMPTY : headers);
            this.footerList = (footers == null ? EMPTY : footers);
            int headerCount = getHeaderCount();
            int footerCount = getFooterCount();
            // Types from MIN_VALUE below headerTypeLimit are headers, those below footerTypeLimit
            // are footers, and all others are wrapped types.
            headerTypeLimit = Integer.MIN_VALUE + headerCount;
            footerTypeLimit = Integer.MIN_VALUE + headerCount + footerCount;
            // Wrapped type t is reported as t plus this offset and shifted back in
            // onCreateViewHolder; a t this close to Integer.MAX_VALUE would overflow.
            wrappedTypeOffset = headerCount + footerCount;
        }

        public int getHeaderCount() {
            return headerList.size();
        }

        public int getFooterCount() {
            return footerList.size();
        }

        @Override
        public int getItemCount() {
            return (wrappedAdapter != null ? getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount()
                    : getHeaderCount() + getFooterCount());
        }

        @Override
        public int getItemViewType(int position) {
            int headerCount = getHeaderCount();
            if (position < headerCount) {
                return Integer.MIN_VALUE + position;
            }
            int wrappedPosition = position - headerCount;
            int wrappedItemCount = 0;
            if (wrappedAdapter != null) {
                wrappedItemCount = wrappedAdapter.getItemCount();
                if (wrappedPosition < wrappedItemCount) {
                    return wrappedAdapter.getItemViewType(wrappedPosition) + wrappedTypeOffset;
                }
            }
            // Positions past the wrapped items map to footer types; e.g. the first footer gets
            // headerTypeLimit.
            return wrappedPosition - wrappedItemCount + headerTypeLimit;
        }

        @Override
        public long getItemId(int position) {
            if (wrappedAdapter != null) {
                int headerCount = getHeaderCount();
                if (position >= headerCount) {
                    int wrappedPosition = position - headerCount;
                    if (wrappedPosition < wrappedAdapter.getItemCount()) {
                        return wrappedAdapter.getItemId(wrappedPosition);
                    }
                }
            }
            // Header and footer positions report NO_ID.
            return RecyclerView.NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and footer holders are returned as their stored instances; each one has its
            // own view type, so two positions never share a holder.
            return (viewType < headerTypeLimit ? headerList.get(viewType - Integer.MIN_VALUE)
                    : viewType < footerTypeLimit ? footerList.get(viewType - headerTypeLimit)
                    : wrappedAdapter.onCreateViewHolder(parent, viewType - wrappedTypeOffset));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer views are shown as inflated; only wrapped positions are bound.
            if (wrappedAdapter != null) {
                int headerCount = getHeaderCount();
                if (position >= headerCount) {
                    int wrappedPosition = position - headerCount;
                    if (wrappedPosition < wrappedAdapter.getItemCount()) {
                        wrappedAdapter.onBindViewHolder(holder, wrappedPosition);
                    }
                }
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
            if (wrappedAdapter != null) {
                wrappedAdapter.setHasStableIds(hasStableIds);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (wrappedAdapter != null) {
                wrappedAdapter.onAttachedToRecyclerView(recyclerView);
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            if (wrappedAdapter != null) {
                wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Header and footer holders are skipped, since the wrapped adapter did not create
            // them.
            if (wrappedAdapter != null && !(holder instanceof FooterViewHolder)) {
                wrappedAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (wrappedAdapter != null && !(holder instanceof FooterViewHolder)) {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (wrappedAdapter != null && !(holder instanceof FooterViewHolder)) {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            // The observer is also registered on the wrapped adapter, so its notify calls reach
            // the RecyclerView without passing through this wrapper.
            super.registerAdapterDataObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.registerAdapterDataObserver(observer);
            }
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterAdapterDataObserver(observer);
            }
        }

    }

}
