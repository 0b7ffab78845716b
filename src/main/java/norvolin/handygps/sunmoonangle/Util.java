package norvolin.handygps.sunmoonangle;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class Util
{

    /**
     * Jan and Feb count as months 13 and 14 of the year before, B is the Gregorian correction, and
     * -1524.5 gives the date at 0h, e.g. 2000-01-01 gives 2451544.5.
     */
    public static double julianDay(int nYear, int nMonth, int nDay)
    {
        if (nMonth <= 2)
        {
            nYear -= 1;
            nMonth += 12;
        }
        int A = (int)Math.floor( (double)nYear / 100.0);
        int B = 2 - A + (int)Math.floor( (double)A / (double)4);                // counts leap year
        double Jul = Math.floor( 365.25 * (double)(nYear + 4716)) + Math.floor(30.6001 * (double)(nMonth + 1)) + (double)nDay + B - 1524.5;

        return Jul;
    }


    public static String twoDigitString(int v)
    {
        String leading0 = "";
        String s = Integer.toString(v);
        // A negative single digit such as "-5" already has length 2 and gets no pad.
        if(s.length() < 2)
        {
            leading0 = "0";
        }
        return leading0+s;
    }

    public static String formatDate(boolean useMonthFirst, int nYear, int nMonth, int nDay)
    {
        StringBuilder sb = new StringBuilder();
        int firstItem = useMonthFirst?nMonth:nDay;
        int secondItem = useMonthFirst?nDay:nMonth;
        sb.append(twoDigitString(firstItem)).append("/").append(twoDigitString(secondItem)).append("/").append(Integer.toString(nYear));

        return sb.toString();
    }

    public static DateTimeZone parseDate(boolean useMonthFirst, String dateString)
    {
        String separator = "/";
        // Trailing empty fields are dropped by split, so "1/2/" gives two parts and returns null.
        String[] parts = dateString.split(separator);
        if(parts.length != 3)
        {
            return null;
        }
        int nMonthIndex = 0;
        int nDayIndex = 1;
        int nYearIndex = 2;
        if(!useMonthFirst)
        {
            nMonthIndex = 1;
            nDayIndex = 0;
        }

        // Non-numeric fields make parseInt throw NumberFormatException rather than return null.
        int month = Integer.parseInt(parts[nMonthIndex]);
        int day = Integer.parseInt(parts[nDayIndex]);
        int year = Integer.parseInt(parts[nYearIndex]);
        if(month < 1 || month > 12)
        {
            return null;
        }
        // Checks 1..31 only, not the real length of the month.
        if(day < 1 || day > 31)
        {
            return null;
        }
        if(year < 1900 || year > 2999)
        {
            return null;
        }

        DateTimeZone dateTimeZone = new DateTimeZone(year, month, day, 0, 0, 0, 0.0f);

        return dateTimeZone;
    }

    // format hour and minute as HH:MM
    public static String formatTime(int nHour, int nMinute)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(twoDigitString(nHour)).append(":").append(twoDigitString(nMinute));
        return sb.toString();
    }

    public static String formatDMSDir(double theCoord, boolean bSecondDecimals, boolean bDir, boolean bTwoDecimals, boolean bDMS)
    {
        String s;
        if(bDMS)
        {
            // The sign is kept apart so that a coordinate between -1 and 0 still shows "-", e.g.
            // -0.5 gives "-0° 30' 0\"".
            int negative = theCoord < 0 ? 1 : 0;
            double absCoord = Math.abs(theCoord);

            // DecimalFormat rounds HALF_EVEN by default, and a seconds value can round up to "60".
            DecimalFormat df = new DecimalFormat(bSecondDecimals ? "##.##" : "##");

            int degrees = (int)absCoord;
            double fraction = absCoord - (double)degrees;    /* Get decimal of degrees	*/
            int mins = (int)(fraction * 60.0);
            double seconds = (fraction - (double)mins / 60.0) * 3600.0;
            StringBuilder sb = new StringBuilder();
            String sNegative = negative == 1?"-":"";
            sb.append(sNegative).append(Integer.toString(degrees)).append((char)0x00B0).append(" ").append(Integer.toString(mins)).append("'").append(" ").append(df.format(seconds)).append("\"");
            s = sb.toString();
        }
        else
        {
            DecimalFormat df;
            if(bTwoDecimals)
            {
                df = new DecimalFormat("#.##");
            }
            else
            {
                df = new DecimalFormat("#.######");
            }
            s = df.format(theCoord);
        }
        if(bDir)
        {
            s += " (" + DirectionString(theCoord) + ")";
        }
        return s;
    }

    // Convert degrees, mins, secs to decimal degrees
    // The sign is taken from the degrees value only

    public static double DMStoDecDeg(int degrees, int mins, double secs)
    {
        double theCoord;
        double sign = 1.0;
        if (degrees < 0)
        {
            sign = -1.0;
        }
        degrees = Math.abs(degrees);
        // Minutes and seconds add to the magnitude, e.g. -33, 15, 0 gives -33.25; a degrees value
        // of 0 cannot carry a negative sign.
        theCoord = (double)degrees + (double)mins/60.0 + secs/3600.0;
        theCoord = theCoord * sign;

        return theCoord;
    }

    // Parse a lat/lon, which can be
    // * a simple decimal degrees
    // * two integer numbers, first being degrees, second being minutes
    // * three numbers, first two being degrees and mins, third being decimal secs

    public static double parseLatLon(String latLon)
    {
        latLon = latLon.replace("\u00B0", "");
        latLon = latLon.replace("'", "");
        latLon = latLon.replace("\"", "");
        // Splits on single spaces; a doubled space yields an empty part and parseInt throws. Parts
        // beyond the third are ignored.
        String[] parts = latLon.split(" ");
        // DMStoDecDeg takes the sign from whole degrees, which "-0" does not carry, so the sign of
        // the text is applied here: "-0 30" gives -0.5.
        double sign = latLon.trim().startsWith("-") ? -1.0 : 1.0;
        if(parts.length == 1)
        {
            return Double.parseDouble(latLon);
        }
        else if(parts.length == 2)
        {
            return sign * Math.abs(DMStoDecDeg(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 0.0));
        }
        else
        {
            return sign * Math.abs(DMStoDecDeg(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Double.parseDouble(parts[2])));
        }
    }

