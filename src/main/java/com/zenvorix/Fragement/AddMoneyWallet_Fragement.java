/*
 * Shows the wallet screen: it inflates the layout, sets the shared title and back controls on
 * MainActivity, and fills the balance view with MainActivity.s_blnce after a rupee sign.
 */
package com.zenvorix.Fragement;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;

public class AddMoneyWallet_Fragement extends BaseAppFragments{
    TextView blnce,debit_txt,credit_txt,netxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_money_wallet, container, false);

        MainActivity.title.setText("Add Money To Wallet");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        initview(view);
        return view;
    }

    private void initview(View view) {
        blnce = (TextView) view.findViewById(R.id.dasblnc);
        debit_txt = (TextView) view.findViewById(R.id.debit_txt);
        credit_txt = (TextView) view.findViewById(R.id.credit_txt);
        netxt = (TextView) view.findViewById(R.id.net_txt);

        // The balance is read once from a static on MainActivity while the view is built, so later
        // changes to it appear only when the view is recreated.
        blnce.setText("\u20B9 "+MainActivity.s_blnce);

    }
    /**
     * Needs initview to have run first, since that sets all four TextViews; only the regular face
     * is applied.
     */
    private void setfont() {


        Typeface facer = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_regular.ttf");
        Typeface facerB = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_bold.ttf");
        Typeface facei = Typeface.createFromAsset(getActivity().getAssets(), "fonts/roboto_light.ttf");
        blnce.setTypeface(facer);
        debit_txt.setTypeface(facer);
        credit_txt.setTypeface(facer);
        netxt.setTypeface(facer);

    }
}
