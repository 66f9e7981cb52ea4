/*
 * Pushes work orders by uploading each one as a multipart request containing its XML and new media
 * files, then re-fetches all accepted orders in a single GET by their server ids. Media come from
 * the local store by work order id, not from the object. Server media ids returned by each upload
 * are saved back to that store. The default fetch parses only ids and last-changed dates.
 */
package com.solnonia.vtlib.api;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.model.parser.WorkOrderXmlParser;
import com.solnonia.vtlib.network.ApiRequests;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.joda.time.DateTime;

public class WorkOrderApi extends ModelSync<WorkOrder> {

	private static final String TAG = WorkOrderApi.class.getSimpleName();
	/**
	 * Media store for work orders; it supplies the media to upload and receives their server ids.
	 */
	private MediaDbAdapter database;

	public WorkOrderApi(Context context) {
		super(context, context.getString(ResourceIds.api_workorders), new WorkOrderXmlParser(context));
		database = MediaDbAdapter.createForWorkorders(context);
	}

	@Override
	public List<WorkOrder> fetchDefault(Account account, Map<String, String> params) {
		String response = ApiRequests.getResource(getContext(), account, getEndpoint(), params);
		return getParser().parseIdLastChangedDateOnly(response, account);
	}

	/**
	 * Server ids are joined with "+", each followed by one, so ids 12 and 40 make a GET on the
	 * endpoint plus "/12+40+". The list returned is parsed from that GET, not from the upload
	 * replies.
	 */
	@Override
	public List<WorkOrder> push(Account account, List<WorkOrder> model, Map<String, String> params) {
		WorkOrder workOrderPushed;

		StringBuilder inspectionsPushed = new StringBuilder();
		for (WorkOrder workOrder : model) {
			workOrderPushed = uploadWorkOrder(account, workOrder);
			if (workOrderPushed != null) {
				inspectionsPushed.append(workOrderPushed.getServerId()).append("+");
			}
		}

		// If no upload produced a parsed order, no GET is made and an empty list is returned.
		if (inspectionsPushed.length() == 0) {
			return new ArrayList<WorkOrder>();
		}

		String result = ApiRequests.getResource(getContext(), account, getEndpoint() + "/" + inspectionsPushed.toString(), params);
		return getParser().parse(result, account);
	}

	private WorkOrder uploadWorkOrder(Account account, WorkOrder workOrder) {
		Map<String, ContentBody> files = new HashMap<String, ContentBody>();
		Map<String, Media> uploadedMedia = new HashMap<String, Media>();
		List<Media> localMedia = database.findByReference(workOrder.getId());

		// Media that already have a server id are not re-sent; they are added to the order's media
		// list so the serialized XML refers to them.
		for (Media media : localMedia) {
			if (media.getServerId() == 0) {
				File mediaFile = new File(media.getAbsolutePath());
				if (mediaFile.exists()) {
					files.put(media.getName(), new FileBody(mediaFile));
					uploadedMedia.put(media.getName(), media);
				}
			} else {
				workOrder.getMedia().add(media);
			}
		}

		String serialized = getParser().serialize(Collections.singletonList(workOrder));
		// On an encoding failure this is only logged, and the request is still sent without the
		// "xml" part.
		try {
			files.put("xml", new StringBody(serialized));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "Unsupported Encoding", e);
		}

		String endpoint = getContext().getString(ResourceIds.api_workorders);
		// The timezone value is the default zone's current offset in whole hours, truncated by
		// integer division: -18000000 ms gives -5, and +5:30 (19800000 ms) gives 5.
		String method = String.format(
				"_method=%s&timezone=%s",
				workOrder.getServerId() == 0 ? "POST" : "PUT",
				TimeZone.getDefault().getOffset(new DateTime().getMillis()) / 3600000);
		if (endpoint.contains("?")) {
			endpoint += "&" + method;
		} else {
			endpoint += "?" + method;
		}

		// Nothing here catches exceptions from the request or parsing, so an unchecked one stops
		// push for the remaining orders.
		byte[] response = ApiRequests.postMultipart(getContext(), account, endpoint, files);
		String responseString = new String(response);

		List<WorkOrder> pushedInspections = getParser().parse(responseString, account);
		WorkOrder workOrderPushed = null;
		if (!pushedInspections.isEmpty()) {
			workOrderPushed = pushedInspections.get(0);
			attachMediaIds(uploadedMedia, workOrderPushed);
		}

		return workOrderPushed;
	}

	/**
	 * Pairs reply media with the files just sent by name, copying the server id to the local
	 * record, giving the reply media the local row id, and saving the local record.
	 */
	private void attachMediaIds(Map<String, Media> uploadedMedia, WorkOrder pushed) {
		for (Media media : pushed.getMedia()) {
			Media local = uploadedMedia.get(media.getName());
			if (local != null) {
				local.setServerId(media.getServerId());
				media.setId(local.getId());
				database.update2(local);
			}
		}
	}
}
