/*
 * Shows the closing screen of an inspection: the non-Finish items still incomplete, a running
 * elapsed-time clock, the signature, and editors for items in the "Finish" area, and lets the user
 * certify or uncertify. The inspection is loaded in onAttach and the views are built in
 * onCreateView. refreshViews and updateItemStatus then rebuild the screen from the database and
 * run again when the model observer reports a newer version. Certifying saves the inspection,
 * requests a sync and hands it to a headless PDF fragment, whose ready callback returns the id to
 * the activity and finishes it.
 */
package com.solnonia.vtlib.form.perform;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.hvat.db.ModelObserver;
import com.solnonia.hvat.db.VersionListener;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.form.editor.FormItemEditor;
import com.solnonia.vtlib.form.editor.ItemChangeListener;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.Inspection.InspectionStatus;
import com.solnonia.vtlib.form.model.Inspection.InspectorType;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.form.model.ItemType;
import com.solnonia.vtlib.form.certifiedlog.InspectionListener;
import com.solnonia.vtlib.form.certifiedlog.PdfGenerationFragment;
import com.solnonia.vtlib.permissions.Permission;
import com.solnonia.vtlib.permissions.PermissionHelper;
import com.solnonia.vtlib.provider.forms.InspectionItemDbAdapter;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.signature.SignatureActivity;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class InspectionFinishFragment extends AccountFragment
    implements Handler.Callback,
    View.OnClickListener,
    VersionListener,
    ItemChangeListener,
    InspectionListener {

  private static final String ARG_INSPECTION_ID = "inspectionId";
  private static final String ARG_HAS_TWO_PANE = "hasTwoPane";

  /**
   * Request codes sorted out in onActivityResult: the signature activity uses REQ_SIGNATURE, and
   * the confirm dialogs receive the other two through setTargetFragment.
   */
  private static final int REQ_SIGNATURE = 1;
  private static final int REQ_CERTIFY_CONFIRM = 2;
  private static final int REQ_UNCERTIFY_CONFIRM = 4;

  private Activity activity;

  private InspectionProvider inspectionDao;
  private InspectionItemDbAdapter itemDao;
  private Inspection inspection;
  private List<InspectionItem> inspectionItems;
  /**
   * Package-visible, like finishScroll, incompleteItems, checkBoxes and anyChecked, so the
   * listener classes in this package can read or change it.
   */
  long inspectionId;

  ScrollView finishScroll;
  private LinearLayout remainingContainer;
  private ViewGroup customFieldContainer;
  private Button finishButton;
  private ImageView signatureView;
  private TextView startTimeView;
  private TextView elapsedTimeView;
  private TextView itemsInspectedView;
  private TextView noneView;

  private View uncertifyOverlay;

  private ArrayAdapter<String> missedAdapter;
  /**
   * missedItemLabels backs missedAdapter, and incompleteItems holds the matching items in the same
   * order, so one list position indexes both; updateItemStatus refills both.
   */
  private List<String> missedItemLabels = new ArrayList<>();
  List<InspectionItem> incompleteItems = new ArrayList<>();

  private ModelObserver<Inspection> inspectionWatcher;

  private PdfGenerationFragment pdfFragment;

  /**
   * Prints an elapsed period as colon-separated fields, with days only when nonzero and hours,
   * minutes and seconds always at two digits; for example 1 h 5 min 9 s prints as "01:05:09".
   */
  private PeriodFormatter periodFormatter = new PeriodFormatterBuilder().appendYears().appendSuffix(":").appendMonths().appendSuffix(":").appendWeeks().appendSuffix(":").appendDays().appendSuffix(":").printZeroAlways().minimumPrintedDigits(2).appendHours()
      .appendSuffix(":")
      .appendMinutes().appendSuffix(":").appendSeconds().printZeroNever().toFormatter();

  /**
   * Every message posted here lands in handleMessage, which redraws the elapsed time and posts the
   * next message, so the clock is this self-posting loop.
   */
  private Handler handler = new Handler(this);
  /**
   * Holds the checkboxes of BOOLEAN Finish items, filled by populateFinishItems; anyChecked
   * records whether one is checked and is one of the conditions for enabling Finish.
   */
  List<CheckBox> checkBoxes = new ArrayList<>();
  boolean anyChecked = false;

  /**
   * ItemClickListener reads hasTwoPane to choose between replacing the item list pane and starting
   * a separate activity.
   */
  public static InspectionFinishFragment newInstance(long inspectionId, Boolean hasTwoPane) {
    final Bundle bundle = new Bundle();
    bundle.putLong(ARG_INSPECTION_ID, inspectionId);
    bundle.putBoolean(ARG_HAS_TWO_PANE, hasTwoPane);
    InspectionFinishFragment fragment = new InspectionFinishFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    this.activity = activity;

    inspectionDao = new InspectionProvider(activity);
    itemDao = new InspectionItemDbAdapter(activity);
    inspectionId = getArguments().getLong(ARG_INSPECTION_ID);
    // Loaded once here; only onVersionChanged reloads it later.
    inspection = (Inspection) inspectionDao.findById(inspectionId);

    // While registered, between onResume and onPause, the observer reports newer versions of this
    // inspection to onVersionChanged.
    inspectionWatcher = new ModelObserver<>(activity.getContentResolver(), inspectionDao,
        inspection, this);

    FragmentManager fm = getFragmentManager();
    // Reuses the headless PDF fragment if the manager already holds one under this tag, for
    // example after recreation, so a second one is not added.
    pdfFragment = (PdfGenerationFragment) fm.findFragmentByTag("pdfGenerateFragment");
    if (pdfFragment == null) {
      pdfFragment = PdfGenerationFragment.newInstance();
      fm.beginTransaction().add(pdfFragment, "pdfGenerateFragment").commit();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View finishView = inflater.inflate(R.layout.insp_items_finish_fragment, container, false);

    missedAdapter = new ArrayAdapter<>(getActivity(), R.layout.bigger_font_list_item, missedItemLabels);
    final ListView missedList = (ListView) finishView.findViewById(R.id.inspListMissed);
    missedList.setAdapter(missedAdapter);
    customFieldContainer = (ViewGroup) finishView.findViewById(R.id.customFieldContainer);
    finishButton = (Button) finishView.findViewById(R.id.btnFinish);
    startTimeView = (TextView) finishView.findViewById(R.id.inspStartTimeTv);
    elapsedTimeView = (TextView) finishView.findViewById(R.id.inspElapsedTimeTv);
    itemsInspectedView = (TextView) finishView.findViewById(R.id.inspItemsInspectedTv);
    noneView = (TextView) finishView.findViewById(R.id.inspListNoneTv);
    signatureView = (ImageView) finishView.findViewById(R.id.inspFinishSignatureIV);
    Button changeSignatureBtn = (Button) finishView.findViewById(R.id.btnChangeSignature);
    remainingContainer = (LinearLayout) finishView.findViewById(R.id.inspItemsRemainingContainter);
    finishScroll = (ScrollView) finishView.findViewById(R.id.svFinishItems);

    uncertifyOverlay = finishView.findViewById(R.id.uncertifyOverlay);
    uncertifyOverlay.setOnClickListener(this);
    // A certified inspection is covered by the overlay; clicking it opens the uncertify
    // confirmation.
    if (inspection.getStatus() == InspectionStatus.CERTIFIED) {
      uncertifyOverlay.setVisibility(View.VISIBLE);
    }

    finishButton.setOnClickListener(this);
    changeSignatureBtn.setOnClickListener(this);

    // Keeps the outer scroll view from taking touches meant to scroll the missed-items list.
    missedList.setOnTouchListener(new FinishTouchListener(this));

    // Clicking a missed item navigates to that item's area and form.
    missedList.setOnItemClickListener(new ItemClickListener(this));

    Drawable checkboxMarked = ResourcesCompat
        .getDrawable(getResources(), R.drawable.ic_checkbox_marked_grey600_36dp, null);

    checkboxMarked.setColorFilter(
        VtUtils.resolveThemeAttribute(getActivity(), R.attr.colorAccent),
        PorterDuff.Mode.SRC_IN);

    // Builds the Finish editors and signature before onResume runs the first updateItemStatus.
    refreshViews();

    return finishView;
  }

  /**
   * Update all flexible views, which can be changed as a result of outside activity writing to db.
   */
  private void refreshViews() {
    updateElapsedTime();
    updateSignatureImage();
    populateFinishItems();
  }

  /**
   * Add current "Finish" items to customFields view.
   */
  private void populateFinishItems() {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View fixableItemView;
    // Removes the old editor views, but checkBoxes and anyChecked are only ever added to here, so
    // a caller rebuilding the screen must reset them first, as onVersionChanged does.
    customFieldContainer.removeAllViews();

    // Reloaded on every call and kept in inspectionItems, which certifyInspection attaches to the
    // inspection.
    inspectionItems = itemDao.findByInspectionId(inspection.getId());
    for (InspectionItem item : inspectionItems) {
      if ("Finish".equals(item.getArea())) {
        fixableItemView = inflater.inflate(R.layout.form_field_template, null);

        ((TextView) fixableItemView.findViewById(R.id.fieldName)).setText(
            item.getItem());
        ViewGroup fieldEditorContainer = (ViewGroup) fixableItemView
            .findViewById(R.id.fieldValueEditor);

        // Editor changes reach onItemChanged, which writes the item straight to the database.
        FormItemEditor viewEditor = item.getDefaultEditor(getActivity());
        viewEditor.setListener(InspectionFinishFragment.this);

        if (item.getType() == ItemType.BOOLEAN) {
          CheckBox cb = (CheckBox) viewEditor.getView();
          LayoutParams cbLayoutParams = new LayoutParams(
              LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT);
          cbLayoutParams.gravity = Gravity.START;
          cb.setLayoutParams(cbLayoutParams);
          fieldEditorContainer.addView(cb);
          cb.setButtonDrawable(R.drawable.checkbox_background_grey36dp);
          checkBoxes.add(cb);

          // anyChecked is only set true here, for a checkbox whose saved value is already checked.
          if (cb.isChecked()) {
            anyChecked = true;
          }
          // Only one finish checkbox can be checked at a time
          cb.setOnClickListener(new CheckBoxClickListener(this));
        } else {
          fieldEditorContainer.addView(viewEditor.getView());
        }

        customFieldContainer.addView(fixableItemView);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    inspectionWatcher.register();
    updateItemStatus();

    // A certified inspection shows a fixed elapsed time ending at its end time, so the clock loop
    // is cleared instead of started.
    if (inspection.isCertified()) {
      stopTimer();
    } else {
      startTimer();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    inspectionWatcher.unregister();
    // Removes the pending self-posted message so the clock stops redrawing while paused.
    stopTimer();
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Each message redraws the time, and updateElapsedTime posts the next one.
    updateElapsedTime();
    return true;
  }

  private void updateSignatureImage() {
    // When the inspection has no signature, the stored default for its inspector type is applied
    // and saved before display.
    if (inspection.getSignature() == null) {
      saveSignature("");
    }
    signatureView.setImageBitmap(inspection.getSignature());
  }

  /**
   * For DRIVER or MECHANIC inspectors, sig is ignored and the preference signature for that type
   * is decoded instead; only other inspector types use sig. The inspection is then saved marked
   * DIRTY.
   */
  private void saveSignature(String sig) {
    String sigBase64 = sig;
    if (inspection.getInspectorType() == InspectorType.DRIVER) {
      sigBase64 = getUserPreferences().getDriverSignature();
    }

    if (inspection.getInspectorType() == InspectorType.MECHANIC) {
      sigBase64 = getUserPreferences().getMechanicSignature();
    }
    inspection.setSignature(VtUtils.base64ToBitmap(sigBase64));
    inspection.setRestState(RestState.DIRTY);
    inspectionDao.update2(inspection);
  }

  /**
   * Keeps the new signature as the default for the inspector type; other inspector types store
   * nothing.
   */
  private void storeSignature(String sigBase64) {
    if (inspection.getInspectorType() == InspectorType.DRIVER) {
      getUserPreferences().setDriverSignature(sigBase64);
    }
    if (inspection.getInspectorType() == InspectorType.MECHANIC) {
      getUserPreferences().setMechanicSignature(sigBase64);
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btnFinish) {
      // Certifying first needs storage permission; without it a request is made, and
      // CertifyPermissionCallback resumes with confirmCertify on a grant.
      if (PermissionHelper.hasPermission(getActivity(), Permission.Storage)) {
        confirmCertify();
      } else {
        new PermissionHelper(getActivity()).requestPermissions(
            new Permission[] {Permission.Storage},
            3,
            new CertifyPermissionCallback(this));
      }
    } else if (v.getId() == R.id.btnChangeSignature) {
      Intent signatureIntent = new Intent(getActivity(), SignatureActivity.class);
      startActivityForResult(signatureIntent, REQ_SIGNATURE);
    } else if (v.getId() == R.id.uncertifyOverlay) {
      showUncertifyDialog();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQ_SIGNATURE:
        // If the signature is OK, save it
        if (resultCode == Activity.RESULT_OK) {
          // storeSignature must run before saveSignature, because for drivers and mechanics
          // saveSignature reads the signature back from preferences and does not use its argument.
          String base64Signature = data.getExtras()
              .getString("EXTRA_SIGNATURE_RESULT_KEY");
          // Save the signature as the default signature, and use it now
          storeSignature(base64Signature);
          saveSignature(base64Signature);
          updateSignatureImage();
          Toast.makeText(getActivity(), "Signature Successfully Changed!", Toast.LENGTH_LONG).show();
        } else if (resultCode == Activity.RESULT_CANCELED) {
          Toast.makeText(getActivity(), "No Signature Found.", Toast.LENGTH_LONG).show();
        }
        break;

      case REQ_CERTIFY_CONFIRM:
        if (resultCode == Activity.RESULT_OK) {
          Toast.makeText(getActivity(), "Successfully Certified!", Toast.LENGTH_LONG).show();
          // Certifies only when the dialog returns RESULT_OK; any other result leaves the
          // inspection unchanged.
          certifyInspection();
        }
        break;

      case REQ_UNCERTIFY_CONFIRM:
        if (resultCode == Activity.RESULT_OK) {
          // Reverses certification: hides the overlay, sets status back to IN_PROGRESS marked
          // DIRTY, re-enables Finish and restarts the clock.
          uncertifyOverlay.setVisibility(View.GONE);
          inspection.setStatus(InspectionStatus.IN_PROGRESS);
          inspection.setRestState(RestState.DIRTY);
          inspectionDao.update2(inspection);
          finishButton.setEnabled(true);
          startTimer();

          Toast.makeText(getActivity(), getResources().getString(R.string.insp_uncertify_success), Toast.LENGTH_LONG).show();
        }

        break;

    }
  }

  /**
   * Called from onClick or from CertifyPermissionCallback. If there is a certify message, the user
   * confirms in a dialog whose result returns as REQ_CERTIFY_CONFIRM; if there is none, the
   * inspection is certified at once.
   */
  final void confirmCertify() {
    final String certifyMessage = inspection.getCertifyMessage();
    if (certifyMessage != null) {
      DialogFragment dialogFragment =
          ButtonDialogFragment.newInstance(getResources().getString(R.string.insp_certify_dvir),
              certifyMessage, null);
      dialogFragment.setTargetFragment(this, REQ_CERTIFY_CONFIRM);
      dialogFragment.show(getFragmentManager(), "CertifyLogDialog");
    } else {
      certifyInspection();
    }
  }

  /**
   * Counts completion over all items except the Finish area and enables Finish only when every
   * such item is complete, a signature exists, the inspection isn't certified and a Finish
   * checkbox is checked. Example: 10 items, 2 of them in Finish and 7 of the other 8 complete,
   * show "7/8" with one missed label, so Finish stays disabled.
   */
  final void updateItemStatus() {

    List<InspectionItem> items = itemDao.findByInspectionId(inspection.getId());
    int totalItems = items.size();
    int inspectionsComplete = 0;

    missedItemLabels.clear();
    incompleteItems.clear();
    for (InspectionItem item : items) {
      if (item.getArea().equals("Finish")) {
        totalItems = totalItems - 1;
        continue;
      }
      if (item.isComplete()) {
        inspectionsComplete += 1;
      } else {
        missedItemLabels.add(item.getArea() + " - " + item.getItem());
        incompleteItems.add(item);
      }
    }

    // When nothing is missed, the "none" text replaces the list container.
    if (missedItemLabels.size() == 0) {
      noneView.setVisibility(View.VISIBLE);
      remainingContainer.setVisibility(View.GONE);
    } else {
      noneView.setVisibility(View.GONE);
      remainingContainer.setVisibility(View.VISIBLE);
    }
    missedAdapter.notifyDataSetChanged();

    int bigness = totalItems;
    String frac = inspectionsComplete + "/" + bigness;
    itemsInspectedView.setText(frac);

    startTimeView
        .setText(inspection.getBeginTime().toString("MM/dd/yyyy hh:mm:ss a"));

    boolean areAllChecked = inspectionsComplete == totalItems &&
        inspection.getSignature() != null &&
        inspection.getStatus() != InspectionStatus.CERTIFIED &&
        anyChecked;
    finishButton.setEnabled(areAllChecked);
  }

  private void startTimer() {
    handler.sendEmptyMessage(0);
  }

  private void updateElapsedTime() {
    DateTime endTime = DateTime.now();
    // A certified inspection measures up to its stored end time, so its displayed time stops
    // growing.
    if (inspection.isCertified()) {
      endTime = inspection.getEndTime();
    }
    Period p = new Period(inspection.getBeginTime(), endTime, PeriodType.dayTime());
    elapsedTimeView.setText(periodFormatter.print(p));
    // Schedules the next redraw 500 ms later; the loop ends only through stopTimer.
    handler.sendEmptyMessageDelayed(0, 500);
  }

  private void stopTimer() {
    // A null token removes every pending message and callback on this handler.
    handler.removeCallbacksAndMessages(null);
  }

  /**
   * Saves the inspection as CERTIFIED with an end time of now and the items last loaded by
   * populateFinishItems, then requests an incremental sync and starts PDF generation;
   * onInspectionReady later closes the activity.
   */
  private void certifyInspection() {
    inspection.setEndTime(DateTime.now());
    inspection.setInspectionItems(inspectionItems);
    inspection.setStatus(InspectionStatus.CERTIFIED);
    inspection.setRestState(RestState.DIRTY);
    inspectionDao.update2(inspection);
    SyncRequester.getInstance(getAppContext()).requestInspectionSync(SyncRequestType.INCREMENTAL_SYNC,
        getAccount());
    pdfFragment.setInspection(inspection).generatePdf();
    pdfFragment.setInspectionListener(this);
  }

  @Override
  public void onItemChanged(InspectionItem item, String value) {
    // Each editor change is saved at once; the item counts are not recomputed here.
    itemDao.update2(item);
  }

  private void showUncertifyDialog() {
    DialogFragment dialogFragment =
        ButtonDialogFragment.newInstance(
            getResources().getString(R.string.insp_confirm_uncertify_title),
            getResources().getString(R.string.insp_confirm_uncertify_message), null);
    // The dialog's answer returns to onActivityResult as REQ_UNCERTIFY_CONFIRM.
    dialogFragment.setTargetFragment(this, REQ_UNCERTIFY_CONFIRM);
    dialogFragment.show(getFragmentManager(), "UnCertifyInspectionDialog");
  }

  @Override
  public void onInspectionReady(Inspection inspection) {
    // Returns the inspection id under "inspectionFinishId" with RESULT_OK to whoever started the
    // activity, then closes it.
    Bundle bundle = new Bundle();
    bundle.putLong("inspectionFinishId", inspection.getId());

    Intent resultIntent = new Intent();
    resultIntent.putExtras(bundle);

    activity.setResult(Activity.RESULT_OK, resultIntent);
    activity.finish();
  }

  @Override
  public void onVersionChanged(long modelId, long version) {
    // Replaces the held inspection with the reloaded one and tells the user the screen will
    // update.
    inspection = (Inspection) inspectionDao.findById(modelId);
    MessageDialogFragment.newInstance("Inspection Updated",
        "A more recent version of this inspection has been downloaded. The display "
            + "will now update.", "OK", null)
        .show(getFragmentManager(), null);

    // Cleared before refreshViews, because populateFinishItems only appends to checkBoxes and sets
    // anyChecked.
    anyChecked = false;
    checkBoxes.clear();
    refreshViews();
    updateItemStatus();
    // The overlay follows the new status both ways, since the newer version may or may not be
    // certified.
    uncertifyOverlay.setVisibility(
        inspection.getStatus() == InspectionStatus.CERTIFIED ? View.VISIBLE : View.GONE);
  }
}
