package norvolin.handygps;

import java.util.Locale;

/**
 * Datum conversions through earth-centred coordinates and the transverse Mercator projection
 * (UTM unless another origin is given). Latitudes and longitudes are in degrees.
 */
public class CoordSystem {
    /** Ordinals are the datum indexes of ConvertLLDatum; Utility maps DATUM_CUSTOM to 7. */
    public enum DatumType { DATUM_AGD66, DATUM_AGD84, DATUM_GDA94, DATUM_WGS84, DATUM_CUSTOM }

    // Ellipsoid by datum index: ANS for AGD66 and AGD84, GRS80 for GDA94, WGS84.
    static final double[] SEMI_MAJOR_AXIS = { 6378160.0, 6378160.0, 6378137.0, 6378137.0 };
    static final double[] INVERSE_FLATTENING = { 298.25, 298.25, 298.257222101, 298.257223563 };
    // AGD66 and AGD84 to GDA94: dx, dy, dz (m), rx, ry, rz (arc-seconds), scale (ppm).
    static final double[][] TO_GDA94 = {
            { -117.808, -51.536, 137.784, -0.303, -0.446, -0.234, -0.290 },
            { -117.763, -51.510, 139.061, -0.292, -0.443, -0.277, -0.191 } };

    final double a, e2, k0, falseEasting, falseNorthing, lonOrigin, m0;

    CoordSystem(double a, double invF, double k0, double falseEasting, double falseNorthing,
                double lonOrigin, double latOrigin) {
        double f = 1.0 / invF;
        this.a = a;
        this.e2 = f * (2 - f);
        this.k0 = k0;
        this.falseEasting = falseEasting;
        this.falseNorthing = falseNorthing;
        this.lonOrigin = lonOrigin;
        this.m0 = meridianArc(Math.toRadians(latOrigin));
    }

    /** UTM on the datum's ellipsoid; units and shifts are not used by these datums. */
    public static CoordSystem CreateProj(DatumType datum, int zone, boolean southern, int units,
                                         double[] shifts) {
        int i = Math.min(datum.ordinal(), 3);
        return new CoordSystem(SEMI_MAJOR_AXIS[i], INVERSE_FLATTENING[i], 0.9996, 500000,
                southern ? 10000000 : 0, zone * 6 - 183, 0);
    }

