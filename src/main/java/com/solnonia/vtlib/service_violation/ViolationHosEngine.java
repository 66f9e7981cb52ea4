/*
 * Keeps one user's driver history and daily logs in memory and maintains an hours-of-service
 * calculator, US or Canadian, built from them. Change sets for history, daily logs or options
 * update the caches under locks and find the earliest affected event. They then hand a list
 * snapshot to a single-thread executor, which rebuilds the algorithm and notifies listeners on the
 * main thread. A per-minute task reruns rules on the last duty record, persists calc results and
 * changed off-duty deferrals, and alerts the driver to the first newly appearing violation or
 * warning. Stored calc records are kept in step by comparing them with the in-memory results.
 */
package com.solnonia.vtlib.service_violation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.solnonia.hoslib.calc.CanadaHosCalculator;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.calc.UsaHosCalculator;
import com.solnonia.hoslib.model.ICalc;
import com.solnonia.hoslib.model.IDriverCalc;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IDriverViolation;
import com.solnonia.hoslib.model.IDriverWarning;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IHosEngineChangedListener;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.DrivingRuleType;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.hvat.main_activity_drawer.MainActivityDrawer;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.SoundIds;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.cache.DriverDailyCache;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.model.impl.DriverHos;
import com.solnonia.vtlib.provider.dao.DriverCalcDao;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.CalcSyncUtils;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * Rebuilds and per-minute checks all go through one static single-thread executor, so they run one
 * at a time across every engine instance.
 */
public class ViolationHosEngine implements IHosEngine {

    private static final String TAG = ViolationHosEngine.class.getSimpleName();

    /**
     * Every rule type, US and Canadian, has an image: the notification needs a small icon.
     */
    private static final HashMap<DrivingRuleType, Integer> ruleWarningImages = new HashMap<DrivingRuleType, Integer>();

    static {
        // All rule types map to the same drawable, so lookups by any rule type return non-null.
        for (DrivingRuleType ruleType : DrivingRuleType.values()) {
            ruleWarningImages.put(ruleType, DrawableIds.driver_rule_warning);
        }
    }
    
    /**
     * Copy-on-write set: callers add and remove while HosListenerNotifier iterates on the main
     * thread, and duplicate listeners are stored once.
     */
    final CopyOnWriteArraySet<IHosEngineChangedListener> listeners = new CopyOnWriteArraySet<IHosEngineChangedListener>();

    private DriverCalcDao calcProvider;
    private final DriverDailyCache dailyCache;
    /**
     * History records keyed by id. Compound updates and cache refreshes lock on this map
     * explicitly, and lastHistory and lastHistoryDuty are read under the same lock.
     */
    private final Map<Long, IDriverHistory> historyMap;
    /**
     * Warnings already alerted, keyed by the id of the last duty record, so a warning that
     * persists across minutes is alerted only once per duty record.
     */
    private final Map<Long, Set<IDriverWarning>> sentWarnings = new HashMap<Long, Set<IDriverWarning>>();
    private ConcurrentHashMap<LocalDate, String> dateStrings = new ConcurrentHashMap<LocalDate, String>();
    private long userId;
    /**
     * Volatile so threads reading getHosAlg see the algorithm swapped in by AlgorithmRefreshTask
     * without locking.
     */
    volatile IHosAlgorithm hosAlgorithm;
    private IDriverHistory lastHistoryDuty;
    private IDriverHistory lastHistory;
    private final Context ctx;
    final IVtAccount account;

    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Loads all daily logs and history for the account's user, builds the caches, and creates the
     * first algorithm synchronously on the calling thread.
     */
    public ViolationHosEngine(IVtAccount account) {
        ctx = VtApplication.getInstance();
        this.account = account;
        userId = account.getUserPrefs().getUserId();

        calcProvider = new DriverCalcDao(ctx);

        List<IDriverDaily> daily = new DriverDailyDao(ctx).findAllForUser(userId);
        List<IDriverHistory> history = new DriverHistoryProvider(ctx).findAllForUser(userId);
        dailyCache = new DriverDailyCache(account, daily);
        historyMap = Collections.synchronizedMap(new HashMap<Long, IDriverHistory>());

        for (IDriverHistory h : history) {
            historyMap.put(h.getId(), h);
        }

        // Rules restart from the last event at or before the start of the earliest uncertified
        // day. With every day certified, earliestEvent stays farFuture and the last event is
        // chosen.
        DateTime earliestEvent = TimeUtil.farFuture;
        for (IDriverDaily d : daily) {
            if (!d.isCertified()) {
                earliestEvent = TimeUtil.earlierOf(earliestEvent, HosCalculator.getStartOfDay(d));
            }
        }

        // Sorting and the inserted epoch off-duty record must come before the index lookup, since
        // the index is a position in this same list.
        refreshHistoryCaches(history);
        hosAlgorithm = createAlgorithm(history, indexOfLastEventBefore(history, earliestEvent));
    }

