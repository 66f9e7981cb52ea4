/*
 * Writes an ELD report as US-ASCII text to a stream. The report has a header segment, then titled
 * sections for users, assets (the CMV list), duty events, annotations, certifications,
 * malfunctions, logins, engine power events and unidentified-driver records, and it ends with an
 * end-of-file check value. Each data line is built by writeCountedRecord, which returns a count
 * summed from its escaped fields. The caller then appends a comma, a hex check value derived from
 * that count and a carriage return, and adds the count to its section total. The user and asset
 * sections fill id-to-line-number maps that later sections read, so the order of the sections
 * matters. getFileName separately builds a file name from the data source's phone, email and
 * driver name and from the current date.
 */
package com.solnonia.hoslib.report;

import com.solnonia.hoslib.checksum.HistoryChecksum;
import com.solnonia.hoslib.checksum.Md5Hasher;
import com.solnonia.hoslib.checksum.ValueFormatter;
import com.solnonia.hoslib.model.IAsset;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.IDriverHos;
import com.solnonia.hoslib.model.IUser;
import com.solnonia.hoslib.model.impl.EventType;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class EldFileWriter {

    /**
     * Maps asset id to its 1-based line number in the CMV list. writeAssetList fills it and later
     * sections read it; an id that is not found falls back to 1, or to an empty asset name in
     * writePowerUps.
     */
    private Map<Long, Integer> assetIndexes = new HashMap<>();
    /**
     * Created in write; every private writer method assumes it is already set.
     */
    private BufferedWriter writer;
    /**
     * Supplies both the per-field counts and the check values written after each line and at the
     * end of the file.
     */
    private HistoryChecksum lengthEncoder = new HistoryChecksum();
    private ValueFormatter valueFormatter = new ValueFormatter();
    private ReportBuilder dataSource;
    /**
     * Maps user server id to its 1-based line in the user list. writeEventList falls back to 1 for
     * users who are not listed.
     */
    private Map<Long, Integer> userIndexes = new HashMap<>();
    private Md5Hasher checksumCalculator = new Md5Hasher();
    /**
     * Fed, together with the header checksum, into the hash on the header's last line; setDeviceId
     * must run before write for its value to take effect.
     */
    private String deviceId = "";

    /**
     * Sorts the lists these getters return in place, newest event time first. Later reads see that
     * order as long as the getters return the same lists.
     */
    public EldFileWriter(ReportBuilder dataSource) {
        this.dataSource = dataSource;
        HistoryComparator historyComparator = new HistoryComparator(this);
        Collections.sort(dataSource.getDriverHosList(), historyComparator);
        Collections.sort(dataSource.getDriverHistory(), historyComparator);
    }

    /**
     * Closing the BufferedWriter at the end also closes the given stream, so the caller cannot
     * write to it afterward.
     */
    public void write(OutputStream outputStream) throws IOException {
        // For strict US-ASCII reporting. (Just change the parameter to
        // UTF-8, instead of US-ASCII, to allow for non-US-ASCII chars.)
        writer = new BufferedWriter(new OutputStreamWriter(outputStream, Charset.forName("US-ASCII")));

        // Java evaluates + from left to right, so the sections are written in this order.
        // writeUserList and writeAssetList must run before the sections that look up their index
        // maps. The sum is the total passed to writeEndOfFile.
        final int checksum = writeHeaderSegment()
                + writeUserList()
                + writeAssetList()
                + writeEventList()
                + writeAnnotations()
                + writeCertifications()
                + writeMalfunctions()
                + writeLoginLogout()
                + writePowerUps()
                + writeUnidentifiedProfiles()
                ;
        writeEndOfFile(checksum);

        writer.flush();
        writer.close();
    }

    /**
     * @return checksum for the section
     */
    private int writeHeaderSegment() throws IOException {

        // The title line is not counted. Each later header line adds its count to checksum. The
        // co-driver line is written only when a matching user exists, so the header has six or
        // seven counted lines.
        final List<IDriverHos> driverHosItems = dataSource.getDriverHosList();

        writeRecord(new String[]{"ELD File Header Segment:"});

        int checksum = writeCountedRecord(new String[]{
                dataSource.getPhone(),
                dataSource.getZipCode(),
                dataSource.getWebsite(),
                dataSource.getFax(),
                dataSource.getEmail()
        });

        // Every counted line ends like this: a comma, the hex check value derived from its count,
        // and a carriage return. The same three writes follow each writeCountedRecord call below.
        writer.write(",");
        writeRecordLength(checksum);
        writer.write("\r");

        // Get co-driver
        long coDriverId = -1;
        // Takes the first co-driver id from the first record that lists any, which after sorting
        // is the newest such record. When no record lists one, -1 remains, and no user line is
        // written unless some user's server id is -1.
        for (IDriverHos historyItem : driverHosItems) {
            if (historyItem.getCoDriverUserIds() != null && historyItem.getCoDriverUserIds().size() > 0) {
                coDriverId = historyItem.getCoDriverUserIds().get(0);
                break;
            }
        }

        int count;
        // Writes at most one line, for the first user whose server id matches.
        for (IUser user : dataSource.getUsers()) {
            if (user.getServerId() == coDriverId) {
                count = writeCountedRecord(new String[]{
                        user.getLastName(),
                        user.getFirstName(),
                        user.getEmail()
                });
                checksum += count;
                writer.write(",");
                writeRecordLength(count);
                writer.write("\r");
                break;
            }
        }

        final StringBuilder sb = new StringBuilder();
        // "None" ids are dropped, and a separator is added only before a kept id that follows
        // another. For example, ["A", "None", "B"] is written as "A B".
        for (String id : dataSource.getEldIds()) {
            // Handle special case "None"
            if (!id.equals("None")) {
                if (sb.length() != 0) {
                    sb.append(" ");
                }
                sb.append(id);
            }
        }
        count = writeCountedRecord(new String[]{
                dataSource.getCity(),
                dataSource.getState(),
                sb.toString().trim() // trim result
        });
        checksum += count;

        writer.write(",");
        writeRecordLength(count);
        writer.write("\r");

        // The offset is taken at the current moment, not at the report's start date, so it can
        // differ across a daylight-saving change. toHours truncates toward zero: -18,000,000 ms
        // gives -5, and a -12,600,000 ms (-3.5 h) offset gives -3.
        final long millisOffset = dataSource.getTimeZone().getOffset(DateTime.now());
        final String hourOffset = valueFormatter.formatTwoDigits(TimeUnit.MILLISECONDS.toHours(millisOffset));

        count = writeCountedRecord(new String[]{
                dataSource.getAddress(),
                dataSource.getCompanyName(),
                dataSource.getDriverId(),
                dataSource.getStartTime().toString("HHmmss"),
                hourOffset
        });
        checksum += count;

        writer.write(",");
        writeRecordLength(count);
        writer.write("\r");

        count = writeCountedRecord(new String[]{
                dataSource.getNotes(),
                valueFormatter.encodeEngineFlag(dataSource.isExempt())
        });
        checksum += count;

        writer.write(",");
        writeRecordLength(count);
        writer.write("\r");

        // After sorting, item 0 is the record with the latest event time, and its coordinates fill
        // the next line; an empty list leaves both coordinates blank.
        IDriverHos firstHistoryItem;
        if (driverHosItems.size() > 0) {
            firstHistoryItem = driverHosItems.get(0);
        } else {
            firstHistoryItem = null;
        }

        String latitude = firstHistoryItem == null
                ? ""
                : valueFormatter.formatSpecialValue(firstHistoryItem.getLatitude(), firstHistoryItem.isPersonalConveyance());
        String longitude = firstHistoryItem == null
                ? ""
                : valueFormatter.formatSpecialValue(firstHistoryItem.getLongitude(), firstHistoryItem.isPersonalConveyance());

        Duration engineHours = Duration.ZERO;
        double odometer = 0;
        // Take the readings of the first duty status event with a real event time.
        final int size = driverHosItems.size();
        // Stops at the first duty-status record (types 1 to 3) whose event time is not the epoch.
        // Epoch-stamped records are also skipped by writeEventList and writeAnnotations. If no
        // record matches, odometer and engine hours stay zero.
        for (int i = 0; i < size; i++) {
            final IDriverHistory historyItem = driverHosItems.get(i);

            if (!historyItem.getEventTime().isEqual(new DateTime(0)) &&
                    (historyItem.getEventType().getType() == 1
                            || historyItem.getEventType().getType() == 2
                            || historyItem.getEventType().getType() == 3)) {
                engineHours = historyItem.getEngineHours();
                odometer = historyItem.getOdometerKm();
                break;
            }
        }

        count = writeCountedRecord(new String[]{
                dataSource.getStartDate().withZone(dataSource.getTimeZone()).toString("MMddyy"),
                dataSource.getStartDate().withZone(dataSource.getTimeZone()).toString("HHmmss"),
                latitude,
                longitude,
                valueFormatter.formatLargeMiles(odometer, false),
                valueFormatter.formatLargeHours(engineHours, false)
        });
        checksum += count;

        writer.write(",");
        writeRecordLength(count);
        writer.write("\r");

        // At this point checksum covers every earlier header line, so the hash depends on all of
        // them and on deviceId. This line's own count is added only afterward.
        count = writeCountedRecord(new String[]{
                "Not yet implemented",
                dataSource.getFormId(),
                checksumCalculator.md5Hex(deviceId, checksum),
                dataSource.getDriverName()
        });
        checksum += count;

        writer.write(",");
        writeRecordLength(count);
        writer.write("\r");

        return checksum;
    }

    /**
     * @return checksum for the section
     */
    private int writeUserList() throws IOException {
        // Numbers users from 1 in list order and records each server id's number for later
        // sections; a server id that appears twice keeps the later number.
        writeRecord(new String[]{"User List:"});

        int checksum = 0;
        int counter = 0;
        for (IUser user : dataSource.getUsers()) {
            final int count = writeCountedRecord(new String[]{
                    String.valueOf(++counter),
                    valueFormatter.roleCode(user.getRoles()),
                    user.getLastName(),
                    user.getFirstName()
            });
            checksum += count;
            writer.write(",");
            writeRecordLength(count);
            writer.write("\r");
            userIndexes.put(user.getServerId(), counter);
        }

        return checksum;
    }

    /**
     * @return checksum for the section
     */
    private int writeAssetList() throws IOException {
        // Assets are numbered from 1 in getAssets order. writePowerUps later turns this number
        // back into a list position, so that order must be the same for both calls.
        writeRecord(new String[]{"CMV List:"});

        int checksum = 0;
        int index = 0;
        for (IAsset asset : dataSource.getAssets()) {
            final int count = writeCountedRecord(new String[]{
                    String.valueOf(++index),
                    asset.getName(),
                    asset.getVin()
            });
            checksum += count;
            writer.write(",");
            writeRecordLength(count);
            writer.write("\r");
            assetIndexes.put(asset.getId(), index);
        }

        return checksum;
    }

    /**
     * @return checksum for the section
     */
    private int writeEventList() throws IOException {
        // Writes only duty-status records (types 1 to 3) with a non-epoch event time, in the
        // newest-first order set by the constructor.
        writeRecord(new String[]{"ELD Event List:"});

        int checksum = 0;

        for (final IDriverHos driverHos : dataSource.getDriverHosList()) {

            if (driverHos.getEventTime().isEqual(new DateTime(0))) {
                continue;
            }

            if (driverHos.getEventType().getType() == 1 ||
                    driverHos.getEventType().getType() == 2 ||
                    driverHos.getEventType().getType() == 3) {

                int driverIndex = 1;
                if (userIndexes.containsKey(driverHos.getUserId())) {
                    driverIndex = userIndexes.get(driverHos.getUserId());
                }

                int assetIndex = 1;
                if (assetIndexes.containsKey(driverHos.getAssetId())) {
                    assetIndex = assetIndexes.get(driverHos.getAssetId());
                }

                // The serial is the server id when it is positive, otherwise the local id:
                // serverId 0 with id 42 writes 42 in hex. Every section uses the same rule.
                long recordSerialNumber = driverHos.getServerId() <= 0 ? driverHos.getId() : driverHos.getServerId();
                final int count = writeCountedRecord(new String[]{
                        valueFormatter.toHexLong(recordSerialNumber),
                        String.valueOf(driverHos.getRecordStatus().getCode()),
                        String.valueOf(driverHos.getRecordOrigin().getCode()),
                        String.valueOf(driverHos.getEventType().getType()),
                        String.valueOf(driverHos.getEventType().getCode()),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("MMddyy"),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("HHmmss"),
                        valueFormatter.formatMiles(driverHos.getAccumulatedOdometerKm(),
                                driverHos.isPersonalConveyance()),
                        valueFormatter.formatHours(driverHos.getElapsedEngineHours(),
                                driverHos.isPersonalConveyance()),
                        valueFormatter.formatSpecialValue(driverHos.getLatitude(), driverHos.isPersonalConveyance()),
                        valueFormatter.formatSpecialValue(driverHos.getLongitude(), driverHos.isPersonalConveyance()),
                        valueFormatter.formatSmallMiles(driverHos.getDistanceLastGpsKm()),
                        String.valueOf(assetIndex),
                        String.valueOf(driverIndex),
                        valueFormatter.encodeFlag(driverHos.isMalfunctionIndicator()),
                        valueFormatter.encodeFlag(driverHos.isDiagnosticIndicator()),
                        valueFormatter.toHexByte(driverHos.getDataCheck())
                });
                checksum += count;
                writer.write(",");
                writeRecordLength(count);
                writer.write("\r");
            }
        }

        return checksum;
    }

    /**
     * @return checksum for the section
     */
    private int writeAnnotations() throws IOException {
        // Uses the same filter as writeEventList, and writes a line only when the note has
        // non-whitespace text or both coordinates equal 1001.0. The note itself is written
        // untrimmed.
        writeRecord(new String[]{"ELD Event Annotations or Comments:"});

        int checksum = 0;

        for (final IDriverHistory driverHos : dataSource.getDriverHosList()) {

            if (driverHos.getEventTime().isEqual(new DateTime(0))) {
                continue;
            }

            if (driverHos.getEventType().getType() == 1 ||
                    driverHos.getEventType().getType() == 2 ||
                    driverHos.getEventType().getType() == 3) {

                if (!driverHos.getNote().trim().isEmpty() || (driverHos.getLatitude() == 1001.0 &&
                        driverHos.getLongitude() == 1001.0)) {
                    long recordSerialNumber = driverHos.getServerId() <= 0 ? driverHos.getId() : driverHos.getServerId();
                    final int count = writeCountedRecord(new String[]{
                            valueFormatter.toHexLong(recordSerialNumber),
                            driverHos.getUsername(),
                            driverHos.getNote(),
                            driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("MMddyy"),
                            driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("HHmmss"),
                            driverHos.getLocation()
                    });
                    checksum += count;
                    writer.write(",");
                    writeRecordLength(count);
                    writer.write("\r");
                }
            }
        }

        return checksum;
    }

    /**
     * @return checksum for the section
     */
    private int writeCertifications() throws IOException {
        // Takes certification records (type 4) that have a certification date, with no epoch
        // check. The certification date is formatted as given, while the event time is converted
        // to the report's time zone.
        writeRecord(new String[]{"Driver's Certification/Recertification Actions:"});

        int checksum = 0;
        for (final IDriverHistory driverHos : dataSource.getDriverHosList()) {

            if (driverHos.getEventType().getType() == 4 &&
                    driverHos.getCertificationDate() != null) {

                int assetIndex = 1;
                if (assetIndexes.containsKey(driverHos.getAssetId())) {
                    assetIndex = assetIndexes.get(driverHos.getAssetId());
                }

                long recordSerialNumber = driverHos.getServerId() <= 0 ? driverHos.getId() : driverHos.getServerId();
                final int count = writeCountedRecord(new String[]{
                        valueFormatter.toHexLong(recordSerialNumber),
                        String.valueOf(driverHos.getCertificationCount()),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("MMddyy"),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("HHmmss"),
                        driverHos.getCertificationDate().toString("MMddyy"),
                        String.valueOf(assetIndex)
                });
                checksum += count;
                writer.write(",");
                writeRecordLength(count);
                writer.write("\r");
            }
        }

        return checksum;
    }

    /**
     * @return checksum for the section
     */
    private int writeMalfunctions() throws IOException {
        // Takes type 7 records; both the event code and the malfunction/diagnostic code come from
        // the record's event type.
        writeRecord(new String[]{"Malfunctions and Data Diagnostic Events:"});

        int checksum = 0;
        for (final IDriverHos driverHos : dataSource.getDriverHosList()) {

            final EventType eventType = driverHos.getEventType();

            if (eventType.getType() == 7) {

                int assetIndex = 1;
                if (assetIndexes.containsKey(driverHos.getAssetId())) {
                    assetIndex = assetIndexes.get(driverHos.getAssetId());
                }

                long recordSerialNumber = driverHos.getServerId() <= 0 ? driverHos.getId() : driverHos.getServerId();
                final int count = writeCountedRecord(new String[]{
                        valueFormatter.toHexLong(recordSerialNumber),
                        String.valueOf(eventType.getCode()),
                        String.valueOf(eventType.getMalDiagCode()),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("MMddyy"),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("HHmmss"),
                        valueFormatter.formatLargeMiles(driverHos.getOdometerKm(), driverHos.isPersonalConveyance()),
                        valueFormatter.formatLargeHours(driverHos.getEngineHours(), driverHos.isPersonalConveyance()),
                        String.valueOf(assetIndex)
                });
                checksum += count;
                writer.write(",");
                writeRecordLength(count);
                writer.write("\r");
            }
        }

        return checksum;
    }

    /**
     * @return checksum for the section
     */
    private int writeLoginLogout() throws IOException {
        // Takes type 5 records; this section writes the username instead of a user or asset index.
        writeRecord(new String[]{"ELD Login/Logout Report:"});

        int checksum = 0;
        for (final IDriverHos driverHos : dataSource.getDriverHosList()) {

            if (driverHos.getEventType().getType() == 5) {
                long recordSerialNumber = driverHos.getServerId() <= 0 ? driverHos.getId() : driverHos.getServerId();
                final int count = writeCountedRecord(new String[]{
                        valueFormatter.toHexLong(recordSerialNumber),
                        String.valueOf(driverHos.getEventType().getCode()),
                        driverHos.getUsername(),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("MMddyy"),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("HHmmss"),
                        valueFormatter.formatLargeMiles(driverHos.getOdometerKm(), driverHos.isPersonalConveyance()),
                        valueFormatter.formatLargeHours(driverHos.getEngineHours(), driverHos.isPersonalConveyance())
                });
                checksum += count;
                writer.write(",");
                writeRecordLength(count);
                writer.write("\r");
            }
        }

        return checksum;
    }

    /**
     * @return checksum for the section
     */
    private int writePowerUps() throws IOException {
        writeRecord(new String[]{"CMV Engine Power-Up and Shut Down Activity:"});

        // A copy of the asset list, used to turn the 1-based number from assetIndexes back into an
        // asset: number 3 selects assets.get(2).
        List<IAsset> assets = new ArrayList<>(dataSource.getAssets());

        int checksum = 0;
        for (final IDriverHos driverHos : dataSource.getDriverHosList()) {

            if (driverHos.getEventType().getType() == 6) {

                // An asset id missing from assetIndexes gives an empty asset name. getAssets() must
                // also return the same order as it did in writeAssetList.
                final Integer assetIndex = assetIndexes.get(driverHos.getAssetId());
                final IAsset asset = assetIndex == null ? null : assets.get(assetIndex - 1);

                long recordSerialNumber = driverHos.getServerId() <= 0 ? driverHos.getId() : driverHos.getServerId();
                // Odometer and engine hours are formatted with the flag false, while the
                // coordinates still pass the record's personal conveyance flag.
                final int count = writeCountedRecord(new String[]{
                        valueFormatter.toHexLong(recordSerialNumber),
                        String.valueOf(driverHos.getEventType().getCode()),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("MMddyy"),
                        driverHos.getEventTime().withZone(dataSource.getTimeZone()).toString("HHmmss"),
                        valueFormatter.formatLargeMiles(driverHos.getOdometerKm(), false),
                        valueFormatter.formatLargeHours(driverHos.getEngineHours(), false),
                        valueFormatter.formatSpecialValue(driverHos.getLatitude(), driverHos.isPersonalConveyance()),
                        valueFormatter.formatSpecialValue(driverHos.getLongitude(), driverHos.isPersonalConveyance()),
                        asset == null ? "" : asset.getName(),
                        driverHos.getVin(),
                        driverHos.getTrailerNumbers(),
                        driverHos.getShippingDocsManifestNo()
                });
                checksum += count;
                writer.write(",");
                writeRecordLength(count);
                writer.write("\r");
            }
        }

        return checksum;
    }

    /**
     * @return checksum for the section
     */
    private int writeUnidentifiedProfiles() throws IOException {
        writeRecord(new String[]{"Unidentified Driver Profile Records:"});

        int checksum = 0;
        // Reads getDriverHistory rather than getDriverHosList. Each record's odometer and engine
        // hours are written relative to a held power-on record, which is found by scanning
        // forward, toward older records given the newest-first sort.
        IDriverHistory lastRecordedHistoryItem = null;
        final int size = dataSource.getDriverHistory().size();
        for (int i = 0, j = size; i < j; i++) {
            final IDriverHistory driverHistory = dataSource.getDriverHistory().get(i);

            // If no reference is held, take the first power-on record at or after this one.
            int searchIndex = i;
            // Example with odometers listed newest first [A 120, B 110, P power-on 100, C 90]: at
            // A the scan finds P, giving 20; B keeps P, giving 10; at P the reference is cleared,
            // giving 0; at C no power-on lies ahead, giving 0.
            while (lastRecordedHistoryItem == null && searchIndex < j) {
                IDriverHistory candidate = dataSource.getDriverHistory().get(searchIndex++);
                if (candidate.getEventType() == EventType.PowerOn ||
                        candidate.getEventType() == EventType.PowerOnRP) {
                    lastRecordedHistoryItem = candidate;
                }
            }

            // A power-on record itself clears the reference.
            if (driverHistory.getEventType() == EventType.PowerOn ||
                    driverHistory.getEventType() == EventType.PowerOnRP) {
                // The power-on record itself is written with zero distance and zero hours, and the
                // next record starts a new scan.
                lastRecordedHistoryItem = null;
            }

            Duration engineHoursDriven = Duration.ZERO;
            double odometerKm = 0;
            if (lastRecordedHistoryItem != null) {
                odometerKm = driverHistory.getOdometerKm() - lastRecordedHistoryItem.getOdometerKm();
                engineHoursDriven = driverHistory.getEngineHours().minus(lastRecordedHistoryItem.getEngineHours());
            }

            int assetIndex = 1;
            if (assetIndexes.containsKey(driverHistory.getAssetId())) {
                assetIndex = assetIndexes.get(driverHistory.getAssetId());
            }

            long recordSerialNumber = driverHistory.getServerId() <= 0 ? driverHistory.getId() : driverHistory.getServerId();
            // The trailing comma after the last field is allowed in Java array initializers and
            // adds no element. Unlike writeEventList, this line has no user index and no
            // diagnostic flag.
            final int count = writeCountedRecord(new String[]{
                    valueFormatter.toHexLong(recordSerialNumber),
                    String.valueOf(driverHistory.getRecordStatus().getCode()),
                    String.valueOf(driverHistory.getRecordOrigin().getCode()),
                    String.valueOf(driverHistory.getEventType().getType()),
                    String.valueOf(driverHistory.getEventType().getCode()),
                    driverHistory.getEventTime().withZone(dataSource.getTimeZone()).toString("MMddyy"),
                    driverHistory.getEventTime().withZone(dataSource.getTimeZone()).toString("HHmmss"),
                    valueFormatter.formatMiles(odometerKm, false),
                    valueFormatter.formatHours(engineHoursDriven, false),
                    valueFormatter.formatSpecialValue(driverHistory.getLatitude(), false),
                    valueFormatter.formatSpecialValue(driverHistory.getLongitude(), false),
                    valueFormatter.formatSmallMiles(driverHistory.getDistanceLastGpsKm()),
                    String.valueOf(assetIndex),
                    valueFormatter.encodeFlag(driverHistory.isMalfunctionIndicator()),
                    valueFormatter.toHexByte(driverHistory.getDataCheck()),
            });
            checksum += count;
            writer.write(",");
            writeRecordLength(count);
            writer.write("\r");


        }
        return checksum;
    }

    /**
     * The value written is derived from the line's summed count by mixLowByte, not measured from
     * the text here.
     */
    private void writeRecordLength(int recordChecksum) throws IOException {
        writer.write(valueFormatter.toHexByteUnsigned(lengthEncoder.mixLowByte(recordChecksum)));
    }

    /**
     * Writes the title line, then a hex value that mixShort derives from the sum of all section
     * counts. No comma comes before it, unlike on data lines.
     */
    private void writeEndOfFile(int totalChecksum) throws IOException {
        writeRecord(new String[]{"End of File:"});
        writer.write(valueFormatter.toHexShort(lengthEncoder.mixShort(totalChecksum)));
        writer.write("\r");
    }

    /**
     * Writes an uncounted line, used only for section titles, so title text adds nothing to any
     * checksum.
     */
    private void writeRecord(String[] fields) throws IOException {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, j = fields.length; i < j; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(escapeField(fields[i]));
        }
        sb.append("\r");
        writer.write(sb.toString());
    }

    /**
     * Leaves the line open; the caller appends the comma, the check value and the carriage return.
     * The count sums checksumString over each escaped field, so separator commas and the
     * terminator are not counted. The US-ASCII round trip replaces each unmappable character with
     * '?', which matches what the US-ASCII writer emits.
     */
    private int writeCountedRecord(String[] fields) throws IOException {
        int count = 0;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0, j = fields.length; i < j; i++) {
            if (i != 0) {
                sb.append(",");
            }
            final String escapedField = escapeField(fields[i]);
            sb.append(escapedField);
            count += lengthEncoder.checksumString(new String(escapedField.getBytes(Charset.forName("US-ASCII")),
                    Charset.forName("US-ASCII")));
        }
        writer.write(sb.toString());
        return count;
    }

    /**
     * Null fields become empty and commas become semicolons, so a field can never add a column:
     * "Main St, 5" becomes "Main St; 5".
     */
    private String escapeField(String field) {
        if (field == null) {
            return "";
        }
        return field.replace(",", ";");
    }

    public String getFileName() {
        return buildFilePrefix()
                + buildYearSuffix()
                + buildDigitSum()
                + currentDateStamp()
                + getSeparator()
                + getSerialNumber();
    }

    private String buildFilePrefix() {
        String phone = dataSource.getPhone();
        // Spaces are removed before padding, so "55 12" becomes "5512_".
        phone = phone.replace(" ", "");
        phone += "_____"; //in case we don't have a full phone number, we still will always have 5.
        return phone.substring(0, 5);
    }

    private String buildYearSuffix() {
        String email = dataSource.getEmail();
        // Math.max keeps the start index at 0 for emails shorter than two characters, so "a" is
        // returned whole.
        int position = Math.max(email.length() - 2, 0);
        return email.substring(position);//last two characters of the email
    }

    private String buildDigitSum() {
        String email = dataSource.getEmail();
        int sum = 0;
        for (int i = 0, j = email.length(); i < j; i++) {
            char digit = email.charAt(i);
            if (Character.isDigit(digit)) {
                sum += Integer.parseInt(String.valueOf(digit));
            }
        }

        // The result is always two characters. The digits of "a7b8" sum to 15, which is kept as
        // is; a sum of 123 keeps its last two digits, "23"; a sum of 5 is padded to "05".
        if (sum > 99) {
            String sumString = String.valueOf(sum);
            int position = Math.max(sumString.length() - 2, 0);
            return sumString.substring(position);
        } else if (sum < 10) {
            return String.format(Locale.getDefault(), "%02d", sum);
        } else {
            return String.valueOf(sum);
        }
    }

    private String currentDateStamp() {
        // Uses the current time in the default zone, not the report's time zone; Joda's YY pattern
        // gives a two-digit year.
        return DateTime.now().toString("MMddYY");
    }

    private String getSeparator() {
        return "-";
    }

    private String getSerialNumber() {
        // The output file comment (header line 7) is the last name part, nine zeros without one.
        String serialNumber = dataSource.getDriverName();
        // A non-empty driver name is used unchanged.
        return serialNumber == null || serialNumber.isEmpty() ? "000000000" : serialNumber;
    }

    /**
     * Affects only the hash written by a later call to write.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
