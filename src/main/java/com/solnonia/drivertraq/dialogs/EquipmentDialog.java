/*
 * Creates a new equipment asset or edits an existing one, using a form with name, licence plate,
 * VIN and asset type. The factory methods store the mode and asset id as arguments. onCreateDialog
 * reads them, loads the asset in modify mode and fills the text fields, and onActivityCreated
 * fills the asset-type spinner. saveEquipment rejects duplicate name and type pairs, writes
 * through AssetManager, notifies the target fragment and dismisses the dialog. validateName and
 * validateNotEmpty give field checks, as an error string and as a boolean with an error
 * background.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ErrorDialogFragment;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.util.AssetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates a new equipment asset or modifies an existing one.
 */

public class EquipmentDialog extends BaseDrivertraqDialog {

    List<AssetType> assetTypes;
    AssetType assetType;
    EditText equipmentNameEt;
    private EditText licensePlateEt;
    EditText vinEt;
    private Spinner assetTypeSpinner;
    private EquipmentDialogType changeType;
    private Asset equipment;
    private AssetManager equipmentManager;
    private AdapterView.OnItemSelectedListener assetTypeSelectedListener = new AssetTypeSelectionListener(this);

    /**
     * A null type falls back to create mode; create mode passes -1 as the id, and that id is never
     * read because only modify mode looks it up.
     */
    private static EquipmentDialog newInstance(long equipmentId, EquipmentDialogType type) {
        if (type == null) {

            type = EquipmentDialogType.CREATE_NEW_EQUIPMENT;
        }
        Bundle args = new Bundle();
        args.putSerializable("changeType", type);
        args.putLong("equipmentId", equipmentId);
        EquipmentDialog dialog = new EquipmentDialog();
        dialog.setArguments(args);
        // The instance is retained, and onDestroyView clears the dismiss message so the retained
        // dialog is not closed when its view is destroyed.
        dialog.setRetainInstance(true);
        return dialog;
    }

    public static EquipmentDialog newCreateInstance() {
        return newInstance(-1, EquipmentDialogType.CREATE_NEW_EQUIPMENT);
    }

    public static EquipmentDialog newModifyInstance(long assetId) {
        return newInstance(assetId, EquipmentDialogType.MODIFY_EXITING_EQUIPMENT);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialog_new_equipment, null);

        changeType = (EquipmentDialogType) getArguments().getSerializable("changeType");

        assetTypeSpinner = (Spinner) view.findViewById(ViewIds.sAssetTypes);
        equipmentNameEt = (EditText) view.findViewById(ViewIds.equipmentNameEt);
        licensePlateEt = (EditText) view.findViewById(ViewIds.licensePlateEt);
        vinEt = (EditText) view.findViewById(ViewIds.vinEt);

        equipmentManager = new AssetManager(getAccount());

        int title = ResourceIds.st_new_equipment_dialog_title;
        int saveButtonText = ResourceIds.st_add;

