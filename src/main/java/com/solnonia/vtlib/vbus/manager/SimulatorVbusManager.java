/*
 * Vbus manager that reports a connection when it is constructed, returns fresh random data tagged
 * "SimulatorManager" on each request, has no data list and reports a disconnection when
 * disconnected.
 */
package com.solnonia.vtlib.vbus.manager;

import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.vbus.util.RandomVbusSimulator;

import java.util.Collections;
import java.util.List;

import org.joda.time.Duration;

public class SimulatorVbusManager extends AbstractVbusManager
{
	private RandomVbusSimulator vbusDataFactory = new RandomVbusSimulator();

	public SimulatorVbusManager(IVtAccount acct)
	{
		super(acct, "SimulatorManager");
		// Building the manager writes the connected status and malfunction records right away and
		// shows the connect notification.
		onConnected("Connected");
	}

	@Override
	public VbusData getData(Duration latency)
	{
		// The latency argument is ignored, and each call produces a new random sample.
		return vbusDataFactory.createVbusData()
			.setManagerName("SimulatorManager");
	}

	@Override
	public List<VbusData> getDataList() { return Collections.emptyList(); }

	@Override
	public void disconnect()
	{
		onDisconnected("Disconnected");
	}
}
