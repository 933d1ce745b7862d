// Small stand-in for the EasyRecyclerView library, written for this app: a row holder that
// inflates its own layout and is given its item through setData.
package com.jude.easyrecyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    /** Inflates {@code layoutRes} with {@code parent}'s layout params, not attached to it. */
    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /** The view with this id in the row, or null. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V $(int id) {
        return (V) itemView.findViewById(id);
    }

    /** Shows {@code data} in the row; the app's holders override it. */
    public void setData(M data) {
    }
}
