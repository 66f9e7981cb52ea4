/*
 * Contract for a source of vehicle bus data: a single sample for a given latency, a list of
 * samples, and a way to disconnect.
 */
package com.solnonia.vtlib.vbus.manager;

import com.solnonia.vtlib.model.impl.VbusData;

import java.util.List;

import org.joda.time.Duration;

public interface VbusManager
{
	public VbusData getData(Duration latency);
	public void disconnect();
	public List<VbusData> getDataList();
}
