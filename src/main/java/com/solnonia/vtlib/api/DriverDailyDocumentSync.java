/*
 * Uploads driver daily documents one at a time as multipart forms with their media files, then
 * fetches the uploaded documents back. pushDocuments calls uploadDocument for each model, collects
 * the server ids from the responses and fetches those ids in one request. uploadDocument attaches
 * only media that have no server id yet, and updateMediaIds then copies the server ids the
 * response reports into the stored media records.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.DriverDailyDocument;
import com.solnonia.vtlib.model.parser.DriverDailyDocumentXmlParser;
import com.solnonia.vtlib.network.ApiRequests;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.provider.forms.MediaDriverDailyDocumentProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class DriverDailyDocumentSync extends ModelSync<DriverDailyDocument> {

    private static final String tag = DriverDailyDocumentSync.class.getSimpleName();

    /**
     * Local media storage; updateMediaIds writes the new server ids through it.
     */
    private MediaDbAdapter mediaStore;

    public DriverDailyDocumentSync(Context context) {
        super(context, context.getString(ResourceIds.api_driver_daily_documents), new DriverDailyDocumentXmlParser(context));
        mediaStore = new MediaDriverDailyDocumentProvider(context);
    }

    @Override
    public List<DriverDailyDocument> pushAll(Account account, List<DriverDailyDocument> models) {
        // Both push paths share pushDocuments; pushAll just has no request parameters for the
        // final fetch.
        return pushDocuments(account, models, null);
    }

    @Override
    public List<DriverDailyDocument> push(Account account, List<DriverDailyDocument> models, Map<String, String> requestParams) {
        return pushDocuments(account, models, requestParams);
    }

    /**
     * requestParams are used only for the final fetch, not for the uploads; a document whose
     * upload gives no parsed response is left out of the result.
     */
    private List<DriverDailyDocument> pushDocuments(Account account, List<DriverDailyDocument> models, Map<String, String> requestParams) {

        // Ids end with "+", for example "5+9+". If no upload gets a response, nothing is fetched
        // and an empty list is returned.
        StringBuilder serverIds = new StringBuilder();

        for (DriverDailyDocument model : models) {
            DriverDailyDocument updated = uploadDocument(account, model);
            if (updated != null) {
                serverIds.append(updated.getServerId()).append("+");
            }
        }

        if (serverIds.length() == 0) {
            return new ArrayList<DriverDailyDocument>();
        }

        // Fetch the updated documents
        String json = ApiRequests.getResource(getContext(), account, getEndpoint() + "/" + serverIds.toString(), requestParams);
        // The result holds the server's copies of the documents that uploaded, not the passed-in
        // models.
        return getParser().parse(json, account);

    }

    /**
     * Upload a single DriverDailyDocument with its media
     *
     * @return the DriverDailyDocument updated with the most recent response from the server, null if
     * the server returned none.
     */
    private DriverDailyDocument uploadDocument(Account account, DriverDailyDocument document) {

        // Form part names are the media names, and the same name keys the map used to match
        // response media, so two media with one name keep only the later one.
        Map<String, ContentBody> form = new HashMap<String, ContentBody>();
        Map<String, Media> mediaWithServerIds = new HashMap<String, Media>();

        // Attach all the media files
        for (Media media : document.getMedia()) {
            // Media that already have a server id are not uploaded again, and a media whose file
            // is gone is skipped and not matched afterwards.
            if (media.getServerId() == 0) {
                File file = new File(media.getAbsolutePath());
                if (file.exists()) {
                    form.put(media.getName(), new FileBody(file));
                    mediaWithServerIds.put(media.getName(), media);
                }
            }
        }

        // The document itself goes as one serialized XML part named xml; if the StringBody cannot
        // be built, the form goes without it.
        String xml = getParser().serialize(Collections.singletonList(document));
        try {
            form.put("xml", new StringBody(xml));
        } catch (UnsupportedEncodingException e) {
            Log.e(tag, "Unsupported Encoding", e);
        }

        // Same endpoint string the constructor passed to the base class.
        String endpoint = getContext().getString(ResourceIds.api_driver_daily_documents);
        // New documents (server id 0) get _method=POST, existing ones PUT, joined with & if the
        // endpoint already has a query, e.g. path?a=1&_method=PUT, otherwise path?_method=POST.
        String postfix = String.format("_method=%s", document.getServerId() == 0 ? "POST" : "PUT");
        if (endpoint.contains("?")) {
            endpoint += "&" + postfix;
        } else {
            endpoint += "?" + postfix;
        }

        byte[] data = ApiRequests.postMultipart(getContext(), account, endpoint, form);
        String json = new String(data);
        // Only the first parsed document counts as the upload's response.
        List<DriverDailyDocument> responseList = getParser().parse(json, account);
        DriverDailyDocument responseDocument = null;

        if (!responseList.isEmpty()) {
            responseDocument = responseList.get(0);

            // Update the media's server IDs and save them to the database
            updateMediaIds(mediaWithServerIds, responseDocument);
        }

        return responseDocument;
    }

    /**
     * Set the server id on the Media in local storage and add the local id to the media in the provided
     * DriverDailyDocument
     */
    private void updateMediaIds(Map<String, Media> mediaWithServerIds, DriverDailyDocument responseDocument) {
        // Response media are paired with uploaded local media by name; response media with no
        // match are left as they are.
        for (Media media : responseDocument.getMedia()) {
            Media localMedia = mediaWithServerIds.get(media.getName());
            if (localMedia != null) {
                localMedia.setServerId(media.getServerId());
                // Gives the response media the local id, so the returned document points at the
                // same local records.
                media.setId(localMedia.getId());
                mediaStore.update2(localMedia);
            }
        }
    }

}
