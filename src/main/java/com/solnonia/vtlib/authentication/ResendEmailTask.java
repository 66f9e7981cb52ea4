/*
 * Re-sends the sign-up email through the shared registration task base class, supplying the
 * request parameters, a failure title and the fragment's host activity. The fragment's
 * accountName, which is the sign-up email, is sent both as accountName and as email, with
 * resetPassword set to "true". On success it shows a confirmation naming that address.
 */
package com.solnonia.vtlib.authentication;

import android.app.Activity;
import android.app.FragmentManager;

import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.freeregistration.BaseRegistrationTask;

import java.util.HashMap;
import java.util.Map;

class ResendEmailTask extends BaseRegistrationTask {

    final AuthenticatorFragment fragment;

    ResendEmailTask(AuthenticatorFragment af) {
        super();
        fragment = af;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("accountName", fragment.accountName);
        requestParams.put("resetPassword", "true");
        requestParams.put("email", fragment.accountName);

        return requestParams;
    }

    @Override
    public String getDialogTitle() {
        return "Email Resend Failed";
    }

    @Override
    protected FragmentManager getFragmentManager() {
        // Uses the host activity's fragment manager rather than the fragment's own.
        return fragment.activity.getFragmentManager();
    }

    @Override
    protected Activity getActivity() {
        return fragment.activity;
    }

    @Override
    protected void onSuccess() {
        MessageDialogFragment.newInstance(
                "Email Resent",
                "Another email was sent to: " + fragment.accountName + ". Thank you.",
                null,
                null).show(getFragmentManager(), "Reset Email");
    }
}
