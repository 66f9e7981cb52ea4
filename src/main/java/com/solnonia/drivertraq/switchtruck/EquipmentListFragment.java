/*
 * Shows vehicles and trailers from the asset content provider through loader 0, narrowed by a name
 * prefix typed into the search field; each keystroke and each asset table change restart that
 * loader. Tapping a row or its edit button opens the modify dialog, the add button opens the
 * create dialog, and the delete button opens a confirmation whose result returns through
 * onActivityResult with request code 0, where AssetManager deletes the asset. Each action passes
 * through checkAllowed first. The observer and text watcher live between onResume and onPause,
 * which also requests an incremental asset sync.
 */
package com.solnonia.drivertraq.switchtruck;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.drivertraq.codec.ClickThrottle;
import com.solnonia.drivertraq.dialogs.EquipmentDialog;
import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.LayoutIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.ViewIds;
import com.solnonia.vtlib.dialogs.ButtonDialogFragment;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.AssetType;
import com.solnonia.vtlib.provider.AssetTable;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.sync.request.SyncRequestType;
import com.solnonia.vtlib.sync.syncadapter.SyncRequester;
import com.solnonia.vtlib.util.AccountListFragment;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.SnackbarBuilder;
import com.solnonia.vtlib.util.VtUtils;

import java.util.ArrayList;
import java.util.List;

public class EquipmentListFragment extends AccountListFragment implements LoaderManager.LoaderCallbacks, TextWatcher, View.OnClickListener, AssetActionListener {

    private ContentResolver contentResolver;
    private TextView emptyView;
    private AssetCursorAdapter adapter;
    /**
     * When true, add, edit and delete go ahead and the row icons keep full opacity; when false,
     * checkAllowed shows an alert instead.
     */
    private boolean restricted;
    private EditText searchField;
    private AssetManager assetSaver;
    /**
     * Created with the fragment, so the same observer instance is registered and unregistered
     * across each resume and pause.
     */
    private ContentObserver changeObserver = new AssetChangeObserver(this, new Handler());

