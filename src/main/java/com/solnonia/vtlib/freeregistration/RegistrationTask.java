/*
 * Supplies the sign-up screen's form values as registration request parameters and, on success,
 * returns the entered email to the calling activity. It draws its fragment manager and context
 * from that SignUpActivity.
 */
package com.solnonia.vtlib.freeregistration;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Build;

import com.solnonia.vtlib.ResourceIds;

import java.util.HashMap;
import java.util.Map;

class RegistrationTask extends BaseRegistrationTask {

	/**
	 * Holds the activity whose package-private fields are read for the form values.
	 */
	final SignUpActivity activity;
	
	RegistrationTask(SignUpActivity signUpActivity) {
		activity = signUpActivity;
	}

	@Override
	public Map<String, String> getRequestParams() {
		// The email is sent twice, once as accountName and once as email, so both parameters
		// always carry the same value.
		String email = activity.emailField.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountName", email);
        params.put("phoneNumber", activity.phoneField.getText().toString());
        params.put("email", email);
        params.put("firstName", activity.firstNameField.getText().toString());
        params.put("lastName", activity.lastNameField.getText().toString());
        // The device's Build.SERIAL value is sent as the hardware identifier.
        params.put("hardwareId", Build.SERIAL);
        // The parent account token is read from a string resource rather than typed by the user.
        params.put("parentAccountToken", activity.getString(ResourceIds.signup_account_parent_token));
		
		return params;
	}

	@Override
	protected FragmentManager getFragmentManager() {
		return activity.getFragmentManager();
	}

	@Override
	protected Activity getActivity() {
		return activity;
	}

    @Override
    protected void onSuccess() {
        Intent intent = new Intent();
        intent.putExtra("result_intent_extra_email", activity.emailField.getText().toString());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
