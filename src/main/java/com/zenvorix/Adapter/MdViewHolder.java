/*
 * Binds one retailer record to a row of the allretailer layout, showing name, mobile, two balances
 * and an active flag. The row's button opens the retailer recharge fragment in the host activity
 * and passes the retailer's mobile and name to it as an argument.
 */
package com.zenvorix.Adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.zenvorix.Fragement.Recharge_HomeRetailer;
import com.zenvorix.R;
import com.zenvorix.model.DisModel;

@SuppressWarnings("ALL")
class MdViewHolder extends BaseViewHolder<DisModel> {

    public TextView name, mobile,balance,retailerblnce,status;
    Button recharge_retailer;

    ImageView image;
    /**
     * Used to reach the activity's fragment manager; it must be a FragmentActivity or the cast in
     * the click handler fails.
     */
    Context context;

    public MdViewHolder(ViewGroup parent, Context cntxt) {
        super(parent, R.layout.allretailer);
        context = cntxt;
        name = (TextView) $(R.id.txtname);
        mobile = (TextView) $(R.id.txtmobile);
        balance = (TextView) $(R.id.txtblnce);
        retailerblnce = (TextView) $(R.id.retailerblnce);
        status = (TextView) $(R.id.status);
        recharge_retailer = (Button) $(R.id.recharge_retailer);

    }

    @Override
    public void setData(final DisModel model) {

        name.setText(model.getName());
        mobile.setText(model.getMobile());
        balance.setText(model.getBalance());
        retailerblnce.setText(model.getRetailerbalance());

        // The listener is set again on every bind and captures the final model, so a recycled row
        // opens the recharge screen for the record it now shows.
        recharge_retailer.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {

                Recharge_HomeRetailer ldf = new Recharge_HomeRetailer();
                Bundle args = new Bundle();
                // The argument joins mobile and name; for example, mobile "9000000000" and name
                // "Shop" give "9000000000 ( Shop )".
                args.putString("mobile", model.getMobile()+ " ( "+model.getName()+" ) ");
                // The arguments are attached before the transaction below, which replaces the
                // content of layout_container; commit schedules the transaction rather than
                // running it at once.
                ldf.setArguments(args);

                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, ldf).commit();
            }
          });


        // Only the exact string "true" counts as active. "false", "TRUE" or any other text shows
        // InActive, and a null status throws.
        if (model.getStatus().equals("true")){
            status.setText("Active");
        }else
        {
            status.setText("InActive");
        }
    }
}
