/*
 * Sets the Quick Pay title and back controls, then starts a ZXing QR scan at once through an
 * IntentIntegrator bound to the host activity, so the scan result is delivered to that activity's
 * onActivityResult rather than to this fragment.
 */
package com.zenvorix.Fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidnetworking.AndroidNetworking;
import com.google.zxing.integration.android.IntentIntegrator;
import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;

public class Quick_Pay_Fragement extends BaseAppFragments {
    private IntentIntegrator qrScan;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quickpay, container, false);
        MainActivity.title.setText("Quick Pay");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        AndroidNetworking.initialize(getActivity());
        qrScan = new IntentIntegrator(getActivity());
        qrScan.initiateScan();
        return view;
    }
}