    /**
     * Single pass over the time-ordered list deriving per-event metadata. Personal-use, yard-move
     * and agricultural flags carry forward from earlier events, odometer and engine hours are
     * measured from the latest power-on, and end timestamps are set. Inactive records get a
     * zero-length span and change none of the carried state.
     */
    private static void updateHosRecords(List<IDriverHos> hist) {
        IDriverHistory lastPowerOnEvent = null;
        boolean pcActive = false;
        boolean ymActive = false;
        boolean agricultureActive = false;

        for (int i = 0; i < hist.size(); i++) {
            IDriverHos event = hist.get(i);
            if (event.getRecordStatus() != RecordStatus.Active) {
                event.setEndTimestamp(event.getEventTime());
                continue;
            }

            // Set pc and ym meta flags
            if (event.getEventType() == EventType.PersonalUse)
                pcActive = true;
            else if (event.getEventType() == EventType.YardMoves)
                ymActive = true;
            else if (event.getEventType() == EventType.ClearPU)
                pcActive = false;
            else if (event.getEventType() == EventType.ClearYM)
                ymActive = false;
            // The flag includes the event that sets it: a PersonalUse event is itself marked true
            // and a ClearPU event false.
            event.setPersonalConveyance(pcActive);
            event.setYardMoves(ymActive);

            // Set agri meta
            if (isAddedAgriculturalException(event))
                agricultureActive = true;
            // The remark that removes the exception is itself marked false.
            if (agricultureActive && isRemovedAgriculturalException(event))
                agricultureActive = false;
            event.setAgricultureException(agricultureActive);

            // Accumulate odometer and engine hours since the last power-on
            if (event.getEventType() == EventType.PowerOn || event.getEventType() == EventType.PowerOnRP) {
                lastPowerOnEvent = event;
            } else if (lastPowerOnEvent != null) {
                double odDiff = event.getOdometerKm() - lastPowerOnEvent.getOdometerKm();
                Duration engDiff = event.getEngineHours().minus(lastPowerOnEvent.getEngineHours());
                event.setAccumulatedOdometerKm(odDiff);
                event.setElapsedEngineHours(engDiff);
            }

            // A duty event ends at the next active duty event, skipping non-duty and inactive
            // ones. Example: OnDuty 08:00, Remark 09:00, Driving 10:00 gives OnDuty an end of
            // 10:00.
            if (event.getEventType().isDutyType()) {
                // look ahead to next duty, set time
                int inner = i + 1;
                while (inner < hist.size()) {
                    IDriverHos next = hist.get(inner);
                    if (next.getEventType().isDutyType() && next.getRecordStatus() == RecordStatus.Active) {
                        event.setEndTimestamp(hist.get(inner).getEventTime());
                        break;
                    } else {
                        inner++;
                    }
                }
                // no more duty events, leave it open ended
                if (inner == hist.size()) {
                    event.setEndTimestamp(TimeUtil.farFuture);
                }
            } else {
                // Non-duty events are instantaneous: they end when they start.
                event.setEndTimestamp(event.getEventTime());
            }
        }
    }

    /**
     * The type test runs first, so only Remark notes are read, and those notes must be non-null.
     */
    private static boolean isAddedAgriculturalException(IDriverHistory event) {
        final String note = event.getNote();
        return event.getEventType() == EventType.Remark && note.startsWith("Added") && note.contains(HosException.Agricultural.toString());
    }

    private static boolean isRemovedAgriculturalException(IDriverHistory event) {
        final String note = event.getNote();
        return event.getEventType() == EventType.Remark && note.startsWith("Removed") && note.contains(HosException.Agricultural.toString());
    }

