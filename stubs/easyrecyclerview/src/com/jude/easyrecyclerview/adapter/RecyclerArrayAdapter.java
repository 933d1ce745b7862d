// Small stand-in for the EasyRecyclerView library, written for this app: a RecyclerView adapter
// over a list, whose rows are BaseViewHolders bound with setData(getItem(i)), and an optional
// "load more" footer row.
//
// The footer (setMore) is shown after the rows while the list is not empty and asking is not
// paused. Each time it is bound (comes into view) it calls onLoadMore() once, posted to the main
// thread; it asks again only after data is added again (addAll). pauseMore() hides it and stops
// asking until data is added again.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("rawtypes") // the app's adapters return a raw BaseViewHolder
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int FOOTER_TYPE = -2019;
    private static final int READY = 0, ASKED = 1, PAUSED = 2;

    private final List<T> data = new ArrayList<>();
    private int moreLayout;
    private OnLoadMoreListener moreListener;
    private int moreState = READY;

    public RecyclerArrayAdapter(Context context) {
    }

    /** Makes the holder for a row; every row type the app uses goes through here. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            data.addAll(items);
        }
        moreState = READY;
        notifyDataSetChanged();
    }

    /** The adapter's own list (not a copy). */
    public List<T> getAllData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Adds a footer inflated from {@code layoutRes} that calls {@code listener} when it is bound. */
    public void setMore(int layoutRes, OnLoadMoreListener listener) {
        moreLayout = layoutRes;
        moreListener = listener;
        moreState = READY;
        notifyDataSetChanged();
    }

    /** Hides the footer and stops asking for more until data is added again. */
    public void pauseMore() {
        if (moreState != PAUSED) {
            moreState = PAUSED;
            notifyDataSetChanged();
        }
    }

    private boolean footerShown() {
        return moreListener != null && moreState != PAUSED && !data.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data.size() + (footerShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == data.size() ? FOOTER_TYPE : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_TYPE) {
            return new BaseViewHolder<Object>(parent, moreLayout);
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < data.size()) {
            holder.setData(getItem(position));
        } else if (moreState == READY) {
            // Asked from a posted task: the listener may change the adapter, which is not
            // allowed while the RecyclerView is laying out.
            moreState = ASKED;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (moreState == ASKED && moreListener != null) {
                        moreListener.onLoadMore();
                    }
                }
            });
        }
    }
}
