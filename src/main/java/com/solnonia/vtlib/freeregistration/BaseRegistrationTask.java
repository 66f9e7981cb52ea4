/*
 * Runs a free-account registration as an AsyncTask. onPreExecute shows a progress dialog,
 * doInBackground sends an HTTP GET built from the configured protocol, server name, registration
 * resource and getRequestParams, and onPostExecute passes the resulting string to handleResponse
 * on the UI thread. A null string leads to a generic error dialog. A string that looks like an
 * error leads to a cleaned-up failure dialog, and any other string, such as the body of a 200
 * reply, counts as success and calls onSuccess. Subclasses supply the activity, the fragment
 * manager, the success action and, optionally, the parameters and dialog title.
 */
package com.solnonia.vtlib.freeregistration;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.util.Log;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.dialogs.ProgressDialogFragment;
import com.solnonia.vtlib.http.HttpHelper;
import com.solnonia.vtlib.http.HttpResponse;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BaseRegistrationTask extends AsyncTask<Void, Void, String> {

    /**
     * This field is static and so is shared by every instance. Each onPreExecute overwrites it,
     * and handleResponse dismisses whatever it refers to at that moment.
     */
    private static ProgressDialogFragment progressDialog;

    protected abstract FragmentManager getFragmentManager();
    protected abstract Activity getActivity();
    protected abstract void onSuccess();

    @Override
    protected String doInBackground(Void... params) {
        return performRegistration(params);
    }

    @Override
    protected void onPostExecute(String error) {
        handleResponse(error);
    }

    @Override
    protected void onPreExecute() {
        // Reusing a dialog already attached under this tag stops a second progress dialog from
        // being added.
        progressDialog = (ProgressDialogFragment) getFragmentManager().findFragmentByTag("ProgressDialog");
        if (progressDialog == null) {
            progressDialog = ProgressDialogFragment.newInstance("", "Please wait while your request is being processed.");
        }
        progressDialog.show2(getFragmentManager());
    }

    /**
     * Returns null only when the request or the response handling inside the try throws. A non-200
     * status or a failed body read instead returns the fixed fallback message from
     * readResponseBody.
     */
    protected String performRegistration(Void... params) {
        final String resource = getActivity().getResources().getString(ResourceIds.api_free_account_registration);
        final String hostname = UserPreferenceUtils.getServerName(getActivity());
        final String protocol = AppPreferences.getHttpProtocol(getActivity());
        HttpResponse resp;
        String error = null;
        try {
            resp = HttpHelper.get(protocol, hostname, resource, getRequestParams());
            error = readResponseBody(resp);
        } catch (Exception e) {
            Log.e("SigUpActivity", "Error registration process.", e);
        }
        return error;
    }

    /**
     * A null result means the request itself failed, so the generic signup error is shown. Any
     * non-null body is left to showFailure to classify.
     */
    protected void handleResponse(String error) {
        progressDialog.dismissIfAdded();
        if (error != null) {
            showFailure(error);
        } else {
            MessageDialogFragment f = MessageDialogFragment.newInstance(getDialogTitle(), getActivity().getString(ResourceIds.signup_error_message), null, null);
            f.show(getFragmentManager(), "SignUpActivity");
        }
    }

    private void showFailure(String error) {
        // Only text starting with "Error:", or exactly the fallback message, counts as failure,
        // and any other body, including an empty one, calls onSuccess. For example, "Error:
        // Account name, and hardware id already registered" loses its three prefixes to become
        // "already registered" and is shown as "Already registered".
        if (error != null && (error.startsWith("Error:") || error.equals("An error occurred while processing the activation token request."))) {
            String cleanError = error.replace("Error: ", "").replace("Account name, ", "").replace("and hardware id ", "");
            String title = getDialogTitle();
            MessageDialogFragment f = MessageDialogFragment.newInstance(title, cleanError.substring(0, 1).toUpperCase(Locale.getDefault()) + cleanError.substring(1), null, null);
            f.show(getFragmentManager(), "SignUpActivity");
        } else {
            onSuccess();
        }
    }

    /**
     * Only status 200 returns the body. Any other status, or an exception while reading, returns
     * the fixed message that showFailure treats as a failure.
     */
    private String readResponseBody(HttpResponse resp) {
        if (resp.getStatusCode() == 200) {
            try {
                return HttpHelper.readStream(resp.getBody());
            } catch (Exception e) {
                Log.e(getClass().getSimpleName(), "Error reading response", e);
            }
        }
        return "An error occurred while processing the activation token request.";
    }

    /**
     * The default sends no query parameters, and subclasses override this to add form data.
     */
    public Map<String, String> getRequestParams() {
        return new HashMap<String, String>();
    }

    /**
     * Subclasses can override this title, which is used for both the generic and the cleaned-up
     * error dialogs.
     */
    public String getDialogTitle() {
        return "Registration Failed";
    }
}
