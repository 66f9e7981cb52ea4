/*
 * Static Android helpers for the app's data and device state. They look up stored facts, work
 * orders, zones, job sites and users, save facts that carry extra fields, check connectivity, the
 * device model, installed apps and call state, and start or stop the app's background services for
 * an account. They also convert bitmaps to and from Base64, distances to kilometers, theme
 * attributes and HOS status notes. The class keeps no state of its own beyond the log tag. Several
 * methods use VtApplication.getInstance() instead of a caller's context, so they need the
 * application object to exist.
 */
package com.solnonia.vtlib.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.vividsolutions.jts.geom.Point;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hvat.mileage.MileageRecordingService;
import com.solnonia.hvat.workorder.WorkOrderCheckInHelper;
import com.solnonia.vtlib.ArrayResourceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.AccountSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.error.BatchApplicationException;
import com.solnonia.vtlib.model.impl.Fact;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.Mileage;
import com.solnonia.vtlib.model.impl.User;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.impl.Zone;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.AuthorityResolver;
import com.solnonia.vtlib.provider.ZoneTable;
import com.solnonia.vtlib.provider.dao.FactDao;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.provider.dao.MileageDao;
import com.solnonia.vtlib.provider.dao.UserDao;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.provider.dao.ZoneAdapter;
import com.solnonia.vtlib.services.VtService;
import com.solnonia.vtlib.vbus.service.VbusService;
import com.solnonia.vtlib.vbus.wifidirect.WifiDirectManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class VtUtils {
	private static final String TAG = VtUtils.class.getSimpleName();

	/**
	 * Delegates to FactDao.getLatest; this class adds no filtering of its own.
	 */
	public static Fact getLastFact(Context context) {
		return new FactDao(context).getLatest();
	}

	/**
	 * Uses the application instance rather than a caller's context, and returns the first open
	 * work order for the user's id, or null when the list is empty.
	 */
	public static WorkOrder getOpenWorkOrder(IUserPreferences userPreferences) {
		List<WorkOrder> workOrders = new WorkOrderAdapter(VtApplication.getInstance()).getOpenByUser(userPreferences.getUserId());
		return workOrders.isEmpty() ? null : workOrders.get(0);
	}

	@SuppressWarnings("deprecation")
	public static Zone getZone(Context context, WorkOrder workOrder, String field) {
		// The field value must be a decimal plant id; a null or non-numeric value throws
		// NumberFormatException below, which is logged, and null is returned.
		String plantId = workOrder.getField(field);
		Zone zone = null;

		try {
			// Parsing and then formatting again normalizes the id before the SERVER_ID match, so
			// "+42" or "042" is queried as "42".
			long longPlantId = Long.parseLong(plantId);
			Cursor cursor = context.getContentResolver().query(ZoneTable.contentUri, null, "SERVER_ID=?", new String[] {
				String.valueOf(longPlantId)
			}, null);

			// The cursor is closed in finally, so it is released even when toModel throws.
			try {
				zone = new ZoneAdapter(context).toModel(cursor);
			}
			finally {
				if (cursor != null)
					cursor.close();
			}
		}
		catch (NumberFormatException e) {
			Log.e(TAG, "Invalid plant id.", e);
		}

		return zone;
	}

	/**
	 * Returns the distance in meters from the fact's position to the work order's job site, or -1
	 * when the job site is not found or the fact has no position.
	 */
	public static float getDistanceToJobSite(Context context, WorkOrder workOrder, Fact fact) {
		float distance = -1f;
		JobSiteDao jobSiteDao = new JobSiteDao(context);
		JobSite jobSite = (JobSite) jobSiteDao.findById(workOrder.getJobSiteId());
		Point factPosition = (Point) fact.getPosition();

		if (jobSite != null && factPosition != null) {
			float[] results = new float[1];
			// The JTS point stores longitude as X and latitude as Y, so Y is passed first as the
			// start latitude.
			Location.distanceBetween(factPosition.getY(), factPosition.getX(), jobSite.getLatitude(), jobSite.getLongitude(), results);
			distance = results[0];
		}

		return distance;
	}

	/**
	 * Records the status as a single "cfStatus" field on a new fact saved through
	 * saveFactWithFields.
	 */
	public static void saveCfStatus(IVtAccount activeAccount, String cfStatus) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("cfStatus", cfStatus);
		saveFactWithFields(activeAccount, fields);
	}

	public static void saveFactWithFields(IVtAccount activeAccount, Map<String, String> fields) {
		// The fact carries the account name, the device type, zero numeric values and the current
		// time; only the given fields carry data.
		Fact fact = new Fact(activeAccount.getAccountName(), activeAccount.getUserPrefs().getDeviceType(), 0d, 0d, 0d, 0f, 0f, DateTime.now());
		fact.putAllFields(fields);
		FactSaver.saveFact(VtApplication.getInstance(), fact, activeAccount);
	}

	/**
	 * The third argument is used as the intent's MIME type. Only the two listed Bluetooth packages
	 * are targeted. If no activity at all handles the send intent, the method returns without a
	 * toast.
	 */
	public static void shareFileViaBluetooth(Context ctx, File file, String extraSubject) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType(extraSubject);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

		PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);

		if (appsList.size() > 0) {
			// Find bluetooth app
			boolean found = false;
			for (ResolveInfo info : appsList) {
				// The class name is set on the intent, so the share goes straight to that app with
				// no chooser.
				if (info.activityInfo.packageName.equals("com.android.bluetooth") || info.activityInfo.packageName.equals("com.mediatek.bluetooth")) {
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					found = true;
					break;
				}
			}

			if (found) {
				ctx.startActivity(intent);
			}
			else {
				Toast.makeText(ctx, "Bluetooth not found", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Package lookup is the test: a NameNotFoundException means Gmail is not installed, so false
	 * is returned.
	 */
	public static boolean isGmailInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;

		try {
			pm.getPackageInfo("com.google.android.gm", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}

		return app_installed;
	}

	public static boolean isValidEmail(String username) {
		// Null and empty strings are rejected before the platform email pattern is applied.
		return !TextUtils.isEmpty(username) && android.util.Patterns.EMAIL_ADDRESS.matcher(username).matches();
	}

	/**
	 * True when the user has the fleet manager role or the asset admin role, both read from string
	 * resources; a user who is not found locally gives false.
	 */
	public static boolean isFleetOrAssetAdmin(IUserPreferences userPrefs) {
		Context context = VtApplication.getInstance();
		UserDao userDao = new UserDao(context);
		User user = (User) userDao.findByServerId(userPrefs.getUserId());

		if (user != null) {
			String roleFleetManager = context.getResources().getString(ResourceIds.role_fleetmanager);
			String roleAssetAdmin = context.getResources().getString(ResourceIds.role_assetadmin);
			List<String> roles = user.getRoles();

			return (roles.contains(roleFleetManager) || roles.contains(roleAssetAdmin));
		}

		return false;
	}

	// The Rockchip MDT7A9 tablet is always reported as connected
	public static boolean isNetworkConnected(Context context) {
		if (VtUtils.isRockchipMdt7a9()) {
			return true;
		} else {
			ConnectivityManager connMgr = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

			// No active network gives a null NetworkInfo, which counts as not connected.
			return networkInfo != null && networkInfo.isConnected();
		}
	}

	/**
	 * This code will return true for the Rockchip MDT7A9 device
	 * */
	public static boolean isRockchipMdt7a9() {
		return "rockchip".equalsIgnoreCase(Build.MANUFACTURER) && "mdt7a9-wbr".equalsIgnoreCase(Build.MODEL);
	}

	/**
	 * Matches SSID with exact equality and returns the first match. The caller must pass the form
	 * the platform stores, which for UTF-8 names includes the surrounding double quotes. A null
	 * list of configured networks gives null.
	 */
	public static WifiConfiguration findWifiConfigBySsid(Context context, String ssid) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
		if (wifiConfigs != null) {
			for (WifiConfiguration currentConfig : wifiConfigs) {
				if (currentConfig.SSID.equals(ssid)) {
					return currentConfig;
				}
			}
		}

		return null;
	}

	public static void enableWifi(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Turns Wi-Fi on only when it is off; it never turns it off.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * The flag from isLogoutAuto gates both services. VbusService also needs the vbus device
	 * preference. VtService also needs driver logs or tracking to be on.
	 */
	public static void startServicesForAccount(IVtAccount activeAccount) {
		Context context = VtApplication.getInstance();
		IUserPreferences userPreferences = activeAccount.getUserPrefs();
		UnidentifiedDriverHelper unidentifiedDriverHelper = new UnidentifiedDriverHelper();
		boolean isLoggedIn = unidentifiedDriverHelper.isLogoutAuto(activeAccount);

		if (isLoggedIn && AppPreferences.isVbusDeviceEnabled(context)) {
			context.startService(new Intent(context, VbusService.class));
		}

		if (isLoggedIn && (userPreferences.showDriverLogs() || userPreferences.isTrackingOn())) {
			context.startService(new Intent(context, VtService.class));
		}
	}

	/**
	 * Works on the application context. It first checks out any active work order and closes the
	 * running mileage trip, and only then stops the services and disposes the Wi-Fi Direct
	 * manager, so that data is written before the services go away.
	 */
	@SuppressWarnings("deprecation")
	public static void stopServices(Context context, IVtAccount activeAccount) {
		context = context.getApplicationContext();
		clearCheckIn(context);
		stopMileageRecording(context);

		// Stop services
		context.stopService(new Intent(context, VtService.class));
		context.stopService(new Intent(context, VbusService.class));
		WifiDirectManager.getInstance(context).dispose();
	}

	/**
	 * Checks out the work order that WorkOrderCheckInHelper reports as active; with none active,
	 * nothing is done.
	 */
	private static void clearCheckIn(Context context) {
		WorkOrder activeWorkOrder = WorkOrderCheckInHelper.getActiveWorkOrder(context);

		if (activeWorkOrder != null) {
			WorkOrderCheckInHelper.checkOut(context, activeWorkOrder);
		}
	}

	private static void stopMileageRecording(Context context) {
		// The trip the mileage screen shows as running (its newest one) is marked stopped.
		MileageDao mileageDao = new MileageDao(context);
		Mileage mileage = mileageDao.getLatest();

		if (mileage != null && mileage.isRecording()) {
			mileage.setIsRecording(false);
			mileage.setStopTime(DateTime.now());
			mileageDao.update2(mileage);
		}

		// The recording service is stopped even when no trip was recording.
		Intent stopIntent = new Intent(context, MileageRecordingService.class);
		context.stopService(stopIntent);
	}

	/**
	 * Encodes as PNG, which is lossless and ignores the quality value. Base64.DEFAULT inserts line
	 * breaks into long output.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		String base64String = Base64.encodeToString(bytes, Base64.DEFAULT);
		return base64String;
	}

	public static Bitmap base64ToBitmap(String base64String) {
		// Flag 0 is Base64.DEFAULT, matching bitmapToBase64. Malformed Base64 throws
		// IllegalArgumentException, and bytes that are not an image give a null bitmap.
		byte[] decodedBytes = Base64.decode(base64String, 0);
		return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
	}

	/**
	 * True when any role from the power_user_roles array is among the user's roles; the loop stops
	 * at the first match. A user who is not found gives false.
	 */
	public static boolean hasPowerUserRole(Context context, long userServerId) {
		boolean hasPowerUserRole = false;
		Context appContext = context.getApplicationContext();
		User user = UserLookup.loadUser(userServerId, context);
		if (user != null) {
			String[] powerUserRoleNames = appContext.getResources().getStringArray(ArrayResourceIds.power_user_roles);
			List<String> roles = user.getRoles();
			for (String role : powerUserRoleNames) {
				if (roles.contains(role)) {
					hasPowerUserRole = true;
					break;
				}
			}
		}

		return hasPowerUserRole;
	}

	public static boolean isGooglePlayServicesAvailable(Context ctx) {
		int isAvailable = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
		// 0 means success
		return isAvailable == 0;
	}

	public static double convertDistance(double distance, OdometerUnits newUnits, OdometerUnits oldUnits) {
		double newDistance = distance;

		// When both units are the same, the distance is returned unchanged.
		if (newUnits != oldUnits) {
			if (oldUnits == OdometerUnits.KILOMETERS) {
				newDistance = toKilometers(newDistance, newUnits);
			}
			else {
				newDistance = newDistance * 0.621371192;
			}
		}

		return newDistance;
	}

	/**
	 * Any unit other than KILOMETERS is scaled by the miles-to-kilometers factor; for example, 10
	 * in another unit gives 16.09344.
	 */
	public static double toKilometers(double distance, OdometerUnits fromUnits) {
		double newDistance = distance;

		if (fromUnits != OdometerUnits.KILOMETERS) {
			newDistance = newDistance * 1.609344;
		}

		return newDistance;
	}

	/**
	 * Wraps both checked exceptions from applyBatch in BatchApplicationException, so callers need
	 * no try block. Every operation in the list goes to the single authority from
	 * AuthorityResolver.
	 */
	public static ContentProviderResult[] applyBatch(ContentResolver cr, ArrayList<ContentProviderOperation> ops) {
		try {
			return cr.applyBatch(AuthorityResolver.authority, ops);
		}
		catch (RemoteException e) {
			throw new BatchApplicationException("Error applying batch.", e);
		}
		catch (OperationApplicationException e) {
			throw new BatchApplicationException("Error applying batch.", e);
		}
	}

	/**
	 * Returns the raw data word after following references. If the theme lacks the attribute, the
	 * fresh TypedValue keeps its default data of 0.
	 */
	public static int resolveThemeAttribute(Context context, int attr) {
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(attr, value, true);

		return value.data;
	}

	// Picks the second value from Lollipop (API 21) on, the first one before
	public static int selectByApiLevel(int preLollipopValue, int lollipopValue) {
		int selectedValue = preLollipopValue;

		// Example: on API 21 or later, selectByApiLevel(a, b) returns b; below that, it returns a.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			selectedValue = lollipopValue;
		}

		return selectedValue;
	}

	/**
	 * Returns an empty string, never null, when no last known position exists.
	 */
	public static String getLastKnownPositionName(Context context) {
		PositionInfo location = LocationUtils.getLastKnownPosition(context);
		String locationName = "";
		if (location != null) {
			locationName = location.getName();
		}

		return locationName;
	}

	public static Spanned buildNoteText(Context context, List<IDriverHos> currentHosList) {
		boolean isPersonalConveyance = false;
		boolean isYardMoves = false;

		// Iterate over status list and find yard moves and personal conveyance status.
		for (IDriverHos status : currentHosList) {
			// Only Active records count. The ternaries keep each flag true once set, and the loop
			// ends early once both are found.
			if (status.getRecordStatus() == RecordStatus.Active) {
				isPersonalConveyance = isPersonalConveyance ? isPersonalConveyance : status.isPersonalConveyance();
				isYardMoves = isYardMoves ? isYardMoves : status.isYardMoves();

				if (isPersonalConveyance && isYardMoves) {
					break;
				}
			}
		}

		String strPmNote = context.getString(ResourceIds.dl_pm_note);
		String strYmNote = context.getString(ResourceIds.dl_ym_note);
		String noteText = "";

		// Build notes text
		if (isPersonalConveyance) {
			// "&#8195;" is the HTML em space that separates the two notes.
			noteText += strPmNote + "&#8195;";
		}

		if (isYardMoves) {
			noteText += strYmNote;
		}

		Spanned noteSpanned = null;
		// FROM_HTML_MODE_LEGACY on Android N and later matches the behavior of the older
		// one-argument fromHtml.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			noteSpanned = Html.fromHtml(noteText, Html.FROM_HTML_MODE_LEGACY);
		}
		else {
			//noinspection deprecation
			noteSpanned = Html.fromHtml(noteText);
		}

		// Null, not an empty Spanned, tells callers there is no note to show.
		if (!isPersonalConveyance && !isYardMoves) {
			noteSpanned = null;
		}

		return noteSpanned;
	}

	public static boolean isYardMovesOrSleeping(Context context) {
		// The first flag is taken from the notification-sound-disabled preference, not from HOS
		// records.
		boolean isYardMoves = AppPreferences.isNotificationSoundDisabled(context);
		boolean isSleeping = false;
		IVtAccount activeAccount = AccountSessionManager.getInstance(context).getActiveAccount();

		if (activeAccount != null) {
			// Sleeping holds only when the active account's last HOS event is Sleeper. With no
			// active account, the preference alone decides.
			if (activeAccount.getHosAlg().getLastHos().getEventType() == EventType.Sleeper) {
				isSleeping = true;
			}
		}

		return isYardMoves || isSleeping;
	}

	/**
	 * True when an account other than the unidentified driver has a recorded logout, so the
	 * periodic cleanup has something it may remove.
	 */
	public static boolean isOldAccountCleanupNeeded(Context context) {
		AccountManager accountManager = AccountManager.get(context);

		for (Account account : AccountUtils.getAccounts(context)) {
			// Returns at the first account with a LAST_LOGOUT_TIME entry in its AccountManager
			// user data, skipping the unidentified driver account.
			if (accountManager.getUserData(account, "LAST_LOGOUT_TIME") != null && !AccountUtils.isUnidentifiedDriver(context, account)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The Rockchip MDT7A9 reports itself always connected (see isNetworkConnected), so the
	 * framework's sync scheduler cannot be relied on there. Syncs are run directly instead, and no
	 * automatic or periodic framework sync is set up.
	 */
	public static boolean shouldUseManualSync() {
		return isRockchipMdt7a9();
	}

	/**
	 * The help page can be loaded only when its URL is configured and a network is connected.
	 */
	public static boolean isHelpAvailable(Context context) {
		return !TextUtils.isEmpty(context.getString(ResourceIds.uh_url)) && isNetworkConnected(context);
	}

	/**
	 * True while a phone or VoIP call holds the audio system.
	 */
	public static boolean isInCall(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int mode = audioManager.getMode();

		return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
	}

	/**
	 * Locks the activity to its current orientation, so the scanner app it starts next, which may
	 * turn the screen, does not recreate it.
	 */
	public static void prepareActivity(Activity activity) {
		// Any orientation other than landscape, such as undefined, is locked as portrait.
		int orientation = activity.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
