/*
 * Feeds ViewLogFragment's expandable list. It shows one group row per visible HOS event of the
 * viewed period, one summary row after the event that holds a cycle reset, and one child row per
 * inactive earlier version of an event. rebuildList must run first: it fills visibleHos, rowHos,
 * cycleResetIndex and childrenByGroup, then notifies the list. The getGroup/getChild family maps
 * list positions onto these structures. Group rows bind through bindEventRow or bindCycleResetRow
 * and children through bindChildRow, all on the shared EventRowHolder layout.
 */
package com.solnonia.drivertraq.viewlog;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.solnonia.hoslib.calc.HosCalculator;
import com.solnonia.hoslib.calc.TimeUtil;
import com.solnonia.hoslib.model.IDriverCalc;
import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IHosAlgorithm;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.hoslib.model.impl.Region;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.provider.dao.DriverCalcDao;
import com.solnonia.vtlib.util.HosHistory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Loads the data from HOS elements and displays them in list format
 */
class HosListAdapter extends BaseExpandableListAdapter {
  final ViewLogFragment fragment;

  /* Formats durations as hours and minutes. */
  private PeriodFormatter durationFormatter;

  /*
   * List of valid HOS epochs. Only contains valid item groups. Done for easy
   * list traversal by rows.
   */
  private List<IDriverHos> visibleHos;

  /*
   * List of valid HOS epochs used for row numbering. Only contains rows that
   * should be numbered, i.e. no invalid epochs or edits.
   */
  private List<IDriverHos> rowHos;

  /*
   * Index of cycle reset in list of visible hos. If -1, there is no cycle
   * reset.
   */
  private int cycleResetIndex;

  /* Edit history (inactive versions) of each group, keyed by HOS id. */
  private android.support.v4.util.LongSparseArray<List<IDriverHos>> childrenByGroup;

  private LayoutInflater inflater;

  public HosListAdapter(ViewLogFragment fragment, Context context) {
    this.fragment = fragment;

    // Prints hours, then minutes padded to two digits, and drops seconds. For example, 90 minutes
    // prints "1h 30m" and 60 minutes prints "1h 00m". 45 minutes prints "45m", because a zero
    // hours field is skipped.
    durationFormatter = new PeriodFormatterBuilder()
      .appendHours().appendSuffix("h ")
      .printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSuffix("m")
      .toFormatter();

    visibleHos = Collections.emptyList();
    rowHos = Collections.emptyList();
    cycleResetIndex = -1;
    childrenByGroup = new android.support.v4.util.LongSparseArray<>();

    inflater = LayoutInflater.from(context);
  }

  /**
   * Rebuilds all derived state from the period's events, keeping oldHos's order. visibleHos and
   * rowHos are replaced with fresh lists, not cleared.
   */
  void rebuildList(List<IDriverHos> oldHos) {
    IHosAlgorithm alg = fragment.getHosEngine().getHosAlg();

    visibleHos = new ArrayList<>();
    rowHos = new ArrayList<>();

    for (IDriverHos hos : oldHos) {
      // rowHos gets every Active event and every inactive one with no active version. This happens
      // before the show-all filter, so row numbers stay the same whether or not non-exception
      // events are hidden.
      if (hos.getRecordStatus() == RecordStatus.Active || HosHistory.getActiveVersion(alg, hos) == null) {
        rowHos.add(hos);
      }

      /*
       * Only an Active epoch or an inactive epoch that has no active
       * version can be visible in the list.
       */
      if (!fragment.getUserPreferences().showAllEvents() && !fragment.isExceptionType(hos.getEventType())) {
        continue;
      }
      // Active events are shown. An inactive one is shown only when HosHistory finds no active
      // version for it. Any other status is dropped.
      switch (hos.getRecordStatus()) {
        case Active:
          visibleHos.add(hos);
          break;
        case InactiveChangeRequested:
        case InactiveChanged:
        case InactiveChangeRejected:
          if (HosHistory.getActiveVersion(alg, hos) == null) {
            visibleHos.add(hos);
          }
          break;
        default:
          break;
      }

    }

    /* Find if there is a cycle reset within this expandable list view */
    cycleResetIndex = -1;
    // The loop does not break. If several visible events carry a reset time inside [periodStart,
    // periodEnd), the last one wins; the interval includes its start and excludes its end.
    for (int i = 0; i < visibleHos.size(); i++) {
      IDriverHos driverHos = visibleHos.get(i);
      DateTime cycleResetTime = driverHos.getCalc().getCycleResetTimestamp();

      if (cycleResetTime != null) {
        if (new Interval(fragment.periodStart, fragment.periodEnd).contains(cycleResetTime)) {
          cycleResetIndex = i;
        }
      }
    }

    /* Populate children. */
    childrenByGroup.clear();
    // Only groups with inactive versions get an entry, so lookups for other groups return null.
    for (int i = 0; i < visibleHos.size(); i++) {
      IDriverHos hos = visibleHos.get(i);
      List<IDriverHos> versions = HosHistory.getInactiveVersions(alg, hos);
      if (!versions.isEmpty()) {
        childrenByGroup.put(hos.getId(), versions);
      }
    }

    // Let the view know that the data set changed
    notifyDataSetChanged();
  }

