/*
 * Holds a list of retailer models and creates an MdViewHolder for each row, handing each one the
 * context given to the constructor.
 */
package com.zenvorix.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenvorix.model.DisModel;

import java.util.List;

public class Mdistributor_Adapter extends RecyclerArrayAdapter<DisModel> {

    /**
     * Kept so that each holder can reach the activity when its button is clicked.
     */
    Context cntxt;

    public Mdistributor_Adapter(Context context) {
        super(context);
        cntxt  = context;
    }

    /**
     * Every view type gets the same holder.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MdViewHolder(parent,cntxt);
    }

    @Override
    public List<DisModel> getAllData() {
        return super.getAllData();
    }


}
