/*
 * Reads a GPX document through SAX callbacks into a shared GpxParseState. startElement raises
 * flags for the element being entered, and for wpt and trkpt it creates the point and reads its
 * lat and lon attributes. characters then writes text into the current waypoint or track point
 * according to those flags, and endElement lowers the flags and appends finished points to the
 * state's lists. Track points go into trackPoints, with a parallel connectedFlags list telling
 * whether each point continues the line from the one before. Element names are matched on qName,
 * ignoring case.
 */
package app.gnss;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import data.GpxParseState;

public final class GpxHandler extends DefaultHandler {
    /**
     * Parse result shared with the caller: the point under construction plus the waypoint,
     * track-point and connection lists that the callbacks append to.
     */
    public final GpxParseState state;
    /**
     * Context flags, each set by startElement and cleared by endElement for the matching tag;
     * characters reads them to decide where text goes.
     */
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
    public final void characters(char[] ch, int start, int length) {
        // When both inWaypoint and inTrack are set, the waypoint branch wins and the track point
        // receives no text.
        if (this.inWaypoint) {
            if (this.inName) {
                // The parser may deliver the text in several pieces, so they are appended
                state.currentWaypoint.name += new String(ch, start, length);
            }
            // Only a nonempty symbol gets ".png" appended; an empty one stays empty.
            if (this.inSymbol) {
                state.currentWaypoint.symbol = new String(ch, start, length);
                if (state.currentWaypoint.symbol.length() > 0) {
                    state.currentWaypoint.symbol += ".png";
                }
            }
            if (this.inDescription) {
                state.currentWaypoint.desc += new String(ch, start, length);
            }
            if (this.inElevation) {
                String elevationText = new String(ch, start, length);
                // Elevation text that fails to parse stores 0.0, so "abc" gives alt 0.0 rather
                // than keeping an earlier value.
                double elevation = 0.0d;
                try {
                    elevation = Double.parseDouble(elevationText);
                } catch (Exception e) {
                }
                state.currentWaypoint.alt = elevation;
            }
            if (this.inTime) {
                String timeText = new String(ch, start, length);
                try {
                    // 'T' becomes a space and 'Z' is dropped, then the text is read as UTC, with
                    // milliseconds where it has them. Text that fails to parse leaves the point's
                    // previous time.
                    String replace = timeText.replace('T', ' ').replace("Z", "");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(replace.contains(".") ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    state.currentWaypoint.time = simpleDateFormat.parse(replace).getTime();
                } catch (ParseException e) {
                    // The failure is only logged as a stack trace, and parsing of the rest of the
                    // document continues.
                    e.printStackTrace();
                }
            }
        } else if (this.inTrack) {
            // Inside a track only elevation and time are taken; name, symbol and description text
            // there is ignored.
            if (this.inElevation) {
                String elevationText = new String(ch, start, length);
                double elevation = 0.0d;
                try {
                    elevation = Double.parseDouble(elevationText);
                } catch (Exception e) {
                }
                // As for waypoints, unparseable elevation becomes 0.0.
                state.currentTrackPoint.alt = elevation;
            }
            if (this.inTime) {
                String timeText = new String(ch, start, length);
                try {
                    // Track point times use the same UTC conversion as waypoint times above.
                    String replace = timeText.replace('T', ' ').replace("Z", "");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(replace.contains(".") ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss");
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    state.currentTrackPoint.time = simpleDateFormat.parse(replace).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void endElement(String uri, String localName, String qName) {
        if (qName.equalsIgnoreCase("wpt")) {
            // Appends the waypoint created in startElement; by the closing tag all of its text has
            // been delivered.
            state.waypoints.add(state.currentWaypoint);
            this.inWaypoint = false;
        }
        if (qName.equalsIgnoreCase("ele")) {
            this.inElevation = false;
        }
        if (qName.equalsIgnoreCase("time")) {
            this.inTime = false;
        }
        if (qName.equalsIgnoreCase("name")) {
            this.inName = false;
        }
        if (qName.equalsIgnoreCase("sym")) {
            this.inSymbol = false;
        }
        if (qName.equalsIgnoreCase("desc")) {
            this.inDescription = false;
        }
        if (qName.equalsIgnoreCase("trk")) {
            this.inTrack = false;
        }
        if (qName.equalsIgnoreCase("trkseg")) {
            this.inTrackSegment = false;
        }
        // Each closed trkpt adds one point and one flag, keeping trackPoints and connectedFlags
        // the same length and index-aligned. For a track with segments of 2 and 3 points, the
        // flags read false, true, false, true, true.
        if (qName.equalsIgnoreCase("trkpt")) {
            state.trackPoints.add(state.currentTrackPoint);
            // false marks the first point of a track segment
            state.connectedFlags.add(Boolean.valueOf(state.connected));
            state.connected = true;
        }
    }

    @Override // org.xml.sax.helpers.DefaultHandler, org.xml.sax.ContentHandler
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Starts a fresh waypoint; lat and lon default to 0.0 when the attribute is missing or is
        // not a number.
        if (qName.equalsIgnoreCase("wpt")) {
            state.currentWaypoint = new Waypoint();
            int length = attributes.getLength();
            double latitude = 0.0d;
            double longitude = 0.0d;
            for (int i = 0; i < length; i++) {
                // Attributes are matched by local name, ignoring case; a repeated lat or lon keeps
                // the last value.
                if (attributes.getLocalName(i).equalsIgnoreCase("lat")) {
                    String value = attributes.getValue(i);
                    latitude = 0.0d;
                    try {
                        latitude = Double.parseDouble(value);
                    } catch (Exception e) {
                    }
                } else if (attributes.getLocalName(i).equalsIgnoreCase("lon")) {
                    String value = attributes.getValue(i);
                    longitude = 0.0d;
                    try {
                        longitude = Double.parseDouble(value);
                    } catch (Exception e) {
                    }
                }
            }
            Waypoint waypoint = state.currentWaypoint;
            waypoint.lat = latitude;
            waypoint.lon = longitude;
            this.inWaypoint = true;
        }
        if (qName.equalsIgnoreCase("ele")) {
            this.inElevation = true;
        }
        if (qName.equalsIgnoreCase("time")) {
            this.inTime = true;
        }
        if (qName.equalsIgnoreCase("name")) {
            this.inName = true;
        }
        if (qName.equalsIgnoreCase("sym")) {
            this.inSymbol = true;
        }
        if (qName.equalsIgnoreCase("desc")) {
            this.inDescription = true;
        }
        // Opening a track clears connected and gives currentTrackPoint a new object, so it is
        // non-null before any trkpt.
        if (qName.equalsIgnoreCase("trk")) {
            this.inTrack = true;
            state.connected = false;
            state.currentTrackPoint = new TrackPoint();
        }
        // A trkseg counts only inside a trk; clearing connected makes its first point start a new
        // line.
        if (qName.equalsIgnoreCase("trkseg") && this.inTrack) {
            state.connected = false;
            this.inTrackSegment = true;
        }
        // Track points are only created inside a segment, and their lat and lon fall back to 0.0
        // as for waypoints.
        if (qName.equalsIgnoreCase("trkpt") && this.inTrackSegment) {
            state.currentTrackPoint = new TrackPoint();
            int length = attributes.getLength();
            double latitude = 0.0d;
            double longitude = 0.0d;
            for (int i = 0; i < length; i++) {
                if (attributes.getLocalName(i).equalsIgnoreCase("lat")) {
                    String value = attributes.getValue(i);
                    latitude = 0.0d;
                    try {
                        latitude = Double.parseDouble(value);
                    } catch (Exception e) {
                    }
                } else if (attributes.getLocalName(i).equalsIgnoreCase("lon")) {
                    String value = attributes.getValue(i);
                    longitude = 0.0d;
                    try {
                        longitude = Double.parseDouble(value);
                    } catch (Exception e) {
                    }
                }
            }
            TrackPoint trackPoint = state.currentTrackPoint;
            trackPoint.lat = latitude;
            trackPoint.lon = longitude;
        }
    }
}
