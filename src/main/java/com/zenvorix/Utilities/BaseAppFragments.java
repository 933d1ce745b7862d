/*
 * Adds shared helpers to a support-library Fragment that screens can extend: a short toast, a
 * check for a live network connection, and a fragment swap into the activity's layout_container
 * view. Each helper works through the fragment's own activity or one passed in.
 */
package com.zenvorix.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.zenvorix.R;

public class BaseAppFragments extends Fragment {

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs the fragment to be attached, since the connectivity service is read from its activity;
     * it returns true only when an active network exists and is both available and connected.
     */
    public boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        ConnectivityManager conMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;

        } else {
            return false;
        }

    }

    public void replaceFragment(FragmentActivity activity, Fragment fragment, String fragmentId, boolean isBackStackNeeded) {
        FragmentTransaction ft = activity.getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.layout_container, fragment,
                fragmentId);
        // Adding the transaction to the back stack with no name lets the Back button undo this
        // replacement and bring back the previous fragment.
        ft.addToBackStack(null);
        ft.commit();
    }
}
