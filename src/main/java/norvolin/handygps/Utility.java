/*
 * Formats distances, compass bearings and converted coordinates as display strings, and derives
 * UTM zone numbers and letters. convertCoords resolves the target datum from its name and writes
 * the zone into an optional EditText. It then either reads custom projection parameters from the
 * default SharedPreferences and calls CoordSystem.ConvertFromWGS84LL, or shifts the datum with
 * CoordSystem.ConvertLLDatum and projects with CoordSystem.CreateProj. ProjectCoordUsingOffsets
 * makes a round trip: it projects to UTM, adds offsets and projects back.
 * CreateSessionFolderIfNotExists builds a dated folder path under external storage from
 * preferences and creates the folder when needed. All members are static and keep no state between
 * calls.
 */
package norvolin.handygps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.handygps.CoordSystem.DatumType;

import java.io.File;
import java.text.DecimalFormat;

public class Utility {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    static String DistanceString(double mDistance, boolean mUseMetricUnits,
                                         boolean mUseNauticalMiles, boolean mShowFeet,
                                         boolean mShowTwoDecimals, boolean mShowO0dFormat)
    {
        // Picks units from the flags. With mUseMetricUnits the input is treated as metres;
        // otherwise it is treated as feet, since the thresholds 6076.12 and 5280 are feet per
        // nautical mile and per mile. Whole-unit rounding uses (int)(x + 0.5).
        DecimalFormat df;
        String szDist;
        double mDist = mDistance;
        // Values beyond 2e9 in either direction give "?" before any unit branch is tried.
        if( Math.abs(mDist) > 2e9 )
        {
            // out of any sensible range
            szDist = "?";
        }
        else if( mUseMetricUnits )
        {
            if( mDist < 1000 )
            {
                // Only sub-metre values get two decimals: 0.456 gives "0.46 m", while 12.6 gives
                // "13 m".
                if( mShowTwoDecimals && mDist < 1.0 )
                    szDist = new DecimalFormat("#.##").format(mDist) + " m";
                else
                    szDist = Integer.toString((int) (mDist + 0.5)) + " m";
            }
            else
            {
                // From here the value is in km, so 1500 becomes 1.5 and prints as "1.5 km".
                mDist /= 1000;
                // mShowFeet selects three decimals here, so 1234 m gives "1.234 km". The O0d flag
                // drops decimals from 10 km up, so 12345 m gives "12 km".
                if( mShowFeet )
                    df = new DecimalFormat("###.###");
                else if( mShowO0dFormat && mDist >= 10 )
                    df = new DecimalFormat("###");
                else
                    df = new DecimalFormat("###.#");
                szDist = df.format(mDist) + " km";
            }
        }
        else
        {
            if( mUseNauticalMiles )
            {
                // Below one nautical mile the output is in feet when mShowFeet is set or when the
                // value is under a tenth of a mile (607.612 ft). Otherwise it is a fraction of a
                // nautical mile, so 3038.06 ft gives "0.5 nm".
                if( mDist < 6076.12 ) // one nautical mile: switch to feet if < 0.1nm
                {
                    if( mShowFeet || mDist < 607.612 )
                        szDist = Integer.toString((int) (mDist + 0.5)) + " ft";
                    else
                    {
                        mDist /= 6076.12;
                        if( mShowO0dFormat && mDist >= 10 )
                            df = new DecimalFormat("###");
                        else
                            df = new DecimalFormat("###.##");
                        szDist = df.format(mDist) + " nm";
                    }
                }
                else if( mShowFeet )
                {
                    // Splits into whole nautical miles and leftover feet: 7000 ft gives 1 nm and
                    // 923.88 ft, printed "1 nm, 924 ft".
                    int iNauticalMiles = (int) (mDist / 6076.12);
                    mDist -= iNauticalMiles * 6076.12;
                    szDist = Integer.toString(iNauticalMiles) + " nm, "
                            + Integer.toString((int) (mDist + 0.5)) + " ft";
                }
                else
                {
                    // From one nautical mile up, without feet: 12152.24 ft is 2 nm, printed "2
                    // nm". At 10 nm or more the O0d flag drops the decimals.
                    mDist /= 6076.12;
                    if( mShowO0dFormat && mDist >= 10 )
                        df = new DecimalFormat("###");
                    else
                        df = new DecimalFormat("###.##");
                    szDist = df.format(mDist) + " nm";
                }
            }
            else // mile
            {
                // Same scheme as nautical miles but with 5280 ft per mile. From 528 ft up the
                // output switches to miles, so 2640 ft gives "0.5 miles".
                if( mDist < 5280 ) // one mile: switch to feet if < 0.1 miles
                {
                    if( mShowFeet || mDist < 528.0 )
                        szDist = Integer.toString((int) (mDist + 0.5)) + " ft";
                    else
                    {
                        mDist /= 5280;
                        if( mShowO0dFormat && mDist >= 10 )
                            df = new DecimalFormat("###");
                        else
                            df = new DecimalFormat("###.##");
                        szDist = df.format(mDist) + " miles";
                    }
                }
                else if( mShowFeet )
                {
                    // 5300 ft gives 1 mile and 20 ft, printed "1 mile, 20 ft". The singular is
                    // used only when exactly one whole mile remains.
                    int iEnglishMiles = (int) (mDist / 5280);
                    mDist -= iEnglishMiles * 5280.0;
                    szDist = Integer.toString(iEnglishMiles) +
                            ((iEnglishMiles == 1) ? " mile, " : " miles, ") +
                            Integer.toString((int) (mDist + 0.5)) + " ft";
                }
                else
                {
                    // For example, 10560 ft gives "2 miles".
                    mDist /= 5280;
                    if( mShowO0dFormat && mDist >= 10 )
                        df = new DecimalFormat("###");
                    else
                        df = new DecimalFormat("###.##");
                    szDist = df.format(mDist) + " miles";
                }
            }
        }
        return szDist;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    static char UTMZoneLetter(double dLat)
    {
        // Each band is 8 degrees wide, counted from -80. The repeated 'X' makes index 20 valid for
        // latitudes 80 to 84, so X covers 72 to 84.
        final char g_szUTMZone[] = { 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',      // -80 deg --> -16 deg
                'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T',     // -16 deg --> 48 deg
                'U', 'V', 'W', 'X', 'X' };                  // 48 deg --> 84 deg

        // A blank is returned for latitudes outside -80 to 84, including NaN. convertCoords tests
        // for this blank.
        char cZone = ' '; // default for out of range
        if( dLat >= -80.0 && dLat <= 84.0 )
        {
            // For example, 45 degrees gives floor(125 / 8) = 15, letter 'T', and -33.9 gives
            // floor(46.1 / 8) = 5, letter 'H'.
            int iZone = (int) Math.floor((dLat + 80.0) / 8.0); // -80 deg = 0, so iZone = 0-20
            if( iZone >= 0 && iZone < g_szUTMZone.length )
                cZone = g_szUTMZone[iZone];
        }
        return cZone;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static Coord ProjectCoordUsingOffsets(double dLatO, double dLonO, double dOffsetX,
                                                 double dOffsetY)
    {
        // get the current UTM zone number from the starting lat/lon
        int iZone = (int) ((dLonO + 180.0) / 6) + 1; // will range from 1-60
        // Longitude 180 gives (360 / 6) + 1 = 61, and values below -180 give less than 1, so the
        // clamps hold the zone to 1 to 60. Longitude 151 east gives zone 56.
        if( iZone < 1 ) iZone = 1;       // safety check
        if( iZone > 60 ) iZone = 60;

        // Builds a WGS84 UTM projection for the start zone, southern when the start latitude is
        // negative, with an empty datum-shift array.
        CoordSystem cs = CoordSystem.CreateProj(DatumType.DATUM_WGS84, iZone, dLatO < 0.0, 1,
                new double[0]);
        // ProjectPoint takes longitude first. The offsets are added to easting (x) and northing
        // (y) in the projection's own units, and the same projection reverses them, so the whole
        // sum stays in the start zone's grid.
        Coord point = cs.ProjectPoint(dLonO, dLatO); // return UTM coordinates
        point.x += dOffsetX;
        point.y += dOffsetY;
        // The returned Coord holds longitude in x and latitude in y.
        point = cs.ReverseProjectPoint(point.x, point.y); // return lon/lat
        return point;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    public static TwoStrings convertCoords(double dLat, double dLon, Context c, boolean bDecimal,
                      String szDatum, boolean bLatLonFormat, String szLatLonFormat,
                      EditText editUTMZone)
    {
        // Returns two display strings: s1 is longitude or easting and s2 is latitude or northing.
        // As a side effect it writes the zone into editUTMZone when one is given.
        TwoStrings twoStr = new TwoStrings();
        // These comparisons are between constant strings, so the source datum always ends up as
        // DATUM_GDA94.
        DatumType fromDatum = DatumType.DATUM_AGD66;
        if( "GDA94".equals("AGD84") )
            fromDatum = DatumType.DATUM_AGD84;
        else if( "GDA94".equals("GDA94") )
            fromDatum = DatumType.DATUM_GDA94;
        else if( "GDA94".equals("Custom") )
            fromDatum = DatumType.DATUM_CUSTOM;
        int iFromDatum = fromDatum.ordinal();
        if( iFromDatum == 4 )  // custom datum uses datum index 7
            iFromDatum = 7;

        // The target datum comes from szDatum; any name not matched below stays DATUM_AGD66.
        DatumType toDatum = DatumType.DATUM_AGD66;
        if( szDatum.equals("AGD84") )
            toDatum = DatumType.DATUM_AGD84;
        else if( szDatum.equals("GDA94") )
            toDatum = DatumType.DATUM_GDA94;
        else if( szDatum.equals("Custom") )
            toDatum = DatumType.DATUM_CUSTOM;
        int iToDatum = toDatum.ordinal();
        if( iToDatum == 4 )  // custom datum uses datum index 7
            iToDatum = 7;

        // The translation branch passes this same empty shift array to both ConvertLLDatum and
        // CreateProj.
        double[] datumShifts = new double[0];

        // determine UTM grid zone
        int iZone = (int) ((dLon + 180) / 6) + 1;  // will range from 1-60
        // Same zone rule and clamping as in ProjectCoordUsingOffsets.
        if( iZone < 1 )
            iZone = 1;
        if( iZone > 60 )
            iZone = 60;

        // get UTM zone letter and set zone if on screen
        char cZone = UTMZoneLetter(dLat);
        // For example, latitude -33.9 and longitude 151.2 give zone 56 and letter 'H', shown as
        // "56H". Outside the lettered range only "56" is shown.
        if( editUTMZone != null )
        {
            if( cZone != ' ' )
                editUTMZone.setText(Integer.toString(iZone) + cZone);
            else
                editUTMZone.setText(Integer.toString(iZone));
        }

        // Only the custom datum takes this branch. It works from the raw input latitude and
        // longitude held in in, and fromDatum is not used.
        if( iToDatum == 7 )  // custom datum?
        {
            Coord in = new Coord();
            in.x = dLon;
            in.y = dLat;

            // retrieve custom datum parameters (values not read keep these defaults)
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
            // Indices 0 to 2 hold DX, DY and DZ, 3 to 5 hold RX, RY and RZ, and 6 holds the scale,
            // all read from the preference strings below.
            double[] customShifts = new double[7];  // six datum shifts plus scale factor
            double dSemiMajorAxis = 0;
            double dInvFlattening = 0;
            double dFalseEasting = 500000;
            // The false northing defaults to 10000000 for southern latitudes and 0 otherwise. This
            // hemisphere value is also the fallback when CustomFNstr is absent.
            double dFalseNorthing = (dLat < 0) ? 10000000 : 0;
            double dScaleFactor = 0.9996;
            double dLatOrigin = 0;
            double dLonOrigin = 0;
            boolean bUseLonOrigin = false;
            double dMetres = 1.0;
            boolean bUseAffine = false;
            double dAffineA = 1;
            double dAffineB = 0;
            double dAffineC = 0;
            double dAffineD = 0;
            double dAffineE = 1;
            double dAffineF = 0;
            // Values are parsed in order, so a bad string stops the rest: values parsed before it
            // keep their new values, later ones keep the defaults above, and a toast is shown.
            try
            {
                dSemiMajorAxis = Double.parseDouble(prefs.getString("CustomAstr", "6378137"));
                dInvFlattening = Double.parseDouble(prefs.getString("CustomInvFstr", "298.257224"));

                customShifts[0] = Double.parseDouble(prefs.getString("CustomDXstr", "0"));
                customShifts[1] = Double.parseDouble(prefs.getString("CustomDYstr", "0"));
                customShifts[2] = Double.parseDouble(prefs.getString("CustomDZstr", "0"));
                customShifts[3] = Double.parseDouble(prefs.getString("CustomRXstr", "0"));
                customShifts[4] = Double.parseDouble(prefs.getString("CustomRYstr", "0"));
                customShifts[5] = Double.parseDouble(prefs.getString("CustomRZstr", "0"));
                customShifts[6] = Double.parseDouble(prefs.getString("CustomSstr", "0"));

                dFalseEasting = Double.parseDouble(prefs.getString("CustomFEstr",
                        "500000"));
                dFalseNorthing = Double.parseDouble(prefs.getString("CustomFNstr", Double.toString(dFalseNorthing)));
                dScaleFactor = Double.parseDouble(prefs.getString("CustomKstr", "0.9996"));
                dLatOrigin = Double.parseDouble(prefs.getString("CustomLatOriginstr", "0"));
                dLonOrigin = Double.parseDouble(prefs.getString("CustomLonOriginstr", "0"));
                bUseLonOrigin = prefs.getBoolean("CustomUseLonOrigin", false);
                // get the scale factor to metres (e.g. 0.3048 if feet, etc.)
                dMetres = Double.parseDouble(prefs.getString("CustomENToMetresStr", "1.0"));
                // get the affine scaling parameters (default to no affine scaling)
                bUseAffine = prefs.getBoolean("CustomUseAffine", false);
                dAffineA = Double.parseDouble(prefs.getString("CustomAffineAStr", "1.0"));
                dAffineB = Double.parseDouble(prefs.getString("CustomAffineBStr", "0.0"));
                dAffineC = Double.parseDouble(prefs.getString("CustomAffineCStr", "0.0"));
                dAffineD = Double.parseDouble(prefs.getString("CustomAffineDStr", "0.0"));
                dAffineE = Double.parseDouble(prefs.getString("CustomAffineEStr", "1.0"));
                dAffineF = Double.parseDouble(prefs.getString("CustomAffineFStr", "0.0"));
            }
            catch( Exception e )
            {
                Toast.makeText(c, "Could not retrieve custom datum parameters",
                        Toast.LENGTH_LONG).show();
            }
            // the UTM zone does not apply when a longitude of origin is used
            if( bUseLonOrigin && editUTMZone != null )
                editUTMZone.setText("N/A");

            // ...and now invoke the datum conversion routine for more complex custom datums
            Coord out = CoordSystem.ConvertFromWGS84LL(in, dSemiMajorAxis, dInvFlattening,
                    customShifts, !bLatLonFormat, iZone, dFalseEasting, dFalseNorthing,
                    dScaleFactor, dLonOrigin, dLatOrigin, bUseLonOrigin, bUseAffine,
                    dAffineA, dAffineB, dAffineC, dAffineD, dAffineE, dAffineF);
            // out.x and out.y replace the input longitude and latitude. They hold easting and
            // northing instead when grid output was requested through !bLatLonFormat.
            dLon = out.x;
            dLat = out.y;

            if( bLatLonFormat ) // output in lat/lon?
            {
                // With bDecimal, "Deg" replaces szLatLonFormat. The last two arguments give the
                // hemisphere letters for longitude and for latitude.
                twoStr.s1 = CoordSystem.formatLatLon(dLon,
                        (bDecimal) ? "Deg" : szLatLonFormat, "W", "E");
                twoStr.s2 = CoordSystem.formatLatLon(dLat,
                        (bDecimal) ? "Deg" : szLatLonFormat, "S", "N");
            }
            else // ...no, output in easting/northing
            {
                // ...convert back from metres to the selected grid units
                dLon /= dMetres;
                // For example, with dMetres of 0.3048 an easting of 304.8 m is shown as 1000 grid
                // units.
                dLat /= dMetres;
                twoStr.s1 = CoordSystem.formatEastNorth(dLon);
                twoStr.s2 = CoordSystem.formatEastNorth(dLat);
            }
        }
        else // datum translation
        {
            // first converting lat/lon to the new datum
            Coord out = CoordSystem.ConvertLLDatum(dLat, dLon, iFromDatum, iToDatum,
                    datumShifts, 2000.0);
            // out.x is used as longitude and out.y as latitude.
            if( bLatLonFormat ) // output in lat/lon?
            {
                twoStr.s1 = CoordSystem.formatLatLon(out.x,
                        (bDecimal) ? "Deg" : szLatLonFormat, "W", "E");
                twoStr.s2 = CoordSystem.formatLatLon(out.y,
                        (bDecimal) ? "Deg" : szLatLonFormat, "S", "N");
            }
            else // ...no, output in easting/northing
            {
                // ...in this case we do the projection here
                Coord ptOut = CoordSystem.CreateProj(toDatum, iZone, dLat < 0, 1,
                        datumShifts).ProjectPoint(out.x, out.y);
                // The projection uses the target datum, but the zone and hemisphere come from the
                // original input point, not the shifted one.
                twoStr.s1 = CoordSystem.formatEastNorth(ptOut.x);
                twoStr.s2 = CoordSystem.formatEastNorth(ptOut.y);
            }
        }

        return twoStr;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Convert the numeric direction (e.g. "37") to a descriptive string (e.g. "NE (37°)")
    ////////////////////////////////////////////////////////////////////////////////////////////////
    static String DirectionString(double angle, String szSuffix, boolean bDecimal)
    {
        String szDirection;
        // The compass is split into eight 45-degree sectors, each centred on its point. Angles
        // from 337.5 up and all angles below 22.5, negatives included, map to N, so only NaN
        // reaches "?".
        if( angle >= 337.5 || angle < 22.5 ) // N
            szDirection = "N";
        else if( angle >= 22.5 && angle < 67.5 ) // NE
            szDirection = "NE";
        else if( angle >= 67.5 && angle < 112.5 ) // E
            szDirection = "E";
        else if( angle >= 112.5 && angle < 157.5 ) // SE
            szDirection = "SE";
        else if( angle >= 157.5 && angle < 202.5 ) // S
            szDirection = "S";
        else if( angle >= 202.5 && angle < 247.5 ) // SW
            szDirection = "SW";
        else if( angle >= 247.5 && angle < 292.5 ) // W
            szDirection = "W";
        else if( angle >= 292.5 && angle < 337.5 ) // NW
            szDirection = "NW";
        else
            szDirection = "?";

        // Without bDecimal the angle is rounded to whole degrees and szSuffix follows the degree
        // sign, so 37.4 with suffix "T" gives "NE (37°T)".
        String szReturn;
        // With bDecimal, 37.5 gives "37° 30' (NE)", and szSuffix is not used. Rounding is done
        // in whole minutes, so 37.999 gives "38° 0'".
        if( bDecimal )
            szReturn = Integer.toString((int) (angle * 60 + 0.5) / 60) + "\u00b0 "
                    + Integer.toString((int) (angle * 60 + 0.5) % 60) + "' (" +
                    szDirection + ')';
        else
            szReturn = szDirection + " (" + Integer.toString((int) (angle + 0.5))
                    + "\u00b0" + szSuffix + ')';
        return szReturn;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Create the folder for logged points if it doesn't already exist
    ////////////////////////////////////////////////////////////////////////////////////////////////
    static String CreateSessionFolderIfNotExists(Context c, String szExt)
    {
        // Returns the folder path. When external storage is not mounted it shows a toast and
        // returns an empty string, so an empty result means no folder.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        boolean bSortableFormat = prefs.getBoolean("SortableDateFormat", false);

        String szSessionName = prefs.getString("SessionName", "");
        String state = Environment.getExternalStorageState();
        if ( !state.equals(Environment.MEDIA_MOUNTED) )
        {
            Toast.makeText(c, "Sorry, but your SD card (or emulated card) is not available",
                    Toast.LENGTH_LONG).show();
            return "";
        }

        // the folder name will be the session name plus the current date (e.g. Unnamed_20Feb2016)
        Time today = new Time();
        today.setToNow();  // set time to current time
        String szFolder = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/HandyGPS/Sessions";
        // An empty SessionName is replaced by "Unnamed".
        if( szSessionName.isEmpty() )
            szSessionName = "Unnamed";
        // The sortable form writes year, month and day with dashes, so folder names sort by date.
        // The other form writes day, abbreviated month name, then year. szExt is appended after
        // the date as part of the folder name.
        if ( bSortableFormat )
        {
            //noinspection SpellCheckingInspection
            szFolder += "/" + szSessionName + "_" + today.format("%Y-%m-%d") + szExt;
        }
        else
        {
            //noinspection SpellCheckingInspection
            szFolder += "/" + szSessionName + "_" + today.format("%d%b%Y") + szExt;
        }

        // create the folder if it doesn't already exist
        File testFolder = new File(szFolder);
        // mkdirs also creates missing parent folders. Calls with the same name, date and extension
        // produce the same path, so a later call on the same day reuses the folder.
        if( !testFolder.exists() )
            testFolder.mkdirs();

        return szFolder;
    }
}
