package app.gnss;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import data.GpxParseState;

/**
 * SAX handler that fills GpxParseState with waypoints and track points. The in* flags record which
 * elements are open. Element names are matched on the qualified name, ignoring case.
 */
public final class GpxHandler extends DefaultHandler {
    public final GpxParseState state;
    public boolean inWaypoint = false;
    public boolean inTrack = false;
    public boolean inTrackSegment = false;
    public boolean inElevation = false;
    public boolean inTime = false;
    public boolean inName = false;
    public boolean inSymbol = false;
    public boolean inDescription = false;

    public GpxHandler(GpxParseState state) {
        super();
        this.state = state;
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void characters(char[] cArr, int start, int length) {
        GpxParseState state = this.state;
        // Waypoint text takes priority over track text, so while a wpt is open its ele and time
        // children go to the waypoint.
        if (this.inWaypoint) {
            if (this.inName) {
                // The parser may deliver the text in several pieces, so they are appended
                ((Waypoint) state.currentWaypoint).name += new String(cArr, start, length);
            }
            // Only a nonempty symbol gets ".png" appended; an empty one stays empty.
            if (this.inSymbol) {
                ((Waypoint) state.currentWaypoint).symbol = new String(cArr, start, length);
                if (((Waypoint) state.currentWaypoint).symbol.length() > 0) {
                    ((Waypoint) state.currentWaypoint).symbol += ".png";
                }
            }
            if (this.inDescription) {
                ((Waypoint) state.currentWaypoint).desc += new String(cArr, start, length);
            }
            if (this.inElevation) {
                String str = new String(cArr, start, length);
                // Unparseable elevation text is stored as 0.
                double elevation = 0.0d;
                try {
                    elevation = Double.parseDouble(str);
                } catch (Exception e2) {
                }
                ((Waypoint) state.currentWaypoint).alt = elevation;
            }
            if (this.inTime) {
                String str2 = new String(cArr, start, length);
                try {
                    // 'T' becomes a space and 'Z' is dropped, then the text is read as UTC, with
                    // milliseconds where it has them. Text that fails to parse leaves the point's
                    // previous time.
                    String replace = str2.replace('T', ' ').replace("Z", "");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(replace.contains(".") ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    ((Waypoint) state.currentWaypoint).time = simpleDateFormat.parse(replace).getTime();
                } catch (ParseException e3) {
                    e3.printStackTrace();
                }
            }
        } else if (this.inTrack) {
            if (this.inElevation) {
                String str = new String(cArr, start, length);
                double elevation = 0.0d;
                try {
                    elevation = Double.parseDouble(str);
                } catch (Exception e2) {
                }
                ((TrackPoint) state.currentTrackPoint).alt = elevation;
            }
            if (this.inTime) {
                String str2 = new String(cArr, start, length);
                try {
                    String replace = str2.replace('T', ' ').replace("Z", "");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(replace.contains(".") ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    ((TrackPoint) state.currentTrackPoint).time = simpleDateFormat.parse(replace).getTime();
                } catch (ParseException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void endElement(String str, String str2, String str3) {
        GpxParseState state = this.state;
        // A waypoint is appended only when its wpt element closes.
        if (str3.equalsIgnoreCase("wpt")) {
            ((Vector) state.waypoints).add((Waypoint) state.currentWaypoint);
            this.inWaypoint = false;
        }
        if (str3.equalsIgnoreCase("ele")) {
            this.inElevation = false;
        }
        if (str3.equalsIgnoreCase("time")) {
            this.inTime = false;
        }
        if (str3.equalsIgnoreCase("name")) {
            this.inName = false;
        }
        if (str3.equalsIgnoreCase("sym")) {
            this.inSymbol = false;
        }
        if (str3.equalsIgnoreCase("desc")) {
            this.inDescription = false;
        }
        if (str3.equalsIgnoreCase("trk")) {
            this.inTrack = false;
        }
        if (str3.equalsIgnoreCase("trkseg")) {
            this.inTrackSegment = false;
        }
        // Each closed trkpt is appended together with its connected flag, so the two vectors stay
        // the same length.
        if (str3.equalsIgnoreCase("trkpt")) {
            ((Vector) state.trackPoints).add((TrackPoint) state.currentTrackPoint);
            // false marks the first point of a track segment
            ((Vector) state.connectedFlags).add(Boolean.valueOf(state.connected));
            // Only the first point after a track or segment start gets false, e.g. a three-point
            // segment yields false, true, true.
            state.connected = true;
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void startElement(String str, String str2, String str3, Attributes attributes) {
        GpxParseState state = this.state;
        if (str3.equalsIgnoreCase("wpt")) {
            state.currentWaypoint = new Waypoint();
            int length = attributes.getLength();
            double latitude = 0.0d;
            double longitude = 0.0d;
            // A missing or unparseable lat or lon leaves that coordinate at 0. Attributes are
            // matched by local name, ignoring case.
            for (int i2 = 0; i2 < length; i2++) {
                if (attributes.getLocalName(i2).equalsIgnoreCase("lat")) {
                    String value = attributes.getValue(i2);
                    latitude = 0.0d;
                    try {
                        latitude = Double.parseDouble(value);
                    } catch (Exception e2) {
                    }
                } else if (attributes.getLocalName(i2).equalsIgnoreCase("lon")) {
                    String value2 = attributes.getValue(i2);
                    longitude = 0.0d;
                    try {
                        longitude = Double.parseDouble(value2);
                    } catch (Exception e3) {
                    }
                }
            }
            Waypoint waypoint = (Waypoint) state.currentWaypoint;
            waypoint.lat = latitude;
            waypoint.lon = longitude;
            this.inWaypoint = true;
        }
        if (str3.equalsIgnoreCase("ele")) {
            this.inElevation = true;
        }
        if (str3.equalsIgnoreCase("time")) {
            this.inTime = true;
        }
        if (str3.equalsIgnoreCase("name")) {
            this.inName = true;
        }
        if (str3.equalsIgnoreCase("sym")) {
            this.inSymbol = true;
        }
        if (str3.equalsIgnoreCase("desc")) {
            this.inDescription = true;
        }
        // A fresh TrackPoint is created at track start, so currentTrackPoint is set before any
        // trkpt.
        if (str3.equalsIgnoreCase("trk")) {
            this.inTrack = true;
            // Opening trk or trkseg resets connected, which marks the next point as the start of a
            // segment.
            state.connected = false;
            state.currentTrackPoint = new TrackPoint();
        }
        if (str3.equalsIgnoreCase("trkseg") && this.inTrack) {
            state.connected = false;
            this.inTrackSegment = true;
        }
        // A trkpt gets a new object and coordinates only inside a trkseg that is itself inside a
        // trk.
        if (str3.equalsIgnoreCase("trkpt") && this.inTrackSegment) {
            state.currentTrackPoint = new TrackPoint();
            int length2 = attributes.getLength();
            double latitude = 0.0d;
            double longitude = 0.0d;
            for (int i3 = 0; i3 < length2; i3++) {
                if (attributes.getLocalName(i3).equalsIgnoreCase("lat")) {
                    String value3 = attributes.getValue(i3);
                    latitude = 0.0d;
                    try {
                        latitude = Double.parseDouble(value3);
                    } catch (Exception e4) {
                    }
                } else if (attributes.getLocalName(i3).equalsIgnoreCase("lon")) {
                    String value4 = attributes.getValue(i3);
                    longitude = 0.0d;
                    try {
                        longitude = Double.parseDouble(value4);
                    } catch (Exception e5) {
                    }
                }
            }
            TrackPoint trackPoint = (TrackPoint) state.currentTrackPoint;
            trackPoint.lat = latitude;
            trackPoint.lon = longitude;
        }
    }
}
