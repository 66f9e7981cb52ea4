/*
 * Shows a non-cancelable dialog that starts an expedited sync per account and follows its progress
 * via local broadcasts. Each request is registered with SyncRequester, and its returned id is
 * mapped to the account in pendingAccounts. Progress and completion come in through the static
 * hooks. The instance is retained, so syncs start only once. When done, it reports to a target
 * fragment or an AccountSyncListener activity and dismisses.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.sync.request.SyncObjectType;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncPriority;
import com.solnonia.vtlib.sync.syncadapter.SyncRequest;
import com.solnonia.vtlib.sync.syncadapter.SyncRequestBuilder;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.List;

public class SyncProgressDialog extends DialogFragment {
	/**
	 * Request code checked in onActivityResult. A result with this code and RESULT_OK restarts
	 * syncs for the accounts in finishedAccounts.
	 */
	static int REQUEST_CODE = 1;

	private List<Account> accounts;
	
    private TextView objectLabel;
    private TextView objectProgressLabel;
    private ProgressBar objectProgressBar;

    /**
     * Package-visible so they can be set before updateProgress draws them. bindViews reapplies
     * them when the dialog view is rebuilt.
     */
    int progressValue;
	int progressMax;
	/**
	 * Object type passed to each request as its count type, read from the arguments.
	 */
	SyncObjectType dismissRequestType;
	/**
	 * Maps each request id returned by SyncRequester to its account. Its size drives the account
	 * progress.
	 */
	SparseArray<Account> pendingAccounts = new SparseArray<>();
	List<Account> finishedAccounts = new ArrayList<>();
	private BroadcastReceiver syncReceiver = new SyncReceiver(this);
	private TextView accountLabel;
	private TextView accountProgressLabel;
	private ProgressBar accountProgressBar;

	// Static access to the private progress and result handlers.
	static void onSyncProgress(SyncProgressDialog dialog, String objectName) {
		dialog.updateProgress(objectName);
	}

	static void onSyncFinished(SyncProgressDialog dialog, int resultCode) {
		dialog.dismissWithResult(resultCode);
	}

	public static SyncProgressDialog newInstance(Account account, SyncRequestType syncRequestType, SyncObjectType requestTypeToDismiss, boolean dismissable) {
		ArrayList<Account> accounts = new ArrayList<>();
		accounts.add(account);
		return newInstance(accounts, syncRequestType, requestTypeToDismiss, dismissable);
	}

	public static SyncProgressDialog newInstance(ArrayList<Account> accounts, SyncRequestType syncRequestType, SyncObjectType requestTypeToDismiss, boolean dismissable) {
		Bundle args = new Bundle();
		args.putSerializable("syncRequestType", syncRequestType);
		args.putSerializable("dismissDialogSyncRequestType", requestTypeToDismiss);
		args.putBoolean("isDismissible", dismissable);
		args.putParcelableArrayList("accounts", accounts);
		
		SyncProgressDialog f = new SyncProgressDialog();
		f.setArguments(args);
		// Not cancelable, so the dialog closes only through the optional Dismiss button or
		// dismissWithResult.
		f.setCancelable(false);
		
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// With no network, an error message is shown and this dialog is dismissed.
		if (!VtUtils.isNetworkConnected(activity)) {
			MessageDialogFragment.newInstance(getString(ResourceIds.error_connectivity_title), getString(ResourceIds.error_connectivity), null, null).show(getFragmentManager(), getTag());
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps accounts non-null across recreation, which stops the check
		// below from starting the syncs a second time.
		setRetainInstance(true);
		
		if (accounts == null) {
			accounts = getArguments().getParcelableArrayList("accounts");
			dismissRequestType = (SyncObjectType) getArguments().getSerializable("dismissDialogSyncRequestType");
			startSyncs();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_COMPLETED");
		filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_CANCELLED");
		filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_STARTING");
		filter.addAction("com.solnonia.vtlib.EXTRA_SYNC_REQUEST_PROGRESS");
		// Listens for the four sync request actions. Unregistration happens in onDestroy or
		// dismissWithResult.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, filter);
	}

	private void startSyncs() {
		// Clearing first drops ids from an earlier round, since startSyncs also runs again on a
		// retry.
		pendingAccounts.clear();
		
	    for (Account account : accounts) {
            SyncRequest request = new SyncRequestBuilder()
                    .withSyncMode((SyncRequestType) getArguments().getSerializable("syncRequestType"))
                    .withPriority(SyncPriority.SYNC_EXPEDITED)
                    .withCountObjectType(dismissRequestType)
                    .withAccount(account)
                    .build();

            int pendingId = SyncRequester.getInstance(getActivity().getApplicationContext()).registerRequest(request);
            pendingAccounts.put(pendingId, account);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
	}

	@Override
	public Dialog onCreateDialog(Bundle b) {
		View dialogView = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_sync, null);

        bindAccountViews(dialogView);
        bindViews(dialogView);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setView(dialogView).setTitle("Syncing Account Data").setCancelable(false);

		if (getArguments().getBoolean("isDismissible")) {
			alertDialogBuilder.setNegativeButton("Dismiss", new CancelClickListener(this));
		}

		Dialog d = alertDialogBuilder.create();
		d.setCanceledOnTouchOutside(false);
		return d;
	}

    private void bindViews(View v) {
        objectProgressBar = (ProgressBar) v.findViewById(ViewIds.progress_object);
        objectLabel = (TextView) v.findViewById(ViewIds.tv_object);
        objectProgressLabel = (TextView) v.findViewById(ViewIds.tv_object_progress);

        objectLabel.setText("Initializing...");

        // A progressMax of 0 means no progress has been recorded yet, so the bar keeps its layout
        // defaults.
        if (progressMax > 0) {
            objectProgressBar.setMax(progressMax);
            objectProgressBar.setProgress(progressValue);
        }
    }

    void updateProgress(String objectName) {
        objectProgressBar.setProgress(progressValue);
        objectProgressBar.setMax(progressMax);
        objectProgressLabel.setText(progressValue + " / " + progressMax);
        objectLabel.setText(objectName);
    }

	private void bindAccountViews(View v) {
        accountProgressBar = (ProgressBar) v.findViewById(ViewIds.progress_account);
        accountLabel = (TextView) v.findViewById(ViewIds.tv_account);
        accountProgressLabel = (TextView) v.findViewById(ViewIds.tv_account_progress);

        // The account row appears only for more than one account. With a single account its views
        // stay as inflated.
        if (accounts.size() > 1) {
            v.findViewById(ViewIds.container_account_progress).setVisibility(View.VISIBLE);
            accountProgressBar.setMax(accounts.size());
            updateAccountProgress();
        }
    }
	
	final void updateAccountProgress() {
        // Finished count is total minus pending. With 3 accounts and 1 pending id, the label reads
        // 2 / 3.
        int progress = accounts.size() - pendingAccounts.size();

        if (pendingAccounts.size() > 0) {
            // SparseArray keeps keys sorted, so index 0 is the pending account with the lowest
            // request id.
            accountLabel.setText("Syncing account: " + pendingAccounts.valueAt(0).name);
        }

        accountProgressLabel.setText(progress + " / " + accounts.size());
        accountProgressBar.setProgress(progress);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// On RESULT_OK only the accounts in finishedAccounts are kept and resynced, and
				// the account bar restarts at 0. Any other result closes with RESULT_CANCELED.
				accounts.retainAll(finishedAccounts);
				finishedAccounts.clear();
				startSyncs();
				accountProgressBar.setProgress(0);
				accountProgressBar.setMax(accounts.size());
				updateAccountProgress();
			} else {
				dismissWithResult(Activity.RESULT_CANCELED);
			}
		}
	}

	void dismissWithResult(int resultCode) {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
		
		if (getTargetFragment() != null) {
			// A target fragment takes precedence. The empty Intent carries nothing beyond the
			// result code.
			getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
		} else if (getActivity() instanceof AccountSyncListener) {
			// The listener gets the accounts from the original arguments, not the retry-filtered
			// list.
			ArrayList<Account> accounts = getArguments().getParcelableArrayList("accounts");

            if (resultCode == Activity.RESULT_OK) {
                ((AccountSyncListener) getActivity()).onAccountsSynced(accounts);
            } else {
                ((AccountSyncListener) getActivity()).onAccountsFailed(accounts);
            }
		}

		// Allowing state loss lets the dismissal go through even after the host has saved its
		// state.
		dismissAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message keeps a retained fragment's dialog from being dismissed
		// when its view is torn down on a configuration change.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		
		super.onDestroyView();
	}
}
