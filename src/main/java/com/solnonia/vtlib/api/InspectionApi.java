/*
 * Uploads inspections one at a time as multipart requests that carry the serialized XML plus any
 * media files the server has no id for yet. Both push entry points lead to uploadAll, which calls
 * uploadInspection for each item and keeps only the successful replies. Media ids from each reply
 * are written back to the local media store, so those media then carry a non-zero server id.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.solnonia.hoslib.model.impl.RestState;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.parser.InspectionXmlParser;
import com.solnonia.vtlib.network.ApiRequests;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class InspectionApi extends ModelSync<Inspection> {

	/**
	 * Media store for inspections; attachMediaIds writes server ids into it after each successful
	 * upload.
	 */
	private MediaDbAdapter database;

	public InspectionApi(Context context) {
		super(context, context.getString(ResourceIds.api_inspections), new InspectionXmlParser(context));
		database = MediaDbAdapter.createForInspections(context);
	}

	@Override
	public List<Inspection> pushAll(Account account, List<Inspection> model) {
		return uploadAll(account, model);
	}

	/**
	 * The params are ignored; this behaves exactly like pushAll.
	 */
	@Override
	public List<Inspection> push(Account account, List<Inspection> model, Map<String, String> params) {
		return uploadAll(account, model);
	}

	/**
	 * Returns the first inspection parsed from the server reply, or null if the reply held none or
	 * any step threw.
	 */
	private Inspection uploadInspection(Account account, Inspection inspection) {
		Inspection inspectionPushed = null;

		Map<String, ContentBody> files = new HashMap<String, ContentBody>();
		Map<String, Media> uploadedMedia = new HashMap<String, Media>();
		String responseString;

		// This sets the state on the caller's object, not on the parsed copy that is returned.
		inspection.setRestState(RestState.DIRTY);
		for (InspectionItem inspectionItem : inspection.getInspectionItems()) {
			for (Media media : inspectionItem.getMedia()) {
				// Only media without a server id and with a file on disk are sent; parts are keyed
				// by media name, so a repeated name keeps the last file.
				if (media.getServerId() == 0) {
					File mediaFile = new File(media.getAbsolutePath());
					if (mediaFile.exists()) {
						files.put(media.getName(), new FileBody(mediaFile));
						uploadedMedia.put(media.getName(), media);
					}
				}
			}
		}
		try {
			String endpoint = getContext().getString(ResourceIds.api_inspections);
			// The request is always a multipart POST; this query flag asks for POST when the
			// inspection is new (server id 0) and PUT otherwise. For example, "inspections"
			// becomes "inspections?_method=POST", and "inspections?x=1" becomes
			// "inspections?x=1&_method=PUT".
			String method = "_method=" + (inspection.getServerId() == 0 ? "POST" : "PUT");
			if (endpoint.contains("?")) {
				endpoint = endpoint + "&" + method;
			} else {
				endpoint = endpoint + "?" + method;
			}

			String serialized = getParser().serialize(Collections.singletonList(inspection));
			files.put("xml", new StringBody(serialized));
			byte[] response = ApiRequests.postMultipart(getContext(), account, endpoint, files);
			responseString = new String(response);

			List<Inspection> pushedList = getParser().parse(responseString, account);
			if (!pushedList.isEmpty()) {
				inspectionPushed = pushedList.get(0);
				attachMediaIds(uploadedMedia, inspectionPushed);
			}
		} catch (Exception e) {
			Log.e("InspectApiRequest", "Error updating inspection", e);
		}

		return inspectionPushed;
	}

	/**
	 * Matches media in the server reply to the files just sent by name, copies the server id onto
	 * the local record, gives the reply's media the local row id, and saves the local record.
	 */
	private void attachMediaIds(Map<String, Media> uploadedMedia, Inspection inspection) {
		for (InspectionItem inspectionItem : inspection.getInspectionItems()) {
			for (Media media : inspectionItem.getMedia()) {
				Media local = uploadedMedia.get(media.getName());
				if (local != null) {
					local.setServerId(media.getServerId());
					media.setId(local.getId());
					database.update2(local);
				}
			}
		}
	}

	/**
	 * Keeps input order but omits failed uploads, so the result can be shorter than the input.
	 */
	private List<Inspection> uploadAll(Account account, List<Inspection> inspections) {
		List<Inspection> pushedInspections = new ArrayList<Inspection>(inspections.size());
		for (Inspection inspection : inspections) {
			Inspection pushedInspection = uploadInspection(account, inspection);
			if (pushedInspection != null) {
				pushedInspections.add(pushedInspection);
			}
		}
		return pushedInspections;
	}
}