  /**
   * Fills the summary row that follows the reset event. event is the reset event, and position is
   * the summary row's own group position. The limit shown is the cycle duty limit, in hours, from
   * the daily record of the viewed day.
   */
  private View bindCycleResetRow(View view, EventRowHolder holder, int position, IDriverHos event) {
    holder.nonCycleResetLayout.setVisibility(View.GONE);
    holder.cycleResetLayout.setVisibility(View.VISIBLE);

    /* Set background */
    view.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(fragment.getAppContext(), ColorIds.AliceBlue));

    /* Highlight if selected */
    if (fragment.selectionTracker.hasSelection()) {
      view.setBackgroundResource(DrawableIds.list_view_selected);
    }

    // Numbered by list position, unlike event rows: with a reset at index 2, this row sits at
    // position 3 and shows 4.
    holder.cycleResetRowNumText.setText(String.valueOf(position + 1));

    String cycleResetStatus = event.isUseCycleReset() ? "USED" : "NOT USED";
    String cycleResetTimestamp = TimeUtil.formatTime12h(event.getCalc().getCycleResetTimestamp());

    holder.cycleResetStatusText.setText(cycleResetStatus);
    holder.cycleResetTimestampText.setText(cycleResetTimestamp);

    long cycleDriveLimit;
    IDriverDaily daily = fragment.getHosAlgorithm().getDaily(fragment.viewDate);

    if (fragment.region == Region.USA) {
      cycleDriveLimit = daily.getDriveLimits(fragment.region).getCycleDutyLimit().getStandardHours();
    } else {
      cycleDriveLimit = daily.getDriveLimits(fragment.region).getCycleDutyLimit().getStandardHours();
    }

    holder.cycleHoursText.setText(String.valueOf(cycleDriveLimit));
    // elf_cycle_text is formatted with a long, so its placeholder must accept an integer.
    holder.cycleText.setText(String.format(fragment.getString(ResourceIds.elf_cycle_text), cycleDriveLimit));

