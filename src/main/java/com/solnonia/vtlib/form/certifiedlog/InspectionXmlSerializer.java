package com.solnonia.vtlib.form.certifiedlog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import com.solnonia.hoslib.model.IDriverDaily;
import com.solnonia.hoslib.model.IVtAccount;
import com.solnonia.hoslib.model.impl.OdometerUnits;
import com.solnonia.vtlib.DrawableIds;
import com.solnonia.vtlib.ResourceIds;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.form.model.Inspection;
import com.solnonia.vtlib.form.model.InspectionItem;
import com.solnonia.vtlib.media.Media;
import com.solnonia.vtlib.media.MediaUtils;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.parser.XmlParserUtils;
import com.solnonia.vtlib.preferences.AppPreferences;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DailyRangeUtils;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.xmlpull.v1.XmlSerializer;

public class InspectionXmlSerializer {
    /**
     * A null namespace makes every tag below unqualified.
     */
    private static final String xmlNamespace = null;
    private Context context;
    private XmlSerializer serializer;
    private List<Inspection> inspections;
    private IDriverDaily driverDaily;
    private String remarks = "";
    /**
     * Buffer that serialize points the serializer at and then decodes as ISO-8859-1 text; writeTo
     * does not use it.
     */
    private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    private IVtAccount account;

    public InspectionXmlSerializer(IVtAccount acct, List<Inspection> inspections, IDriverDaily driverDaily) {
        serializer = Xml.newSerializer();
        account = acct;
        context = VtApplication.getInstance();
        this.inspections = inspections;
        this.driverDaily = driverDaily;
    }

    /**
     * Writes only the inspections block, without document start, reports root or header, so the
     * caller must open and close the surrounding document. The passed serializer also replaces the
     * field for any later call.
     */
    public void writeTo(XmlSerializer output) throws IOException {
        serializer = output;
        writeInspections();
    }

    /**
     * Returns the whole document as a string, or null when any step throws; the error is logged
     * either way. Output is written strictly in call order, so the header has to come before the
     * inspections.
     */
    public String serialize() {
        String serialString = null;

        try {
            serializer.setOutput(outputStream, "ISO-8859-1");
            serializer.startDocument("ISO-8859-1", false);
            serializer.startTag(xmlNamespace, "reports");

            writeHeader();
            writeInspections();

            serializer.endTag(xmlNamespace, "reports");
            serializer.endDocument();
            serializer.flush();

            serialString = outputStream.toString("ISO-8859-1");
        } catch (Exception e) {
            Log.e("PdfInspXmlSerializer", "Error serializing pdf logs.", e);
        } finally {
            VtFileUtils.closeQuietly(outputStream);       // cleanup
        }

        return serialString;
    }

    private void writeHeader() throws IOException {
        String aboutSummary = PdfUtils.getAboutSummary(context);
        XmlParserUtils.printTag(serializer, "copyright", aboutSummary, xmlNamespace);

        String acctToken = AppPreferences.getAccountToken(context);
        Resources resources = context.getResources();
        XmlParserUtils.printTag(serializer, "accountToken", acctToken, xmlNamespace);
        
        // The logo is decoded from resources on every call and encoded at full size, without the
        // 250 by 250 crop used for item images.
        Bitmap logo = BitmapFactory.decodeResource(resources, DrawableIds.ic_logo_large);
        String encodedLogo = PdfUtils.encodeBitmapBase64(logo, false);
        XmlParserUtils.printTag(serializer, "logo", encodedLogo, xmlNamespace);
    }

    /**
     * A null list writes nothing at all. A list with no certified inspections still yields an
     * inspections element holding only showAllInsp.
     */
    private void writeInspections() throws IOException {
        if (inspections != null) {
            serializer.startTag(xmlNamespace, "inspections");

            String trueVal = context.getResources().getString(ResourceIds.show_all_insp);
            XmlParserUtils.printTag(serializer, "showAllInsp", trueVal, xmlNamespace);

            for (Inspection insp : inspections) {
                if (insp.isCertified())
                    writeInspection(insp);
            }

            serializer.endTag(xmlNamespace, "inspections");
        }
    }

