/*
 * Lets the user pick an asset and a form category from two spinners, then binds the asset to that
 * single form on OK. The asset is marked DIRTY, saved through AssetProvider, an incremental asset
 * sync is requested, and the target fragment is notified. onAttach creates the providers that
 * onCreateDialog and loadAssets later use. A button opens NewAssetDialog targeted back at this
 * fragment with request code 1, and its result reloads the asset spinner so a newly created asset
 * appears.
 */
package com.solnonia.drivertraq.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.forms.FormProvider;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;

import java.util.List;

public class AssociateAssetDialog extends BaseDrivertraqDialog implements DialogInterface.OnClickListener, View.OnClickListener {
    private SyncRequester syncAdapter;
    private AssetProvider assetProvider;
    private FormProvider formProvider;

    private Spinner categorySpinner;
    private Spinner assetSpinner;

    @Override
    public void onClick(DialogInterface dialog, int button) {
        switch (button) {
            case Dialog.BUTTON_POSITIVE:
                // The selected item id is the asset id, because AssetArrayAdapter.getItemId
                // returns it. If the lookup returns null, nothing is changed and the target is not
                // notified.
                Asset asset = (Asset) assetProvider.findById(assetSpinner.getSelectedItemId());
                if (asset == null) {
                    break;
                }
                // Clearing first means the asset keeps only the form id chosen in the category
                // spinner, which is a form id because FormArrayAdapter.getItemId returns it.
                asset.getFormIds().clear();
                asset.addFormId(categorySpinner.getSelectedItemId());
                // The DIRTY state is set before update2, so the stored copy carries it when the
                // asset sync is requested next.
                asset.setRestState(RestState.DIRTY);
                assetProvider.update2(asset);
                syncAdapter.requestAssetSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
                // The result code passed on is the button constant, BUTTON_POSITIVE, and no intent
                // is attached.
                getTargetFragment().onActivityResult(getTargetRequestCode(), button, null);
                break;
        }
    }

    /**
     * onAttach runs before onCreateDialog, so assetProvider and formProvider exist when the
     * spinners are filled.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        assetProvider = new AssetProvider(activity);
        formProvider = new FormProvider(activity);
        syncAdapter = SyncRequester.getInstance(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(LayoutIds.dialog_asset_association, null);

        assetSpinner = (Spinner) v.findViewById(ViewIds.association_asset_spinner);
        categorySpinner = (Spinner) v.findViewById(ViewIds.association_category_spinner);
        View newAssetButton = v.findViewById(ViewIds.newAssetBtn);

        // assetSpinner must be assigned before this call, because loadAssets sets its adapter.
        loadAssets();

        List<Form> formList = formProvider.findAll();
        FormArrayAdapter formAdapter = new FormArrayAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                formList.toArray(new Form[formList.size()])
        );

        categorySpinner.setAdapter(formAdapter);

        newAssetButton.setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(ResourceIds.inspection_assign_categories_text)
                .setView(v)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        DialogFragment fragment = new NewAssetDialog();
        // Request code 1 must match the check in onActivityResult for the reload to happen.
        fragment.setTargetFragment(this, 1);
        fragment.show(getFragmentManager(), "NewAssetDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code with request 1 reloads the list, including when the new-asset dialog is
        // cancelled.
        if (requestCode == 1) {
            loadAssets();
        }
    }

    /**
     * Rereads all assets and installs a new adapter each time, so the spinner reflects the current
     * stored list.
     */
    private void loadAssets() {
        List<Asset> assetList = assetProvider.findAll();
        AssetArrayAdapter assetAdapter = new AssetArrayAdapter(
                getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                assetList.toArray(new Asset[assetList.size()])
        );

        assetSpinner.setAdapter(assetAdapter);
    }
}
