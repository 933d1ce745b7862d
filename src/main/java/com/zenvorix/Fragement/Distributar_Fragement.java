/*
 * Shows the distributor menu: it sets the shared title bar in MainActivity, then opens one of four
 * fragments when the matching menu entry is tapped. Each fragment is shown through replaceFragment
 * with a title string and true as its last argument.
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

public class Distributar_Fragement extends BaseAppFragments implements View.OnClickListener{

    TextView add_distributor,distributor_list,recharge_distributor,kit_transfer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.distributar_fragemnet, container, false);
        MainActivity.title.setText("Distributor");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        initview(view);
       return view;
    }

    /**
     * All four entries share this fragment as their click listener, and onClick tells them apart.
     */
    private void initview(View view) {

        add_distributor=view.findViewById(R.id.add_distributor);
        distributor_list=view.findViewById(R.id.distributor_list);
        recharge_distributor=view.findViewById(R.id.recharge_distributor);
        kit_transfer=view.findViewById(R.id.kit_transfer);

        add_distributor.setOnClickListener(this);
        recharge_distributor.setOnClickListener(this);
        distributor_list.setOnClickListener(this);
        kit_transfer.setOnClickListener(this);

    }

    /**
     * The clicked view is compared by identity with each field. Only one can match, so each click
     * makes at most one replaceFragment call.
     */
    @Override
    public void onClick(View view) {

        if(view==add_distributor){

            replaceFragment(getActivity(),new AddDistributor_Fragement(),"Add Distributor",true);
        }

        if(view==recharge_distributor){
            replaceFragment(getActivity(),new Recharge_Distributor_Fragement(),"Recharge Distributor",true);
        }

        if(view==distributor_list){

            replaceFragment(getActivity(),new Distributor_list_Fragement(),"Distributor",true);
        }

        if(view==kit_transfer){
            replaceFragment(getActivity(),new KitTransfer_Fragement(),"Add Distributor",true);
        }

    }
}
