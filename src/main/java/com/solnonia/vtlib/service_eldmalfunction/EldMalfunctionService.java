/*
 * Runs five malfunction and diagnostic checks as one tracking component. Each check is built in
 * the constructor from the same account and the component's handler, so their posted work shares
 * that handler thread. onStart starts all five and onStop stops all five in the same order, two
 * through startMonitoring and stopMonitoring and three through start and stop. Each transition
 * also shows a long toast.
 */
package com.solnonia.vtlib.service_eldmalfunction;

import android.app.Service;
import android.os.HandlerThread;
import android.widget.Toast;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.malfunction.DataTransferMonitor;
import com.solnonia.vtlib.malfunction.MalSyncCheck;
import com.solnonia.vtlib.malfunction.StorageSpaceCheck;
import com.solnonia.vtlib.malfunction.TabletChargingMonitor;
import com.solnonia.vtlib.malfunction.UnidentifiedDrivingCheck;
import com.solnonia.vtlib.services.TrackingComponent;

public class EldMalfunctionService extends TrackingComponent {
	@SuppressWarnings("unused")
	private static final String TAG = EldMalfunctionService.class.getSimpleName();

	private DataTransferMonitor positionMalfunction;
	private TabletChargingMonitor recordMalfunction;
	private StorageSpaceCheck engineMalfunction;

	private MalSyncCheck eventMalfunction;
	private UnidentifiedDrivingCheck statusMalfunction;

	public EldMalfunctionService(Service service, HandlerThread handlerThread, IVtAccount account) {
		super(service, handlerThread, account);
		positionMalfunction = new DataTransferMonitor(getAccount(), getHandler());
		engineMalfunction = new StorageSpaceCheck(getAccount(), getHandler());
		// This check also receives the service, unlike the other four.
		recordMalfunction = new TabletChargingMonitor(getAccount(), getHandler(), service);
		eventMalfunction = new MalSyncCheck(getAccount(), getHandler());
		statusMalfunction = new UnidentifiedDrivingCheck(getAccount(), getHandler());
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		// The starting order here is the same as the stopping order in onStop.
		recordMalfunction.startMonitoring();
		positionMalfunction.startMonitoring();
		engineMalfunction.start();
		eventMalfunction.start();
		statusMalfunction.start();
		Toast.makeText(getService(), "EldMalfunction Service Started", Toast.LENGTH_LONG).show();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		recordMalfunction.stopMonitoring();
		positionMalfunction.stopMonitoring();
		engineMalfunction.stop();
		eventMalfunction.stop();
		statusMalfunction.stop();
		Toast.makeText(getService(), "EldMalfunction Service Stopped", Toast.LENGTH_LONG).show();
	}

}
