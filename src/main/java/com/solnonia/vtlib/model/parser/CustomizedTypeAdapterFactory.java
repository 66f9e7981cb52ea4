package com.solnonia.vtlib.model.parser;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to customize how an object is parsed and serialized, handling a set of custom fields separately
 * from the default conversion.
 *
 * <p>See AssetJsonParser.MyClassTypeAdapterFactory for a concrete usage example.</p>
 *
 * @param <C> The class which needs the customization of parse, serialize and deserialize methods.
 */
public abstract class CustomizedTypeAdapterFactory<C> implements TypeAdapterFactory {

    /**
     * JSON keys handled by the subclass. The adapters read this list on every call, so subclasses
     * add to it in their constructors.
     */
    final List<String> customFields = new ArrayList<>();
    private final Class<C> customizedClass;

    public CustomizedTypeAdapterFactory(Class<C> customizedClass) {
        this.customizedClass = customizedClass;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only the exact class matches, not its subclasses. Returning null lets Gson try other
        // factories for every other type.
        if (type.getRawType() == customizedClass)
            return (TypeAdapter<T>) customizeMyClassAdapter(gson, (TypeToken<C>) type);
        else
            return null;
    }

    private TypeAdapter<C> customizeMyClassAdapter(Gson gson, TypeToken<C> type) {
        // This is the adapter Gson would use without this factory, which keeps the factory from
        // recursing into itself.
        final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<C>() {
            @Override
            public void write(JsonWriter out, C value) throws IOException {
                // The default tree is built first, and the subclass's values then replace its
                // custom keys.
                JsonElement wrappedValue = delegate.toJsonTree(value);
                Map<String, JsonElement> mapToSerialize = getMapToSerialize(value, customFields);
                serializeCustomFields(wrappedValue, mapToSerialize);
                elementAdapter.write(out, wrappedValue);
            }

            @Override
            public C read(JsonReader in) throws IOException {
                // Custom keys are taken out of the tree before the delegate reads it, so the
                // default mapping never sees them.
                JsonElement wrappedValue = elementAdapter.read(in);
                Map<String, JsonElement> customFieldsTree = getCustomFieldsToParse(wrappedValue);
                C c = delegate.fromJsonTree(wrappedValue);
                return parseCustomFields(c, customFieldsTree);
            }
        };
    }

    /**
     * Add custom fields that need special parsing handling.
     * @param fields the keys as provided to the parser for the given field.
     */
    protected final void addCustomFields(String... fields) {
        Collections.addAll(customFields, fields);
    }

    final Map<String, JsonElement> getCustomFieldsToParse(JsonElement wrappedValue) {
        // The value must be a JSON object. getAsJsonObject throws for arrays, primitives and JSON
        // null.
        JsonObject objectValue = wrappedValue.getAsJsonObject();
        Map<String, JsonElement> customFields = new HashMap<>();
        for (String field : this.customFields) {
            if (objectValue.get(field) != null) {
                customFields.put(field, objectValue.get(field));
            }
            // Removed whether or not present, and the tree is changed in place.
            objectValue.remove(field);
        }
        return customFields;
    }

    /**
     * Override this method to handle custom field parsing.
     * @param domainObject an object instance to be used as a template during parsing.
     * @param customFields map of custom fields the key corresponding to the field name.
     * @return the domainObject that now has been populated with values from the custom parsing.
     */
    protected C parseCustomFields(C domainObject, Map<String, JsonElement> customFields) {
        return domainObject;
    }

    final void serializeCustomFields(JsonElement wrappedValue, Map<String, JsonElement> customFields) {
        JsonObject objectValue = wrappedValue.getAsJsonObject();
        for (String field : this.customFields) {
            // The delegate's output for every custom key is dropped and added back only when the
            // map supplies a value. The default empty map therefore leaves all custom keys out.
            objectValue.remove(field);
            JsonElement customValue = customFields.get(field);
            if (customValue != null) {
                objectValue.add(field, customValue);
            }
        }
    }

    /**
     * Customizes the JSON object fields to provide non-standard json fields that represent this objects state.
     * @param object the object being serialized.
     * @param customFields the names of the custom fields as they appear in JSON.
     * @return a map of the JSON elements populated from the object, keyed by field name.
     */
    protected Map<String, JsonElement> getMapToSerialize(C object, List<String> customFields) {
        Map<String, JsonElement> emptyMap = Collections.emptyMap();
        return emptyMap;
    }
}
