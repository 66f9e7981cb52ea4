/*
 * Converts EldMalfunction objects to and from JSON through the shared Gson setup, with assetId
 * handled by a registered adapter factory. The JSON carries an asset's server id, while the object
 * keeps the local asset id. Both directions therefore look the asset up through the AssetProvider
 * built from the constructor's context.
 */
package com.solnonia.vtlib.model.parser;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.dao.AssetProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class EldMalfunctionJsonParser extends AbstractJsonParser<EldMalfunction> {

    /**
     * Read by the nested factory through its parser reference.
     */
    AssetProvider assetDbHelper;

    public EldMalfunctionJsonParser(Context context) {
        super(EldMalfunction.class);
        assetDbHelper = new AssetProvider(context);
        getGsonBuilder().registerTypeAdapterFactory(new MyClassTypeAdapterFactory(this));
    }

    private static class MyClassTypeAdapterFactory extends CustomizedTypeAdapterFactory<EldMalfunction> {

        final EldMalfunctionJsonParser parser;

        MyClassTypeAdapterFactory(EldMalfunctionJsonParser parser) {
            super(EldMalfunction.class);
            this.parser = parser;
            // Marks assetId as a custom field; it is the one name both overrides below handle.
            addCustomFields("assetId");
        }

        @Override
        protected EldMalfunction parseCustomFields(EldMalfunction obj, Map<String, JsonElement> mapJsonFields) {
            // The builder starts from obj, and assetId is not reassigned when no local asset
            // matches the server id.
            EldMalfunction.Builder builder = new EldMalfunction.Builder(obj);

            for (Entry<String, JsonElement> entry : mapJsonFields.entrySet()) {
                switch (entry.getKey()) {
                    case "assetId":
                        // The JSON carries the server id; map it to the local asset id
                        Long assetId = entry.getValue().getAsLong();
                        Asset asset = (Asset) parser.assetDbHelper.findByServerId(assetId);
                        if (asset != null) {
                            builder.assetId(asset.getId());
                        }
                        break;
                }
            }
            return builder.build();
        }

        @Override
        protected Map<String, JsonElement> getMapToSerialize(EldMalfunction obj, List<String> customFields) {
            Map<String, JsonElement> mapJsonFields = new HashMap<String, JsonElement>();

            for (String fieldName : customFields) {
                switch (fieldName) {
                    case "assetId":
                        // The local id is swapped for the asset's server id, and the field is left
                        // out of the map when the asset is not found.
                        Asset asset = (Asset) parser.assetDbHelper.findById(obj.getAssetId());
                        if (asset != null) {
                            mapJsonFields.put(fieldName, new JsonPrimitive(asset.getServerId()));
                        }
                        break;
                }
            }
            return mapJsonFields;
        }
    }

}
