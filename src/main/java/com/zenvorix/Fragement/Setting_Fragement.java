/*
 * Shows the Settings screen: it sets the shared MainActivity title bar to "Settings" with the back
 * controls visible and wires the reset-password row. Tapping that row replaces the current
 * fragment with Resetpass_Fragement through replaceFragment.
 */
package com.zenvorix.Fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;

public class Setting_Fragement extends BaseAppFragments implements View.OnClickListener{

    LinearLayout resetpass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting, container, false);

        MainActivity.title.setText("Settings");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);

        initview(view);
        return view;
    }

    private void initview(View view) {

        resetpass = (LinearLayout)view.findViewById(R.id.resetpass);
        resetpass.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The tapped view is matched by reference against the reset-password row; any other view
        // does nothing.
        if(view==resetpass){
            replaceFragment(getActivity(), new Resetpass_Fragement(), Resetpass_Fragement.class.getSimpleName(), true);
        }
    }
}
