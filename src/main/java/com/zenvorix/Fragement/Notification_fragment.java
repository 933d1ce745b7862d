/*
 * Inflates the notification layout, sets MainActivity's shared title to "Notification" and shows
 * its back controls; the screen itself does nothing more.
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
 * Notification screen of the bottom bar.
 */
public class Notification_fragment extends BaseAppFragments {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification, container, false);
        // MainActivity's static title, back and backicon views must already be set, or these calls
        // throw NullPointerException.
        MainActivity.title.setText("Notification");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);
        return view;
    }
}
