/*
 * Runs the HOS engine's once-per-minute task on the component's handler thread by posting a
 * delayed message that reschedules itself each time it is handled.
 */
package com.solnonia.vtlib.service_violation;

import android.app.Service;
import android.os.HandlerThread;
import android.os.Message;
import android.widget.Toast;

import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.services.TrackingComponent;

import org.joda.time.Duration;

public class DriverViolationService extends TrackingComponent {
	private IHosEngine hosEngine = getAccount().getHosEngine();
	private static final Duration checkInterval = Duration.standardMinutes(1);

	public DriverViolationService(Service service, HandlerThread handlerThread, IVtAccount account) {
		super(service, handlerThread, account);
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		// Clearing pending what-0 messages first keeps a repeated start from running two
		// overlapping loops.
		getHandler().removeMessages(0);
		getHandler().sendEmptyMessageDelayed(0, checkInterval.getMillis());
		Toast.makeText(getService(), "Driver Violation Service Started", Toast.LENGTH_SHORT).show();

	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		Toast.makeText(getService(), "Driver Violation Service Stopped", Toast.LENGTH_SHORT).show();

	}

    @Override
    public boolean handleMessage(Message msg) {
		// Every message handled here runs the task and posts the next one a minute later, so the
		// cycle continues until its pending message is removed.
		hosEngine.launchOncePerMinuteTask();
        getHandler().sendEmptyMessageDelayed(0, checkInterval.getMillis());
        return true;
    }

}
