/*
 * Sends the password-reset request in the background and reduces the reply to one String: null for
 * success, otherwise an error message. deliverResult stores that String on the dialog and shows it
 * at once only while the dialog is resumed; otherwise the dialog replays it on resume.
 */
package com.solnonia.vtlib.authentication;

import android.os.AsyncTask;
import android.util.Log;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.http.HttpHelper;
import com.solnonia.vtlib.http.HttpResponse;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;
import com.solnonia.vtlib.util.XmlUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

class PasswordResetTask extends AsyncTask<String,Integer,String> {

	final PasswordResetDialog owner;

	public PasswordResetTask(PasswordResetDialog dialog) {
		super();
		owner = dialog;
	}

	@Override
	protected String doInBackground(String... params) {
		return requestReset(params);
	}

	@Override
	protected void onPostExecute(final String error) {
		deliverResult(error);
	}

	/**
	 * Builds a GET from the configured protocol, server name and path resource, with response=xml
	 * and email set to the first parameter. An IOException becomes the generic error message.
	 */
	protected String requestReset(String ...params) {
        String result;

		try {
			String email = params[0];

			String path = owner.getResources().getString(ResourceIds.api_password_reset);
			String protocol = AppPreferences.getHttpProtocol(owner.getActivity());
			String server = UserPreferenceUtils.getServerName(owner.getActivity());

			Map<String, String> args = new HashMap<>();
			args.put("response", "xml");
			args.put("email", email);

			HttpResponse resp = HttpHelper.get(protocol, server, path, args);
            result = parseResponse(resp);
		} catch( IOException e ) {
			Log.e("PasswordResetDialog", "Error reseting password.", e);
            result = "An error occurred while processing the password request.";
		}

        return result;
	}

	/**
	 * Only a 200 status whose body is exactly "OK" means success. A body starting with <Error> and
	 * carrying ErrorCode 13300 or 11001 yields the server's Message text. Any other code, status
	 * or body, or any parse exception, yields the generic message; for example, a 500 status falls
	 * straight through to it.
	 */
	private String parseResponse(HttpResponse resp) {
		if( resp.getStatusCode() == 200 ) {
			try {
				String s = HttpHelper.readStream(resp.getBody());
				
				if( "OK".equals(s) ) return null;

				if( s.startsWith("<Error>") ) {
					Document doc = XmlUtils.parseDocument(s);
					int errCode = Integer.parseInt(doc.getElementsByTagName("ErrorCode").item(0).getTextContent());
					if( errCode == 13300 || errCode == 11001 ) {
						return doc.getElementsByTagName("Message").item(0).getTextContent();
					}
				}
			} catch( Exception e ) {
				Log.e("PasswordResetDialog", "Error reading response", e);
			}
		}
        return "An error occurred while processing the password request.";
	}

	protected void deliverResult(final String error) {
		// The error is stored before the paused check, so onResume can still show a result that
		// arrived while the dialog was paused.
		owner.pendingError = error;
		if( !owner.paused ) {
			owner.showResult(error);
		}
	}
}
