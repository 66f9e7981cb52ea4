/*
 * Contract for a timestamped fact with a JTS geometry position and an optional linestring, each
 * readable as WKT. It also carries string key/value fields, an external device id and a message
 * string. The event time can be set from either a DateTime or a string. distKM comes in a one-fact
 * and a two-fact form.
 */
package com.solnonia.vtlib.model;

import com.vividsolutions.jts.geom.Geometry;
import com.google.android.gms.maps.model.LatLng;
import com.solnonia.hoslib.model.IModel;

import java.util.Map;

import org.joda.time.DateTime;

public interface IFact extends IModel
{

    DateTime getEventTime();

    double distKM(IFact oldFact);

    double distKM(IFact oldFact, IFact currentFact);

    String getWkt();

    void setPosition(Geometry position);

    Geometry getPosition();

    String getLinestringWkt();

    void setLinestring(Geometry linestring);

    Geometry getLinestring();

    Map<String, String> getFields();

    void addField(String key, String value);

    void setEventTime(String eventTime);

    void setEventTime(DateTime eventTime);

    void setExternalDeviceId(String externalId);

    String getExternalDeviceId();

    String getMessageString();

    LatLng getLocation();
}
