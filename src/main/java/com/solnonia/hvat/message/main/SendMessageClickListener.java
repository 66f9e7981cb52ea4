/*
 * Sends the alert at once when both the SMS and phone permissions are held. Otherwise it requests
 * both with request code 0 and leaves the send to SendPermissionCallback.
 */
package com.solnonia.hvat.message.main;

import android.view.View;

import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;

class SendMessageClickListener implements View.OnClickListener {
    final MessageFragment fragment;

    SendMessageClickListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (PermissionHelper.hasPermission(fragment.getActivity(), Permission.SMS) && PermissionHelper.hasPermission(fragment.getActivity(), Permission.Phone)) {
            fragment.sendMessage();
        } else {
            // The callback keeps this listener so it can reach the fragment once the user answers
            // the request.
            new PermissionHelper(fragment.getActivity()).requestPermissions(new Permission[]{Permission.SMS, Permission.Phone}, 0, new SendPermissionCallback(this));
        }
    }
}
