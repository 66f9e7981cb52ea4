/*
 * Base for vbus managers that records connection changes. Each connect or disconnect writes a
 * connection status row, sets the connected flag, writes malfunction records and shows a
 * notification whose icon follows that flag. On connect it logs a VbusConnected event and ends any
 * open SyncWithEngineFail malfunction for the current vehicle. On disconnect it ends open vbus
 * connection records and, when a vehicle is set and the vbus device is enabled, opens a
 * SyncWithEngineFail malfunction unless one is already open. The constructor registers a
 * preference listener, and disconnect unregisters it.
 */
package com.solnonia.vtlib.vbus.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.SoundIds;
import com.solnonia.vtlib.model.impl.DeviceManagerConnectionStatus;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.ConnectionStatusDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.vbus.service.VbusMonitor;

import org.joda.time.DateTime;

public abstract class AbstractVbusManager
	implements SharedPreferences.OnSharedPreferenceChangeListener, VbusManager
{
	/**
	 * Volatile, so a value written on one thread is seen by isConnected and showNotification on
	 * another.
	 */
	private volatile boolean connected;

	private IVtAccount account;
	private Context context;
	private SharedPreferences preferences;
	private ConnectionStatusDao connectionStatusDao;
	private EldMalfunctionProvider eldMalfunctionDao;

	private String managerName;

	public AbstractVbusManager(IVtAccount acct, String managerName)
	{
		account = acct;
		this.managerName = managerName;
		context = VtApplication.getInstance();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The listener stays registered until disconnect is called.
		preferences.registerOnSharedPreferenceChangeListener(this);
		connectionStatusDao = new ConnectionStatusDao(context);
		eldMalfunctionDao = new EldMalfunctionProvider(context);
	}

	protected boolean isConnected()
	{
		return connected;
	}

	protected void onConnected(String message)
	{
		Long assetId = AppPreferences.getVehicleAssetId(context);

		connectionStatusDao.insertStatus(
				DeviceManagerConnectionStatus.ConnectionStatus.CONNECTED, getUserPrefs().getUserId(), assetId);

		// This runs before showNotification, so the flag is already true and the connected icon is
		// chosen.
		recordConnected(assetId);
		showNotification(message, Uri.parse("android.resource://" + context.getPackageName() + "/" + SoundIds.alert_connect_sound));
	}

	protected void onDisconnected(String message)
	{
		Long assetId = AppPreferences.getVehicleAssetId(context);

		connectionStatusDao.insertStatus(
				DeviceManagerConnectionStatus.ConnectionStatus.DISCONNECTED, getUserPrefs().getUserId(), assetId);

		// This runs before showNotification, so the flag is already false and the disconnected
		// icon is chosen.
		recordDisconnected();
		showNotification(message, Uri.parse("android.resource://" + context.getPackageName() + "/" + SoundIds.alert_disconnect_sound));
	}

	protected void notifyStatus(String message) {
		// Shows the message with no sound URI and with the icon of the current state.
		showNotification(message, null);
	}

	protected void showNotification(String message, Uri soundUri)
	{
		// The icon is picked from the flag at call time, not from the event being reported.
		int icon = connected ? DrawableIds.ic_vbus_connected_white_36dp : DrawableIds.ic_vbus_disconnected_white_36dp;
		VbusMonitor.showNotification(context, message, soundUri, icon);
	}

	@Override
	public void disconnect()
	{
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		// Stops preference callbacks and closes the open connection status row.
		connectionStatusDao.closeOpenStatus();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {}

	private IUserPreferences getUserPrefs()
	{
		return account.getUserPrefs();
	}

	private void recordConnected(Long assetId)
	{
		connected = true;

		EldMalfunction eldMalfunctionEvent = new EldMalfunction.Builder()
				.eventType(EventType.VbusConnected).build();

		eldMalfunctionDao.insertMalfunction(eldMalfunctionEvent, DateTime.now(), getUserPrefs().getUserId(), assetId);

		// With no vehicle asset set, no lookup is made, so nothing is ended.
		EldMalfunction latest = assetId == null ? null
				: eldMalfunctionDao.findLatestByType(assetId.longValue(), EventType.SyncWithEngineFail);

		// An open engine sync malfunction ends once the connection is back.
		if (latest != null && latest.getEndTimestamp() == null) {
			endMalfunction(latest);
		}
	}

	private void recordDisconnected() {
		connected = false;
		eldMalfunctionDao.endOpenVbusConnections();

		Long assetId = AppPreferences.getVehicleAssetId(context);

		// For example, with asset 42 set and the device enabled, a disconnect checks the latest
		// SyncWithEngineFail record for 42 and opens a new one only if that record is missing or
		// already ended.
		if (assetId != null && AppPreferences.isVbusDeviceEnabled(context)) {
		   startMalfunction(assetId);
		}
	}

	private void startMalfunction(Long assetId) {

		// A record whose end timestamp is null counts as open.
		EldMalfunction latest = eldMalfunctionDao.findLatestByType(assetId.longValue(), EventType.SyncWithEngineFail);

		// Only opens a new malfunction when none is currently open.
		if (latest == null || latest.getEndTimestamp() != null) {

			EldMalfunction.Builder malfunctionBuilder = new EldMalfunction.Builder();
			malfunctionBuilder.assetId(assetId)
					.beginTimestamp(DateTime.now())
					.eventType(EventType.SyncWithEngineFail)
					.userId(getUserPrefs().getUserId());

			eldMalfunctionDao.insert2(malfunctionBuilder.build());
		}
	}

	private void endMalfunction(EldMalfunction latest) {
		// Copying the latest record keeps its other fields, so only the end timestamp changes in
		// the update.
		EldMalfunction.Builder builder = new EldMalfunction.Builder(latest);
		builder.endTimestamp(DateTime.now());
		eldMalfunctionDao.update2(builder.build());
	}
}
