package data;

import app.gnss.TrackPoint;
import app.gnss.Waypoint;

import java.util.Vector;

/**
 * What KmlHandler collects: placemark waypoints, line or polygon points and, for each point,
 * whether it continues the segment before it.
 */
public final class KmlState {
    public Waypoint waypoint = new Waypoint();
    public TrackPoint trackPoint;
    public StringBuilder coordinates = new StringBuilder();
    public boolean newSegment;
    public final Vector<Waypoint> waypoints = new Vector<>();
    public final Vector<TrackPoint> trackPoints = new Vector<>();
    public final Vector<Boolean> segmentStarts = new Vector<>();
}
