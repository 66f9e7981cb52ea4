/*
 * Runs state updates on a background worker thread: it reads the stored state, works out the new
 * one and saves it only when it differs. An explicit key from the intent sets the state directly.
 * Without a key, the current state resolves the next state from the background account.
 */
package com.solnonia.hvat.commandalkon.state;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hvat.commandalkon.prefs.CommandAlkonPreferences;
import com.solnonia.vtlib.app.AccountSessionManager;

public class CommandAlkonStateService extends IntentService {
	private IVtAccount account;
	
	public CommandAlkonStateService() {
		super("CommandAlkonStateService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		AccountSessionManager mgr = AccountSessionManager.getInstance(this);
		// The account is fetched once when the service is created and reused for each intent it
		// handles.
		account = mgr.getBackgroundServiceAccount();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		CommandAlkonPreferences preferences = CommandAlkonPreferences.getInstance(this);
		CommandAlkonState currentState = preferences.getState();
		
		CommandAlkonState newState;
		String stateKey = intent.getExtras().getString("com.solnonia.hvat.commandalkon.STATE_CHANGE_KEY");
		// A missing or empty key means the next state is computed from the current state and the
		// account.
		if (TextUtils.isEmpty(stateKey)) {
			newState = currentState.resolveState(account);
		} else {
			// valueOf needs an exact constant name; an unknown name throws
			// IllegalArgumentException.
			newState = CommandAlkonState.valueOf(stateKey);
		}
		
		if (newState != currentState) {
			// Only need to perform action if state has changed
			preferences.setState(newState);
		}
		
		// Releases the wake lock taken by the receiver's startWakefulService.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}
}
