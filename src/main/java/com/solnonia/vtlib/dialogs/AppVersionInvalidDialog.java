/*
 * Shows an alert with the supplied error text and two buttons: Download goes through
 * DownloadClickListener to redirectToAppDownload, and Exit goes through ExitAppClickListener to
 * finish the host activity. The download target is a string resource when that resource is
 * non-empty. Otherwise a store link is built from the app's package name. It goes to the Play
 * Store app's own activity when one is installed, and to the store web page otherwise.
 */
package com.solnonia.vtlib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnonia.vtlib.ResourceIds;

import java.util.List;

/**
 * Dialog telling the user that the installed app version is invalid. Offers the user
 * to download an updated version or to exit the app.
 */
public class AppVersionInvalidDialog extends DialogFragment {

	/**
	 * Key shared by newInstance and onCreateDialog; both sides must use the same key or the
	 * message falls back to the default text.
	 */
	private static String ERROR_MESSAGE_KEY = "errorMessage";

	/**
	 * The message travels in the arguments Bundle, so it is restored when the framework recreates
	 * the fragment.
	 */
	public static AppVersionInvalidDialog newInstance(String errorMessage) {
		Bundle args = new Bundle();
		args.putString(ERROR_MESSAGE_KEY, errorMessage);
		AppVersionInvalidDialog adf = new AppVersionInvalidDialog();
		adf.setArguments(args);

		return adf;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Bundle.getString with a default also returns "An error has occurred." when a null
		// message was stored.
		return new AlertDialog.Builder(getActivity())
				.setTitle("App Version Invalid")
				.setMessage(getArguments().getString(ERROR_MESSAGE_KEY,
						"An error has occurred."))
				.setPositiveButton("Download",
						new DownloadClickListener(this))
				.setNegativeButton("Exit",
						new ExitAppClickListener(this)).create();
	}

	/**
	 * Any Context works, including the application object passed by DownloadClickListener, because
	 * every launched intent carries FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void redirectToAppDownload(Context context) {
		final Resources resources = context.getResources();
		String downloadPageUrl = resources.getString(ResourceIds.app_download_page);

		// Both a null and an empty resource string select the store lookup branch.
		if (TextUtils.isEmpty(downloadPageUrl)) {

			final String packageName = context.getPackageName();
			String lookupPackage = packageName;

			// Drops the six-character ".debug" suffix so the lookup uses the base package, e.g.
			// "a.b.debug" becomes "a.b".
			if (packageName.endsWith(".debug")) {
				lookupPackage = lookupPackage.substring(0, lookupPackage.length() - 6);
			}

			// try Google play market first
			boolean marketFound = false;
			final Intent marketIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + lookupPackage));
			final PackageManager pm = context.getPackageManager();
			// All activities that can view the market link are listed; the loop launches the first
			// one owned by com.android.vending and stops there.
			final List<ResolveInfo> list = pm.queryIntentActivities(marketIntent, 0);

			for (ResolveInfo info : list) {
				if (!info.activityInfo.applicationInfo.packageName
						.equals("com.android.vending")) continue;

				final ActivityInfo activityInfo = info.activityInfo;
				final ComponentName componentName = new ComponentName(
						activityInfo.applicationInfo.packageName, activityInfo.name);

				// The activity runs in its own task and replaces any existing store screen rather
				// than stacking another on top.
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Pinning the component sends the intent straight to the store activity, so no app
				// chooser appears.
				marketIntent.setComponent(componentName);
				context.startActivity(marketIntent);
				marketFound = true;
				break;
			}

			// Reached when no listed handler belongs to com.android.vending, including when the
			// list is empty.
			if (!marketFound) {
				// Google play market not present
				// open URL to Google play web page instead
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + lookupPackage))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} else {
			// A configured download page URL takes precedence over any store lookup.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadPageUrl))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