    /**
     * Child tags follow a fixed order, with the forms block last, after the driver, carrier and
     * odometer fields.
     */
    private void writeInspection(Inspection inspection) throws IOException {
        // The VIN comes from the account's current trailer through AssetManager, not from the
        // inspection, and is printed under the imeNo tag. When the trailer is
        // AssetManager.noAsset, the tag is empty.
        AssetManager assetMgr = new AssetManager(account);
        Asset trailer = assetMgr.getTrailer();
        String trailerVin = "";

        if (!trailer.equals(AssetManager.noAsset))
            trailerVin = trailer.getVin();

        // A begin or end time equal to the epoch instant, new DateTime(0L), counts as unset and
        // prints as empty text instead of an ISO date-time.
        String inspStartDate = ISODateTimeFormat.dateTime().print(inspection.getBeginTime());
        if (inspection.getBeginTime().equals(new DateTime(0L)))
            inspStartDate = "";

        String inspEndDate = ISODateTimeFormat.dateTime().print(inspection.getEndTime());
        if (inspection.getEndTime().equals(new DateTime(0L)))
            inspEndDate = "";

        LinkedHashMap<String, LinkedHashMap<String, List<InspectionItem>>> formMap = new LinkedHashMap<String, LinkedHashMap<String, List<InspectionItem>>>();
        // groupItems also resets and fills the remarks field, so it must run before the remarks
        // tag below.
        formMap = groupItems(formMap, inspection.getInspectionItems());

        serializer.startTag(xmlNamespace, "inspection");

        XmlParserUtils.printTag(serializer, "endDate", inspEndDate, xmlNamespace);
        XmlParserUtils.printTag(serializer, "imeNo", trailerVin, xmlNamespace);
        XmlParserUtils.printTag(serializer, "inspectionType", inspection.getInspectionType().name(), xmlNamespace);
        XmlParserUtils.printTag(serializer, "inspectorType", inspection.getInspectorType().name(), xmlNamespace);
        XmlParserUtils.printTag(serializer, "remarks", remarks, xmlNamespace);

        String encodedSignature = encodeSignature(inspection);
        XmlParserUtils.printTag(serializer, "signature", encodedSignature, xmlNamespace);

        XmlParserUtils.printTag(serializer, "startDate", inspStartDate, xmlNamespace);
        XmlParserUtils.printTag(serializer, "status", inspection.getStatus().name(), xmlNamespace);
        XmlParserUtils.printTag(serializer, "trailerId", inspection.getTrailerId(), xmlNamespace);
        XmlParserUtils.printTag(serializer, "tripType", inspection.getTripType().name(), xmlNamespace);
        XmlParserUtils.printTag(serializer, "truckId", inspection.getTruckId(), xmlNamespace);

        // Carrier, DOT number and main office address are left out entirely when null, while
        // driver email and name are passed to printTag unconditionally.
        if (driverDaily.getCarrier() != null)
            XmlParserUtils.printTag(serializer, "carrier", driverDaily.getCarrier(), xmlNamespace);
        
        if (driverDaily.getCarrierUsDotNumber() != null)
            XmlParserUtils.printTag(serializer, "carrierDotNumber", driverDaily.getCarrierUsDotNumber(), xmlNamespace);

        XmlParserUtils.printTag(serializer, "driverEmail", driverDaily.getDriverEmail(), xmlNamespace);
        XmlParserUtils.printTag(serializer, "driverName", driverDaily.getDriverName(), xmlNamespace);

        // When the inspection has no odometer reading (NaN), the second value of the daily's
        // odometer range is used instead. String.valueOf prints the double with a decimal part, so
        // 12345 becomes 12345.0.
        double[] range = DailyRangeUtils.getOdometerRange(account, driverDaily);
        double odoKm = Double.isNaN(inspection.getOdometerKm())? range[1] : inspection.getOdometerKm();
        
        XmlParserUtils.printTag(serializer, "endOdometer", String.valueOf(odoKm), xmlNamespace);

        if (driverDaily.getMainOfficeAddress() != null)
            XmlParserUtils.printTag(serializer, "mainAddress", driverDaily.getMainOfficeAddress(), xmlNamespace);
        
        OdometerUnits units = account.getUserPrefs().getOdometerUnits();
        XmlParserUtils.printTag(serializer, "odometerUnit", units.getLabel(), xmlNamespace);

        writeForms(formMap);

        serializer.endTag(xmlNamespace, "inspection");
    }

    /**
     * Returns uncropped Base64 of the signature, or an empty string when getSignature returns
     * null.
     */
    private String encodeSignature(Inspection inspection) {
        Bitmap signature = inspection.getSignature();
        String encodedSignature = "";

        if (signature != null)
            encodedSignature = PdfUtils.encodeBitmapBase64(signature, false);

        return encodedSignature;
    }

