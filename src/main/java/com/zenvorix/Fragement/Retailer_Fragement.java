/*
 * Shows a retailer menu of four text entries. Tapping an entry replaces the current fragment with
 * the matching screen (add retailer, recharge retailer, retailer list or kit transfer) by calling
 * replaceFragment with the activity, the new fragment, a tag and true.
 */
package com.zenvorix.Fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;

public class Retailer_Fragement extends BaseAppFragments implements View.OnClickListener
{
    TextView add_distributor,distributor_list,recharge_distributor,kit_transfer;

    /**
     * Sets the shared title bar text and shows the back controls each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.retailer_fragement, container, false);
        MainActivity.title.setText("Retailer");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);

        initview(view);
        return view;
    }

    /**
     * The fragment itself is the click listener for all four entries.
     */
    private void initview(View view) {
        add_distributor=(TextView)view.findViewById(R.id.add_distributor);
        distributor_list=(TextView)view.findViewById(R.id.distributor_list);
        recharge_distributor=(TextView)view.findViewById(R.id.recharge_distributor);
        kit_transfer=(TextView) view.findViewById(R.id.kit_transfer);

        add_distributor.setOnClickListener(this);
        recharge_distributor.setOnClickListener(this);
        distributor_list.setOnClickListener(this);
        kit_transfer.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is compared by identity with each field. The checks are separate ifs,
        // but a view can equal at most one field, so each tap opens exactly one screen.
        if(view==add_distributor)
        {
            replaceFragment(getActivity(), new AddRetailer(),"Add Retailer",true);
        }
        if(view==recharge_distributor)
        {
            replaceFragment(getActivity(),new Recharge_Retailer_fragement(),"Recharge retailer",true);
        }
        if (view==distributor_list)
        {
            replaceFragment(getActivity(),new Retailer_List_fragement(),"Retailer",true);
        }
        if (view==kit_transfer) {
            replaceFragment(getActivity(), new KitTransfer_Fragement(), "Add Distributor", true);
        }
    }
}
