/*
 * Keeps MileageFragment.recordingService in step with the binding: set from RecordingBinder on
 * connect and cleared when the connection to the service is lost.
 */
package com.solnonia.hvat.mileage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class RecordingServiceConnection implements ServiceConnection {
	final MileageFragment fragment;

	RecordingServiceConnection(MileageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds because MileageRecordingService.onBind returns a RecordingBinder.
		fragment.recordingService = ((RecordingBinder) service).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		fragment.recordingService = null;
	}
}
