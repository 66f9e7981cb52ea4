/*
 * Shows and edits one inspection, loaded by the "inspectionId" argument in onCreate together with
 * its version and a ModelObserver that is registered in onResume and unregistered in onPause.
 * Callers bind area and item rows through bindAreaRow and bindItemRow, which attach this package's
 * listener classes. Those listeners, and onItemChanged, write item changes at once through
 * itemProvider and set the shared dirty flag. saveInspection later turns that flag into
 * RestState.DIRTY on the inspection. Camera capture (3), the comments/media screen (2) and
 * uncertify confirmation (4) all come back through onActivityResult.
 */
package com.solnonia.vtlib.form.perform;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IInspectionArea;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.hvat.db.ModelObserver;
import com.solnonia.hvat.db.VersionListener;
import com.solnonia.vtlib.AttrRes;
import com.solnonia.vtlib.ColorIds;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.dialogs.MessageDialogFragment;
import com.solnonia.vtlib.form.editor.EditButtonEditor;
import com.solnonia.vtlib.form.editor.FormItemEditor;
import com.solnonia.vtlib.form.editor.ItemChangeListener;
import com.solnonia.vtlib.form.editor.ItemEditDialog;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.InspectionArea;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaKind;
import com.solnonia.vtlib.media.MediaReport;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.provider.forms.InspectionItemDbAdapter;
import com.solnonia.vtlib.provider.forms.InspectionProvider;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.util.AccountFragment;
import com.solnonia.vtlib.util.AccountProperties;
import com.solnonia.vtlib.util.DeviceFeatures;
import com.solnonia.vtlib.util.DriverDailyUtils;
import com.solnonia.vtlib.util.VtUtils;

import java.util.List;

public class PerformInspectionFragment extends AccountFragment implements VersionListener, ItemChangeListener {
    private Inspection inspection;
    /**
     * Synthetic area named "Finish". bindAreaRow compares each area to it with equals and strips
     * the status, pass-all button, separator and background from a matching row.
     */
    private IInspectionArea finishArea = (new InspectionArea()).setName("Finish");
    /**
     * Version read in onCreate and given to the observer; onVersionChanged replaces it.
     */
    private long version;
    /**
     * When false, bindAreaRow paints open areas with the theme's colorPrimary and area names in
     * white.
     */
    private boolean showFinishArea = true;
    /**
     * Read once in onCreate; bindItemRow uses INVISIBLE rather than GONE when it is false, so the
     * row layout keeps the button's space.
     */
    private boolean cameraEnabled;
    /**
     * Output uri of the pending camera capture. It is saved in onSaveInstanceState and restored in
     * onActivityCreated, so case 3 of onActivityResult can still build the Media after the
     * activity is recreated.
     */
    private Uri mediaUri;
    private ModelObserver<Inspection> inspectionObserver;
    private InspectionProvider inspectionProvider;
    private MediaDbAdapter mediaProvider;
    /**
     * elapsedRealtime of the last accepted camera or comments click, shared by both listeners for
     * the one-second repeat check.
     */
    long lastClickTime = 0L;

    InspectionItemDbAdapter itemProvider;
    /**
     * Item that the next camera result is added to. CameraClickListener sets it before launching,
     * and it is saved and restored alongside mediaUri.
     */
    InspectionItem mediaItem;

    /**
     * Set by every item write in this package; only saveInspection clears it.
     */
    boolean dirty = false;

    /**
     * Both lists are passed to every DefectSeverityAdapter that bindItemRow creates.
     */
    private List<Integer> alertIcons = new AlertIconList(this);
    private List<InspectionItem.DefectSeverity> defectSeverities = new DefectSeverityList(this);

    /**
     * One listener instance is shared by the uncertify overlays of all rows.
     */
    View.OnClickListener uncertifyListener = new UncertifyClickListener(this);

    public IInspectionArea getFinishArea() {
        return finishArea;
    }
    public Inspection getInspection() {
        return inspection;
    }
    /**
     * Valid only after onCreate has loaded the inspection.
     */
    public long getInspectionId() {
        return getInspection().getId();
    }
    public long getVersion() {
        return this.version;
    }
    public boolean getShowFinishArea() {
        return this.showFinishArea;
    }
    public void setShowFinishArea(boolean showFinishArea) {
        this.showFinishArea = showFinishArea;
    }
    public boolean isDirty() {
        return dirty;
    }
    protected InspectionItemDbAdapter getItemProvider() {
        return itemProvider;
    }