    /**
     * Wraps the history as HOS records with derived metadata and stored calcs, and picks the US
     * calculator for Region.USA and the Canadian one for any other region. For identified drivers
     * it then reruns rules from startEvent and persists the results. Unidentified drivers get the
     * calculator without applyAlgorithmChanges.
     */
    IHosAlgorithm createAlgorithm(List<IDriverHistory> hist, int startEvent) {
        List<IDriverHos> hosList = buildHosList(hist);
        IUserPreferences prefs = account.getUserPrefs();

        HosCalculator hosAlg;
        if (prefs.getRegion() == Region.USA)
            hosAlg = new UsaHosCalculator(prefs, dailyCache, hosList);
        else
            hosAlg = new CanadaHosCalculator(prefs, dailyCache, hosList);

        if (!account.isUnidentifiedDriver())
            applyAlgorithmChanges(hosAlg, startEvent);

        return hosAlg;
    }

    /**
     * Scans from the end for the last event at or before modifiedTime, and returns 0 when every
     * event is later. Example: times epoch, 08:00, 10:00 with modifiedTime 09:00 gives 1.
     */
    private int indexOfLastEventBefore(List<IDriverHistory> history, DateTime modifiedTime) {
        for (int i = history.size() - 1; i >= 0; i--) {
            if (!history.get(i).getEventTime().isAfter(modifiedTime))
                return i;
        }
        return 0;
    }

    /**
     * Snapshots each day's Canadian off-duty deferral before rerunning rules, so only days whose
     * deferral changed are saved afterward.
     */
    private void applyAlgorithmChanges(IHosAlgorithm hosAlg, int eventChangedIndex) {
        Map<LocalDate, DateTime> originalCanDates = new HashMap<LocalDate, DateTime>();

        if (hosAlg.getRegion() == Region.Canada && hosAlg.getUserPrefs().isCanUseOffDutyDeferral()) {
            for (IDriverDaily d : dailyCache.values()) {
                originalCanDates.put(d.getDate(), d.getCanOffDutyDeferral());
            }
        }

        hosAlg.runDrivingRulesWhenHistoryEventsChange(eventChangedIndex);

        // Syncs from one before the changed event to the end, but never index 0, the inserted
        // epoch off-duty record. Example: eventChangedIndex 5 starts at 4, and 0 or 1 start at 1.
        for (int i = Math.max(1, eventChangedIndex - 1); i < hosAlg.getHosList().size(); i++) {
            IDriverHos h = (IDriverHos) hosAlg.getHosList().get(i);
            syncCalcWithStorage(h);
        }
        
        // scan for can date changes
        if (hosAlg.getRegion() == Region.Canada && hosAlg.getUserPrefs().isCanUseOffDutyDeferral()) {
            for (Map.Entry<LocalDate, DateTime> date : originalCanDates.entrySet()) {
                LocalDate day = date.getKey();
                DateTime originalCanDate = date.getValue();
                IDriverDaily d = dailyCache.getDailyForDate(day);
                // Null-aware comparison: saves when the values differ, or when a deferral now
                // exists where there was none.
                if (originalCanDate != null ? !originalCanDate.isEqual(d.getCanOffDutyDeferral()) : d.getCanOffDutyDeferral() != null) {
                    DriverDailyUtils.saveDriverDaily(account, d);
                }
            }
        }
    }

