package com.solnonia.vtlib.malfunction;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.util.UnidentifiedDriverHelper;

public class MalfunctionNotifier {
    public void showNotification(IVtAccount account, long assetId, String description, boolean isMalfunction) {
        UnidentifiedDriverHelper udHelper = new UnidentifiedDriverHelper();

        boolean isManualLogin = udHelper.isManualLogin(account);
        Context context = VtApplication.getInstance();

        // Notifications appear only for a manual login; otherwise this does nothing.
        if (isManualLogin) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(isMalfunction ? "Malfunction" : "Data Diagnostic")
                .setContentText(description)
                .setSmallIcon(isMalfunction ? DrawableIds.ic_action_m : DrawableIds.ic_action_d);

            Intent i = new Intent(context, MalfunctionListActivity.class);
            i.putExtra("asset_id", assetId);
            i.putExtra("is_malfunction", isMalfunction);

            // Separate request codes keep one PendingIntent per mode. With FLAG_UPDATE_CURRENT,
            // the malfunction and diagnostic extras then never overwrite each other.
            int requestCode = (isMalfunction ? 1 : 2);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // One notification per mode: a new one replaces the previous of the same mode.
            // MalfunctionListDialogFragment cancels by these same ids.
            int notifyId = (isMalfunction ? 13387 : 13381);
            manager.notify(notifyId, builder.build());
        }
    }

    public void showPopup(Context context, EventType eventType, boolean isMalfunction) {
        Intent popupIntent = new Intent(context, MalfunctionPopupDialogActivity.class);
        popupIntent.putExtra("MF_TITLE", "Alert");
        popupIntent.putExtra("MF_EVENT_TYPE", eventType);
        popupIntent.putExtra("MF_IMAGE", DrawableIds.driver_rule_warning);
        popupIntent.putExtra("MF_IMAGE", isMalfunction);
        // NEW_TASK allows starting from a non-Activity context. CLEAR_TOP closes any activities
        // above an existing popup instance.
        popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(popupIntent);
    }

    public void setUnreadAlert(IUserPreferences preferences, boolean isUnread) {
        // Each username has its own key, and hasUnreadAlert builds the same key. apply writes
        // asynchronously.
        String observerKey = "UnreadDataDiagnosticAlert." + preferences.getUsername();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VtApplication.getInstance());
        prefs.edit().putBoolean(observerKey, isUnread).apply();
    }

    public boolean hasUnreadAlert(IUserPreferences preferences) {
        boolean result = false;

        // Null preferences, or a key never set, reads as no unread alert.
        if (preferences != null) {
            String observerKey = "UnreadDataDiagnosticAlert." + preferences.getUsername();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(VtApplication.getInstance());
            result = prefs.getBoolean(observerKey, false);
        }

        return result;
    }
}
