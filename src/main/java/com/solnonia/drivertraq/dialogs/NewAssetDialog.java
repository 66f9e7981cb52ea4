/*
 * Creates a new equipment asset from a name and an external ID. A text watcher enables OK only
 * while both fields are non-empty. On OK the entry is compared with every stored asset for a
 * case-insensitive match of name or ID. If neither is taken, a new Asset marked RestState.DIRTY is
 * inserted through the AssetProvider made in onAttach, and the target fragment is told through
 * onActivityResult. The caller must set a target fragment first.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.provider.dao.AssetProvider;

public class NewAssetDialog extends DialogFragment implements DialogInterface.OnClickListener, TextWatcher {
    private EditText assetNameText;
    private EditText assetIdText;
    private AssetProvider provider;

    public NewAssetDialog() {
    }

    public void onClick( DialogInterface dialog, int which ) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String newAssetName = this.assetNameText.getText().toString();
                String newAssetId = this.assetIdText.getText().toString();
                // This rejects the entry only when both fields are blank after trimming. The
                // watcher checks raw length, so a field holding only spaces still enables OK.
                if (newAssetName.trim().equals("") && newAssetId.trim().equals("")) {
                    Toast.makeText(this.getActivity(), "Failed to create new equipment. Asset name and Asset ID found empty!", Toast.LENGTH_LONG).show();
                    return;
                }

                boolean isNameUsed = false;
                boolean isIdUsed = false;

                // The full list is scanned so both flags are known. The name is reported first:
                // with an existing "Truck 7"/"T7", entering "truck 7"/"T8" stops with the name
                // message.
                for (Object item : this.provider.findAll()) {
                    Asset asset = (Asset) item;
                    if (newAssetName.equalsIgnoreCase(asset.getName())) {
                        isNameUsed = true;
                    }

                    if (newAssetId.equalsIgnoreCase(asset.getExternalId())) {
                        isIdUsed = true;
                    }
                }

                if (isNameUsed) {
                    Toast.makeText(this.getActivity(), "Creation of new equipment entry failed. An entry with the name \'" + newAssetName + "\' already exists", Toast.LENGTH_LONG).show();
                    return;
                }

                if (isIdUsed) {
                    Toast.makeText(this.getActivity(), "Creation of new equipment entry failed. An entry with the ID \'" + newAssetId + "\' already exists", Toast.LENGTH_LONG).show();
                    return;
                }

                Asset newAsset = new Asset();
                newAsset.setName(newAssetName);
                newAsset.setExternalId(newAssetId);
                newAsset.setRestState(RestState.DIRTY);
                this.provider.insert2(newAsset);
                Fragment fragment = this.getTargetFragment();
                int requestCode = this.getTargetRequestCode();
                // The result code is which, BUTTON_POSITIVE (-1), the same value as
                // Activity.RESULT_OK, and no data Intent is sent. A missing target fragment would
                // fail here.
                fragment.onActivityResult(requestCode, which, null);
        }

    }

    public void onAttach( Activity activity ) {
        super.onAttach(activity);
        // The provider is created here, before onCreateDialog and any click can use it.
        this.provider = new AssetProvider(activity);
    }

    public Dialog onCreateDialog( Bundle savedInstanceState ) {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View v = inflater.inflate(LayoutIds.dialog_new_asset, null);
        this.assetNameText = (EditText) v.findViewById(ViewIds.assetNameText);
        this.assetIdText = (EditText) v.findViewById(ViewIds.assetIdText);
        this.assetNameText.addTextChangedListener(this);
        this.assetIdText.addTextChangedListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        // Both buttons route to onClick, where only the positive case acts. OK starts enabled
        // until the first edit runs the watcher, which is why onClick checks for blanks again.
        builder.setTitle(ResourceIds.new_asset_dialog_title).setView(v).setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, this);
        return builder.create();
    }

    public void beforeTextChanged( CharSequence charSequence, int start, int count, int after ) {
    }

    public void afterTextChanged( Editable editable ) {
    }

    /**
     * Both lengths are checked on every edit, so the result does not depend on which field
     * changed.
     */
    public void onTextChanged( CharSequence charSequence, int start, int before, int count ) {
        // The OK button is only enabled when both name and ID are filled in
        if (this.assetNameText.length() != 0 && this.assetIdText.length() != 0) {
            ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        } else {
            ((AlertDialog) this.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }

    }
}
