/*
 * Gson adapter factory for UserPreference that converts the stringVal field between server and
 * local asset ids. When reading, a vehicle or trailer asset preference has its stringVal looked up
 * as a server id and replaced by the local asset id. When writing, the local id from getLongVal is
 * looked up and the asset's server id is sent instead. Both directions resolve the two preference
 * keys through the parser's context and do lookups through its asset provider. Preferences with
 * other keys pass stringVal through unchanged.
 */
package com.solnonia.vtlib.model.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.UserPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserPreferenceTypeAdapterFactory extends CustomizedTypeAdapterFactory<UserPreference> {

    final UserPreferenceJsonParser parser;

    public UserPreferenceTypeAdapterFactory(UserPreferenceJsonParser parser) {
        super(UserPreference.class);
        this.parser = parser;
        addCustomFields("stringVal");
    }

    @Override
    protected UserPreference parseCustomFields(UserPreference customizedObject, Map<String, JsonElement> nameValuePairs) {
        for (Map.Entry<String, JsonElement> entry : nameValuePairs.entrySet()) {
            switch (entry.getKey()) {
                case "stringVal":
                    String stringVal = entry.getValue().getAsString();

                    // Asset preferences arrive with the server id; store the local id instead
                    if (customizedObject.getKey().equals(parser.context.getString(ResourceIds.key_prefs_vehicle_asset_id)) ||
                            customizedObject.getKey().equals(parser.context.getString(ResourceIds.key_prefs_trailer_asset_id))) {

                        // getKey must already hold the preference key when this runs. For asset
                        // keys stringVal must parse as a long, or parseLong throws. If no asset
                        // has that server id, the server value is stored as is.
                        Asset asset = (Asset) parser.assetDbHelper.findByServerId(Long.parseLong(stringVal));
                        if (asset != null) {
                            stringVal = String.valueOf(asset.getId());
                        }

                    }

                    customizedObject.setStringVal(stringVal);
            }
        }
        return customizedObject;
    }

    @Override
    protected Map<String, JsonElement> getMapToSerialize(UserPreference customizedObject, List<String> fields) {
        Map<String, JsonElement> map = new HashMap<>();

        for (String field : fields) {
            switch (field) {
                case "stringVal":
                    String stringVal = customizedObject.getStringVal();

                    // Asset preferences are sent with the server id of the local asset
                    if (customizedObject.getKey().equals(parser.context.getString(ResourceIds.key_prefs_vehicle_asset_id)) ||
                            customizedObject.getKey().equals(parser.context.getString(ResourceIds.key_prefs_trailer_asset_id))) {

                        // The lookup uses getLongVal, not stringVal; e.g. local id 7 whose asset
                        // has server id 42 is sent as "42", and an id with no asset keeps the
                        // stored string.
                        Asset asset = (Asset) parser.assetDbHelper.findById(customizedObject.getLongVal());
                        if (asset != null) {
                            stringVal = String.valueOf(asset.getServerId());
                        }
                    }

                    map.put(field, new JsonPrimitive(stringVal));
                    break;
            }
        }

        return map;
    }
}
