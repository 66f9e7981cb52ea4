/*
 * Reads work orders from the server's XML feed and writes local work orders back in the same
 * format. While reading, each order's job site server id is mapped to a local job site; when it
 * isn't stored locally, it is fetched from the server through JobSiteSync. An order whose job site
 * can't be found either way is dropped from the result. Media are read with a pictures folder
 * prepared in the constructor, and signatures travel as base64 text.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.solnonia.hoslib.model.impl.ModelChanges;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.model.impl.WorkOrder;
import com.solnonia.vtlib.provider.dao.JobSiteDao;
import com.solnonia.vtlib.provider.dao.WorkOrderAdapter;
import com.solnonia.vtlib.provider.forms.MediaDbAdapter;
import com.solnonia.vtlib.sync.JobSiteSync;
import com.solnonia.vtlib.util.VtFileUtils;
import com.solnonia.vtlib.util.VtUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.Duration;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Parses and serializes work orders. Job sites referenced by a work order that are
 * missing locally are fetched from the server.
 */
public class WorkOrderXmlParser extends AbstractXmlParser<WorkOrder> {

    /**
     * Application context, used for the DAOs, media reading and signature filename lookups.
     */
    private Context appContext;
    private JobSiteDao jobSiteDbHelper;
    private MediaDbAdapter mediaDbHelper;
    /**
     * Used only when a job site named by an incoming order is not in the local database.
     */
    private JobSiteSync jobSiteDbSync;
    /**
     * Pictures/SolnoNia in public external storage, passed to readMedias as the media folder.
     */
    private File mediaDir;

    /**
     * mediaDbHelper is built from the context as passed, while the other helpers use the
     * application context.
     */
    public WorkOrderXmlParser(Context appContext) {
        super(WorkOrder.class);
        this.appContext = appContext.getApplicationContext();
        this.mediaDbHelper = MediaDbAdapter.createForWorkorders(appContext);
        this.jobSiteDbHelper = new JobSiteDao(this.appContext);
        this.jobSiteDbSync = new JobSiteSync(this.appContext);

        mediaDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "SolnoNia"
        );