    public static EquipmentListFragment newInstance() {
        return new EquipmentListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentResolver = getActivity().getContentResolver();
        restricted = VtUtils.isFleetOrAssetAdmin(getUserPreferences());
        assetSaver = new AssetManager(getAccount());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance outlives configuration changes, so the adapter built below is kept and
        // reused rather than rebuilt.
        setRetainInstance(true);
        View rootView = inflater.inflate(LayoutIds.fragment_equipment, container, false);

        emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        searchField = (EditText) rootView.findViewById(ViewIds.searchEquipmentET);
        if (adapter == null) {
            adapter = new AssetCursorAdapter(getActivity(), null, restricted);
        }
        setListAdapter(adapter);
        adapter.setListener(this);

        // initLoader reuses an existing loader 0 and its last cursor if one exists, otherwise it
        // calls onCreateLoader.
        getLoaderManager().initLoader(0, null, this);

        Button newEquipmentBtn = (Button) rootView.findViewById(ViewIds.addNewEquipmentBtn);
        newEquipmentBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 0 belongs to the delete confirmation set up in onDelete; its extras
            // carry the asset under the same "equipment" key.
            case 0: {
                if (resultCode == Activity.RESULT_OK) {
                    Asset equipment = (Asset) data.getExtras().getSerializable("equipment");
                    if (equipment != null) {
                        assetSaver.deleteAsset(equipment);
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        searchField.addTextChangedListener(this);
        // Paired with the removals in onPause, so no reload or observer callback runs while the
        // fragment is not resumed.
        contentResolver.registerContentObserver(AssetTable.assetUri, false, changeObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getAccount() != null) {
            // Asks for an incremental asset sync whenever the fragment pauses, skipped when there
            // is no account.
            SyncRequester.getInstance(getAppContext()).requestAssetSync(SyncRequestType.INCREMENTAL_SYNC, getAccount());
        }
        contentResolver.unregisterContentObserver(changeObserver);
        searchField.removeTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // The throttle is checked first, so a rejected double click shows no permission alert.
        if (!ClickThrottle.isDoubleClick() && !checkAllowed("add")) {
            DialogFragment dialog = EquipmentDialog.newCreateInstance();
            dialog.setTargetFragment(EquipmentListFragment.this, 1);
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "CreateEquipmentDialog");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // CursorAdapter.getItem returns the cursor moved to this row, so it is read into an Asset
        // right away.
        Cursor cursor = (Cursor) adapter.getItem(position);
        Asset asset = new AssetProvider(getAppContext()).toAsset(cursor);
        // Row taps take the same path as the edit button, but without the double-click check.
        onEdit(asset);
    }

    @Override
    public void onEdit(Asset asset) {
        if (!checkAllowed("edit")) {
            DialogFragment dialog = EquipmentDialog.newModifyInstance(asset.getId());
            dialog.setCancelable(false);
            dialog.show(getFragmentManager(), "EditEquipmentDialog");
        }
    }

    @Override
    public void onDelete(Asset asset) {
        if (!checkAllowed("delete")) {
            Bundle args = new Bundle();
            // Stored under the key that onActivityResult reads after a confirmed delete.
            args.putSerializable("equipment", asset);
            // For an asset named "T-100" the message reads "Delete T-100?".
            DialogFragment df = ButtonDialogFragment.newInstance(
                    "Delete " + asset.getAssetType().getLabel(),
                    "Delete " + asset.getName()+ "?",
                    getResources().getString(ResourceIds.dialog_delete),
                    getResources().getString(android.R.string.cancel),
                    args);
            // Request code 0 routes the confirmation to the case 0 branch of onActivityResult.
            df.setTargetFragment(EquipmentListFragment.this, 0);
            df.show(getActivity().getFragmentManager(), "ConfirmDeleteEquipmentDialog");
        }
    }

    // Shows an alert and returns true when the action is not permitted
    private boolean checkAllowed(String action) {
        boolean block = false;
        if (!restricted) {
            // The action word, such as "delete", fills the placeholder in the alert text.
            String message = String.format(getResources().getString(ResourceIds.st_action_alert), action);
            new SnackbarBuilder(getActivity(), getView(), message).show();
            block = true;
        }
        return block;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Shown until onLoadFinished swaps in the cursor and sets the no-vehicles text.
        emptyView.setText(ResourceIds.st_loading_vehicles);
        CursorLoader cursorLoader = null;
        List<String> where = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();

        // Only id 0 is handled; any other id returns a null loader.
        switch (id) {
            case 0:
                where.add("rest_state!=?");
                where.add("asset_type in (?,?)");
                // Arguments are added in placeholder order: one for rest_state, two for
                // asset_type, then the name prefix.
                whereArgs.add(RestState.DELETING.name());
                whereArgs.add(AssetType.VEHICLE.name());
                whereArgs.add(AssetType.TRAILER.name());

                // With search text "ab" the selection becomes "rest_state!=? AND asset_type in
                // (?,?) AND name like ?" with arguments DELETING, VEHICLE, TRAILER and "ab%"; an
                // empty field drops the name clause.
                if (!TextUtils.isEmpty(searchField.getText())) {
                    where.add("name like ?");
                    whereArgs.add(searchField.getText() + "%");
                }
                cursorLoader = new CursorLoader(getActivity(), AssetTable.assetUri, null, TextUtils.join(" AND ", where), whereArgs.toArray(new String[whereArgs.size()]), null);
                break;
        }
        return cursorLoader;
    }

    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
        // Switches from the loading text to the no-vehicles text, which the list shows only when
        // the cursor has no rows.
        emptyView.setText(ResourceIds.st_no_vehicles);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        swapCursor((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's hold on the cursor the loader is about to close.
        adapter.changeCursor(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit rebuilds the query, since onCreateLoader reads the search field's current
        // text.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
