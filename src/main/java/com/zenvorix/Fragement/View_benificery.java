/*
 * Inflates the add-sender layout and sets the shared MainActivity title bar to "Add Sender" with
 * the back controls visible. It attaches no listeners and reads no fields from the layout.
 */
package com.zenvorix.Fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvorix.AllActivity.MainActivity;
import com.zenvorix.R;
import com.zenvorix.Utilities.BaseAppFragments;

public class View_benificery extends BaseAppFragments {

    EditText benifecery_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addsender_frag, container, false);

        MainActivity.title.setText("Add Sender");
        MainActivity.back.setVisibility(View.VISIBLE);
        MainActivity.backicon.setVisibility(View.VISIBLE);

        return view;
    }
}
