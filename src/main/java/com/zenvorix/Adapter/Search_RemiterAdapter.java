/*
 * Lists remitter models and creates a Search_RemiterAdapterViewHolder for each row, passing it the
 * constructor's context.
 */
package com.zenvorix.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenvorix.model.RemiterModel;

import java.util.List;

public class Search_RemiterAdapter extends RecyclerArrayAdapter<RemiterModel> {

    /**
     * Passed to every holder, which uses it to start the detail activity.
     */
    Context cntxt;

    public Search_RemiterAdapter(Context context) {
        super(context);
        cntxt  = context;
    }

    /**
     * viewType is ignored; every row gets the same holder.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new Search_RemiterAdapterViewHolder(parent,cntxt);
    }

    /**
     * Returns the base adapter's list unchanged.
     */
    @Override
    public List<RemiterModel> getAllData() {
        return super.getAllData();
    }


}