    /**
     * Reruns rules for the current minute on the last duty record and persists its calc and any
     * changed deferral for today. It then diffs violations and warnings against the pre-run calc
     * and raises at most one alert.
     */
    final void notifyNewViolations() {
        final DateTime t = DateTime.now();
        IDriverHos hos = hosAlgorithm.getLastHosDuty();

        // Read before the rules run, so a deferral change made by this run can be detected below.
        final DateTime origCanDate = hosAlgorithm.getDaily(t).getCanOffDutyDeferral();
        // Only the epoch off-duty record is present, so there is nothing to evaluate.
        if (hos.getEventTime().isEqual(new DateTime(0L))) {
            // there are no events in the log, so ignore this.
            return;
        } else if (!sentWarnings.containsKey(hos.getId())) {
            // Keyed by the current last duty record, so moving to a new duty event starts with an
            // empty sent set.
            sentWarnings.put(hos.getId(), new TreeSet<IDriverWarning>());
        }
        Set<IDriverWarning> alreadySent = sentWarnings.get(hos.getId());

        // Null when the record had no calc, in which case every violation and warning counts as
        // new.
        ICalc before = hos.getCalc();
        hosAlgorithm.runDrivingRulesOncePerMinute(t, hos);
        syncCalcWithStorage(hos);

        final IDriverDaily daily = hosAlgorithm.getDaily(t);
        final DateTime c = daily.getCanOffDutyDeferral();
        if (origCanDate != null ? !origCanDate.isEqual(c) : c != null) {
            DriverDailyUtils.saveDriverDaily(account, daily);
        }

        ICalc after = hos.getCalc();
        // Sorted copies, so first() below picks the lowest item in natural order.
        TreeSet<IDriverViolation> newViolations = new TreeSet<IDriverViolation>(after.getViolations());
        TreeSet<IDriverWarning> newWarnings = new TreeSet<IDriverWarning>(after.getWarnings());

        if (before != null) {
            newViolations.removeAll(before.getViolations());
            newWarnings.removeAll(before.getWarnings());
        }
        // Warnings are also filtered against those already alerted for this duty record.
        // Violations rely only on the before/after diff.
        newWarnings.removeAll(alreadySent);

        // Show alerts for just the first violation/warning
        if (newViolations.size() > 0) {
            IDriverViolation v = newViolations.first();
            showViolationAlert(ctx, v.getTitle(), v.getMessage(), v.getDrivingRuleType());
        } else if (newWarnings.size() > 0) {
            alreadySent.addAll(newWarnings);
            IDriverWarning w = newWarnings.first();
            showViolationAlert(ctx, w.getTitle(), w.getMessage(), w.getDrivingRuleType());
        }
    }

    @Override
    public void addOnHosEngineChangedListener(IHosEngineChangedListener l) {
        listeners.add(l);
    }

    @Override
    public void removeOnHistoryChangedListener(IHosEngineChangedListener l) {
        listeners.remove(l);
    }

    /**
     * Hops to the main looper so listeners always run on the UI thread, whatever the caller's
     * thread.
     */
    void postAlgorithmChanged(IHosAlgorithm hosAlg) {
        final Handler uiThread = new Handler(Looper.getMainLooper());
        uiThread.post(new HosListenerNotifier(this, hosAlg));
    }

    private void submitAlgorithmUpdate(List<IDriverHistory> history, int startIndex) {
        executor.submit(new AlgorithmRefreshTask(this, history, startIndex));
    }

    @Override
    public void launchOncePerMinuteTask() {
        executor.submit(new OncePerMinuteTask(this));
    }

    @Override
    public IHosAlgorithm getHosAlg() {
        return hosAlgorithm;
    }

    /**
     * Applies creates, updates and deletes for this user only, tracking the earliest event time
     * touched. It then snapshots and refreshes caches under the map lock and queues a rebuild from
     * the last event at or before that time. Records for other users do not move modDate, so if
     * all are foreign, rules restart from the last event.
     */
    @Override
    public void applyDriverHistoryChanges(ModelChanges<IDriverHistory> changes) {
        if (changes.isChanges()) {
            DateTime modDate = TimeUtil.farFuture;
            List<IDriverHistory> dhList = new ArrayList<IDriverHistory>();
            synchronized (historyMap) {
                for (IDriverHistory h : changes.getCreateList()) {
                    if (h.getUserId() != userId)
                        continue;
                    // A created record that already has a valid end time removes any entry with
                    // its id instead of being added.
                    if (h.getValidEndTime() == null)
                        historyMap.put(h.getId(), h);
                    else
                        historyMap.remove(h.getId());
                    modDate = TimeUtil.earlierOf(modDate, h.getEventTime());
                }
                for (IDriverHistory h : changes.getUpdateList()) {
                    if (h.getUserId() != userId)
                        continue;
                    if (h.getDeletedAt() != null)
                        historyMap.remove(h.getId());
                    else
                        historyMap.put(h.getId(), h);
                    modDate = TimeUtil.earlierOf(modDate, h.getEventTime());
                }
                for (IDriverHistory h : changes.getDeleteList()) {
                    if (h.getUserId() != userId)
                        continue;
                    historyMap.remove(h.getId());
                    modDate = TimeUtil.earlierOf(modDate, h.getEventTime());
                }

                // The executor rebuilds from this copied list, so later map changes do not alter a
                // queued rebuild.
                dhList.addAll(historyMap.values());
                refreshHistoryCaches(dhList);
            }
            
            int index = indexOfLastEventBefore(dhList, modDate);
            submitAlgorithmUpdate(dhList, index);
        }
    }

