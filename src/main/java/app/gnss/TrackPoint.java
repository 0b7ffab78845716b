package app.gnss;

/**
 * A breadcrumb; jump marks the first point of a segment.
 */
public final class TrackPoint {
    public double lat;
    public double lon;
    public double alt;
    public long time;
    public boolean jump;
}