    /**
     * No-op when nothing changed. Item data was already written by update2 at each change, so this
     * only marks the inspection itself DIRTY through updateRestState and then clears the flag.
     */
    private void saveInspection() {
        if (this.isDirty()) {
            inspection.setRestState(RestState.DIRTY);
            this.inspectionProvider.updateRestState(inspection);
            dirty = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inspectionProvider = new InspectionProvider(getActivity());
        itemProvider = new InspectionItemDbAdapter(getActivity());
        mediaProvider = MediaDbAdapter.createForInspections(getActivity());
        // Bundle.getLong returns 0 when the key is missing, so the arguments must carry
        // "inspectionId".
        long inspectionId = getArguments().getLong("inspectionId");
        inspection = (Inspection) inspectionProvider.findById(inspectionId);
        version = inspectionProvider.getVersionNum(inspectionId);

        // Built with the version just read, and with this fragment as the VersionListener that
        // receives onVersionChanged.
        inspectionObserver = new ModelObserver<Inspection>(getActivity().getContentResolver(), inspectionProvider, inspectionId, getVersion(), this);

        cameraEnabled = DeviceFeatures.hasCamera(getAppContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        inspectionObserver.register();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistered before saving, mirroring the register call in onResume.
        inspectionObserver.unregister();

        saveInspection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh menu item flushes pending dirty state before the superclass handles the
        // item; the superclass result is always returned.
        if (item.getItemId() == ViewIds.menu_refresh) {
            saveInspection();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onActivityCreated.
        outState.putParcelable("media_uri", mediaUri);
        outState.putSerializable("mediaInspectionItem", this.mediaItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Null on a first creation, so mediaUri and mediaItem keep their field values.
        if (savedInstanceState != null) {
            mediaUri = savedInstanceState.getParcelable("media_uri");
            mediaItem = (InspectionItem) savedInstanceState.getSerializable("mediaInspectionItem");
        }
    }

    /**
     * Binds one area row, reusing convertView and its AreaViewHolder tag when possible. The label
     * is chosen by isComplete, and the counts only fill it in: 3 of 5 items done on an open area
     * gives "Open (3/5)", and a complete area with 5 of 5 gives "Done (5/5)" on holo_green_light.
     */
    protected View bindAreaRow(View convertView, IInspectionArea area, boolean showFormName) {
        AreaViewHolder holder;

        int totalItemCounts = area.getInspectionItemsTotalCounts();
        int totalItemsDoneCounts = area.getInspectionItemsDoneCounts();

        String areaStatus = String.format(area.isComplete() ? "Done (%d/%d)" : "Open (%d/%d)", totalItemsDoneCounts, totalItemCounts);
        int areaStatusBackgroundResourceId = area.isComplete() ? android.R.color.holo_green_light : android.R.color.transparent;

        // Reuse an existing view, if we can.
        if (convertView == null) {
            // The activity does not exist unless the fragment is attached.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.insp_areas_list_row, null);
        }

        // Checked apart from the null case, so a view passed in without a holder still gets one.
        if (convertView.getTag() == null)
        {
            holder = new AreaViewHolder(this, convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (AreaViewHolder)convertView.getTag();
        }

        // Set the form name if we're showing the row
        if (showFormName && !area.equals(finishArea))
        {
            holder.separatorView.setVisibility(View.VISIBLE);
            holder.separatorView.setText(area.getFormName());
        }
        else
        {
            holder.separatorView.setVisibility(View.GONE);
        }

        holder.nameView.setText(area.getName());
        holder.remainingView.setText(areaStatus);
        holder.remainingView.setVisibility(View.VISIBLE);
        holder.separatorLine.setVisibility(View.VISIBLE);

        // Read from account properties on every bind.
        boolean showCheckAll = AccountProperties.isInspectionCheckAllShown(getAppContext());
        holder.passAllButton.setVisibility(showCheckAll ? View.VISIBLE : View.GONE);
        // A new listener on each bind, so a recycled row marks the area it now shows, not the one
        // it showed before.
        holder.passAllButton.setOnClickListener(new AreaClickListener(this, area));

        // With the Finish area hidden, complete areas are green and open areas use the theme's
        // colorPrimary, with white names. Otherwise complete areas are green and open areas are
        // transparent.
        if (!getShowFinishArea()) {
            convertView.setBackgroundColor(area.isComplete()
                    ? ContextCompat.getColor(getAppContext(), areaStatusBackgroundResourceId)
                    : VtUtils.resolveThemeAttribute(getActivity(), AttrRes.colorPrimary));
            holder.nameView.setTextColor(ContextCompat.getColor(
                    getAppContext(), ColorIds.White));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(
                    getAppContext(), areaStatusBackgroundResourceId));
        }

        // Must stay after the colour block, because it overrides the text colour, the visibilities
        // and the background set above for the Finish row.
        if (area.equals(getFinishArea())) {
            holder.nameView.setTextColor(VtUtils.resolveThemeAttribute(getActivity(), AttrRes.dayNightTextColorPrimary));
            holder.remainingView.setVisibility(View.GONE);
            holder.passAllButton.setVisibility(View.GONE);
            holder.separatorLine.setVisibility(View.GONE);
            convertView.setBackgroundResource(android.R.color.transparent);
        }

        return convertView;
    }


    /**
     * Binds one item row. xItem is the current item; when itemProvider finds a previous item and
     * xItem's value is the string "null" in any case, the severity and repair fields come from the
     * previous item. The editor, name or image, camera, media count and comments always come from
     * xItem.
     */
    protected View bindItemRow(View view, InspectionItem xItem, int index) {
        int[] backgroundTints = new int[] {
            DrawableIds.list_view_odd_row,
            DrawableIds.list_view_even_row
        };
        ItemViewHolder holder;

        InspectionItem previousItem = this.itemProvider.findPreviousItem(xItem);
        // Example: xItem valued "NULL" with a previous item whose severity is HIGH gives item =
        // previous, so the spinner shows HIGH. If xItem is valued "true", item = xItem.
        final InspectionItem item = previousItem != null && xItem.getValue().equalsIgnoreCase("null") ?
                previousItem : xItem;

        // Reuse an existing view, if we can.
        if (view == null) {
            // The activity does not exist unless the fragment is attached.
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.insp_items_list_row, null);
        }

        if (view.getTag() == null)
        {
            holder = new ItemViewHolder(this, view);
            view.setTag(holder);
        }
        else
        {
            holder = (ItemViewHolder)view.getTag();
        }

        // Alternates backgrounds: index 0 gets list_view_odd_row, index 1 gets list_view_even_row,
        // index 2 gets odd again.
        holder.itemLayout.setBackgroundResource(backgroundTints[index % 2]);
        this.addItemEditor(holder, xItem);

        int imageResourceId = this.getImageResourceId(xItem);
        // getIdentifier returns 0 when no drawable has that name, so only a found image replaces
        // the text name.
        if ( imageResourceId > 0) {
            holder.subItemNameView.setVisibility(View.GONE);
            holder.subItemImageView.setVisibility(View.VISIBLE);
            holder.subItemImageView.setImageResource(imageResourceId);
        }
        else {
            holder.subItemNameView.setVisibility(View.VISIBLE);
            holder.subItemNameView.setText(xItem.getItem());
            holder.subItemImageView.setVisibility(View.GONE);
        }

        // A new adapter on each bind, so the spinner selection always belongs to the current item.
        DefectSeverityAdapter adapter = new DefectSeverityAdapter(getActivity(), defectSeverities, alertIcons);

        holder.severitySpinner.setAdapter(adapter);

        // NONE leaves the icon INVISIBLE, keeping its space in the row.
        if (item.getDefectSeverity() != InspectionItem.DefectSeverity.NONE)
        {
            int pos = adapter.indexOfSeverity(item.getDefectSeverity());
            holder.severityIcon.setVisibility(View.VISIBLE);
            holder.severityIcon.setImageResource( adapter.getIconResId(pos) );
            holder.severitySpinner.setSelection( pos );
        }
        else
        {
            holder.severityIcon.setVisibility(View.INVISIBLE);
        }

        // A row counts as repaired when the previous inspection recorded a defect and the current
        // item is still unanswered; it then shows the repair status and notes, and the icon is
        // disabled.
        boolean repaired = previousItem!= null
                && previousItem.getDefectSeverity() != InspectionItem.DefectSeverity.NONE
                && xItem.getValue().equalsIgnoreCase("null");

        if (repaired) {
            // Uses the label resource of the repair value, or "No update" when none was recorded.
            // The notes line is hidden when the comment is empty.
            String status = item.getRepaired() != null ? getString(item.getRepaired().getLabelResourceId()) : "No update";
            String comments = item.getRepairComment();

            holder.repairUpdateLayout.setVisibility(View.VISIBLE);
            holder.repairStatusView.setText(status);
            holder.repairNotesView.setText(comments);
            holder.repairNotesView.setVisibility(TextUtils.isEmpty(comments) ? View.GONE : View.VISIBLE);

            holder.severityIcon.setEnabled(false);
        }
        else {
            holder.repairUpdateLayout.setVisibility(View.GONE);
            holder.severityIcon.setEnabled(true);
        }

        // Listeners are rebuilt on each bind, so a recycled view acts on its current holder and
        // item.
        holder.severityIcon.setOnClickListener(new SeverityIconClickListener(this, holder));
        holder.severitySpinner.setOnItemSelectedListener(new SeveritySelectedListener(this, holder, xItem));

        holder.cameraButton.setVisibility(cameraEnabled ? View.VISIBLE : View.INVISIBLE);
        holder.cameraButton.setOnClickListener(new CameraClickListener (this, xItem));

        // Example: 2 media gives a visible "2"; 0 hides the count and clears its text.
        int numPictures = xItem.getMedia().size();

        if (numPictures > 0) {
            holder.imageCountView.setVisibility(View.VISIBLE);
            holder.imageCountView.setText(Integer.toString(numPictures));
        }
        else {
            holder.imageCountView.setVisibility(View.GONE);
            holder.imageCountView.setText("");
        }

        // The comments button and the comments text open the same report for xItem.
        holder.commentsButton.setOnClickListener(new MediaReportClickListener (this, xItem));
        holder.commentsView.setOnClickListener(new MediaReportClickListener (this, xItem));

        String comments = xItem.getComments();
        holder.commentsView.setText(comments);

        // Once comments exist the button hides, and the comments text becomes the tap target.
        if (!TextUtils.isEmpty(comments)) {
            holder.commentsButton.setVisibility(View.GONE);
        }
        else {
            holder.commentsButton.setVisibility(View.VISIBLE);
        }

        // The overlay is shown only while the inspection is CERTIFIED, and its taps lead to
        // showUncertifyDialog.
        holder.uncertifyOverlay.setOnClickListener(this.uncertifyListener);
        holder.uncertifyOverlay.setVisibility(getInspection().getStatus() == Inspection.InspectionStatus.CERTIFIED
            ? View.VISIBLE
            : View.GONE);

        return view;
    }

    /**
     * A null image name gives 0 without any lookup. Otherwise the name is looked up among the app
     * package's drawables, which also gives 0 when nothing matches.
     */
    private int getImageResourceId(InspectionItem item) {
        if (item.getImageName() != null) {
            Resources resources = getAppContext().getResources();
            String name = item.getImageName();
            String defType = "drawable";
            String pkgName = getAppContext().getPackageName();

            return resources.getIdentifier(name, defType, pkgName);
        }

        return 0;
    }

    /**
     * Clears the container first, so a recycled row never holds two editors.
     */
    private void addItemEditor(ItemViewHolder holder, InspectionItem item) {
        FormItemEditor editor = createEditor(item);

        holder.editorContainer.removeAllViews();
        holder.editorContainer.addView(editor.getView());
    }

    /**
     * mediaUri is stored before launch so case 3 of onActivityResult can wrap it. A null uri
     * launches nothing.
     */
    void launchCamera() {
        mediaUri = MediaUtils.getOutputUri(MediaKind.IMAGE);
        if (mediaUri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mediaUri);
        startActivityForResult(intent, 3);
    }

    /**
     * The dialog gets this fragment as its target with code 4, the code handled by the case 4
     * branch of onActivityResult.
     */
    void showUncertifyDialog() {
        String title = getResources().getString(ResourceIds.insp_confirm_uncertify_title);
        String message = getResources().getString(ResourceIds.insp_confirm_uncertify_message);
        DialogFragment dlg = ButtonDialogFragment.newInstance(title, message, null);

        dlg.setTargetFragment(this, 4);
        dlg.show(getFragmentManager(), "UnCertifyInspectionDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only codes 3 (camera), 2 (media report) and 4 (uncertify) are handled; any other code
        // passes through with no action.
        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // Relies on mediaUri and mediaItem, set before launch or restored after
                    // recreation. The new Media is added to the item's list, a rotated copy is
                    // saved, and the item is written.
                    Media media = new Media(mediaUri);
                    mediaItem.getMedia().add(media);
                    MediaUtils.saveRotatedCopy(media, getAppContext());
                    dirty = true;

                    this.itemProvider.update2(mediaItem);
                }
                else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Action cancelled", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getActivity(), "Image Capture Failed", Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                // A null data intent does nothing. The reference string is parsed back into the
                // item id that MediaReportClickListener stored, and the item is reloaded by that
                // id before its comments and media are replaced.
                if (data != null) {

                    Bundle extras = data.getExtras();

                    MediaReport message = (MediaReport) extras.get("mediaMessage");

                    long id = Long.parseLong(message.getReference());

                    if (resultCode == Activity.RESULT_OK) {
                        this.dirty = true;
                        InspectionItem item = (InspectionItem) this.itemProvider.findById(id);
                        item.setComments(message.getTitle());
                        item.setMedia(message.getPendingMedia());

                        this.itemProvider.update2(item);

                        // Each entry of the report's attached-media list is deleted from
                        // mediaProvider by its id after the item is written.
                        List<Media> deletedMedia = message.getAttachedMedia();

                        for (Media media : deletedMedia) {
                            this.mediaProvider.deleteById(media.getId());
                        }
                    }
                }
                break;
            case 4:
                // The inspection goes back to IN_PROGRESS and DIRTY and is saved first. After
                // that, the driver daily for its begin time is uncertified and saved under the
                // current account.
                if (resultCode == Activity.RESULT_OK) {
                    this.getInspection().setStatus(Inspection.InspectionStatus.IN_PROGRESS);
                    this.getInspection().setRestState(RestState.DIRTY);
                    this.inspectionProvider.update2(this.getInspection());

                    IDriverDaily ridDaily = this.getHosAlgorithm().getDaily(this.getInspection().getBeginTime());

                    ridDaily.setCertified(false);
                    DriverDailyUtils.saveDriverDaily(this.getAccount(), ridDaily);

                    Toast.makeText(getActivity(), getResources().getString(ResourceIds.insp_uncertify_success), Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * TEXT and DECIMAL items get an edit button that opens an ItemEditDialog targeted at this
     * fragment with code 0. Every other type uses the item's default editor with this fragment as
     * listener, so its changes arrive in onItemChanged.
     */
    public FormItemEditor createEditor(InspectionItem item) {
        FormItemEditor editor;

        switch (item.getType()) {
            case TEXT:
            case DECIMAL:
                ItemEditDialog editDialog = ItemEditDialog.newInstance(item);
                editDialog.setTargetFragment(this, 0);
                editor = new EditButtonEditor(getActivity(), editDialog, getFragmentManager());
                break;
            default:
                editor = item.getDefaultEditor(getActivity());
                editor.setListener(this);
                break;
        }
        return editor;
    }

    /**
     * Decides from item.getValue(): "false" in any case sets LOW and any other value sets NONE.
     * Example: "FALSE" gives LOW and "true" gives NONE. The item is then written and dirty is set.
     */
    @Override
    public void onItemChanged(InspectionItem item, String value) {
        this.dirty = true;
        if (item.getValue().equalsIgnoreCase("false"))
            item.setDefectSeverity(InspectionItem.DefectSeverity.LOW);
        else
            item.setDefectSeverity(InspectionItem.DefectSeverity.NONE);
        this.itemProvider.update2(item);
    }

    /**
     * Swaps in the reloaded inspection and the new version, then tells the user with a dialog.
     */
    @Override
    public void onVersionChanged(long id, long version) {
        this.version = version;
        this.inspection = (Inspection) inspectionProvider.findById(id);

        MessageDialogFragment.newInstance(
                "Inspection Updated",
                "A more recent version of this inspection has been downloaded. The display will now update.",
                "OK",
                null).show(getFragmentManager(), null);
    }
}
