/*
 * Binds one transaction history record to a row of the newhistory layout for the history adapter's
 * list. The constructor looks up the row's views once, and setData fills them from the model each
 * time the row is shown. setData also turns a numeric status code into a label and a colour.
 */
package com.zenvorix.Adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.zenvorix.R;
import com.zenvorix.model.MDhistoryModel;

@SuppressWarnings("ALL")
class MdHistoryViewHolder extends BaseViewHolder<MDhistoryModel> {

    ImageView image;
    /**
     * Only date, txnid, operator_id, keyword, status, amount and mobile are looked up in the
     * constructor; the other fields stay null and setData does not touch them.
     */
    public TextView date, txnid, keyword, from, to, opening, credit, closing, debit, status, amount, type, mobile, operator_id;

    public MdHistoryViewHolder(ViewGroup parent) {
        super(parent, R.layout.newhistory);
        date = (TextView) $(R.id.date);
        txnid = (TextView) $(R.id.txn_id);
        operator_id = (TextView) $(R.id.operator_id);
        keyword = (TextView) $(R.id.keyword);
        status = (TextView) $(R.id.status);
        amount = (TextView) $(R.id.amount);
        mobile = (TextView) $(R.id.mobile);


    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setData(MDhistoryModel model) {

        date.setText(model.getRechargeDate());
        txnid.setText(model.getReference());
        keyword.setText(model.getOperator());
        operator_id.setText(model.getOperatortxnId());

        // Status codes are compared as strings. "1", "2" and "3" each set a label and a colour,
        // and because the codes differ, at most one branch runs. Any other code leaves the text
        // and colour the view already had, and a null status throws on equals.
        if (model.getStatus().equals("1")) {
            status.setText("Pending");
            status.setTextColor(Color.parseColor("#FF4500"));
        }
        if (model.getStatus().equals("2")) {
            status.setText("Sucess");
            // The eight-digit form puts an alpha byte first, so FF makes the green fully opaque.
            status.setTextColor(Color.parseColor("#FF07BA52"));
        }
        if (model.getStatus().equals("3")) {
            status.setText("Failed");
            status.setTextColor(Color.parseColor("#E22E2D"));
        }
        amount.setText("\u20b9 " +model.getAmount());
        mobile.setText(model.getUserTo());

    }
}