    /**
     * Each created, updated or deleted day moves the restart point to the start of the earliest
     * such day. History is unchanged, but it is re-snapshotted so the rebuild gets a fresh sorted
     * list.
     */
    @Override
    public void applyDriverDailyChanges(ModelChanges<IDriverDaily> changes) {
        if (changes.isChanges()) {
            DateTime earliestEvent = TimeUtil.farFuture;
            synchronized (dailyCache) {

                for (IDriverDaily d : changes.getCreateList()) {
                    earliestEvent = TimeUtil.earlierOf(earliestEvent, HosCalculator.getStartOfDay(d));
                }
                dailyCache.update(changes.getCreateList());

                for (IDriverDaily d : changes.getUpdateList()) {
                    earliestEvent = TimeUtil.earlierOf(earliestEvent, HosCalculator.getStartOfDay(d));
                }
                dailyCache.update(changes.getUpdateList());

                for (IDriverDaily d : changes.getDeleteList()) {
                    earliestEvent = TimeUtil.earlierOf(earliestEvent, HosCalculator.getStartOfDay(d));
                }
                dailyCache.remove(changes.getDeleteList());
            }
            
            List<IDriverHistory> dhList = new ArrayList<IDriverHistory>();
            synchronized (historyMap) {
                dhList.addAll(historyMap.values());
                refreshHistoryCaches(dhList);
            }

            int index = indexOfLastEventBefore(dhList, earliestEvent);
            submitAlgorithmUpdate(dhList, index);            
        }
    }

    /**
     * Sorts, prepends an epoch off-duty record, then records the last active duty and last overall
     * entry. That record keeps the list non-empty, so with no history both fields point to it.
     * Callers other than the constructor hold the historyMap lock, matching the getters.
     */
    private void refreshHistoryCaches(List<IDriverHistory> dhList) {
        Collections.sort(dhList);
        addInitialOffDuty(dhList);
        lastHistoryDuty = findLastDutyEvent(dhList);
        lastHistory = dhList.get(dhList.size() - 1);
    }
    
    @Override
    public void applyOptionChanges() {
        List<IDriverHistory> dhList = new ArrayList<IDriverHistory>();
        synchronized (historyMap) {
            dhList.addAll(historyMap.values());
            refreshHistoryCaches(dhList);
        }
        // Options can affect any day, so rules rerun from index 0.
        submitAlgorithmUpdate(dhList, 0);
    }

    @Override
    public IDriverHistory getLastHistory() {
        synchronized (historyMap) {
            return lastHistory;
        }
    }

    @Override
    public IDriverHistory getLastHistoryDuty() {
        synchronized (historyMap) {
            return lastHistoryDuty;
        }
    }

    /**
     * Wraps each record in a new DriverHos in the same order. The list must stay time-sorted for
     * the end-time look-ahead in updateHosRecords.
     */
    private List<IDriverHos> buildHosList(List<IDriverHistory> dhList) {
        List<IDriverHos> result = new ArrayList<IDriverHos>(dhList.size());

        for (IDriverHistory source : dhList) {
            IDriverHos dest = new DriverHos((IDriverHistory) source);
            result.add(dest);
        }

        updateHosRecords(result);
        attachCalcs(result);
        return result;
    }

    private void attachCalcs(List<IDriverHos> dhList) {
        for (IDriverHos dh : dhList) {
            IDriverCalc calc = calcProvider.findByDriverHistoryId(dh.getId());

            // A stored calc marked DELETING is treated as absent, and the record's calc is not
            // assigned.
            if (calc == null || calc.getRestState() == RestState.DELETING)
                continue;
            dh.setCalc(calc);
        }
    }

    /**
     * Gives every list an active off-duty status at the epoch as its first record. That makes it
     * the fallback last duty event and keeps the list non-empty.
     */
    private void addInitialOffDuty(List<IDriverHistory> dhList) {
        IDriverHistory offDuty = new DriverHistory();
        offDuty.setEventType(EventType.OffDuty);
        offDuty.setEventTime(new DateTime(0L));
        // The calculators index every record by valid begin time.
        offDuty.setValidBeginTime(new DateTime(0L));
        offDuty.setRecordStatus(RecordStatus.Active);
        offDuty.setRecordOrigin(RecordOrigin.Auto);
        dhList.add(0, offDuty);
    }

