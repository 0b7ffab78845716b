/*
 * Feeds small GPX and KML documents through the SAX parser into GpxHandler and KmlHandler, then
 * checks what each handler collected in its state object. That covers waypoints with names,
 * symbols or icons, descriptions, times and heights, and track points with one flag per point for
 * where a segment begins. Each document mixes good entries with bad numbers, empty tags and short
 * coordinate lists, so the assertions also pin down how bad input is handled.
 */
package app.gnss;

import static org.junit.Assert.assertEquals;

import data.GpxParseState;
import data.KmlState;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

public class GpxKmlParseTest {
    static void parse(String xml, DefaultHandler handler) throws Exception {
        // Hands the parser UTF-8 bytes, so entities such as &amp; and &lt; arrive in the handler
        // already decoded.
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), handler);
    }

    @Test
    public void gpxWaypointsTracksTimesAndSymbols() throws Exception {
        GpxParseState state = new GpxParseState();
        parse("<gpx><wpt lat=\"-33.5\" lon=\"151.25\"><ele>12.5</ele><time>2024-05-01T10:20:30.250Z</time>"
                + "<name>Camp &amp; hut</name><sym>Flag</sym><desc>Water &lt; 1 km</desc></wpt>"
                + "<wpt lat=\"x\" lon=\"2\"><ele>high</ele><time>2024-05-01T10:20:30Z</time><sym></sym></wpt>"
                + "<trk><trkseg><trkpt lat=\"1\" lon=\"2\"><ele>3</ele><time>2024-05-01T00:00:01.000Z</time></trkpt>"
                + "<trkpt lat=\"4\" lon=\"5\"/></trkseg><trkseg><trkpt lat=\"6\" lon=\"7\"/></trkseg></trk></gpx>",
                new GpxHandler(state));
        Waypoint camp = state.waypoints.get(0);
        assertEquals("Camp & hut", camp.name);
        assertEquals("Flag.png", camp.symbol);
        assertEquals("Water < 1 km", camp.desc);
        assertEquals(-33.5, camp.lat, 0);
        assertEquals(12.5, camp.alt, 0);
        // The time ends in .250Z and is read as UTC, and the last three digits 250 show the
        // milliseconds are kept.
        assertEquals(1714558830250L, camp.time);
        // The second waypoint's lat "x" and ele "high" come out as 0 without stopping the parse,
        // and its empty sym stays empty rather than getting the ".png" added to "Flag".
        Waypoint bad = state.waypoints.get(1);
        assertEquals(0, bad.lat, 0);
        assertEquals(0, bad.alt, 0);
        assertEquals(1714558830000L, bad.time);
        assertEquals("", bad.symbol);
        assertEquals(3, state.trackPoints.size());
        assertEquals(1714521601000L, state.trackPoints.get(0).time);
        assertEquals(7, state.trackPoints.get(2).lon, 0);
        // One flag per track point: false for the first point of each trkseg and true for a point
        // that follows another in the same segment, so the second segment starts with false again.
        assertEquals(Arrays.asList(false, true, false), state.connectedFlags);
    }

    @Test
    public void kmlPlacemarksStylesDescriptionsAndLines() throws Exception {
        KmlState state = new KmlState();
        parse("<kml><Document><Style id=\"s1\"><IconStyle><Icon><href>flag.png</href></Icon></IconStyle></Style>"
                + "<Placemark><name> Camp </name><styleUrl>#s1</styleUrl>"
                + "<description>TIME=2024-05-01T10:20:30 Water</description>"
                + "<Point><coordinates>151.25,-33.5,12</coordinates></Point></Placemark>"
                + "<Placemark><name>Hut</name><styleUrl>#none</styleUrl><description>TIME=1234</description>"
                + "<Point><coordinates>150,-33</coordinates></Point></Placemark>"
                + "<Placemark><name>Lost</name><description>&lt;html&gt;x</description><Point><coordinates>150</coordinates></Point></Placemark>"
                + "<Placemark><LineString><coordinates>1,2,3\n4,5 bad</coordinates></LineString></Placemark>"
                + "</Document></kml>", new KmlHandler(state));
        // The Lost placemark, whose Point holds a single number, is dropped, and the LineString
        // adds track points rather than a waypoint, leaving two waypoints.
        assertEquals(2, state.waypoints.size());
        Waypoint camp = state.waypoints.get(0);
        assertEquals("Camp", camp.name);
        assertEquals("flag.png", camp.iconHref);
        assertEquals("Water", camp.desc);
        // Date counts years from 1900 and months from zero and uses the default time zone, so the
        // TIME value without a zone is expected in local time, and the TIME token is cut from the
        // description.
        assertEquals(new Date(124, 4, 1, 10, 20, 30).getTime(), camp.time);
        assertEquals(-33.5, camp.lat, 0);
        assertEquals(12, camp.alt, 0);
        Waypoint hut = state.waypoints.get(1);
        // "#none" matches no Style id, so iconHref is empty rather than null.
        assertEquals("", hut.iconHref);
        // A TIME value made only of digits is taken as milliseconds, and here the description
        // keeps the TIME text.
        assertEquals(1234, hut.time);
        assertEquals("TIME=1234", hut.desc);
        assertEquals(2, state.trackPoints.size());
        // Coordinates are longitude first, so "4,5" gives latitude 5, and the trailing "bad" token
        // adds no third point.
        assertEquals(5, state.trackPoints.get(1).lat, 0);
        assertEquals(Arrays.asList(false, true), state.segmentStarts);
    }
}
