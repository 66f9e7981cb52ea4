/*
 * Gson adapter factory for User that treats roles as a custom field. The parser passes itself in
 * at construction, and roles is marked as custom. When a user is parsed, each element of the roles
 * array is read as an object, and its name string is added to the user as a role.
 */
package com.solnonia.vtlib.model.parser;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.solnonia.vtlib.model.impl.User;

import java.util.Map;

class UserTypeAdapterFactory extends CustomizedTypeAdapterFactory<User> {

    final UserJsonParser parser;

    UserTypeAdapterFactory(UserJsonParser parser) {
        super(User.class);
        this.parser = parser;
        addCustomFields("roles");
    }

    @Override
    protected User parseCustomFields(User customizedObject, Map<String, JsonElement> nameValuePairs) {
        for(Map.Entry<String,JsonElement> entry: nameValuePairs.entrySet()) {
            switch (entry.getKey()) {
                case "roles":
                    JsonArray rolesJsonArray = entry.getValue().getAsJsonArray();
                    for(int i=0;i<rolesJsonArray.size();i++) {
                        // Each element must be a JSON object with a string name, or the get calls
                        // throw; e.g. [{"name":"A"},{"name":"B"}] adds role A, then role B.
                        customizedObject.addRole(rolesJsonArray.get(i).getAsJsonObject().get("name").getAsString());
                    }
                    break;
            }
        }

        return customizedObject;
    }
}