    /**
     * Groups items by form name and then by area, keeping each area's items in input order. A
     * later Finish/General Comments item overwrites remarks from an earlier one, and remarks
     * starts empty for each inspection.
     */
    private LinkedHashMap<String, LinkedHashMap<String, List<InspectionItem>>> groupItems(
            LinkedHashMap<String, LinkedHashMap<String, List<InspectionItem>>> forms, List<InspectionItem> items) {
        
        String formName;
        String area;
        LinkedHashMap<String, List<InspectionItem>> areas;

        remarks = "";

        for (InspectionItem inspItem : items) {
            area = inspItem.getArea();
            formName = inspItem.getFormName();
            
            // Matching is exact and case-sensitive on both area and item name. The comment item is
            // still grouped below like any other item.
            if (area.equals("Finish") && inspItem.getItem().equals("General Comments"))
                remarks = inspItem.getValue();

            // A new form's map is created with this area already present, so the next check only
            // adds areas to forms seen before.
            if (!forms.containsKey(formName)) {
                areas = new LinkedHashMap<String, List<InspectionItem>>();
                areas.put(area, new ArrayList<InspectionItem>());
            } else {
                areas = forms.get(formName);
            }
            
            if (!areas.containsKey(area)) {
                areas.put(area, new ArrayList<InspectionItem>());
            }
            
            List<InspectionItem> itemsList = areas.get(area);
            itemsList.add(inspItem);
            // Putting an existing key again keeps its LinkedHashMap position.
            forms.put(formName, areas);
        }
        
        return forms;
    }

    private void writeForms(LinkedHashMap<String, LinkedHashMap<String, List<InspectionItem>>> forms) throws IOException {
        // Form names come out in natural String order, not map order. For example, Trailer and
        // Pre-Trip are written as Pre-Trip then Trailer, and uppercase letters sort before
        // lowercase. Areas are sorted the same way, while items keep their input order.
        List<String> formKeys = PdfUtils.sortedList(forms.keySet());
        serializer.startTag(xmlNamespace, "forms");

        for (String key : formKeys) {
            serializer.startTag(xmlNamespace, "form");
            XmlParserUtils.printTag(serializer, "name", key, xmlNamespace);
            writeAreas(forms.get(key));
            serializer.endTag(xmlNamespace, "form");
        }

        serializer.endTag(xmlNamespace, "forms");
    }

    private void writeAreas(LinkedHashMap<String, List<InspectionItem>> areas) throws IOException {
        List<String> areaKeys = PdfUtils.sortedList(areas.keySet());
        serializer.startTag(xmlNamespace, "areas");

        for (String key : areaKeys) {
            serializer.startTag(xmlNamespace, "area");
            XmlParserUtils.printTag(serializer, "name", key, xmlNamespace);
            writeItems(areas.get(key));
            serializer.endTag(xmlNamespace, "area");
        }

        serializer.endTag(xmlNamespace, "areas");
    }

    private void writeItems(List<InspectionItem> items) throws IOException {
        serializer.startTag(xmlNamespace, "items");

        for (InspectionItem item : items) {
            List<Media> media = item.getMedia();

            serializer.startTag(xmlNamespace, "item");
            XmlParserUtils.printTag(serializer, "name", item.getItem(), xmlNamespace);
            // The value's element name is the item type's getType string, so this tag varies from
            // item to item.
            XmlParserUtils.printTag(serializer, item.getType().getType(), item.getValue(), xmlNamespace);
            XmlParserUtils.printTag(serializer, "comment", item.getComments(), xmlNamespace);

            serializer.startTag(xmlNamespace, "images");

            // An item without media still gets an empty images element.
            for (Media singleMedia : media) {
                writeImage(singleMedia);
            }

            serializer.endTag(xmlNamespace, "images");
            serializer.endTag(xmlNamespace, "item");
        }

        serializer.endTag(xmlNamespace, "items");
    }

    /**
     * Decodes the media file, rotates it by its EXIF rotation, then center-crops and scales it to
     * 250 by 250 before Base64 encoding.
     */
    private void writeImage(Media media) throws IOException {
        int imgRotation = MediaUtils.getExifRotation(media);
        Bitmap bmp = MediaUtils.rotateBitmap(BitmapFactory.decodeFile(media.getAbsolutePath()), imgRotation);
        String encodedBmp = PdfUtils.encodeBitmapBase64(bmp, true);
        XmlParserUtils.printTag(serializer, "image", encodedBmp, xmlNamespace);
    }
}
