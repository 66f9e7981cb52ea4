/*
 * Builds a JSON parser for user preferences. Its context and asset provider fields are read by the
 * adapter factory it registers, which swaps asset ids inside stringVal.
 */
package com.solnonia.vtlib.model.parser;

import android.content.Context;

import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.vtlib.model.impl.UserPreference;
import com.solnonia.vtlib.provider.dao.AssetProvider;

public class UserPreferenceJsonParser extends AbstractJsonParser<IUserPreference> {

    Context context;
    AssetProvider assetDbHelper;

    public UserPreferenceJsonParser(Context context) {
        super(UserPreference.class);
        this.context = context;
        this.assetDbHelper = new AssetProvider(context);
        getGsonBuilder().registerTypeAdapterFactory(new UserPreferenceTypeAdapterFactory(this));
    }

}
