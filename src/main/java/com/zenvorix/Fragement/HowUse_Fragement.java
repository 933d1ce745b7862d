/*
 * Inflates the howuse layout, sets MainActivity's shared title to "How to Use" and shows its back
 * controls; the screen itself does nothing more.
 */
package com.zenvorix.Fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;

/**
 * How to use screen of the retailer drawer.
 */
public class HowUse_Fragement extends BaseAppFragments {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.howuse, container, false);
        // MainActivity's static title, back and backicon views must already be set, or these calls
        // throw NullPointerException.
        MainActivity.title.setText("How to Use");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        return view;
    }
}
