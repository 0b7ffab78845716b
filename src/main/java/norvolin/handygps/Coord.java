package norvolin.handygps;

/** A point: x is longitude or easting, y is latitude or northing. */
public class Coord {
    public double x;
    public double y;
}
