/*
 * Sends a password change request on a background thread and reports the outcome on the main
 * thread. Parameters arrive as the new password, then the current one. Both are Base64-encoded as
 * UTF-8 and sent as the "new" and "old" fields for the current account. The result is the new
 * password on success, or null if the request throws ServiceException. onPostExecute hands that
 * result to the listener given earlier through setListener.
 */
package com.solnonia.vtlib.password;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.error.ServiceException;
import com.solnonia.vtlib.network.ApiRequests;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class ChangePasswordTask extends AsyncTask<String,Void,String> {

    private static final String TAG = ChangePasswordTask.class.getSimpleName();

    private static final Charset utf8Charset = Charset.forName("UTF-8");

    private Context context;
    private PasswordChangeListener listener;

    @Override
    protected String doInBackground(String... params) {
        return changePassword(params);
    }

    @Override
    protected void onPostExecute(String password) {
        notifyListener(password);
    }

    public ChangePasswordTask(Context context){
        this.context = context;
    }

    public ChangePasswordTask setListener(PasswordChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs on the background thread via doInBackground; params must hold at least two non-null
     * strings, ordered new, then current.
     */
    public String changePassword(String...params){
        String newPass = params[0];
        String currentPass = params[1];
        // Base64.DEFAULT adds a trailing newline to the encoded text.
        String encodedNewPass = Base64.encodeToString(newPass.getBytes(utf8Charset), Base64.DEFAULT);
        String encodedCurrentPass = Base64.encodeToString(currentPass.getBytes(utf8Charset), Base64.DEFAULT);
        String request = context.getString(ResourceIds.api_change_password);
        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("new", encodedNewPass);
        params2.put("old", encodedCurrentPass);
        Account account = AccountUtils.getCurrentAccount(context);
        try {
            ApiRequests.getResource(context, account, request, params2);
        } catch (ServiceException e) {
            Log.e(TAG, e.getLocalizedMessage());
            // A null result tells the listener the change failed.
            newPass = null;
        }
        return newPass;
    }

    protected void notifyListener(String password) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.onPasswordChanged(password);
        }
    }
}
