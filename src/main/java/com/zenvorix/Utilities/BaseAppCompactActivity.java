package com.zenvorix.Utilities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.zenvorix.R;

/**
 * Base of every activity: network check, toasts, the runtime permissions the app uses,
 * navigation and fragment placement in R.id.layout_container.
 */
public class BaseAppCompactActivity extends AppCompatActivity {

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS};

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean isInternetOn() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected();
    }

    public boolean checkPermissions() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void setPermissions() {
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
    }

    /**
     * Starts the given activity; the caller finishes itself.
     */
    public void sendToNextActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * Sets the screen's own R.id.toolbar as the action bar with the given title and a back arrow.
     */
    public void setUpToolbarByName(String name) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(name);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Puts the fragment into R.id.layout_container on the back stack, so Back returns to the
     * previous fragment.
     */
    public void replaceFragment(FragmentActivity activity, Fragment fragment, String fragmentId, boolean isBackStackNeeded) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_container, fragment, fragmentId);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Adds the first fragment of the screen into R.id.layout_container, off the back stack, so that
     * Back never leaves the container empty.
     */
    public void addFragment(FragmentActivity activity, Fragment fragment, String fragmentId, boolean isBackStackNeeded) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.layout_container, fragment, fragmentId)
                .commit();
    }
}
