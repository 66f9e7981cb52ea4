/*
 * Holds the account, vehicle bus data, a DriverHistoryEditor and an EldMalfunctionProvider shared
 * by every event type. newBuilder fills a DriverHistory.Builder from several sources: bus data,
 * current position, co-drivers, the stored vehicle asset, and the active malfunction and
 * diagnostic state. createHistory then hands the built record to the account's editor. Subclasses
 * supply the event type and indicator rules, and the helpers give them the account's HOS engine,
 * algorithm and preferences.
 */
package com.solnonia.vtlib.event;

import android.content.Context;
import android.text.TextUtils;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.positioning.PositionData;
import com.solnonia.vtlib.positioning.PositioningService;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Base class for all driver history events. createHistory builds the record with newBuilder, applies
 * indicators and then runs it through DriverHistoryEditor. Subclasses override newBuilder and
 * chain onto the builder from super to replace fields such as time, origin or UUID.
 */
public abstract class HistoryEvent {

    private static final String TAG = HistoryEvent.class.getSimpleName();

    private Context context;
    private IVtAccount account;
    private VbusData vbusData;
    private HistoryProcessor processor;
    private EldMalfunctionProvider provider;

    public HistoryEvent(IVtAccount account, VbusData vbusData) {
        this.account = account;
        this.context = VtApplication.getInstance();
        // The editor is bound to this account, so every record this event makes is processed for
        // it.
        this.processor = new DriverHistoryEditor(this.account);
        this.provider = new EldMalfunctionProvider(this.context);
        this.vbusData = vbusData;
    }

    protected abstract EventType getEventType();

    protected abstract void applyIndicators(IDriverHistory history);

    protected List<Long> getCoDriverIds() {
        // One entry per co-driver, in the set's iteration order; no co-drivers gives an empty
        // list.
        Set<IVtAccount> coDrivers = getAccount().getCoDrivers();
        List<Long> userIds = new ArrayList<Long>();

        for (IVtAccount coDriver : coDrivers) {
            userIds.add(coDriver.getUserPrefs().getUserId());
        }

        return userIds;
    }

    protected List<String> getCoDriverUsernames() {
        Set<IVtAccount> coDrivers = getAccount().getCoDrivers();
        List<String> usernames = new ArrayList<String>();

        for (IVtAccount coDriver : coDrivers) {
            usernames.add(coDriver.getUserPrefs().getUsername());
        }

        return usernames;
    }

    protected Context getContext() {
        return context;
    }

    protected IVtAccount getAccount() {
        return account;
    }

    protected IHosAlgorithm getHosAlgorithm() {
        // Goes through the account's HOS engine on each call, so it reflects the engine's current
        // algorithm.
        return getAccount().getHosEngine().getHosAlg();
    }

    protected IHosEngine getHosEngine() {
        return getAccount().getHosEngine();
    }

    protected IUserPreferences getUserPrefs() {
        return getAccount().getUserPrefs();
    }

    protected VbusData getVbusData() {
        return vbusData;
    }

    protected DriverHistory.Builder newBuilder(EventType eventType) {
        // Missing engine-hour and odometer readings become 0 rather than failing the build.
        double engHours = vbusData.getEngTotalHours() == null ? 0d : vbusData.getEngTotalHours();
        double vbusDataOdometerKm = vbusData.getOdometerKm() == null ? 0d : vbusData.getOdometerKm();
        // TextUtils.isEmpty is true for both null and an empty VIN, and either is recorded as
        // unknown_vin.
        String vin = TextUtils.isEmpty(vbusData.getVin()) ? "unknown_vin" : vbusData.getVin();
        PositionData position = PositioningService.buildPosition(getUserPrefs());
        List<Long> coDriverIds = getCoDriverIds();
        List<String> coDriverUsernames = getCoDriverUsernames();
        Long assetId = AppPreferences.getVehicleAssetId(getContext());

        boolean isMalfunctionOnIndicator = provider.hasActiveMalfunction();
        // Short-circuit: with no stored vehicle asset the diagnostic lookup is skipped and the
        // flag starts false. The malfunction flag above needs no asset.
        boolean isDiagnosticIndicatorOn = assetId != null && provider.hasActiveDiagnostic(getUserPrefs().getUserId(), assetId);

        // Hours become whole seconds by truncation: 2.5 h gives 9000 s, and 1.0001 h (3600.36 s)
        // gives 3600 s. Each call gets the current time and a fresh random UUID, which subclasses
        // may overwrite by chaining on the result.
        return new DriverHistory.Builder()
                .assetId(assetId)
                .coDriverUserIds(coDriverIds)
                .coDriverUsernames(coDriverUsernames)
                .diagnosticIndicator(isDiagnosticIndicatorOn)
                .distanceLastGpsKm(position.getDistanceLastGpsKm())
                .engineHours(Duration.standardSeconds((long) (engHours * 3600)))
                .eventType(eventType)
                .eventTime(DateTime.now())
                .latitude(position.getLatitude())
                .longitude(position.getLongitude())
                .location(position.getLocation())
                .malfunctionIndicator(isMalfunctionOnIndicator)
                .odometerKm(vbusDataOdometerKm)
                .recordOrigin(RecordOrigin.Auto)
                .recordStatus(RecordStatus.Active)
                .userId(getUserPrefs().getUserId())
                .username(getUserPrefs().getUsername())
                .uuid(UUID.randomUUID())
                .vin(vin);
    }

    /**
     * The order matters: the indicators the record raises are set before the processor stores it.
     * The processor's return value is ignored.
     */
    public IDriverHistory createHistory() {
        // getEventType is called once here, so a type that depends on preferences is fixed at this
        // moment.
        IDriverHistory driverHistory = newBuilder(getEventType()).build();
        applyIndicators(driverHistory);
        processor.process(driverHistory);
        return driverHistory;
    }

}