    double meridianArc(double phi) {
        double e4 = e2 * e2, e6 = e4 * e2;
        return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));
    }

    /** Longitude and latitude to easting (x) and northing (y). */
    public Coord ProjectPoint(double lon, double lat) {
        double phi = Math.toRadians(lat);
        double ep2 = e2 / (1 - e2);
        double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
        double n = a / Math.sqrt(1 - e2 * sin * sin);
        double t = tan * tan, c = ep2 * cos * cos;
        double aa = Math.toRadians(lon - lonOrigin) * cos;
        Coord out = new Coord();
        out.x = falseEasting + k0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120);
        out.y = falseNorthing + k0 * (meridianArc(phi) - m0 + n * tan * (aa * aa / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
        return out;
    }

    /** Easting and northing to longitude (x) and latitude (y). */
    public Coord ReverseProjectPoint(double easting, double northing) {
        double ep2 = e2 / (1 - e2);
        double mu = (m0 + (northing - falseNorthing) / k0)
                / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
        double r = Math.sqrt(1 - e2);
        double e1 = (1 - r) / (1 + r);
        double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
                + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
                + (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
                + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
        double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
        double c1 = ep2 * cos * cos, t1 = tan * tan;
        double w = 1 - e2 * sin * sin;
        double n1 = a / Math.sqrt(w), r1 = a * (1 - e2) / Math.pow(w, 1.5);
        double d = (easting - falseEasting) / (n1 * k0);
        Coord out = new Coord();
        out.y = Math.toDegrees(phi1 - (n1 * tan / r1) * (d * d / 2
                - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
                + (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1)
                * Math.pow(d, 6) / 720));
        out.x = lonOrigin + Math.toDegrees((d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
                + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1)
                * Math.pow(d, 5) / 120) / cos);
        return out;
    }

    /**
     * Moves lat/lon from one ellipsoid to another with a 7-parameter transformation (coordinate
     * frame rotations) applied with the given sign; -1 applies the reverse. Returns {lat, lon}.
     */
    static double[] transform(double lat, double lon, double aFrom, double invFFrom,
                              double aTo, double invFTo, double[] p, int sign) {
        double fFrom = 1 / invFFrom, e2From = fFrom * (2 - fFrom);
        double phi = Math.toRadians(lat), lam = Math.toRadians(lon);
        double n = aFrom / Math.sqrt(1 - e2From * Math.sin(phi) * Math.sin(phi));
        double x = n * Math.cos(phi) * Math.cos(lam);
        double y = n * Math.cos(phi) * Math.sin(lam);
        double z = n * (1 - e2From) * Math.sin(phi);
        double arc = Math.PI / (180 * 3600) * sign;
        double rx = p[3] * arc, ry = p[4] * arc, rz = p[5] * arc, s = 1 + sign * p[6] * 1e-6;
        double x2 = sign * p[0] + s * (x + rz * y - ry * z);
        double y2 = sign * p[1] + s * (-rz * x + y + rx * z);
        double z2 = sign * p[2] + s * (ry * x - rx * y + z);
        double fTo = 1 / invFTo, e2To = fTo * (2 - fTo);
        double pr = Math.hypot(x2, y2);
        double phi2 = Math.atan2(z2, pr * (1 - e2To));
        for (int i = 0; i < 6; i++) {
            double n2 = aTo / Math.sqrt(1 - e2To * Math.sin(phi2) * Math.sin(phi2));
            double h = pr / Math.cos(phi2) - n2;
            phi2 = Math.atan2(z2, pr * (1 - e2To * n2 / (n2 + h)));
        }
        return new double[] { Math.toDegrees(phi2), Math.toDegrees(Math.atan2(y2, x2)) };
    }

    /**
     * Converts lat/lon between datum indexes 0 to 3 (AGD66, AGD84, GDA94, WGS84), taking GDA94 as
     * WGS84. Returns longitude in x and latitude in y.
     */
    public static Coord ConvertLLDatum(double lat, double lon, int from, int to, double[] shifts,
                                       double epoch) {
        double[] ll = { lat, lon };
        if (from < 2)
            ll = transform(ll[0], ll[1], SEMI_MAJOR_AXIS[from], INVERSE_FLATTENING[from],
                    SEMI_MAJOR_AXIS[2], INVERSE_FLATTENING[2], TO_GDA94[from], 1);
        if (to < 2)
            ll = transform(ll[0], ll[1], SEMI_MAJOR_AXIS[2], INVERSE_FLATTENING[2],
                    SEMI_MAJOR_AXIS[to], INVERSE_FLATTENING[to], TO_GDA94[to], -1);
        Coord out = new Coord();
        out.x = ll[1];
        out.y = ll[0];
        return out;
    }

    /**
     * WGS84 lon/lat (in.x, in.y) to a custom datum whose shifts (dx, dy, dz m; rx, ry, rz
     * arc-seconds; scale ppm) take it to WGS84. Returns lon/lat, or with project set the
     * transverse Mercator easting/northing, through the affine A..F when useAffine is set.
     */
    public static Coord ConvertFromWGS84LL(Coord in, double a, double invF, double[] shifts,
            boolean project, int zone, double falseEasting, double falseNorthing, double k,
            double lonOrigin, double latOrigin, boolean useLonOrigin, boolean useAffine,
            double affineA, double affineB, double affineC, double affineD, double affineE,
            double affineF) {
        double[] ll = transform(in.y, in.x, SEMI_MAJOR_AXIS[3], INVERSE_FLATTENING[3], a, invF,
                shifts, -1);
        Coord out = new Coord();
        out.x = ll[1];
        out.y = ll[0];
        if (!project)
            return out;
        out = new CoordSystem(a, invF, k, falseEasting, falseNorthing,
                useLonOrigin ? lonOrigin : zone * 6 - 183, latOrigin).ProjectPoint(out.x, out.y);
        if (useAffine) {
            double e = out.x, n = out.y;
            out.x = affineA * e + affineB * n + affineC;
            out.y = affineD * e + affineE * n + affineF;
        }
        return out;
    }

    /** Absolute decimal degrees and the hemisphere letter; "Deg" is the app's only format. */
    public static String formatLatLon(double value, String format, String negLetter,
                                      String posLetter) {
        return String.format(Locale.US, "%.6f\u00b0 %s", Math.abs(value),
                value < 0 ? negLetter : posLetter);
    }

    /** Whole metres. */
    public static String formatEastNorth(double value) {
        return Long.toString(Math.round(value));
    }
}
