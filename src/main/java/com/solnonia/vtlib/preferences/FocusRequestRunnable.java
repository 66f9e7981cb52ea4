/*
 * Runnable that gives input focus to the view it was built with whenever it is run.
 */
package com.solnonia.vtlib.preferences;

import android.view.View;

class FocusRequestRunnable implements Runnable {
    final HosPreferenceFragment fragment;
    final View view;

    FocusRequestRunnable(HosPreferenceFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        view.requestFocus();
    }
}
