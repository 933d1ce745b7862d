/*
 * Lists history models through OldTransactionHolder, whose rows show opening, credit and debit
 * amounts and a computed closing balance.
 */
package com.zenvorix.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.zenvorix.model.MDhistoryModel;

import java.util.List;

public class OldTransactionAdapter extends RecyclerArrayAdapter<MDhistoryModel> {

    public OldTransactionAdapter(Context context) {
        super(context);
    }

    /**
     * viewType is ignored; every row is an OldTransactionHolder.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new OldTransactionHolder(parent);
    }

    /**
     * Returns the base adapter's list unchanged.
     */
    @Override
    public List<MDhistoryModel> getAllData() {
        return super.getAllData();
    }


}
