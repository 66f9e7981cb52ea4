/*
 * Dialog button handler that opens the asset map screen without center extras, starting it from
 * the MapPromptDialog's own activity.
 */
package com.solnonia.hvat.asset.lastreport;

import android.content.DialogInterface;
import android.content.Intent;

import com.solnonia.hvat.asset.map.AssetMapActivity;

class OpenMapClickListener implements DialogInterface.OnClickListener {

    final MapPromptDialog dialog;

    OpenMapClickListener(MapPromptDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        Intent intent = new Intent(dialog.getActivity(), AssetMapActivity.class);
        dialog.startActivity(intent);
    }
}
