/*
 * Binder that hands bound clients the service instance itself, for direct calls from
 * MileageFragment.
 */
package com.solnonia.hvat.mileage;

import android.os.Binder;

public class RecordingBinder extends Binder {
	final MileageRecordingService service;

	public RecordingBinder(MileageRecordingService service) {
		this.service = service;
	}

	public MileageRecordingService getService() {
		return service;
	}
}
