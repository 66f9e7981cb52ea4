/*
 * Reads and writes user preferences as XML with a pull parser and serializer. Vehicle and trailer
 * asset preference values are converted between server ids in the XML and local asset ids in
 * storage. readFeed walks the userPreferences root, hands each userPreference element to readPref
 * and skips any other element; readPref fills a new UserPreference tag by tag. serialize writes
 * the whole list under one root through serializePref, which swaps the ids in the other direction.
 * The application context and asset provider are created once in the constructor and shared by
 * both directions.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.solnonia.hoslib.model.IUserPreference;
import com.solnonia.hoslib.model.impl.PrefType;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.UserPreference;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

@Deprecated
public class UserPreferenceXmlParser extends AbstractXmlParser<IUserPreference> {

    private AssetProvider mAssetDbHelper;
    private Context mAppContext;

    public UserPreferenceXmlParser(Context context) {
        super(UserPreference.class);
        // Holds the application context rather than the caller's, so the parser keeps no reference
        // to a possibly shorter-lived context; the asset provider is built from it.
        mAppContext = context.getApplicationContext();
        mAssetDbHelper = new AssetProvider(mAppContext);
    }

    @Override
    protected List<IUserPreference> readFeed(XmlPullParser parser, Account account)
            throws IOException, XmlPullParserException {
        List<IUserPreference> preferenceList = new ArrayList<>();
        parser.require(XmlPullParser.START_TAG, ns, "userPreferences");

        // Loops until the root's own END_TAG. Each child element is consumed whole by readPref or
        // skip, so child end tags never stop this loop, and text events are ignored.
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // Starts by looking for the entry tag
                if (parser.getName().equals("userPreference")) {
                    preferenceList.add(readPref(parser));
                } else {
                    XmlParserUtils.skip(parser);
                }
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "userPreferences");
        return preferenceList;
    }

    /**
     * Reads a single userPreference element.
     */
    private IUserPreference readPref(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "userPreference");

        IUserPreference preference = new UserPreference();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                switch (name) {
                    case "id":
                        preference.setServerId(XmlParserUtils.readLong(parser, name, ns));
                        break;
                    case "lastChangedDate":
                        preference.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                        break;
                    case "userId":
                        String userId = XmlParserUtils.readString(parser, name, ns);
                        // An empty userId leaves the preference's default user id in place instead
                        // of failing in parseLong; the same empty check guards key below.
                        if (!userId.isEmpty()) {
                            preference.setUserId(Long.parseLong(userId));
                        }
                        break;
                    case "key":
                        String key = XmlParserUtils.readString(parser, name, ns);
                        if (!key.isEmpty()) {
                            preference.setKey(key);
                        }
                        break;
                    case "prefType":
                        // valueOf throws IllegalArgumentException if the text does not exactly
                        // match a PrefType constant name.
                        preference.setPrefType(PrefType.valueOf(XmlParserUtils.readString(parser, name, ns)));
                        break;
                    case "stringVal":
                        String stringVal = XmlParserUtils.readString(parser, name, ns);

                        // Asset preferences arrive with the server id; store the local id instead
                        if (preference.getKey().equals(mAppContext.getString(ResourceIds.key_prefs_vehicle_asset_id)) ||
                                preference.getKey().equals(mAppContext.getString(ResourceIds.key_prefs_trailer_asset_id))) {

                            // Relies on the key element coming earlier in the same userPreference,
                            // since getKey is read above. For asset keys the text must be numeric,
                            // and a server id with no local asset is stored unchanged.
                            Asset asset = (Asset) mAssetDbHelper.findByServerId(Long.parseLong(stringVal));
                            if (asset != null) {
                                stringVal = String.valueOf(asset.getId());
                            }

                        }

                        preference.setStringVal(stringVal);
                        break;
                    default:
                        XmlParserUtils.skip(parser);
                        break;
                }
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "userPreference");
        return preference;
    }

    @Override
    public String serialize(List<IUserPreference> list) {
        // Builds the whole document in memory. On any exception it logs and returns null instead
        // of throwing, and the stream is closed in every case.
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        try {
            serializer.setOutput(outStream, "UTF-8");
            serializer.startDocument("UTF-8", false);
            serializer.startTag(ns, "userPreferences");

            for (IUserPreference pref : list) {
                serializePref(serializer, pref);
            }

            serializer.endTag(ns, "userPreferences");
            serializer.endDocument();
            serializer.flush();

            return outStream.toString("UTF-8");
        } catch (Exception e) {
            Log.e(UserPreferenceXmlParser.class.getSimpleName(), "Error serializing Pref.", e);
        } finally {
            VtFileUtils.closeQuietly(outStream);
        }

        return null;
    }

    private void serializePref(XmlSerializer serializer, IUserPreference preference)
            throws IOException {

        serializer.startTag(ns, "userPreference");

        // The id element is written only for a positive server id, so a preference with server id
        // 0 produces no id tag.
        if (preference.getServerId() > 0) {
            XmlParserUtils.printTag(serializer, "id", Long.toString(preference.getServerId()), ns);
        }

        // userId, key and prefType are always written; getPrefType must be non-null or name()
        // throws.
        XmlParserUtils.printTag(serializer, "userId", Long.toString(preference.getUserId()), ns);
        XmlParserUtils.printTag(serializer, "key", preference.getKey(), ns);
        XmlParserUtils.printTag(serializer, "prefType", preference.getPrefType().name(), ns);

        // Asset preferences are sent with the server id of the local asset
        String stringVal = preference.getStringVal();
        if (preference.getKey().equals(mAppContext.getString(ResourceIds.key_prefs_vehicle_asset_id)) ||
                preference.getKey().equals(mAppContext.getString(ResourceIds.key_prefs_trailer_asset_id))) {

            // Looks up the asset by getLongVal, the local id, and writes that asset's server id;
            // if no asset is found, the stored stringVal is written.
            Asset asset = (Asset) mAssetDbHelper.findById(preference.getLongVal());
            if (asset != null) {
                stringVal = String.valueOf(asset.getServerId());
            }
        }

        XmlParserUtils.printTag(serializer, "stringVal", stringVal, ns);

        serializer.endTag(ns, "userPreference");
    }
}
