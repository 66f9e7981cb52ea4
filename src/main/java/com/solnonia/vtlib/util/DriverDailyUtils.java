/*
 * Builds, refreshes and stores the driver's daily log records and answers questions about one log
 * day from the account's HOS history. Creation and the refresh paths copy carrier details from
 * AccountProperties and driver details from user preferences, and move the current trailer and
 * vehicle to the front of the used-asset lists. saveDriverDaily is the shared write: it marks the
 * daily DIRTY, updates its row, and only when a row changed notifies the HOS engine and requests
 * an incremental sync. The query helpers work over the 24 hours starting at
 * HosCalculator.getStartOfDay for a daily.
 */
package com.solnonia.vtlib.util;

import static android.text.TextUtils.join;
import static android.text.TextUtils.split;
import static com.solnonia.hoslib.model.impl.EventType.DiagUnidentified;
import static com.solnonia.hoslib.model.impl.EventType.Driving;
import static com.solnonia.hoslib.model.impl.EventType.OnDuty;
import static com.solnonia.hoslib.model.impl.EventType.YardMoves;
import static com.solnonia.hoslib.model.impl.RecordStatus.Active;
import static com.solnonia.vtlib.sync.request.SyncObjectType.DRIVER_DAILY;
import static com.solnonia.vtlib.sync.request.SyncObjectType.USER_PREFERENCE;
import static com.solnonia.vtlib.sync.request.SyncRequestType.INCREMENTAL_SYNC;
import static java.util.Collections.emptyList;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.drivertraq.codec.VehiclesUsedUtil;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.IHosEngine;
import com.solnonia.hoslib.model.IUserPreferences;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.HosException;
import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.form.certifiedlog.PdfUtils;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DriverDaily;
import com.solnonia.vtlib.provider.dao.DriverDailyDao;
import com.solnonia.vtlib.provider.dao.EldMalfunctionProvider;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DriverDailyUtils {
  /**
   * Returns a new daily already marked DIRTY but writes nothing, so the caller must persist it.
   * Co-driver names are filled only when date equals the device's local date. trailer.getName() is
   * called without a null check, so AssetManager must return a trailer here, while a missing
   * vehicle is simply skipped.
   */
  public static IDriverDaily createDriverDaily(final IVtAccount account, final LocalDate date) {
    IUserPreferences userPrefs = account.getUserPrefs();
    VtApplication app = VtApplication.getInstance();

    IDriverDaily ddl = new DriverDaily();
    ddl.setCarrier(AccountProperties.getCarrier(app));
    ddl.setCarrierUsDotNumber(AccountProperties.getCarrierDotNumber(app));
    ddl.setDriverPhone(AccountProperties.getMainOfficePhone(app));
    ddl.setMainOfficeAddress(AccountProperties.getMainOfficeAddress(app));
    ddl.setCertified(false);
    if (date.isEqual(LocalDate.now())) {
      // co-driver names are only set for today's log
      ddl.setCoDriverName(buildCoDriverNames(account, account.getCoDrivers()));
    }
    ddl.setCycleCan(userPrefs.getCycleCan());
    ddl.setCycleUsa(userPrefs.getCycleUsa());
    ddl.setDate(date);
    ddl.setDriverEmail(account.getAccountName());
    ddl.setDriverName(userPrefs.getDriverFullName());
    // Unlike updateDriverDailyFromPrefs, the exceptions removed by filterHosExceptions are left
    // off a newly created daily.
    ddl.setExceptions(filterHosExceptions(userPrefs));
    ddl.setHomeOfficeTimeZone(userPrefs.getHomeTerminalTimeZone());
    ddl.setHomeTerminalAddress(userPrefs.getHomeTerminalFullAddress());
    ddl.setRestState(RestState.DIRTY);
    ddl.setShippingDocsManifest(userPrefs.getShipmentDocsManifest());
    ddl.setShippingDocsShipperCommodity(userPrefs.getShippingDocsShipperCommodity());
    ddl.setStartTimeOfDay(userPrefs.getStartTimeOfDay());

    AssetManager assetManager = new AssetManager(account);
    Asset trailer = assetManager.getTrailer();
    ddl.setListOfTrailersUsed(VehiclesUsedUtil.moveToFront(ddl.getListOfTrailersUsed(), trailer.getName()));

    Asset vehicle = assetManager.getVehicle();
    if (vehicle != null) {
      ddl.setListOfVehiclesUsed(VehiclesUsedUtil.moveToFront(ddl.getListOfVehiclesUsed(), vehicle.getName()));
    }

    ddl.setUserId(userPrefs.getUserId());
    ddl.setUserName(userPrefs.getUsername());

    return ddl;
  }

  /**
   * Removes the three exceptions from the set object the preferences return and hands back that
   * same object, not a new set.
   */
  private static EnumSet<HosException> filterHosExceptions(IUserPreferences userPrefs) {
    EnumSet<HosException> hosExceptions = userPrefs.getHosExceptions();

    // these exceptions are not carried onto the driver's daily
    hosExceptions.remove(HosException.AdverseDrivingConditions);
    hosExceptions.remove(HosException.EmergencyConditions);
    hosExceptions.remove(HosException.DrivingWindow16Hour);

    return hosExceptions;
  }

  /**
   * When update2 reports 0 rows the method returns silently: the HOS engine is not told and no
   * sync is requested.
   */
  public static void saveDriverDaily(IVtAccount account, IDriverDaily driverDaily) {
    VtApplication app = VtApplication.getInstance();

    DriverDailyDao driverDailyDao = new DriverDailyDao(app);
    driverDaily.setRestState(RestState.DIRTY);
    int rowsUpdated = driverDailyDao.update2(driverDaily);
    if (rowsUpdated != 0) {
      // notify HOS engine of updates to ddl
      ModelChanges.Builder<IDriverDaily> dailyChangesBuilder = new ModelChanges.Builder<>();
      dailyChangesBuilder.update(driverDaily);
      IHosEngine hosEngine = account.getHosEngine();
      // The single daily is passed as an update change; accounts without an engine skip this step
      // but still request the sync.
      if (hosEngine != null) {
        hosEngine.applyDriverDailyChanges(dailyChangesBuilder.build());
      }

      try {
        SyncRequester.getInstance(app).requestDriverDailySync(INCREMENTAL_SYNC, account);
      } catch (IllegalArgumentException e) {
        Log.e(DriverDailyUtils.class.getSimpleName(), "Error updating daily because there is no logged in account", e);
      }
    }
  }

  /**
   * Rewrites today's daily from current preferences and account properties, then saves it.
   * getHosEngine() is used without a null check here, so the account must have an engine. Today is
   * LocalDate.now() on the device rather than hosAlg.toLocalDate as in updateAssetsUsed. Co-driver
   * names are not touched.
   */
  public static void updateDriverDailyFromPrefs(IVtAccount account) {
    IUserPreferences prefs = account.getUserPrefs();
    VtApplication app = VtApplication.getInstance();

    IDriverDaily driverDaily = account.getHosEngine().getHosAlg().getDaily(LocalDate.now());
    driverDaily.setCargo(prefs.getCargo());
    driverDaily.setCarrier(AccountProperties.getCarrier(app));
    driverDaily.setCarrierUsDotNumber(AccountProperties.getCarrierDotNumber(app));
    driverDaily.setDriverPhone(AccountProperties.getMainOfficePhone(app));
    driverDaily.setMainOfficeAddress(AccountProperties.getMainOfficeAddress(app));
    driverDaily.setCycleCan(prefs.getCycleCan());
    driverDaily.setCycleUsa(prefs.getCycleUsa());
    driverDaily.setDriverName(prefs.getDriverFullName());
    driverDaily.setDriverEmail(account.getAccountName());
    // Exceptions are copied as returned, without filterHosExceptions, so the three stripped at
    // creation can appear here.
    driverDaily.setExceptions(prefs.getHosExceptions());
    driverDaily.setHomeTerminalAddress(prefs.getHomeTerminalFullAddress());
    driverDaily.setHomeOfficeTimeZone(prefs.getHomeTerminalTimeZone());
    driverDaily.setShippingDocsManifest(prefs.getShipmentDocsManifest());
    driverDaily.setShippingDocsShipperCommodity(prefs.getShippingDocsShipperCommodity());
    driverDaily.setStartTimeOfDay(prefs.getStartTimeOfDay());

    AssetManager assetManager = new AssetManager(account);
    Asset trailer = assetManager.getTrailer();
    driverDaily.setListOfTrailersUsed(VehiclesUsedUtil.moveToFront(driverDaily.getListOfTrailersUsed(), trailer.getName()));

    Asset vehicle = assetManager.getVehicle();
    if (vehicle != null) {
      driverDaily.setListOfVehiclesUsed(VehiclesUsedUtil.moveToFront(driverDaily.getListOfVehiclesUsed(), vehicle.getName()));
    }

    saveDriverDaily(account, driverDaily);
  }

  /**
   * For each account, merges the co-driver names already on today's daily with the full names of
   * its current co-drivers and saves. The LinkedHashSet keeps existing names first and drops
   * repeats, so names are only added: stored "A; B" plus co-drivers B and C gives "A; B; C".
   * Accounts with no daily for today are skipped.
   */
  public static void updateCoDriverNames(Set<IVtAccount> accounts) {
    for (IVtAccount account : accounts) {
      IHosAlgorithm hosAlg = account.getHosAlg();

      IDriverDaily today = hosAlg.getDaily(hosAlg.toLocalDate(DateTime.now()));
      if (today != null) {
        Set<String> coDriverNames = new LinkedHashSet<>();
        if (today.getCoDriverName() != null) {
          // Splitting on the same "; " separator that join uses lets the stored string turn back
          // into separate names.
          Collections.addAll(coDriverNames, split(today.getCoDriverName(), "; "));
        }

        for (IVtAccount coDriverAccount : account.getCoDrivers()) {
          if (!account.equals(coDriverAccount)) {
            coDriverNames.add(coDriverAccount.getUserPrefs().getDriverFullName());
          }
        }

        today.setCoDriverName(join("; ", coDriverNames));

        saveDriverDaily(account, today);
      }
    }
  }

  /**
   * Joins the names of every co-driver other than account in set iteration order; an empty set, or
   * one holding only account, gives an empty string.
   */
  public static String buildCoDriverNames(IVtAccount account, Set<IVtAccount> coDrivers) {
    List<String> coDriverNames = new ArrayList<>(coDrivers.size());
    for (IVtAccount coDriverAccount : coDrivers) {
      if (!account.equals(coDriverAccount)) {
        coDriverNames.add(coDriverAccount.getUserPrefs().getDriverFullName());
      }
    }

    return join("; ", coDriverNames);
  }

  /**
   * Refreshes only the trailer and vehicle lists on today's daily, as the HOS algorithm dates it,
   * then saves; with no such daily nothing happens.
   */
  public static void updateAssetsUsed(IVtAccount account) {
    IHosAlgorithm hosAlg = account.getHosAlg();

    IDriverDaily driverDaily = hosAlg.getDaily(hosAlg.toLocalDate(DateTime.now()));
    if (driverDaily != null) {
      AssetManager assetManager = new AssetManager(account);
      Asset trailer = assetManager.getTrailer();
      driverDaily.setListOfTrailersUsed(VehiclesUsedUtil.moveToFront(driverDaily.getListOfTrailersUsed(), trailer.getName()));

      Asset vehicle = assetManager.getVehicle();
      if (vehicle != null) {
        driverDaily.setListOfVehiclesUsed(VehiclesUsedUtil.moveToFront(driverDaily.getListOfVehiclesUsed(), vehicle.getName()));
      }

      saveDriverDaily(account, driverDaily);
    }
  }

  /**
   * Sorts ddls in place, then builds an HTML body with one link per daily from its pdf token. If
   * any daily lacks a token, a toast names its date and the method returns without sending, even
   * after earlier links were built. ddls must be non-empty because buildEmailSubject reads its
   * first and last entries.
   */
  public static void emailDriverDailyLogs(IUserPreferences prefs, List<IDriverDaily> ddls) {
    Context context = VtApplication.getInstance();
    StringBuilder attachmentBody = new StringBuilder("Driver's Daily Logs <br/> <br/>");

    Collections.sort(ddls);
    for (IDriverDaily driverDaily : ddls) {
      String pdfToken = driverDaily.getPdfToken();
      if (pdfToken == null || pdfToken.isEmpty()) {
        Toast.makeText(context,
                "No suitable Pdf File was found for log " + driverDaily.getDate() + ". Please re-certify the log again.",
                Toast.LENGTH_SHORT).show();
        return;
      }

      attachmentBody.append("<a href='")
          .append(PdfUtils.buildServerUrl(context))
          .append("?pdfToken=")
          .append(pdfToken)
          .append("'>View Log for ")
          .append(driverDaily.getDate().toString())
          .append("</a><br/> <br/>");
    }

    ArrayList<Uri> attachments = new ArrayList<>();
    // Several recipients come from one comma-separated value; entries are not trimmed, so a space
    // after a comma stays at the start of the next address.
    String[] emailAddress = prefs.getPdfReceiverEmail().split(",");
    String driverName = prefs.getUsername();
    String subject = buildEmailSubject(prefs, ddls);

    PdfUtils.sendEmailWithBody(context, emailAddress, driverName, subject, attachmentBody.toString(), attachments);
  }

  /**
   * Returns false as soon as an earlier day in the cycle window has active duty activity and is
   * not a certified log free of later driver edits. Example: a 7-day cycle with recapDate today
   * checks the 7 previous days. With recapDate two days ago, daysInterval is 5, so the days from 3
   * to 7 days back are checked. A recapDate before the window start checks none.
   */
  public static boolean hasNoRestBreakViolation(IVtAccount account, LocalDate recapDate) {
    IHosAlgorithm hosAlg = account.getHosAlg();

    // The cycle length comes from today's daily and the algorithm's region, not from the recap
    // day's daily.
    int maxDays = hosAlg.getDaily(DateTime.now()).getDriveLimits(hosAlg.getRegion()).getCyclePeriod().getDays();
    LocalDate from = hosAlg.toLocalDate(DateTime.now()).minusDays(maxDays);

    for (int i = 1, daysInterval = Days.daysBetween(from, recapDate).getDays(); i <= daysInterval; i++) {
      IDriverDaily ddl = hosAlg.getDaily(recapDate.minusDays(i));

      // getDaily must return a daily for every day in the range because the result is used without
      // a null check.
      boolean ddlCertifiedUnedited = ddl.isCertified() && !hasDriverEdits(hosAlg, ddl);
      if (!ddlCertifiedUnedited && hasDutyActivity(hosAlg.getHosList(), ddl)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Skips records that are not Active and returns true on the first Driving, OnDuty or YardMoves
   * event in the log's window; other event types or an empty window give false.
   */
  public static boolean hasDutyActivity(List<IDriverHos> driverHosList, IDriverDaily ddl) {
    DateTime log = HosCalculator.getStartOfDay(ddl);

    Iterable<IDriverHos> ddlEvents = HosHistory.getEventsInInterval(driverHosList, log, log.plusDays(1));
    for (IDriverHos driverHos : ddlEvents) {
      if (driverHos.getRecordStatus() != RecordStatus.Active) {
        continue;
      }

      EventType eventType = driverHos.getEventType();
      if (eventType == Driving || eventType == OnDuty || eventType == YardMoves) {
        return true;
      }
    }

    return false;
  }

  /**
   * The from and to dates are the first and last entries, so the caller's sort decides which dates
   * appear; both print as MM-dd-yyyy.
   */
  private static String buildEmailSubject(IUserPreferences prefs, List<IDriverDaily> ddls) {
    Context app = VtApplication.getInstance();

    DateTimeFormatter fmt = DateTimeFormat.forPattern("MM-dd-yyyy");
    String subject = app.getResources().getString(R.string.dl_email_subject);

    subject = subject.replace("{appName}", app.getResources().getString(R.string.app_name));
    subject = subject.replace("{driverName}", prefs.getDriverFullName());
    subject = subject.replace("{dateFrom}", fmt.print(ddls.get(0).getDate()));
    subject = subject.replace("{dateTo}", fmt.print(ddls.get(ddls.size() - 1).getDate()));

    return subject;
  }

  /**
   * Collects co-driver ids in first-seen order with repeats removed. Any returned event timed
   * before the start of the log is skipped, and events with a null id list add nothing.
   */
  public static Set<Long> getCoDriverUserIds(IVtAccount account, IDriverDaily driverDaily) {
    Set<Long> coDriverUserIds = new LinkedHashSet<>();

    IHosAlgorithm hosAlg = account.getHosAlg();
    DateTime startOfLog = HosCalculator.getStartOfDay(driverDaily);

    for (IDriverHistory driverHos : HosHistory.getEventsInInterval(hosAlg.getHosList(), startOfLog, startOfLog.plusDays(1))) {
      if (driverHos.getEventTime().isBefore(startOfLog)) {
        continue;
      }

      if (driverHos.getCoDriverUserIds() != null) {
        coDriverUserIds.addAll(driverHos.getCoDriverUserIds());
      }
    }

    return coDriverUserIds;
  }

  /**
   * Gathers the distinct non-empty VINs in the log's window, sorted by the TreeSet. Unlike
   * getCoDriverUserIds, it does not skip events before the start of the log.
   */
  public static Set<String> getVins(IVtAccount account, IDriverDaily driverDaily) {
    Set<String> vins = new TreeSet<>();

    IHosAlgorithm hosAlg = account.getHosAlg();
    DateTime startOfLog = HosCalculator.getStartOfDay(driverDaily);

    for (IDriverHistory driverHos : HosHistory.getEventsInInterval(hosAlg.getHosList(), startOfLog, startOfLog.plusDays(1))) {
      if (!TextUtils.isEmpty(driverHos.getVin()) && !vins.contains(driverHos.getVin())) {
        vins.add(driverHos.getVin());
      }
    }

    return vins;
  }

  /**
   * Acts only when driver1's daily for date is today by driver1's own algorithm. It copies
   * driver1's shipping-doc preferences onto driver2's daily and preferences, then requests daily
   * and preference syncs for driver2. The DAO write bypasses saveDriverDaily, so driver2's HOS
   * engine is not notified.
   */
  public static void shareShippingDocs(IVtAccount driver1, IVtAccount driver2, LocalDate date) {
    Context app = VtApplication.getInstance();
    DriverDailyDao driverDailyDao = new DriverDailyDao(app);
    SyncRequester syncRequester = SyncRequester.getInstance(app);

    if (driver1.getHosAlg().getDaily(date).isToday(driver1.getHosAlg())) {
      // share today's shipping docs info from driver1 to driver2
      String shipmentManifest = driver1.getUserPrefs().getShipmentDocsManifest();
      String shippingDocsShipperCommInstruction = driver1.getUserPrefs().getShippingDocsShipperCommodity();

      IDriverDaily driver2DriverDaily = driver2.getHosAlg().getDaily(date);
      driver2DriverDaily.setShippingDocsManifest(shipmentManifest);
      driver2DriverDaily.setShippingDocsShipperCommodity(shippingDocsShipperCommInstruction);
      driver2DriverDaily.setRestState(RestState.DIRTY);
      driverDailyDao.update2(driver2DriverDaily);

      // also update driver2's prefs
      driver2.getUserPrefs().setShipmentDocsManifest(shipmentManifest);
      driver2.getUserPrefs().setShippingDocsShipperCommodity(shippingDocsShipperCommInstruction);

      // sync changes
      Account driver2AndroidAccount = AccountUtils.findAccount(app, driver2.getAccountName());
      syncRequester.requestAccountSync(driver2AndroidAccount, DRIVER_DAILY, INCREMENTAL_SYNC);
      syncRequester.requestAccountSync(driver2AndroidAccount, USER_PREFERENCE, INCREMENTAL_SYNC);
    }
  }

  /**
   * True if an active, driver-edited event on the daily's own calendar date became valid strictly
   * after the certify timestamp. Both index bounds from findHistoryBegin and findHistoryEnd are
   * inclusive.
   */
  public static boolean hasDriverEdits(IHosAlgorithm algorithm, IDriverDaily daily) {
    DateTime startOfLog = HosCalculator.getStartOfDay(daily);
    DateTime endOfLog = startOfLog.plusDays(1);

    int startIndex = algorithm.findHistoryBegin(startOfLog);
    int endIndex = algorithm.findHistoryEnd(endOfLog);

    for (int i = startIndex; i <= endIndex; i++) {
      IDriverHos driverHos = algorithm.getHosList().get(i);

      if (!driverHos.isDriverEdited() || driverHos.getRecordStatus() != Active) {
        continue;
      }

      // With a 06:00 start of day, the window runs to 06:00 next day, but an event at 02:00 has
      // the next date and is skipped by this check.
      boolean sameDay = driverHos.getEventTime().toLocalDate().isEqual(startOfLog.toLocalDate());
      if (!driverHos.getValidBeginTime().isAfter(daily.getCertifyTimestamp()) || !sameDay) {
        continue;
      }

      return true;
    }

    return false;
  }

  /**
   * Reports whether a DiagUnidentified record exists for the vehicle tied to this daily within the
   * log's 24-hour window. With no vehicle the list stays empty and the result is false.
   */
  public static boolean hasUnidentifiedDriving(IVtAccount account, IDriverDaily driverDaily) {
    final Context app = VtApplication.getInstance();

    AssetManager assetManager = new AssetManager(account);
    Asset vehicle = assetManager.getVehicleForDaily(driverDaily);

    DateTime startOfLog = HosCalculator.getStartOfDay(driverDaily);
    DateTime endOfLog = startOfLog.plusDays(1);

    EldMalfunctionProvider sharedDaoProvider = new EldMalfunctionProvider(app);
    List<?> unidentifiedEvents = emptyList();
    if (vehicle != null) {
      unidentifiedEvents = sharedDaoProvider.findByTypeInRange(DiagUnidentified, startOfLog, endOfLog, vehicle.getId());
    }

    return unidentifiedEvents.size() > 0;
  }
}
