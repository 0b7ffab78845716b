package data;

import app.gnss.TrackPoint;
import app.gnss.Waypoint;

import java.util.Vector;

/**
 * What GpxHandler collects: waypoints, track points and, for each track point, whether it
 * continues the segment before it.
 */
public final class GpxParseState {
    public Waypoint currentWaypoint;
    public TrackPoint currentTrackPoint;
    public boolean connected;
    public final Vector<Waypoint> waypoints = new Vector<>();
    public final Vector<TrackPoint> trackPoints = new Vector<>();
    public final Vector<Boolean> connectedFlags = new Vector<>();
}
