package com.solnonia.vtlib.model.parser;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.hoslib.model.IDriverCalc;
import com.solnonia.hoslib.model.IDriverHistory;
import com.solnonia.hoslib.model.impl.Calc;
import com.solnonia.vtlib.model.impl.DriverCalc;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;
import com.solnonia.vtlib.util.ViolationJson;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads a driverCalcs XML feed into DriverCalc records and writes them back. The driver history
 * reference is translated between server ids and local row ids; the violations travel as the same
 * JSON text the local table stores.
 */
public class DriverCalcXmlParser extends AbstractXmlParser<IDriverCalc> {

    private DriverHistoryProvider driverHistoryDbHelper;

    public DriverCalcXmlParser(Context context) {
        super(DriverCalc.class);
        driverHistoryDbHelper = new DriverHistoryProvider(context);
    }

    @Override
    protected List<IDriverCalc> readFeed(XmlPullParser parser, Account account) throws IOException, JSONException, XmlPullParserException {
        return XmlParserUtils.readList(parser, ns, "driverCalcs", "driverCalc", this::readDriverCalc);
    }

    /**
     * The calc is immutable, so its values are gathered in a builder and the Model fields are set
     * on the record built at the end. A history whose server id has no local row leaves the
     * history id 0.
     */
    private IDriverCalc readDriverCalc(XmlPullParser parser) throws IOException, JSONException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "driverCalc");
        Calc.Builder builder = new Calc.Builder();
        long serverId = 0;
        DateTime lastChangedDate = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();

            switch (name) {
                case "id":
                    serverId = XmlParserUtils.readLong(parser, name, ns);
                    break;
                case "lastChangedDate":
                    lastChangedDate = XmlParserUtils.readDateTime(parser, name, ns);
                    break;
                case "driverHistoryId":
                    long historyServerId = XmlParserUtils.readLong(parser, name, ns);
                    IDriverHistory history = (IDriverHistory) driverHistoryDbHelper.findByServerId(historyServerId);
                    if (history != null) {
                        builder.driverHistoryId(history.getId());
                    }
                    break;
                case "userId":
                    builder.userId(XmlParserUtils.readLong(parser, name, ns));
                    break;
                case "breakResetTimestamp":
                    builder.breakResetTimestamp(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "cycleResetTimestamp":
                    builder.cycleResetTimestamp(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "shiftResetTimestamp":
                    builder.shiftResetTimestamp(XmlParserUtils.readDateTime(parser, name, ns));
                    break;
                case "violations":
                    builder.violations(ViolationJson.fromJson(XmlParserUtils.readString(parser, name, ns)));
                    break;
                default:
                    XmlParserUtils.skip(parser);
                    break;
            }
        }

        parser.require(XmlPullParser.END_TAG, ns, "driverCalc");

        DriverCalc calc = new DriverCalc(builder.build());
        calc.setServerId(serverId);
        if (lastChangedDate != null) {
            calc.setLastChangedDate(lastChangedDate);
        }
        return calc;
    }

    /**
     * Returns null if anything throws, after logging.
     */
    @Override
    public String serialize(List<IDriverCalc> calcs) {
        return XmlParserUtils.serializeList(ns, "driverCalcs", calcs, this::serializeDriverCalc,
                "DriverCalcXmlParser", "Error serializing DriverCalc.");
    }

    /**
     * Tag names match the cases in readDriverCalc. Timestamps that are not set are omitted.
     */
    private void serializeDriverCalc(XmlSerializer serializer, IDriverCalc calc) throws IOException, JSONException {
        serializer.startTag(ns, "driverCalc");

        if (calc.getServerId() > 0) {
            XmlParserUtils.printTag(serializer, "id", calc.getServerId(), ns);
        }

        // Written only when the local history already has a server id.
        IDriverHistory history = (IDriverHistory) driverHistoryDbHelper.findById(calc.getDriverHistoryId());
        if (history != null && history.getServerId() > 0) {
            XmlParserUtils.printTag(serializer, "driverHistoryId", history.getServerId(), ns);
        }

        XmlParserUtils.printTag(serializer, "userId", calc.getUserId(), ns);

        if (calc.getBreakResetTimestamp() != null) {
            XmlParserUtils.printTag(serializer, "breakResetTimestamp", calc.getBreakResetTimestamp(), ns);
        }
        if (calc.getCycleResetTimestamp() != null) {
            XmlParserUtils.printTag(serializer, "cycleResetTimestamp", calc.getCycleResetTimestamp(), ns);
        }
        if (calc.getShiftResetTimestamp() != null) {
            XmlParserUtils.printTag(serializer, "shiftResetTimestamp", calc.getShiftResetTimestamp(), ns);
        }

        XmlParserUtils.printTag(serializer, "violations", ViolationJson.toJson(calc.getViolations()), ns);

        serializer.endTag(ns, "driverCalc");
    }

}
