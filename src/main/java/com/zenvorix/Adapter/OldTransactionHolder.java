/*
 * Binds one history record to a row of the mdlist_row layout, showing the parties, balances,
 * status and amount. The views are looked up in field initializers. setData fills them and works
 * out the closing balance from the opening, credit and debit amounts.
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
class OldTransactionHolder extends BaseViewHolder<MDhistoryModel> {

    ImageView image;

    public TextView operator_id;

    /**
     * Java runs these initializers after the super call in the constructor, so the mdlist_row
     * layout is already inflated when $ finds each view.
     */
    public TextView date = (TextView) $(R.id.date),
            txnid = (TextView) $(R.id.txn_id),
            keyword = (TextView) $(R.id.keyword),
            from = (TextView) $(R.id.from),
            to = (TextView) $(R.id.to),
            opening = (TextView) $(R.id.opening),
            credit = (TextView) $(R.id.credit),
            closing = (TextView) $(R.id.closing),
            debit = (TextView) $(R.id.debit),
            status = (TextView) $(R.id.status),
            amount = (TextView) $(R.id.amount),
            mobile = (TextView) $(R.id.mobile),
            type = (TextView) $(R.id.type);

    public OldTransactionHolder(ViewGroup parent) {
        super(parent, R.layout.mdlist_row);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setData(MDhistoryModel model) {

        date.setText(model.getRechargeDate());
        txnid.setText(model.getReference());
        keyword.setText(model.getOperator());
        from.setText(model.getUserFrom());
        from.setText(model.getUserFrom());
        to.setText(model.getUserTo());
        opening.setText(model.getOpBal());

            // All three values must parse as numbers. An opening of "100.5", a credit of "20" and a
            // debit of "10" show "110.5"; a non-numeric or null value throws.
            double cl = Double.parseDouble(model.getOpBal()) + Double.parseDouble(model.getCredit())
                    - Double.parseDouble(model.getDebit());
            // String.valueOf prints a double with at least one decimal, so 100 shows "100.0".
            // Because the sum runs before debit, credit, status and amount are set, a parse
            // failure leaves those views unfilled.
            closing.setText(String.valueOf(cl));
        debit.setText(model.getDebit());
        credit.setText(model.getCredit());

        // Uses the same mapping as the history row: "1" is Pending, "2" the success label and "3"
        // Failed. Other codes keep the view's previous text and colour.
        if (model.getStatus().equals("1")) {
            status.setText("Pending");
            status.setTextColor(Color.parseColor("#FF4500"));
        }
        if (model.getStatus().equals("2")) {
            status.setText("Sucess");
            status.setTextColor(Color.parseColor("#FF07BA52"));
        }
        if (model.getStatus().equals("3")) {
            status.setText("Failed");
            status.setTextColor(Color.parseColor("#E22E2D"));
        }
        // The rupee sign is put in front of the raw amount text.
        amount.setText("\u20b9 "+model.getAmount());
    }
}
