/*
 * Configures ContentSync for VbusData with its api, vbusDataUri and adapter. All sync behaviour,
 * including the start time, comes unchanged from the base class.
 */
package com.solnonia.vtlib.sync;

import android.content.Context;

import com.solnonia.vtlib.api.VbusDataApi;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.VbusDataTable;
import com.solnonia.vtlib.provider.dao.VbusDataAdapter;
import com.solnonia.vtlib.sync.request.SyncObjectType;

public class VbusDataSync extends ContentSync<VbusData> {
    public VbusDataSync(Context context) {
        super(context, SyncObjectType.VBUS_DATA, new VbusDataApi(context), VbusDataTable.vbusDataUri, new VbusDataAdapter(context));
    }
}
