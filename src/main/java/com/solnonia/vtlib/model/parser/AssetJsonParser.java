/*
 * Maps Asset objects to and from JSON with Gson, plugging in a type adapter factory for two keys
 * handled by hand: "fields", an array of name/value objects, and "formIds", a list of server form
 * ids. Through CustomizedTypeAdapterFactory, those keys are pulled out of the JSON object before
 * Gson's default conversion on read and passed to parseCustomFields. On write they are replaced
 * with the output of getMapToSerialize. Form ids are translated between server ids and local ones
 * through a FormProvider.
 */
package com.solnonia.vtlib.model.parser;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnonia.vtlib.form.model.Form;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.forms.FormProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An implementation of the AbstractJsonParser which parses Asset objects to/from JSON.
 */
public class AssetJsonParser extends AbstractJsonParser<Asset> {
    private AssetProvider assetDbHelper;

    public AssetJsonParser(Context context) {
        super(Asset.class);
        assetDbHelper = new AssetProvider(context);
        // Registering the factory on the builder makes Gson route every Asset read and write
        // through MyClassTypeAdapterFactory, as long as the Gson instance is later created from
        // this same builder.
        getGsonBuilder().registerTypeAdapterFactory(new MyClassTypeAdapterFactory(context));
    }

    // Handles the asset fields and form ids, which the default Gson conversion can't map.
    private class MyClassTypeAdapterFactory extends CustomizedTypeAdapterFactory<Asset> {
        private FormProvider formDbHelper;

        MyClassTypeAdapterFactory(final Context context) {
            super(Asset.class);
            this.formDbHelper = new FormProvider(context);

            // These names are stripped from the JSON object before the default conversion and
            // handled only by the two overrides below.
            addCustomFields("fields", "formIds");
        }

        @Override
        protected Asset parseCustomFields(Asset asset, Map<String, JsonElement> customFields) {
            for (Map.Entry<String, JsonElement> entry : customFields.entrySet()) {
                switch (entry.getKey()) {
                    case "fields":
                        JsonArray fields = customFields.get("fields").getAsJsonArray();
                        for (int i = 0; i < fields.size(); i++) {
                            JsonObject field = fields.get(i).getAsJsonObject();
                            // Example: [{"name":"color","value":"red"}] puts color=red on the
                            // asset; an object missing name or value makes field.get return null
                            // and the call throws.
                            asset.putField(field.get("name").getAsString(), field.get("value").getAsString());
                        }
                        break;
                    case "formIds":
                        for (JsonElement element : customFields.get("formIds").getAsJsonArray()) {
                            Long serverId = element.getAsLong();
                            // Server ids with no locally stored form are dropped; e.g. formIds
                            // [12, 40], where only server id 12 is stored, as local id 3, yields
                            // form id 3 alone.
                            Form form = (Form) formDbHelper.findByServerId(serverId);
                            if (form != null) {
                                asset.addFormId(form.getId());
                            }
                        }
                        break;
                }
            }
            return asset;
        }

        @Override
        protected Map<String, JsonElement> getMapToSerialize(Asset asset, List<String> customFields) {
            Map<String, JsonElement> customJsonFields = new HashMap<>();
            for (String field : customFields) {
                switch (field) {
                    case "fields":
                        JsonArray fieldsArray = new JsonArray();
                        for (Map.Entry<String, String> customField : asset.getFields().entrySet()) {
                            JsonObject fieldObject = new JsonObject();
                            fieldObject.addProperty("name", customField.getKey());
                            fieldObject.addProperty("value", customField.getValue());
                            fieldsArray.add(fieldObject);
                        }
                        customJsonFields.put(field, fieldsArray);
                        break;
                    case "formIds":
                        JsonArray formIdsArray = new JsonArray();
                        for (Long formId : asset.getFormIdsAsArray()) {
                            // The reverse mapping: local ids become server ids, and ids with no
                            // stored form are left out of the array.
                            Form form = (Form) formDbHelper.findById(formId);
                            if (form != null) {
                                formIdsArray.add(form.getServerId());
                            }
                        }
                        customJsonFields.put(field, formIdsArray);
                        break;
                }
            }
            return customJsonFields;
        }
    }
}
