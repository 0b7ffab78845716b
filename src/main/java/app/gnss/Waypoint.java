package app.gnss;

/**
 * A stored waypoint, under the field names TrackPrefs reads and writes.
 */
public final class Waypoint {
    public String name = "";
    public double lat;
    public double lon;
    /** Altitude in metres. */
    public double alt;
    public long time;
    public String desc = "";
    public String sentence = "";
    public String yards = "";
    public String age = "";
    public float odo = -1f;
    public String symbol = "";
    public String iconHref = "";
}