    /**
     * Only these five types count as duty here. After addInitialOffDuty the active off-duty record
     * guarantees a non-null result.
     */
    private IDriverHistory findLastDutyEvent(List<? extends IDriverHistory> dhList) {
        for (int i = dhList.size() - 1; i >= 0; i--) {
            IDriverHistory h = dhList.get(i);
            if (h.getRecordStatus() == RecordStatus.Active) {
                EventType et = dhList.get(i).getEventType();
                if (et == EventType.OffDuty || et == EventType.OnDuty || et == EventType.Sleeper || et == EventType.Driving || et == EventType.WaitingAtSite)
                    return dhList.get(i);
            }
        }
        return null;
    }

    /**
     * Requires dh to have a calc. One with no violations and no break, shift or cycle reset is
     * treated as absent. Empty in memory but stored means delete, in memory only means create, and
     * both present but different ignoring warnings means save under the stored id. Otherwise
     * nothing is written, so warning-only differences never reach storage.
     */
    private void syncCalcWithStorage(IDriverHos dh) {
        ICalc memoryCalc = dh.getCalc();
        if (memoryCalc.getViolations().size() == 0 && memoryCalc.getBreakResetTimestamp() == null && memoryCalc.getShiftResetTimestamp() == null && memoryCalc.getCycleResetTimestamp() == null)
            memoryCalc = null;

        IDriverCalc storageCalc = calcProvider.findByDriverHistoryId(dh.getId());

        if (memoryCalc == null && storageCalc != null) {
            CalcSyncUtils.deleteDriverCalc(ctx, storageCalc, account);
        } else if (memoryCalc != null && storageCalc == null) {
            IDriverCalc dbCalc = new DriverCalc(memoryCalc);
            CalcSyncUtils.updateDriverCalc(ctx, dbCalc, account);
        } else if (memoryCalc != null && !memoryCalc.equalsIgnoreWarnings(storageCalc)) {
            IDriverCalc dbCalc = new DriverCalc(memoryCalc);
            dbCalc.setId(storageCalc.getId());
            CalcSyncUtils.saveDriverCalc(ctx, dbCalc, account);
        }
    }

    private void showViolationAlert(Context ctx, String ruleTitle, String ruleMessage, DrivingRuleType drivingRuleType) {
        // Only the primary account is alerted. The sound is skipped during yard moves or sleep,
        // and the player releases itself when playback completes.
        if (account.isPrimary()) {
            showViolationDialog(ctx, ruleTitle, ruleMessage, drivingRuleType);
            showViolationNotification(ctx, ruleTitle, ruleMessage, drivingRuleType);
            if (!VtUtils.isYardMovesOrSleeping(ctx)) {
                MediaPlayer mp = MediaPlayer.create(ctx, SoundIds.hos_warning_sound);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            }
        }
    }

    private void showViolationDialog(Context ctx, String ruleTitle, String ruleMessage, DrivingRuleType ruleType) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id 123 as showViolationNotification, clearing the previous alert
        // notification before the dialog opens.
        mNotificationManager.cancel(123);

        Intent dialogIntent = new Intent(ctx, DriverViolationActivityDialog.class);
        dialogIntent.putExtra("VIOLATION_RULE_TITLE", ruleTitle);
        dialogIntent.putExtra("VIOLATION_MESSAGE", ruleMessage);
        dialogIntent.putExtra("VIOLATION_RULE_IMAGE", ruleWarningImages.get(ruleType));

        // NEW_TASK is required because ctx is the application context, not an activity.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(dialogIntent);
    }

    private void showViolationNotification(Context ctx, String ruleTitle, String ruleMessage, DrivingRuleType ruleType) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                .setContentTitle(ruleTitle)
                .setContentText(ruleMessage)
                .setSmallIcon(ruleWarningImages.get(ruleType).intValue())
                .setAutoCancel(true);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(ctx, MainActivityDrawer.class);
        resultIntent.putExtra("ALERT_NOTIFICATION_CLICKED", true);
        resultIntent.putExtra("VIOLATION_RULE_TITLE", ruleTitle);
        resultIntent.putExtra("VIOLATION_MESSAGE", ruleMessage);
        resultIntent.putExtra("VIOLATION_RULE_IMAGE", ruleWarningImages.get(ruleType));

        // FLAG_UPDATE_CURRENT replaces the extras of the existing pending intent, so tapping opens
        // the latest rule. The fixed id 123 keeps a single alert notification, each new one
        // replacing the last.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(123, mBuilder.build());
    }
}
