/*
 * Converts vehicle bus readings between the server's XML feed and VbusData objects, translating
 * asset and driver history references between server ids and local database ids. readFeed walks
 * the vBusData root and hands each vBusDatum child to readVbus. serialize writes a list back under
 * the same root through serializeVbus. The two providers built in the constructor serve both
 * directions: findByServerId while reading and findById while writing.
 */
package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.provider.dao.AssetProvider;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.VtFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Parser for a collection of Vbus data.
 */
public class VbusDataXmlParser extends AbstractXmlParser<VbusData> {

    /**
     * Asset lookups, used to swap an asset id between its server form and its local row id.
     */
    private AssetProvider assetDbHelper;
    /**
     * Driver history lookups, used the same way for driverHistoryId.
     */
    private DriverHistoryProvider driverHistoryDbHelper;

    /**
     * Both providers are created once here and reused for every record parsed or serialized by
     * this instance.
     */
    public VbusDataXmlParser(Context appContext) {
        super(VbusData.class);
        this.assetDbHelper = new AssetProvider(appContext);
        this.driverHistoryDbHelper = new DriverHistoryProvider(appContext);
    }

    /**
     * Expects the parser on the vBusData start tag and leaves it on the matching end tag. The loop
     * stops at the first END_TAG at this level, which is the root's, because readVbus and
     * XmlParserUtils.skip are given each child element to consume. Text and whitespace events
     * between children are passed over.
     */
    @Override
    protected List<VbusData> readFeed(XmlPullParser parser, Account account)
        throws IOException, XmlPullParserException {
        List<VbusData> vbusDataList = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "vBusData");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the "vBusDatum" tag.
            if (name.equals("vBusDatum")) {
                VbusData vbusData = readVbus(parser, account);
                if (vbusData != null) {
                    vbusDataList.add(vbusData);
                }
            } else {
                // Any child other than vBusDatum is handed to skip, so an unexpected element does
                // not end the list.
                XmlParserUtils.skip(parser);
            }
        }

        // Throws if the loop ended on anything but the root's closing tag.
        parser.require(XmlPullParser.END_TAG, ns, "vBusData");

        return vbusDataList;
    }

    /**
     * Reads a single vBusDatum element. Asset and driver history server ids are
     * mapped to their local ids.
     *
     * @param parser  The XmlPullParser to parse.
     * @param account The account being synced
     * @return A VbusData object reflecting the given parser.
     */
    private VbusData readVbus(XmlPullParser parser, Account account)
        throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "vBusDatum");
        VbusData vbusData = new VbusData();
        // Children may come in any order and any may be missing. A field with no tag keeps
        // whatever a new VbusData holds, and a repeated tag overwrites the earlier value.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "id":
                    vbusData.setServerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "assetId":
                    // The server's asset id is replaced by the local row id. If no local asset has
                    // that server id, assetId is left unset and the reading is still kept.
                    long assetId = XmlParserUtils.readLong(parser, name, ns);
                    Asset asset = (Asset) assetDbHelper.findByServerId(assetId);
                    if (asset != null) {
                        vbusData.setAssetId(asset.getId());
                    }
                    break;
                case "timestamp":
                    vbusData.setTimestamp(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "batteryVoltage":
                    vbusData.setBatteryVoltage(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "engineOilPressure":
                    vbusData.setEngOilPressurekPa(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "engineSpeedRpm":
                    vbusData.setEngRpm(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "engineCoolantTemperature":
                    vbusData.setEngCoolantTempCelsius(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "totalEngineHours":
                    vbusData.setEngTotalHours(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "totalFuelUsed":
                    vbusData.setFuelUsed(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "fuelEconomy":
                    vbusData.setFuelEconomy(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "fuelRate":
                    vbusData.setFuelRate(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "highResOdometer":
                    vbusData.setHighResOdometerKm(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "ignition":
                    // Booleans arrive as integers and any value above zero counts as true: 1 or 2
                    // give true, while 0 or -1 give false. serializeVbus writes them back as 1 or
                    // 0, so a 2 goes back to the server as 1.
                    vbusData.setIgnition(XmlParserUtils.readInt(parser, name, ns) > 0);
                    break;
                case "latitude":
                    vbusData.setLatitude(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "longitude":
                    vbusData.setLongitude(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "odometer":
                    vbusData.setOdometerKm(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "ptoStatus":
                    vbusData.setPtoStatus(XmlParserUtils.readInt(parser, name, ns) > 0);
                    break;
                case "seatBelt":
                    vbusData.setSeatBelt(XmlParserUtils.readInt(parser, name, ns) > 0);
                    break;
                case "parkingBrake":
                    // Unlike the other flags, parking brake stays an integer and is written back
                    // as read.
                    vbusData.setParkingBrake(XmlParserUtils.readInt(parser, name, ns));
                    break;
                case "throttle":
                    vbusData.setThrottle(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "transCurrentGear":
                    vbusData.setTransCurrentGear(XmlParserUtils.readInt(parser, name, ns));
                    break;
                case "tripOdometer":
                    vbusData.setTripOdometerKm(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "userID":
                    vbusData.setUerId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "vehicleSpeed":
                    vbusData.setVehicleSpeedKm(XmlParserUtils.readDouble(parser, name, ns));
                    break;
                case "vin":
                    vbusData.setVin(XmlParserUtils.readString(parser, name, ns));
                    break;
                case "driverHistoryId":
                    // Same server-to-local mapping as assetId, through the driver history
                    // provider; an unknown id leaves the field unset.
                    long driverHistoryId = XmlParserUtils.readLong(parser, name, ns);
                    IDriverHistory driverHistory =
                            (IDriverHistory) driverHistoryDbHelper.findByServerId(driverHistoryId);
                    if (driverHistory != null) {
                        vbusData.setDriverHistoryId(driverHistory.getId());
                    }
                    break;
                case "lastChangedDate":
                    vbusData.setLastChangedDate(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                default:
                    // Unrecognised fields are skipped so the loop keeps reading the remaining
                    // siblings.
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        // Confirms the loop stopped on this record's own closing tag, not inside a child.
        parser.require(XmlPullParser.END_TAG, ns, "vBusDatum");

        return vbusData;
    }

    @Override
    public String serialize(List<VbusData> vbusList) {
        XmlSerializer serializer = Xml.newSerializer();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        String xml = null;

        try {
            serializer.setOutput(stream, "UTF-8");
            // The XML declaration is written with standalone set to false.
            serializer.startDocument("UTF-8", false);

            serializer.startTag(ns, "vBusData");

            for (VbusData vbus : vbusList) {
                serializeVbus(serializer, vbus);
            }

            serializer.endTag(ns, "vBusData");

            serializer.endDocument();

            // Flushes the serializer so all buffered output is in the stream before it is turned
            // into a string.
            serializer.flush();

            xml = stream.toString("UTF-8");
        } catch (Exception ex) {
            Log.e(VbusDataXmlParser.class.getSimpleName(), "Error serializing vbusData.", ex);
        } finally {
            VtFileUtils.closeQuietly(stream);
        }

        return xml;
    }

    /**
     * Mirrors readVbus: each nullable field is written only when set, so absent values are left
     * out rather than sent as empty tags. The tag names are the same ones readVbus switches on. No
     * lastChangedDate tag is written.
     */
    private void serializeVbus(XmlSerializer serializer, VbusData vbus)
        throws IOException {
        serializer.startTag(ns, "vBusDatum");

        // Only a positive server id is written; with 0 or less, no id tag is sent.
        if (vbus.getServerId() > 0) {
            XmlParserUtils.printTag(serializer, "id", vbus.getServerId(), ns);
        }

        // The local asset id is turned back into the server's id. If no local asset row has that
        // id, the tag is left out.
        if (vbus.getAssetId() != null) {
            Asset asset = (Asset) assetDbHelper.findById(vbus.getAssetId());
            if (asset != null) {
                XmlParserUtils
                    .printTag(serializer, "assetId", Long.toString(asset.getServerId()), ns);
            }
        }

        if (vbus.getTimestamp() != null) {
            XmlParserUtils.printTag(serializer, "timestamp", vbus.getTimestamp().toString(), ns);
        }

        if (vbus.getBatteryVoltage() != null) {
            XmlParserUtils.printTag(serializer, "batteryVoltage", vbus.getBatteryVoltage(), ns);
        }

        if (vbus.getEngineOilPressurekPa() != null) {
            XmlParserUtils.printTag(serializer, "engineOilPressure", vbus.getEngineOilPressurekPa(), ns);
        }

        if (vbus.getEngineRpm() != null) {
            XmlParserUtils.printTag(serializer, "engineSpeedRpm", vbus.getEngineRpm(), ns);
        }

        if (vbus.getEngineCoolantTempCelsius() != null) {
            XmlParserUtils.printTag(serializer, "engineCoolantTemperature", vbus.getEngineCoolantTempCelsius(), ns);
        }

        if (vbus.getEngTotalHours() != null) {
            XmlParserUtils.printTag(serializer, "totalEngineHours", vbus.getEngTotalHours(), ns);
        }

        if (vbus.getFuelUsed() != null) {
            XmlParserUtils.printTag(serializer, "totalFuelUsed", vbus.getFuelUsed(), ns);
        }

        if (vbus.getFuelEconomy() != null) {
            XmlParserUtils.printTag(serializer, "fuelEconomy", vbus.getFuelEconomy(), ns);
        }

        if (vbus.getFuelRate() != null) {
            XmlParserUtils.printTag(serializer, "fuelRate", vbus.getFuelRate(), ns);
        }

        if (vbus.getHighResOdometerKm() != null) {
            XmlParserUtils.printTag(serializer, "highResOdometer", vbus.getHighResOdometerKm(), ns);
        }

        if (vbus.isIgnition() != null) {
            // Each Boolean is written as 1 or 0, the integer form readVbus turns back into a flag.
            XmlParserUtils.printTag(serializer, "ignition", vbus.isIgnition() ? 1 : 0, ns);
        }

        if (vbus.getLatitude() != null) {
            XmlParserUtils.printTag(serializer, "latitude", vbus.getLatitude(), ns);
        }

        if (vbus.getLongitude() != null) {
            XmlParserUtils.printTag(serializer, "longitude", vbus.getLongitude(), ns);
        }

        if (vbus.getOdometerKm() != null) {
            XmlParserUtils.printTag(serializer, "odometer", vbus.getOdometerKm(), ns);
        }

        if (vbus.isPtoStatus() != null) {
            XmlParserUtils.printTag(serializer, "ptoStatus", vbus.isPtoStatus() ? 1 : 0, ns);
        }

        if (vbus.isSeatBelt() != null) {
            XmlParserUtils.printTag(serializer, "seatBelt", vbus.isSeatBelt() ? 1 : 0, ns);
        }

        if (vbus.getParkingBrake() != null) {
            XmlParserUtils.printTag(serializer, "parkingBrake", vbus.getParkingBrake(), ns);
        }

        if (vbus.getThrottle() != null) {
            XmlParserUtils.printTag(serializer, "throttle", vbus.getThrottle(), ns);
        }

        if (vbus.getTransCurrentGear() != null) {
            XmlParserUtils.printTag(serializer, "transCurrentGear", vbus.getTransCurrentGear(), ns);
        }

        if (vbus.getTripOdometerKm() != null) {
            XmlParserUtils.printTag(serializer, "tripOdometer", vbus.getTripOdometerKm(), ns);
        }

        // userID is written for every record with no null check, unlike the optional fields around
        // it.
        XmlParserUtils.printTag(serializer, "userID", vbus.getUserId(), ns);

        if (vbus.getVehicleSpeedKph() != null) {
            XmlParserUtils.printTag(serializer, "vehicleSpeed", vbus.getVehicleSpeedKph(), ns);
        }

        if (vbus.getVin() != null) {
            XmlParserUtils.printTag(serializer, "vin", vbus.getVin(), ns);
        }

        // Local driver history id back to its server id; the tag is omitted when the row can't be
        // found.
        if (vbus.getDriverHistoryId() != null) {
            IDriverHistory driverHistory = (IDriverHistory) driverHistoryDbHelper.findById(vbus.getDriverHistoryId());
            if (driverHistory != null) {
                XmlParserUtils.printTag(serializer, "driverHistoryId", driverHistory.getServerId(), ns);
            }
        }

        serializer.endTag(ns, "vBusDatum");
    }
}