//---------------------------------------------------------------------------
// function: CalculateTraverse3D
//
// Adds a traverse or polar ray to a 3D coordinate SourceXYZ.
// The caller passes the slope distance, the bearing in degrees and
// the zenith (vertical angle) in degrees. The horizontal distance and
// difference in height are calculated. All output values are
// in the same units as the slope distance provided.
//---------------------------------------------------------------------------
    public static CoordXYZ CalculateTraverse3D(CoordXYZ SourceXYZ,
                                        double dblSlopeDistToNextPt,
                                        double dblBearingInDeg,
                                        double dblZenithInDeg)
    {
        double dblHorizDist;
        // Zenith 90 gives vertical angle 0, which is handled as a horizontal ray.
        double dblVerticalAngle = 90.0 - dblZenithInDeg;    // Change the zenith angle into a vertical angle

        CoordXYZ TempPos = new CoordXYZ();

        if (dblVerticalAngle != 0.0)
        {
            // Calculate the horizontal distance dblHorizDist with simple trig
            dblHorizDist = dblSlopeDistToNextPt * Math.cos(dblVerticalAngle * Math.PI / 180.0);
        }
        else
        {
            dblHorizDist = dblSlopeDistToNextPt;	// horizontal ray
        }

        // Calculate the difference in Easting (X) and Northing (Y) positions
        // with trig.

        TempPos.x = SourceXYZ.x + dblHorizDist * Math.cos((90.0 - dblBearingInDeg) * Math.PI / 180.0);
        // 90 minus the bearing turns a clockwise-from-north bearing into an angle from the x axis:
        // bearing 0 moves only in y, bearing 90 only in x.
        TempPos.y = SourceXYZ.y + dblHorizDist * Math.sin((90.0 - dblBearingInDeg) * Math.PI / 180.0);

        // Calculate the difference in Z by simple trig. It is just the vertical distance

        TempPos.z = SourceXYZ.z + ((dblVerticalAngle != 0.0) ? dblHorizDist * Math.tan((dblVerticalAngle) * Math.PI / 180.0) : 0.0);
        return (TempPos);
    }



    public static float getUTCOffset(Calendar cal)
    {
        TimeZone tz = cal.getTimeZone();
        // Raw offset plus the DST offset at the calendar's current time, converted from
        // milliseconds, e.g. 34200000 ms gives 9.5 hours.
        int nTime = tz.getRawOffset();
        int dsOffset = cal.get(Calendar.DST_OFFSET);
        nTime = nTime + dsOffset;
        float timeOffset = (float)nTime;
        return (float)timeOffset / (float)(1000 * 3600);
    }

    /**
     * All arguments and the result are in radians.
     */
    static double azimuth(double H, double fi, double d) {
        return (Math.atan2(Math.sin(H), Math.cos(H) * Math.sin(fi) - Math.tan(d) * Math.cos(fi)));
    }
    static double altitude(double H, double fi, double d) {
        return (Math.asin(Math.sin(fi) * Math.sin(d)
                + Math.cos(fi) * Math.cos(d) * Math.cos(H)));
    }
    static double siderealTime(double d, double L) {
        // Only the first term is converted from degrees, so L must already be in radians.
        return (Util.degToRad(280.16 + 360.9856235 * d)) - L;
    }


    static String DirectionString(double b)
    {
        double bearing = b;
        String dir = "?";
        // Eight 45-degree sectors centred on the directions; any value outside [22.5, 337.5),
        // negatives included, maps to "N", so "?" is left only for NaN.
        if(bearing >= 337.5 || bearing < 22.5)
        {
            dir = "N";
        }
        else if(bearing >= 22.5 && bearing < 67.5)
        {
            dir = "NE";
        }
        else if(bearing >= 67.5 && bearing < 112.5)
        {
            dir = "E";
        }
        else if(bearing >= 112.5 && bearing < 157.5)
        {
            dir = "SE";
        }
        else if(bearing >= 157.5 && bearing < 202.5)
        {
            dir = "S";
        }
        else if(bearing >= 202.5 && bearing < 247.5)
        {
            dir = "SW";
        }
        else if(bearing >= 247.5  && bearing < 292.5)
        {
            dir = "W";
        }
        else if(bearing >= 292.5 && bearing < 337.5)
        {
            dir = "NW";
        }

        return dir;
    }

    static public double degToRad(double degs)
    {
        return ((degs * Math.PI) / 180.0);
    }
    static public double radToDeg(double radians)
    {
        return radians * 180.0 / Math.PI;
    }


}
