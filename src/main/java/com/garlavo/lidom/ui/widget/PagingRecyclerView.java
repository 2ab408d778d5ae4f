/*
 * A RecyclerView that asks for further pages as the user nears the end of the list, by wrapping
 * the caller's adapter in one that appends a footer indicator row. Scroll events pass through an
 * internal listener that checks how far the last visible item is from the end, then forward to any
 * listener set with setOnScrollListener. The wrapper is used only when paging is enabled, an
 * indicator exists and an adapter is set. A request sets the loading flag and calls the paging
 * listener. The caller then clears it with setLoading(false) and reports with setMore whether more
 * rows remain, which also shows or removes the footer.
 */
package com.garlavo.lidom.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PagingRecyclerView extends HeaderRecyclerView implements Callbacks {

    /**
     * Footer view shown as the last row while hasMore is true.
     */
    private View indicator;
    /**
     * Layout resource waiting to be inflated until a layout manager exists; 0 means none is
     * pending.
     */
    private int indicatorRes;
    private Callback pagingListener;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Pixel width taken from android:columnWidth, -1 when absent; only positive values change the
     * grid span count.
     */
    private int columnWidth;
    private boolean pagingEnabled;
    /**
     * A request fires once the last laid-out child is within this many rows of the end; the value
     * is never negative.
     */
    private int trigger;
    private boolean hasMore;
    /**
     * Blocks further requests until the caller clears it.
     */
    private boolean loading;
    /**
     * The caller's unwrapped adapter; getAdapter() may return the PagingAdapter wrapper instead.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerView.OnScrollListener scrollListener;
    private final RecyclerView.OnScrollListener internalScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The end-of-list check runs before forwarding, on every scroll step.
            checkLoadMore(false);
            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    public PagingRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public PagingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PagingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        // Registered through super because this class's own setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(internalScrollListener);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray columnAttributes = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.columnWidth});
            // Index 0 refers to the single attribute in the array built just above.
            columnWidth = columnAttributes.getDimensionPixelSize(0, -1);
            columnAttributes.recycle();

            TypedArray pagingAttributes = context.obtainStyledAttributes(attrs,
                    com.garlavo.lidom.R.styleable.PagingRecyclerView, 0, 0);
            // Defaults fall back to the current field values, so paging is off and the trigger is
            // 0 unless the XML sets them.
            setPagingEnabled(pagingAttributes.getBoolean(com.garlavo.lidom.R.styleable.PagingRecyclerView_pagingEnabled, pagingEnabled));
            setTrigger(pagingAttributes.getInteger(com.garlavo.lidom.R.styleable.PagingRecyclerView_pagingTrigger, trigger));
            // A resource id is only inflated once a layout manager is present; otherwise it waits
            // in indicatorRes.
            setIndicator(pagingAttributes.getResourceId(com.garlavo.lidom.R.styleable.PagingRecyclerView_pagingIndicator, 0));
            pagingAttributes.recycle();
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // With force true, the adapter is reinstalled even when the same unwrapped adapter is set
        // again.
        updateAdapter(true);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        super.setLayoutManager(manager);
        layoutManager = manager;
        // Inflates an indicator resource that was given before any layout manager existed, for
        // example one read from XML.
        if (indicator == null) {
            setIndicator(indicatorRes);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0 && layoutManager instanceof GridLayoutManager) {
            // For example, a measured width of 1080 with a columnWidth of 300 gives 3 spans. A
            // width of 200 gives 0, which is clamped to 1.
            final int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        }
    }

    @Override
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Only stores the listener; the internal listener registered at init forwards events to
        // it.
        scrollListener = listener;
    }

    public void setPagingEnabled(boolean enabled) {
        if (pagingEnabled != enabled) {
            pagingEnabled = enabled;
            // Switches between the wrapped and the unwrapped adapter.
            updateAdapter(false);
        }
    }

    public void setTrigger(int trigger) {
        // Negative values clamp to 0. Because the footer's position equals the wrapped item count,
        // a trigger of 0 fires once the footer row is laid out. With 20 items and a trigger of 2,
        // it fires when the last child is at position 18 or later.
        this.trigger = Math.max(trigger, 0);
    }

    public int getTrigger() {
        return trigger;
    }

    public void setIndicator(int indicatorResID) {
        // A negative id is treated as 0, which means no indicator.
        indicatorRes = Math.max(indicatorResID, 0);
        if (indicatorRes != 0 && getLayoutManager() != null) {
            setIndicator(LayoutInflater.from(getContext()).inflate(indicatorRes, this, false));
        }
    }

    public void setIndicator(View view) {
        // Setting a view directly cancels any pending resource id.
        indicatorRes = 0;
        if (indicator != view) {
            if (indicator != null) {
                indicator.setOnClickListener(null);
            }
            indicator = view;
            if (indicator != null) {
                final ViewGroup.LayoutParams params = indicator.getLayoutParams();
                if (params != null) {
                    // Foreign layout params are converted so the indicator can be added as a
                    // RecyclerView child.
                    if (!checkLayoutParams(params)) {
                        indicator.setLayoutParams(generateLayoutParams(params));
                    }
                } else {
                    indicator.setLayoutParams(generateDefaultLayoutParams());
                }
                // Tapping the footer forces a request and bypasses the trigger distance, but it is
                // still subject to the enabled, hasMore and loading checks.
                indicator.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkLoadMore(true);
                    }
                });
            }
            // Rebuilds the wrapper so it uses the new footer, or unwraps it when the view is null.
            updateAdapter(false);
        }
    }

    public View getIndicator() {
        return indicator;
    }

    public void setOnPagingRequestedListener(Callback listener) {
        pagingListener = listener;
    }

    public void setMore(boolean hasMore) {
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
            final RecyclerView.Adapter adapter = getAdapter();
            // Only the wrapper's item count depends on hasMore, so only that adapter needs
            // refreshing.
            if (adapter instanceof PagingAdapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setLoading(boolean loading) {
        // The caller must reset this to false after a page arrives, or no further requests are
        // made.
        this.loading = loading;
    }

    private void updateAdapter(boolean force) {
        RecyclerView.Adapter pagingAdapter = this.adapter;
        if (pagingEnabled && indicator != null && pagingAdapter != null) {
            // A new wrapper is built on every call, so whenever wrapping applies the comparison
            // below is true and it gets installed.
            pagingAdapter = new PagingAdapter(pagingAdapter, indicator);
        }
        if (force || pagingAdapter != getAdapter()) {
            super.setAdapter(pagingAdapter);
        }
    }

    private void checkLoadMore(boolean force) {
        // No request is made while paging is off, nothing more is available, or a page is already
        // loading.
        if (pagingEnabled && hasMore && !loading) {
            boolean request = force;
            if (!request && adapter != null) {
                final int count = adapter.getItemCount();
                final int childCount = getChildCount();
                // An empty adapter or a view with no children never triggers a scroll-based
                // request.
                if (count != 0 && childCount != 0) {
                    final View child = getChildAt(childCount - 1);
                    final int position = getChildAdapterPosition(child);
                    request = count - position <= trigger;
                }
            }
            if (request) {
                // Set before the callback so that scroll events arriving during the request cannot
                // fire a second one.
                loading = true;
                if (pagingListener != null) {
                    pagingListener.onChanged();
                }
            }
        }
    }

    /**
     * Presents the wrapped adapter's rows unchanged and adds one footer row after them while
     * hasMore is true.
     */
    private class PagingAdapter extends RecyclerView.Adapter implements RecyclerViewFastScroller.SectionTitleProvider {

        private final RecyclerView.Adapter wrappedAdapter;
        private final FooterViewHolder footerHolder;

        public PagingAdapter(RecyclerView.Adapter adapter, View footer) {
            wrappedAdapter = adapter;
            footerHolder = new FooterViewHolder(footer);
        }

        @Override
        public int getItemCount() {
            // The footer row exists only while hasMore is true.
            return hasMore ? wrappedAdapter.getItemCount() + 1 : wrappedAdapter.getItemCount();
        }

        // Wrapped view types are shifted by one so that Integer.MIN_VALUE stays reserved for the footer.
        @Override
        public int getItemViewType(final int position) {
            return position < wrappedAdapter.getItemCount() ? wrappedAdapter.getItemViewType(position) + 1 : Integer.MIN_VALUE;
        }

        @Override
        public long getItemId(final int position) {
            // The footer row reports NO_ID.
            return position < wrappedAdapter.getItemCount() ? wrappedAdapter.getItemId(position) : RecyclerView.NO_ID;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Subtracting 1 undoes the shift applied in getItemViewType before delegating.
            return viewType != Integer.MIN_VALUE ? wrappedAdapter.onCreateViewHolder(parent, viewType - 1) : footerHolder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer holder wraps a ready-made view and needs no binding.
            if (holder != footerHolder) {
                wrappedAdapter.onBindViewHolder(holder, position);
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
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // The footer holder is never passed to the wrapped adapter's lifecycle callbacks.
            if (wrappedAdapter != null && holder != footerHolder) {
                wrappedAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (wrappedAdapter != null && holder != footerHolder) {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (wrappedAdapter != null && holder != footerHolder) {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            // The observer is registered on both adapters, so the wrapped adapter's own change
            // notifications reach the RecyclerView directly. Its positions still match because the
            // footer comes last.
            super.registerAdapterDataObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.registerAdapterDataObserver(observer);
            }
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterAdapterDataObserver(observer);
            }
        }

        @Override
        public String getSectionTitle(int position) {
            // Returns null when the wrapped adapter provides no section titles.
            return wrappedAdapter != null && wrappedAdapter instanceof RecyclerViewFastScroller.SectionTitleProvider ? ((RecyclerViewFastScroller.SectionTitleProvider) wrappedAdapter).getSectionTitle(position) : null;
        }
    }

    /**
     * A plain holder for the footer view; one instance is created per wrapper and reused.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View footer) {
            super(footer);
        }

    }

}
