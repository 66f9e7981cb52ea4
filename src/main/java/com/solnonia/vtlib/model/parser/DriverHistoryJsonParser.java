/*
 * Parses and writes driver history records with Gson, translating the asset and earlier-history
 * references through two local providers. The constructor creates both providers from the context
 * and then registers a type adapter factory on the base parser's Gson builder. The factory reaches
 * the providers through its back reference to this parser, so they must exist before any record is
 * converted. Incoming server ids are resolved with findByServerId, and outgoing local ids with
 * findById.
 */
package com.solnonia.vtlib.model.parser;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.DriverHistory;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * JSON parser for DriverHistory that swaps assetId and transitionFromId between server ids and
 * local row ids.
 */
public class DriverHistoryJsonParser extends AbstractJsonParser<IDriverHistory> {

    AssetProvider assetDbHelper;
    DriverHistoryProvider driverHistoryDbHelper;

    public DriverHistoryJsonParser(Context context) {
        super(DriverHistory.class);
        assetDbHelper = new AssetProvider(context);
        driverHistoryDbHelper = new DriverHistoryProvider(context);
        // Registered only after both providers are set, because the factory reads them through
        // this parser on every conversion.
        getGsonBuilder().registerTypeAdapterFactory(new MyClassTypeAdapterFactory(this));
    }

    private static class MyClassTypeAdapterFactory extends CustomizedTypeAdapterFactory<DriverHistory> {

        final DriverHistoryJsonParser parser;

        MyClassTypeAdapterFactory(DriverHistoryJsonParser parser) {
            super(DriverHistory.class);
            this.parser = parser;
            // Names the two fields this factory converts itself rather than leaving them to the
            // default mapping.
            addCustomFields("assetId", "transitionFromId");
        }

        /**
         * A reference whose server id has no local row is left unset.
         */
        @Override
        protected DriverHistory parseCustomFields(DriverHistory obj, Map<String, JsonElement> mapJsonFields) {
            for (Entry<String, JsonElement> entry : mapJsonFields.entrySet()) {
                // An explicit JSON null is skipped, so getAsLong is never called on it and the
                // field is left untouched.
                if (entry.getValue().isJsonNull()) {
                    continue;
                }
                // Example: an assetId of 42 from the server becomes the local id of the asset row
                // whose server id is 42, such as 7.
                long serverId = entry.getValue().getAsLong();
                switch (entry.getKey()) {
                    case "assetId":
                        Asset asset = (Asset) parser.assetDbHelper.findByServerId(serverId);
                        if (asset != null) {
                            obj.setAssetId(asset.getId());
                        }
                        break;
                    case "transitionFromId":
                        IDriverHistory history = (IDriverHistory) parser.driverHistoryDbHelper.findByServerId(serverId);
                        if (history != null) {
                            obj.setTransitionFromId(history.getId());
                        }
                        break;
                }
            }
            return obj;
        }

        /**
         * A reference is written only when the local row is found and, for a transition, already
         * has a server id.
         */
        @Override
        protected Map<String, JsonElement> getMapToSerialize(DriverHistory obj, List<String> customFields) {
            // A null asset or transition id adds no entry, so that key is simply absent from the
            // output.
            Map<String, JsonElement> mapJsonFields = new HashMap<String, JsonElement>();

            if (obj.getAssetId() != null) {
                Asset asset = (Asset) parser.assetDbHelper.findById(obj.getAssetId());
                if (asset != null) {
                    mapJsonFields.put("assetId", new JsonPrimitive(asset.getServerId()));
                }
            }
            if (obj.getTransitionFromId() != null) {
                IDriverHistory history = (IDriverHistory) parser.driverHistoryDbHelper.findById(obj.getTransitionFromId());
                // Example: a transition row whose server id is still 0 produces no
                // transitionFromId key at all.
                if (history != null && history.getServerId() > 0) {
                    mapJsonFields.put("transitionFromId", new JsonPrimitive(history.getServerId()));
                }
            }
            return mapJsonFields;
        }
    }

}
