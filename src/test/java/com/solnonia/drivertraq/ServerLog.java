package com.solnonia.drivertraq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solnonia.hoslib.model.impl.EventType;
import com.solnonia.hoslib.model.impl.RecordOrigin;
import com.solnonia.hoslib.model.impl.RecordStatus;
import com.solnonia.stubserver.StubServer;
import com.solnonia.vtlib.ResourceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/**
 * driver1's log as the fleet-server stand-in holds it before the login syncs it down: duty events
 * and the day logs they fall in, in the driver's home-terminal zone (the app's default). The app's clock stands at
 * {@link #NOW}, a Thursday in June (no clock change).
 */
public final class ServerLog implements Consumer<StubServer> {
    public static final long DRIVER_ID = 1001;
    public static final DateTimeZone ZONE = DateTimeZone.forID(RuntimeEnvironment.getApplication()
            .getString(ResourceIds.key_prefs_home_terminal_timezone_default));
    public static final DateTime NOW = jun(12, 14, 0);

    private final List<JsonObject> histories = new ArrayList<>();
    /** The log day of every event, with its certification. */
    private final Map<LocalDate, Boolean> days = new TreeMap<>();
    private LocalTime dayStart = LocalTime.MIDNIGHT;

    public static DateTime jun(int day, int hour, int minute) {
        return new DateTime(2025, 6, day, hour, minute, ZONE);
    }

    /**
     * For each test of a class, puts the device in the home-terminal zone with its clock stopped at
     * NOW, and afterwards undoes both.
     */
    public static final class FrozenClock extends ExternalResource {
        private DateTimeZone deviceZone;

        @Override
        protected void before() {
            deviceZone = DateTimeZone.getDefault();
            DateTimeZone.setDefault(ZONE);
            DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
        }

        @Override
        protected void after() {
            DateTimeUtils.setCurrentMillisSystem();
            DateTimeZone.setDefault(deviceZone);
        }
    }

    /** The texts the view draws: its labels and figures. */
    public static List<String> drawn(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    /** An active duty status the driver recorded. */
    public ServerLog event(DateTime time, EventType type) {
        event(time, type, UUID.randomUUID(), RecordOrigin.Driver, RecordStatus.Active, "");
        return this;
    }

    /** A record of any origin and status; records sharing a uuid are versions of one event. */
    public JsonObject event(DateTime time, EventType type, UUID uuid, RecordOrigin origin, RecordStatus status, String note) {
        JsonObject h = new JsonObject();
        h.addProperty("userId", DRIVER_ID);
        h.addProperty("username", "driver1");
        h.addProperty("uuid", uuid.toString());
        h.addProperty("eventType", type.name());
        h.addProperty("eventTime", time.toString());
        h.addProperty("validBeginTime", time.toString());
        h.addProperty("recordOrigin", origin.name());
        h.addProperty("recordStatus", status.name());
        h.addProperty("note", note);
        histories.add(h);
        days.putIfAbsent(time.minusMillis(dayStart.getMillisOfDay()).toLocalDate(), false);
        return h;
    }

    /**
     * The driver's log days start at this hour (the user setting, and each day's log); a day is
     * named by the date it starts on. Set it first.
     */
    public ServerLog daysStartingAt(LocalTime start) {
        dayStart = start;
        return this;
    }

    /** The day's log, certified by the driver. */
    public ServerLog certified(LocalDate day) {
        days.put(day, true);
        return this;
    }

    /** The events, a log for each of their days, and the day start setting. */
    @Override
    public void accept(StubServer server) {
        JsonObject setting = new JsonObject();
        setting.addProperty("userId", DRIVER_ID);
        setting.addProperty("key", "key_prefs_start_time_of_day");
        setting.addProperty("prefType", "STRING_PREF");
        setting.addProperty("stringVal", dayStart.toString());
        server.put("api_user_preference", setting.toString());
        for (JsonObject h : histories) server.put("api_driver_history", h.toString());
        for (Map.Entry<LocalDate, Boolean> day : days.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("userId", DRIVER_ID);
            d.addProperty("username", "driver1");
            d.addProperty("date", day.getKey().toString());
            d.addProperty("certified", day.getValue());
            d.addProperty("timeZone", ZONE.getID());
            d.addProperty("startTimeOfDay", dayStart.toString());
            // The header the app wrote when it made the log.
            d.addProperty("driverEmail", "driver1");
            d.addProperty("driverName", "Dana Driver");
            d.addProperty("carrier", "Stand-in Freight");
            d.addProperty("carrierUsDotNumber", "1234567");
            d.add("vehicleId", JsonParser.parseString("[\"Truck 101\"]"));
            d.add("trailerId", JsonParser.parseString("[\"None\"]"));
            if (day.getValue()) {
                // Certified as the day ended (or now, for today).
                DateTime end = day.getKey().plusDays(1).toDateTimeAtStartOfDay(ZONE);
                d.addProperty("certifyTimestamp", (end.isAfter(NOW) ? NOW : end).toString());
            }
            server.put("api_driver_daily", d.toString());
        }
    }
}