    return view;
  }

  private View bindEventRow(View view, EventRowHolder holder, int position, IDriverHos event) {
    holder.nonCycleResetLayout.setVisibility(View.VISIBLE);
    holder.cycleResetLayout.setVisibility(View.GONE);

    // Numbering comes from rowHos, not from position, so filtered events leave gaps. If the first
    // two numbered events are hidden, the first shown row reads 3.
    int rowNum = rowHos.indexOf(event) + 1;
    holder.rowNumText.setText(String.valueOf(rowNum));

    // The event may start or end outside the current period; show the
    // timestamps truncated to the period.
    DateTime now = event.getEventTime();
    if (now.isBefore(fragment.periodStart)) {
      now = fragment.periodStart;
    }

    DateTime end = event.getEndTimestamp();
    if (end.isAfter(fragment.periodEnd)) {
      end = fragment.periodEnd;
    }

    /* Begin Time */
    holder.beginTimeText.setText(TimeUtil.formatTime12h(now));

    /* Duration */
    if (event.calcDuration().isEqual(Duration.ZERO)) {
      holder.durationText.setText("");
    } else {
      // An event from 22:00 the day before to 02:00, in a period starting at midnight, shows
      // periodStart as its start and "2h 00m".
      Duration duration = new Duration(now, end);
      holder.durationText.setText(durationFormatter
        .print(duration.toPeriod()));
    }

    /* Duty */
    String originStart;
    String statusRecordStatusSeparator;
    String recordStatusLabel;

    IDriverDaily daily = fragment.getHosAlgorithm().getDaily(fragment.viewDate);
    // The label uses the effective type for the viewed day and region, so it can differ from the
    // stored type; child rows show the stored type.
    EventType eventType = ViewLogFragment.effectiveEventType(daily, fragment.region, event.getEventType());
    boolean isActive = event.getRecordStatus() == RecordStatus.Active;

    originStart = (isActive ? "" : "<font color='#0000EE'>*</font>");
    String eventTypeLabel = eventType.getLabel();
    statusRecordStatusSeparator = (isActive ? "" : "/" + event.getRecordStatus().getLabel());
    recordStatusLabel = statusRecordStatusSeparator;

    holder.dutyText.setText(Html.fromHtml(originStart + eventTypeLabel + recordStatusLabel));

    // Styles are set in both directions because holders are recycled. A row reused from an
    // inactive event would otherwise keep italic strikethrough.
    if (event.getRecordStatus() == RecordStatus.Active) {
      clearStrikethrough(holder);
    } else {
      applyStrikethrough(holder);
    }


    String location = event.getLocation();
    holder.locationText.setText(location);

    String remarks = event.getNote();
    holder.notesText.setText(remarks);

    // Days in the cycle period, taken from the limits of the period-start day in the algorithm's
    // region. It sets how far back events stay editable.
    int driversLicenseDays = fragment.getHosAlgorithm().getDaily(fragment.periodStart)
      .getDriveLimits(fragment.getHosAlgorithm().getRegion()).getCyclePeriod().getDays();

    holder.deleteButton.setVisibility(AppPreferences.isDebug(fragment.getAppContext()) ? View.VISIBLE : View.GONE);

    List violations = fragment.filterViolations(event.getCalc().getViolations());
    fragment.renderViolations(violations, holder.violationsLayout);

    //Boolean that'll determine whether an event can be edited or not
    boolean nonEditable = event.getEventTime().isEqual(new DateTime(0)) ||
      event.getEndTimestamp().isBefore(HosCalculator.getStartOfDay(daily).minusDays(driversLicenseDays));

    boolean rejected = event.getRecordStatus() == RecordStatus.InactiveChangeRejected || event.getRecordStatus() == RecordStatus.InactiveChangeRequested;

    boolean lockedAutoEvent = !isActive && event.getRecordOrigin() == RecordOrigin.Auto;

    // INVISIBLE keeps the button's space. Being visible does not mean enabled: editing also needs
    // an uncertified day, the edit preference on, and no pending or rejected request or locked
    // auto event.
    holder.editButton.setVisibility(nonEditable ? View.INVISIBLE : View.VISIBLE);
    holder.editButton.setEnabled(!daily.isCertified() && fragment.editEnabled && !lockedAutoEvent && !rejected);

    // Both listeners are recreated on every bind, so a recycled holder never acts on the event it
    // showed before.
    holder.editButton.setOnClickListener(new CertifyClickListener(this, event));
    holder.deleteButton.setOnClickListener(new DeleteEventClickListener(this, event));

    /*
     * Hide or show this arrow depending on whether or not there are child
     * items in the edit history
     */
    List<IDriverHos> childItems = childrenByGroup.get(event.getId());
    if (childItems != null && childItems.size() > 0) {
      holder.editHistoryLayout.setVisibility(View.VISIBLE);
    } else {
      /* This hides the arrow */
      holder.editHistoryLayout.setVisibility(View.INVISIBLE);
    }

    holder.expandButton.setOnClickListener(new ExpandCollapseListener(this, position, holder));
    holder.collapseButton.setOnClickListener(new ExpandCollapseListener(this, position, holder));

    /* Set Background color */
    if (position % 2 == 0) {
      view.setBackgroundResource(DrawableIds.list_view_even_row);
    } else {
      view.setBackgroundResource(DrawableIds.list_view_odd_row);
    }

    // Highlight if selected
    if (fragment.selectionTracker.isHistoryMarked(fragment.getHosAlgorithm().getHosList(), (IDriverHistory) event)) {
      view.setBackgroundResource(DrawableIds.list_view_selected);
    }
    return view;
  }

  /**
   * Undoes applyStrikethrough on the same five fields. The strike flag is masked out and other
   * paint flags are kept.
   */
  private void clearStrikethrough(EventRowHolder holder) {
    holder.beginTimeText.setTypeface(null, Typeface.NORMAL);
    holder.beginTimeText.setPaintFlags(holder.beginTimeText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    holder.durationText.setTypeface(null, Typeface.NORMAL);
    holder.durationText.setPaintFlags(holder.durationText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    holder.dutyText.setTypeface(null, Typeface.NORMAL);
    holder.dutyText.setPaintFlags(holder.dutyText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    holder.locationText.setTypeface(null, Typeface.NORMAL);
    holder.locationText.setPaintFlags(holder.locationText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    holder.notesText.setTypeface(null, Typeface.NORMAL);
    holder.notesText.setPaintFlags(holder.notesText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
  }

  /**
   * The strike flag is ORed in, so other paint flags already set remain.
   */
  private void applyStrikethrough(EventRowHolder holder) {
    holder.beginTimeText.setTypeface(null, Typeface.ITALIC);
    holder.beginTimeText.setPaintFlags(holder.beginTimeText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    holder.durationText.setTypeface(null, Typeface.ITALIC);
    holder.durationText.setPaintFlags(holder.durationText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    holder.dutyText.setTypeface(null, Typeface.ITALIC);
    holder.dutyText.setPaintFlags(holder.dutyText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    holder.locationText.setTypeface(null, Typeface.ITALIC);
    holder.locationText.setPaintFlags(holder.locationText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    holder.notesText.setTypeface(null, Typeface.ITALIC);
    holder.notesText.setPaintFlags(holder.notesText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
  }

  /**
   * Binds one inactive version under its group. The start time is unclipped, the stored event type
   * is shown, the text is struck through, and violations come from that version's calc record.
   * groupPosition drives the stripe, so children match their parent.
   */
  private View bindChildRow(View view, EventRowHolder holder, int groupPosition, IDriverHos event) {
    holder.nonCycleResetLayout.setVisibility(View.VISIBLE);
    holder.cycleResetLayout.setVisibility(View.GONE);

    DateTime now = event.getEventTime();

    /* Begin Time */
    holder.beginTimeText.setText(TimeUtil.formatTime12h(now));

    EventType eventType = event.getEventType();

    //If the event is inactive, display the asterisk, otherwise don't
    boolean isActive = event.getRecordStatus() == RecordStatus.Active;

    String originStart = (isActive ? "" : "<font color='#0000EE'>*</font>");
    String eventTypeLabel = eventType.getLabel();
    String activeStatus = (isActive ? "" : "/" + event.getRecordStatus().getLabel());

    holder.dutyText.setText(Html.fromHtml(originStart + eventTypeLabel + activeStatus));

    if (event.isDriverEdited()) {
      applyStrikethrough(holder);
    } else {
      applyStrikethrough(holder);
    }

    String location = event.getLocation();
    holder.locationText.setText(location);

    String remarks = event.getNote();
    holder.notesText.setText(remarks);

    List violations = Collections.emptyList();
    // Runs a DAO query on every bind. With no calc record, the row shows an empty violations list.
    IDriverCalc driverCalc = new DriverCalcDao(fragment.getAppContext()).findByDriverHistoryId(event.getId());

    if (driverCalc != null) {
      violations = new ArrayList<>(driverCalc.getViolations());
    }
    fragment.renderViolations(violations, holder.violationsLayout);

    /* Hide the edit button for child rows */
    holder.editButton.setVisibility(View.INVISIBLE);
    holder.expandButton.setVisibility(View.GONE);
    holder.deleteButton.setVisibility(View.GONE);

    /* Set Background color */
    if (groupPosition % 2 == 0) {
      view.setBackgroundResource(DrawableIds.list_view_even_row);
    } else {
      view.setBackgroundResource(DrawableIds.list_view_odd_row);
    }

    return view;

  }

  /**
   * The list asks only for children that getChildrenCount reported, so the group here is an event
   * with an entry in childrenByGroup.
   */
  @Override
  public Object getChild(int groupPosition, int childPosition) {
    IDriverHos group = (IDriverHos) getGroup(groupPosition);
    return childrenByGroup.get(group.getId()).get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
    IDriverHos event = (IDriverHos) getGroup(groupPosition);
    IDriverHos childItem = childrenByGroup.get(event.getId()).get(childPosition);

    EventRowHolder holder;

    if (view == null) {
      view = inflater.inflate(LayoutIds.list_row_view_log, null);
      holder = new EventRowHolder(this, view);
      view.setTag(holder);
    } else {
      holder = (EventRowHolder) view.getTag();
    }

    return bindChildRow(view, holder, groupPosition, childItem);
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    Object obj = getGroup(groupPosition);
    // The cycle reset row has no children.
    if (!(obj instanceof IDriverHos)) {
      return 0;
    }
    IDriverHos group = (IDriverHos) obj;
    List<IDriverHos> children = childrenByGroup.get(group.getId());
    return children == null ? 0 : children.size();
  }

  /**
   * With cycleResetIndex 2 and five events, positions 0–2 return events 0–2. Position 3 returns
   * the Integer 2, and positions 4–5 return events 3–4.
   */
  @Override
  public Object getGroup(int groupPosition) {
    /* If there is NO cycle reset */
    if (cycleResetIndex < 0) {
      return visibleHos.get(groupPosition);
    }
    /* Rows up to and including the cycle reset event */
    else if (groupPosition <= cycleResetIndex) {
      return visibleHos.get(groupPosition);
    } else if (groupPosition == cycleResetIndex + 1) {
      // Autoboxed to an Integer. Callers recognise the summary row with instanceof IDriverHos and
      // use this index to fetch the reset event.
      return cycleResetIndex;
    } else {
      return visibleHos.get(groupPosition - 1);
    }
  }

  @Override
  public int getGroupCount() {
    int count = visibleHos.size();

    /* If no cycle reset, just return existing count */
    if (cycleResetIndex < 0) {
      return count;
    }

    /* If there is cycle reset, add it. */
    return count + 1;
  }

  /**
   * Ids are positional: with reset index 2, position 3 gets id 4. They are therefore not stable
   * across rebuildList.
   */
  @Override
  public long getGroupId(int groupPosition) {
    /* If there is NO cycle reset */
    if (cycleResetIndex < 0) {
      return groupPosition;
    }
    /* Rows up to and including the cycle reset event */
    else if (groupPosition <= cycleResetIndex) {
      return groupPosition;
    } else {
      return groupPosition + 1;
    }
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
    EventRowHolder holder;

    if (view == null) {
      view = inflater.inflate(LayoutIds.list_row_view_log, parent, false);
      holder = new EventRowHolder(this, view);
      view.setTag(holder);
    } else {
      holder = (EventRowHolder) view.getTag();
    }

    Object obj = getGroup(groupPosition);

    // Event rows and the summary row share one layout, so a recycled view may come from either
    // kind. Both bind methods reset the two layouts' visibility.
    if (obj instanceof IDriverHos) {
      IDriverHos event = (IDriverHos) obj;
      view = bindEventRow(view, holder, groupPosition, event);
    } else {
      Integer cycleResetIndex = (Integer) obj;
      IDriverHos event = visibleHos.get(cycleResetIndex);
      view = bindCycleResetRow(view, holder, groupPosition, event);
    }

    return view;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return false;
  }

}
