/*
 * Setup-choice screen with a scan button and a manual button. Each forwards a debounced click to
 * the hosting activity through ConfigurationListener, which is bound in onAttach and cleared in
 * onDetach.
 */
package com.solnonia.vtlib.vbus.wifidirect;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ViewIds;

public class ConfigurationTypeFragment extends Fragment {

    ConfigurationListener listener;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the error is logged and listener
            // stays null.
            listener = (ConfigurationListener) activity;
        } catch (ClassCastException ex) {
            Log.e(ConfigurationTypeFragment.class.getSimpleName(),
                    "Activity must implement interface " + ConfigurationListener.class.getSimpleName(), ex);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding a detached activity.
        listener = null;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.fragment_wifi_direct_configuration_type, container, false);

        // set listeners
        v.findViewById(ViewIds.wifi_direct_scan_bt).setOnClickListener(new ScanClickListener(this));
        // Both click listeners read fragment.listener at click time, so they follow attach and
        // detach.
        v.findViewById(ViewIds.wifi_direct_manual_bt).setOnClickListener(new ManualClickListener(this));

        return v;
    }
}
