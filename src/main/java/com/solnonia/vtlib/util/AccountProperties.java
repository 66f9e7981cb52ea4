/*
 * Reads and writes named account settings through AccountPropertyProvider, which is looked up by a
 * name taken from a string resource. Each public accessor resolves its resource name and delegates
 * to one of the private helpers. Getters fall back to a default when no row with that name exists.
 * Setters only change rows that already exist, and they mark those rows DIRTY. The class keeps no
 * state, and every call builds a fresh provider from the given Context.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.PreferenceIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.provider.dao.AccountPropertyProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AccountProperties {

    /**
     * Returns an empty list when the property is missing or its value is null or empty; otherwise
     * returns a mutable ArrayList of the pieces. The empty case is Collections.emptyList(), which
     * is immutable, so callers must not add to the result. The splitter is a regex, and
     * String.split drops trailing empty strings: "a;;b;" split on ";" gives [a, "", b].
     */
    private static List<String> splitProperty(AccountProperty property, String splitter) {
        List<String> items;

        if (property == null || TextUtils.isEmpty(property.getValue())) {
            items = Collections.emptyList();
        } else {
            items = new ArrayList<>(Arrays.asList(property.getValue().split(splitter)));
        }

        return items;
    }

    /**
     * The default applies only when no row exists. A row whose value is anything other than "true"
     * (case-insensitive), including null, yields false rather than the default.
     */
    private static boolean getBooleanProperty(Context ctx, String resourceId, boolean defaultIfNotFound) {
        AccountPropertyProvider accountPropertyProvider = new AccountPropertyProvider(ctx);
        AccountProperty prop = accountPropertyProvider.findByName(resourceId);
        return prop != null ? Boolean.parseBoolean(prop.getValue()) : defaultIfNotFound;
    }

    /**
     * A row that exists returns its stored value unchanged, even if that value is empty. The
     * default is used only when the lookup finds no row.
     */
    private static String getStringProperty(Context ctx, String resourceId, String defaultCarrier) {
        AccountPropertyProvider accountPropertyProvider = new AccountPropertyProvider(ctx);
        AccountProperty prop = accountPropertyProvider.findByName(resourceId);
        return prop != null ? prop.getValue() : defaultCarrier;
    }

    /**
     * Does nothing when no row with this name exists, so it never creates a property. It also
     * skips the write when the new value equals the stored one, which avoids a needless DIRTY
     * update.
     */
    private static void setStringProperty(Context ctx, String resourceId, String value) {
        AccountPropertyProvider accountPropertyProvider = new AccountPropertyProvider(ctx);
        AccountProperty prop = accountPropertyProvider.findByName(resourceId);
        if (prop != null && !prop.getValue().equals(value)) {
            prop.setValue(value);
            // The DIRTY state is set on the same object before update2, so the persisted row
            // carries both the new value and the changed RestState.
            prop.setRestState(RestState.DIRTY);
            accountPropertyProvider.update2(prop);
        }
    }

    /**
     * All string getters in this class default to "" when the property row is absent.
     */
    public static String getCarrier(Context ctx) {
        return getStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_carrier), "");
    }

    public static void setCarrier(Context ctx, String carrier) {
        setStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_carrier), carrier);
    }

    public static String getCarrierDotNumber(Context ctx) {
        return getStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_carrier_dotnumber), "");
    }

    public static void setCarrierDotNumber(Context ctx, String dotNumber) {
        setStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_carrier_dotnumber), dotNumber);
    }

    /**
     * Document types are stored as one string separated by ";", for example "Bill;Receipt" gives
     * [Bill, Receipt].
     */
    public static List<String> getDocumentTypes(Context ctx) {
        AccountPropertyProvider accountPropertyProvider = new AccountPropertyProvider(ctx);
        AccountProperty prop = accountPropertyProvider.findByName(ctx.getResources().getString(
                ResourceIds.account_prop_hos_driverdaily_documenttypes));
        return splitProperty(prop, ";");
    }

    /**
     * Edit reasons use "," as the separator, unlike document types, which use ";".
     */
    public static List<String> getEditReasons(Context ctx) {
        AccountPropertyProvider accountPropertyProvider = new AccountPropertyProvider(ctx);
        AccountProperty prop = accountPropertyProvider.findByName(ctx.getResources().getString(
                ResourceIds.account_prop_hos_driverhistory_editreasons));
        return splitProperty(prop, ",");
    }

    /**
     * Joins street, city, state and zip with single spaces, using four separate lookups. trim()
     * removes only the outer spaces, so empty middle parts leave double spaces: street "1 Main",
     * city "", state "TX", zip "" gives "1 Main  TX".
     */
    public static String getMainOfficeAddress(Context ctx) {
        String address = getMainOfficeStreet(ctx) + " " + getMainOfficeCity(ctx) + " " + getMainOfficeState(ctx) + " " +
                getMainOfficeZip(ctx);
        return address.trim();
    }

    public static String getMainOfficeCity(Context ctx) {
        return getStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_city), "");
    }

    public static void setMainOfficeCity(Context ctx, String city) {
        setStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_city), city);
    }

    public static String getMainOfficePhone(Context ctx) {
        return getStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_phone), "");
    }

    public static void setMainOfficePhone(Context ctx, String phone) {
        setStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_phone), phone);
    }

    public static String getMainOfficeState(Context ctx) {
        return getStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_state), "");
    }

    public static void setMainOfficeState(Context ctx, String state) {
        setStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_state), state);
    }

    public static String getMainOfficeStreet(Context ctx) {
        return getStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_street), "");
    }

    public static void setMainOfficeStreet(Context ctx, String street) {
        setStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_street), street);
    }

    public static String getMainOfficeZip(Context ctx) {
        return getStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_zip), "");
    }

    public static void setMainOfficeZip(Context ctx, String zip) {
        setStringProperty(ctx, ctx.getResources().getString(ResourceIds.account_prop_hos_mainoffice_zip), zip);
    }

    /**
     * Each flag getter below uses a boolean resource from PreferenceIds as its default when the
     * account has no such property.
     */
    public static boolean isVbusDataSyncEnabled(Context ctx) {
        Resources res = ctx.getResources();
        return getBooleanProperty(
                ctx,
                res.getString(ResourceIds.account_prop_hos_sync_vbus_data_enabled),
                res.getBoolean(PreferenceIds.account_prop_hos_sync_vbus_data_enabled_default)
        );
    }

    public static boolean isTeamDrivingEnabled(Context ctx) {
        Resources res = ctx.getResources();
        return getBooleanProperty(ctx, res.getString(ResourceIds.account_prop_hos_teamdriving_enable), res.getBoolean(
                PreferenceIds.account_prop_hos_teamdriving_enable_default));
    }

    public static boolean isShiftCycleButtonsShown(Context ctx) {
        Resources res = ctx.getResources();
        return getBooleanProperty(
                ctx, res.getString(ResourceIds.account_prop_hos_show_shiftcylebuttons),
                res.getBoolean(PreferenceIds.account_prop_hos_show_shiftcylebuttons_default)
        );
    }

    /**
     * This flag uses a fixed default of false instead of a resource default.
     */
    public static boolean isInspectionCheckAllShown(Context ctx) {
        Resources res = ctx.getResources();
        return getBooleanProperty(ctx, res.getString(ResourceIds.account_prop_inspection_checkall_show), false);
    }

    public static boolean isPersonalConveyanceShown(Context ctx) {
        Resources res = ctx.getResources();
        return getBooleanProperty(ctx, res.getString(ResourceIds.account_prop_hos_personalconveyance_show), res.getBoolean(
                        PreferenceIds.account_prop_hos_personalconveyance_show_default));
    }

    public static boolean isYardMovesShown(Context ctx) {
        Resources res = ctx.getResources();
        return getBooleanProperty(ctx, res.getString(ResourceIds.account_prop_hos_yardmoves_show), res.getBoolean(
                PreferenceIds.account_prop_hos_yardmoves_show_default));
    }


}