        // Creates the folder, with any missing parents, when it doesn't exist yet.
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }
    }


    /**
     * Same loop as the vBus feed: it starts on workOrders and ends on its closing tag, passes over
     * text and unknown children, and keeps only orders that readWorkOrder returns non-null.
     */
    @Override
    protected List<WorkOrder> readFeed(XmlPullParser parser, Account account)
        throws IOException, XmlPullParserException {
        List<WorkOrder> workOrderList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "workOrders");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            // Starts by looking for the "workOrder" tag.
            if (name.equals("workOrder")) {
                WorkOrder order = readWorkOrder(parser, account);
                if (order != null) {
                    workOrderList.add(order);
                }
            } else {
                XmlParserUtils.skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "workOrders");

        return workOrderList;
    }

    private WorkOrder readWorkOrder(XmlPullParser parser, Account account)
        throws IOException, XmlPullParserException {

        parser.require(XmlPullParser.START_TAG, ns, "workOrder");
        WorkOrder workOrder = new WorkOrder();
        // Set instead of returning early, so the rest of the element is still consumed and the
        // parser ends on this order's closing tag. The order is discarded only at the end.
        boolean jobSiteUnresolved = false;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "id":
                    workOrder.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "description":
                    workOrder.setDescription(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "comment":
                    workOrder.setComment(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "jobSiteId":
                    long jobSiteServerId = XmlParserUtils.readLong(parser, name, ns);

                    JobSite jobSite = (JobSite) jobSiteDbHelper
                        .findByServerId(jobSiteServerId);

                    // Not stored locally, so this single job site server id is requested from the
                    // server along with a fresh builder.
                    if (jobSite == null) {
                        ModelChanges.Builder<JobSite> builder = new ModelChanges.Builder<>();
                        jobSite = getMissingDependentObjectFromServer(account, jobSiteDbSync,
                                Collections.singletonList(jobSiteServerId), builder);
                    }

                    if (jobSite != null) {
                        workOrder.setJobSiteId(jobSite.getId());
                    } else {
                        // The work order is dropped when its job site can't be resolved.
                        jobSiteUnresolved = true;
                    }

                    break;
                case "medias":
                    workOrder.setMedia(
                        XmlParserUtils.readMedias(parser, ns, account, appContext, mediaDbHelper, mediaDir));
                    break;
                case "completedTime":
                    workOrder.setCompleteTime(
                        XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "userId":
                    workOrder.setUserId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "signature":
                    // The filename is looked up by the server id parsed so far. This relies on the
                    // id tag coming before signature inside the element; otherwise the lookup uses
                    // whatever server id a new WorkOrder holds.
                    WorkOrderAdapter woAdapter = new WorkOrderAdapter(appContext);
                    String sigFilename = woAdapter.getSignatureFilenameByServerId(workOrder.getServerId());
                    String sigDataStr = XmlParserUtils.readText(parser, name);
                    Bitmap sigData = VtUtils.base64ToBitmap(sigDataStr);
                    workOrder.setSignatureFilename(sigFilename);
                    workOrder.setSignature(sigData);
                    break;
                case "actualStartTime":
                    workOrder.setActualStartTime(
                        XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "actualStopTime":
                    workOrder.setActualStopTime(
                        XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "requestedStartTime":
                    workOrder.setRequestedStartTime(
                        XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "viewTimestamp":
                    workOrder.setViewTimeStamp(
                        XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "totalTimeWorked":
                    long totalTimeWorked = XmlParserUtils.readLong(parser, name, ns);
                    // The value is in milliseconds: 5400000 gives a 90-minute Duration, and
                    // serializeWorkOrder writes getMillis back, giving 5400000 again.
                    workOrder.setTotalTimeWorked(new Duration(totalTimeWorked));
                    break;
                case "lastChangedDate":
                    workOrder.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "fields":
                    Map<String, String>
                        fields =
                        XmlParserUtils.readFields(parser, ns);
                    // The parsed entries are added to any fields the order already holds.
                    workOrder.putAllFields(fields);
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "workOrder");

        // null tells readFeed to leave this order out of the list.
        return jobSiteUnresolved ? null : workOrder;
    }

    @Override
    public String serialize(List<WorkOrder> workOrderList) {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String xml = null;

        try {
            serializer.setOutput(stream, "UTF-8");
            serializer.startDocument("UTF-8", false);

            serializer.startTag(ns, "workOrders");

            for (WorkOrder workOrder : workOrderList) {
                serializeWorkOrder(serializer, workOrder);
            }

            serializer.endTag(ns, "workOrders");

            serializer.endDocument();

            serializer.flush();

            xml = stream.toString("UTF-8");
        } catch (Exception ex) {
            Log.e("WorkOrderXmlParser", "Error serializing work order.", ex);
        } finally {
            VtFileUtils.closeQuietly(stream);
        }

        return xml;
    }

    /**
     * Unlike the vBus serializer, most fields are written unconditionally. The job site, the five
     * timestamps and totalTimeWorked must all be set, or a NullPointerException aborts the whole
     * serialize call.
     */
    private void serializeWorkOrder(XmlSerializer serializer, WorkOrder workOrder)
        throws IOException {
        serializer.startTag(ns, "workOrder");

        if (workOrder.getServerId() > 0) {
            String value = Long.toString(workOrder.getServerId());
            XmlParserUtils.printTag(serializer, "id", value, ns);
        }

        XmlParserUtils.printTag(
            serializer, "description", workOrder.getDescription(), ns);

        if (workOrder.getUserId() != null) {
            XmlParserUtils.printTag(
                serializer, "userId", Long.toString(workOrder.getUserId()), ns);
        }

        // The local job site id is mapped back to its server id, so the job site row must exist
        // locally.
        JobSite jobSite = (JobSite) new JobSiteDao(appContext).findById(workOrder.getJobSiteId());
        XmlParserUtils.printTag(
            serializer, "jobSiteId", Long.toString(jobSite.getServerId()), ns);

        // Null and empty comments are both left out.
        if (!TextUtils.isEmpty(workOrder.getComment())) {
            XmlParserUtils
                .printTag(serializer, "comment", workOrder.getComment(), ns);
        }

        XmlParserUtils.printTag(serializer, "actualStartTime",
            workOrder.getActualStartTime().toString(),
            ns
        );

        XmlParserUtils.printTag(serializer, "actualStopTime",
            workOrder.getActualStopTime().toString(), ns
        );

        XmlParserUtils.printTag(serializer, "completedTime",
            workOrder.getCompleteTime().toString(), ns
        );

        XmlParserUtils.printTag(serializer, "requestedStartTime",
            workOrder.getRequestedStartTime().toString(),
            ns
        );

        XmlParserUtils.printTag(serializer, "viewTimestamp",
            workOrder.getViewTimeStamp().toString(), ns
        );

        String sigFilename = workOrder.getSignatureFilename();
        // The signature is sent only when a filename is set; the bitmap itself is sent as base64
        // text.
        if (sigFilename != null) {
            XmlParserUtils.printTag(serializer, "signature",
                VtUtils.bitmapToBase64(workOrder.getSignature()), ns
            );
        }

        XmlParserUtils.printTag(serializer, "totalTimeWorked",
            workOrder.getTotalTimeWorked().getMillis(), ns);

        // Prefixes set just before a start tag are declared on that element, so xsi and xsd are
        // bound on fields and in scope for its entries.
        serializer.setPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        serializer.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
        serializer.startTag(ns, "fields");

        for (Map.Entry<String, String> entry : workOrder.getFields().entrySet()) {
            // Each entry carries its key as an attribute and its value as text, with type always
            // set to string.
            XmlParserUtils.printTagWithAttribute(
                serializer, ns, "entry", entry.getValue(),
                "key", entry.getKey(), "type", "string"
            );
        }

        serializer.endTag(ns, "fields");

        // Media are written last, after the fields block and before the order's closing tag.
        XmlParserUtils.serializeMedia(serializer, ns, workOrder.getMedia());

        serializer.endTag(ns, "workOrder");
    }

}
