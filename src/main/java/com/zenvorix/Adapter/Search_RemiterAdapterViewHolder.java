/*
 * Binds one remitter record to a remiter_row card and opens the Remiter_Detail activity from its
 * proceed button. A beneficiary name equal to the string "blank" marks a record with no
 * beneficiary. For such a record the beneficiary section is hidden and the detail screen gets "No"
 * instead of "yes" in its value extra. All other extras are the same in both cases.
 */
package com.zenvorix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.zenvorix.AllActivity.Remiter_Detail;
import com.zenvorix.R;
import com.zenvorix.model.RemiterModel;

@SuppressWarnings("ALL")
class Search_RemiterAdapterViewHolder extends BaseViewHolder<RemiterModel> {

    /**
     * Used to build and start the detail intent.
     */
    Context context;
    ImageView image;
    public TextView balance, sender_name, mobile, limit_month, limit_year;
    public CardView cardView;
    Button proceed;
    LinearLayout benfici_layout;

    public Search_RemiterAdapterViewHolder(ViewGroup parent, Context cntxt) {
        super(parent, R.layout.remiter_row);
        this.context = cntxt;
        balance = (TextView) $(R.id.balance);
        sender_name = (TextView) $(R.id.sender_name);
        mobile = (TextView) $(R.id.mobile);
        limit_month = (TextView) $(R.id.limit_month);
        limit_year = (TextView) $(R.id.limit_year);
        cardView = (CardView) $(R.id.card_view);
        proceed = (Button) $(R.id.proceed);
        benfici_layout = (LinearLayout) $(R.id.benf_layout);

    }

    @Override
    public void setData(final RemiterModel model) {

        // The balance view shows getSno, and the mobile view shows getBenificery_acc.
        balance.setText(model.getSno());
        sender_name.setText(model.getBenfificery_name());
        mobile.setText(model.getBenificery_acc());
        limit_month.setText(model.getLimit_left_month());
        limit_year.setText(model.getLimit_left_year());

        // Visibility is set in both branches because rows are recycled; without the else, a layout
        // hidden for one record would stay hidden for a later record that has a beneficiary. A
        // null name throws here.
        if (model.getBenfificery_name().equals("blank"))
        {
            benfici_layout.setVisibility(View.GONE);
        }else{
            benfici_layout.setVisibility(View.VISIBLE);
        }

        // The listener captures the final model and is replaced on each bind, so it acts on the
        // record the row shows.
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches send the same ten extras, including b_name even when it is
                // "blank". Only value differs: "No" for a record with no beneficiary and "yes"
                // otherwise, with that exact casing.
                if (model.getBenfificery_name().equals("blank")) {
                    Intent i = new Intent(context, Remiter_Detail.class);
                    i.putExtra("value", "No");
                    i.putExtra("b_name", model.getBenfificery_name());
                    i.putExtra("b_acc", model.getBenificery_acc());
                    // The IFSC code, the IMPS and NEFT flags and the two status fields are not
                    // shown in the row, but they are carried to the detail screen.
                    i.putExtra("b_ifsc", model.getBank_ifsc());
                    i.putExtra("enable_imps", model.getEnabled_imps());
                    i.putExtra("enable_neft", model.getEnabled_neft());
                    i.putExtra("status", model.getStatus());
                    i.putExtra("veri_status", model.getVeri_status());
                    i.putExtra("remiter_id", model.getRemiter_Id());
                    i.putExtra("ben_id", model.getBen_Id());
                    context.startActivity(i);

                }else {
                    Intent i = new Intent(context, Remiter_Detail.class);
                    i.putExtra("value", "yes");
                    i.putExtra("b_name", model.getBenfificery_name());
                    i.putExtra("b_acc", model.getBenificery_acc());
                    i.putExtra("b_ifsc", model.getBank_ifsc());
                    i.putExtra("enable_imps", model.getEnabled_imps());
                    i.putExtra("enable_neft", model.getEnabled_neft());
                    i.putExtra("status", model.getStatus());
                    i.putExtra("veri_status", model.getVeri_status());
                    i.putExtra("remiter_id", model.getRemiter_Id());
                    i.putExtra("ben_id", model.getBen_Id());
                    context.startActivity(i);
                }
            }
        });


    }
}