        // The title and button text default to create mode and are switched only for modify.
        if (changeType == EquipmentDialogType.MODIFY_EXITING_EQUIPMENT) {
            title = ResourceIds.st_modify_equipment_dialog_title;
            saveButtonText = ResourceIds.st_save;

            long equipmentId = getArguments().getLong("equipmentId");
            equipment = equipmentManager.getAssetById(equipmentId);

            // If no asset has the id, the fields stay empty and assetType stays unset.
            if (equipment != null) {
                assetType = equipment.getAssetType();
                equipmentNameEt.setText(equipment.getName());
                licensePlateEt.setText(equipment.getLicensePlate());
                vinEt.setText(equipment.getVin());

                // The type spinner is disabled when the asset's name equals the user's current
                // truck id or trailer id, so an asset in use keeps its type.
                boolean enableDropDown = equipment.getName().contentEquals(getUserPrefs().getTruckId())
                        || equipment.getName().contentEquals(getUserPrefs().getTrailerId()) ? false : true;
                assetTypeSpinner.setEnabled(enableDropDown);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
                .setView(view)
                .setPositiveButton(saveButtonText, null)
                .setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // set Save button click listener
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button save = dialog.getButton(Dialog.BUTTON_POSITIVE);
            save.setOnClickListener(new ModifyEquipmentClickListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // Keeps the soft keyboard hidden when the dialog opens and lets the window resize when the
        // keyboard appears.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The spinner is filled here, after onCreateDialog has set assetType from a loaded asset,
        // so that the asset's type can be preselected.
        populateAssetTypes();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    private void populateAssetTypes() {
        assetTypes = new ArrayList<AssetType>(Arrays.asList(AssetType.values()));
        // The USER type is never offered, so spinner positions index this reduced list, not
        // AssetType.values().
        assetTypes.remove(AssetType.USER);// Remove User asset type.

        List<CharSequence> spinnerItemList = new ArrayList<CharSequence>();
        int i = 0, defaultSelection = 0;
        for (AssetType type : assetTypes) {
            spinnerItemList.add(type.getLabel());
            // When assetType is unset or absent from the list, defaultSelection stays 0 and the
            // first type is selected.
            if (type == assetType) {
                defaultSelection = i;
            }
            i++;
        }

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), LayoutIds.switchtruck_spinner_item, spinnerItemList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        assetTypeSpinner.setAdapter(adapter);
        assetTypeSpinner.setOnItemSelectedListener(assetTypeSelectedListener);
        assetTypeSpinner.setSelection(defaultSelection);
    }

    /**
     * On a duplicate, the error is shown and the method returns before the target fragment is
     * notified or the dialog dismissed, so the form stays open for correction.
     */
    final void saveEquipment() {
        String name = equipmentNameEt.getText().toString();
        String licensePlate = licensePlateEt.getText().toString();
        String vin = vinEt.getText().toString();

        switch (changeType) {
            case CREATE_NEW_EQUIPMENT:
                boolean exists = equipmentManager.hasAsset(name, assetType);
                if (exists) {
                    showExistsError();
                    return;
                } else {
                    equipmentManager.createAsset(name, vin, licensePlate, assetType);
                    Toast.makeText(getActivity(), getResources().getString(ResourceIds.st_equipment_successfully_added_msg), Toast.LENGTH_LONG).show();
                }
                break;
            case MODIFY_EXITING_EQUIPMENT:
                if (equipment != null) {
                    // The duplicate check runs only when the name or type has changed, so saving
                    // an asset under its own unchanged name does not match itself.
                    boolean isNameChangedOrAssetTypeChanged = (!name.contentEquals(equipment.getName()))
                            || equipment.getAssetType() != assetType;
                    if (isNameChangedOrAssetTypeChanged && equipmentManager.hasAsset(name, assetType)) {
                        showExistsError();
                        return;
                    } else {
                        equipment.setName(name).setVin(vin).setLicensePlate(licensePlate).setAssetType(assetType);
                        equipmentManager.updateAsset(equipment);
                        Toast.makeText(getActivity(), getResources().getString(ResourceIds.st_equipment_successfully_updated_msg), Toast.LENGTH_LONG).show();
                    }

                }
                break;
        }

        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), android.app.Activity.RESULT_OK, null);
        }
        dismiss();
    }

    private void showExistsError() {
        ErrorDialogFragment.newInstance(
                getResources().getString(ResourceIds.st_equipment_already_exist_msg))
                .show(getFragmentManager(), "EquipmentExistsError");
    }

    /**
     * Returns an empty string when the name is valid; otherwise it returns the messages joined by
     * ", ". For example, an 11-character name containing '#' gets both messages.
     */
    String validateName(String name) {
        StringBuilder errorTxt = new StringBuilder();

        int max_name_length = 10;

        // The limit is 10 characters, counted as Java chars.
        if (name.length() > max_name_length) {
            errorTxt.append(getAppContext().getResources().getString(
                    ResourceIds.st_trailer_name_exceed_error));
        }

        if (!isAlphanumeric(name)) {
            if (errorTxt.length() > 0) {
                errorTxt.append(", ");
            }
            errorTxt.append(getAppContext().getResources().getString(
                    ResourceIds.st_trailer_name_alphanumeric_error));
        }

        return errorTxt.toString();
    }

    /**
     * An empty string counts as not alphanumeric, so an empty name gets the alphanumeric message;
     * Character.isLetterOrDigit also accepts non-ASCII letters and digits.
     */
    private boolean isAlphanumeric(String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {

            int length = str.length();
            for (int i = 0; i < length; i++) {
                if (!Character.isLetterOrDigit(str.charAt(i))) {
                    return result;
                }
            }
            result = true;
        }

        return result;
    }

    boolean validateNotEmpty(EditText et) {
        boolean validationPassed;

        // The text is trimmed first, so a field holding only spaces fails; as a side effect, the
        // field's background shows whether it passed.
        String txt = et.getText().toString().trim();
        if (TextUtils.isEmpty(txt)) {
            et.setBackgroundResource(DrawableIds.edit_text_error_style);
            validationPassed = false;
        } else {
            et.setBackgroundResource(DrawableIds.edit_text_style);
            validationPassed = true;
        }

        return validationPassed;
    }
}
