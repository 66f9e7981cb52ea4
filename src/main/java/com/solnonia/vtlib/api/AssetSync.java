/*
 * Syncs assets through the base JSON endpoint and adds a thumbnail image to each fetched asset.
 * After the parent fetch, attachImages picks for each asset either its own image or its group's
 * image, and loadImage downloads it with Basic authentication, shrinks it and caches it by id for
 * the rest of that call. fetchDefault asks the parser for only ids and last-changed dates instead
 * of full assets.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.authentication.AccountUtils;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.parser.AssetJsonParser;
import com.solnonia.vtlib.network.ApiRequests;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.preferences.UserPreferenceUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class AssetSync extends ModelSync<Asset> {

    /**
     * Full class name, used as the log tag prefix for image download errors.
     */
    private final String tag = AssetSync.class.getName();

    public AssetSync(Context context) {
        super(context, context.getString(ResourceIds.api_assets), new AssetJsonParser(context));
    }

    @Override
    public List<Asset> fetch(Account account, Map<String, String> requestParams) {
        // Images are attached after parsing, so each asset in the returned list has gone through
        // image loading.
        List<Asset> assets = super.fetch(account, requestParams);
        attachImages(account, assets);
        return assets;
    }

    @Override
    public List<Asset> push(Account account, List<Asset> models, Map<String, String> requestParams) {
        return super.push(account, models, requestParams);
    }

    @Override
    public List<Asset> pushAll(Account account, List<Asset> models) {
        return super.pushAll(account, models);
    }

    /**
     * The two caches live for one call only, so an image shared by several assets in one fetch is
     * downloaded once, while a later fetch downloads it again.
     */
    private void attachImages(Account account, List<Asset> assets) {
        android.support.v4.util.LongSparseArray<Bitmap> assetImages = new android.support.v4.util.LongSparseArray<Bitmap>();
        android.support.v4.util.LongSparseArray<Bitmap> assetGroupImages = new android.support.v4.util.LongSparseArray<Bitmap>();
        String identity = account.name;
        String password = AccountUtils.getPassword2(getContext(), account);

        String serverName = UserPreferenceUtils.getServerName(getContext());
        String protocol = AppPreferences.getHttpProtocol(getContext());
        String assetImagePrefix = protocol + "://" + serverName + "/" + getContext().getString(ResourceIds.api_assets_image) + "/";
        String assetGroupImagePrefix = protocol + "://" + serverName + "/" + getContext().getString(ResourceIds.api_assets_group_image) + "/";

        for (Asset asset : assets) {
            Bitmap image = null;
            // An asset's own image takes precedence; the group image is used only when the asset
            // has no image id and its group is set to use one.
            if (asset.getAssetImageId() > 0) {
                image = loadImage(identity, password, assetImagePrefix, assetImages, asset.getAssetImageId());
            } else if (asset.getAssetGroup() != null && asset.getAssetGroup().getUseImage()) {
                image = loadImage(identity, password, assetGroupImagePrefix, assetGroupImages, asset.getAssetGroup().getId());
            }
            // Set even when null, so an asset with no image or a failed download ends with no
            // image.
            asset.setImage(image);
        }
    }

    /**
     * Returns the cached bitmap for the id if there is one, else downloads url+id; any failure or
     * a status other than 200 returns null and caches nothing, so a later asset with the same id
     * tries again.
     */
    private Bitmap loadImage(String identity, String password, String url, android.support.v4.util.LongSparseArray<Bitmap> cache, long id) {
        HttpURLConnection conn = null;
        Bitmap image = cache.get(id);
        if (image == null) {
            try {
                URL imageUrl = new URL(url + id);
                conn = (HttpURLConnection) imageUrl.openConnection();
                // Basic authentication header built from the account name and stored password;
                // NO_WRAP keeps the encoded value on one line.
                String basicAuth = "Basic " + Base64.encodeToString((identity + ":" + password).getBytes(), Base64.NO_WRAP);
                conn.addRequestProperty("Authorization", basicAuth);
                if (conn.getResponseCode() == 200) {
                    Bitmap temp = BitmapFactory.decodeStream(conn.getInputStream());
                    // Each side is capped at 75 on its own, so aspect ratio is not kept: 200x100
                    // becomes 75x75, and 50x300 becomes 50x75.
                    image = Bitmap.createScaledBitmap(temp,
                            Math.min(temp.getWidth(), 75),
                            Math.min(temp.getHeight(), 75),
                            false);
                    cache.put(id, image);
                }
            } catch (Exception e) {
                Log.e(tag + ".requestAssetImage", e.getMessage(), e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return image;
    }

    /**
     * Same endpoint and parameters as fetch, but only ids and last-changed dates are parsed and no
     * images are loaded.
     */
    @Override
    public List<Asset> fetchDefault(Account account, Map<String, String> requestParams) {
        String json = ApiRequests.getResource(getContext(), account, getEndpoint(), requestParams);
        return getParser().parseIdLastChangedDateOnly(json, account);
    }

}
