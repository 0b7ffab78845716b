/*
 * Computes the sun's sky position and its rise and set times from a date, a time-zone offset in
 * hours and a latitude/longitude in degrees. computeSunPosition turns local time into a Julian day
 * and then into Julian centuries t. It feeds t to the chain of static helpers, each of which
 * recomputes its inputs from t, to get right ascension, declination and the equation of time, then
 * derives hour angle, zenith, azimuth and refraction. computeSunRiseAndSet uses a separate,
 * simpler model built on DayMonthYearToJulian, the degree-based trig wrappers and dmod. No state
 * is kept between calls, and angles stay in degrees except inside the trig calls.
 */
package norvolin.handygps.sunmoonangle;

public class SunAngle
{
    static double calcSunEqOfCenter(double t)
    {
        // The mean anomaly is converted to radians once, so the sines of m, 2m and 3m can be taken
        // directly; the result is a correction in degrees.
        double m = Util.degToRad(calcGeomMeanAnomalySun(t));
        double sinm = Math.sin(m);
        double sin2m = Math.sin(m + m);
        double sin3m = Math.sin(m + m + m);
        double C = sinm * (1.914602 - t * (0.004817 + 0.000014 * t)) + sin2m * (0.019993 - 0.000101 * t) + sin3m * 0.000289;
        return C;
    }

    static double calcSunTrueLong(double t)
    {
        double l0 = calcGeomMeanLongSun(t);
        double c = calcSunEqOfCenter(t);
        // No reduction to 0..360 is done here, so the mean longitude (0..360) plus the small
        // correction can fall slightly outside that range; only trig functions consume it.
        double O = l0 + c;
        return (O);
    }

    static double calcSunTrueAnomaly(double t)
    {
        double m = calcGeomMeanAnomalySun(t);
        double c = calcSunEqOfCenter(t);
        double v = m + c;
        return (v);
    }

    static double calcSunRadVector(double t)
    {
        double v = calcSunTrueAnomaly(t);
        double e = calcEccentricityEarthOrbit(t);

        // Orbit-ellipse distance formula using the eccentricity and the true anomaly in degrees.
        double R = 1.000001018*(1.0-e*e)/(1.0+e*Math.cos( Util.degToRad(v) ));
        return (R);
    }

    static double calcSunApparentLong(double t)
    {
        double o = calcSunTrueLong(t);

        // The same omega term is recomputed in calcObliquityCorrection; both use it only through
        // sin or cos.
        double omega = 125.04 - (1934.136 * t);
        double lambda = o - 0.00569 - (0.00478 * Math.sin( Util.degToRad(omega)));
        return (lambda);
    }

    static double calcObliquityCorrection(double t)
    {
        double e0 = calcMeanObliquityOfEcliptic(t);
        double omega = 125.04 - (1934.136 * t);

        double e = e0 + (0.00256 * Math.cos( Util.degToRad(omega)));
        return (e);
    }

    static double calcSunRtAscension(double t)
    {
        double  e = calcObliquityCorrection(t);
        double  lambda = calcSunApparentLong(t);

        double tananum = ( Math.cos( Util.degToRad(e) ) * Math.sin( Util.degToRad(lambda) ));
        double tanadenom = (  Math.cos( Util.degToRad(lambda) ) );
        // atan2 keeps the quadrant of the longitude but returns -180..180; computeSunPosition adds
        // 360 to negative values.
        double alpha = Util.radToDeg( Math.atan2(tananum, tanadenom ));
        return (alpha);
    }

    static double calcSunDeclination(double t)
    {
        double e = calcObliquityCorrection(t);
        double lambda = calcSunApparentLong(t);

        double sint = Math.sin( Util.degToRad(e) ) * Math.sin( Util.degToRad(lambda) );
        // asin limits the declination to -90..90 degrees.
        double theta = Util.radToDeg( Math.asin(sint) );
        return (theta);
    }

    static double calcEquationOfTime(double t)
    {
        double epsilon = calcObliquityCorrection(t);
        double l0 = calcGeomMeanLongSun(t);
        double e = calcEccentricityEarthOrbit(t);
        double m = calcGeomMeanAnomalySun(t);

        // y is tan squared of half the obliquity, computed in two steps.
        double y = Math.tan(Util.degToRad(epsilon)/2.0);
        y *= y;

        double sin2l0 = Math.sin(2.0 * Util.degToRad(l0));
        double sinm   = Math.sin(Util.degToRad(m));
        double cos2l0 = Math.cos(2.0 * Util.degToRad(l0));
        double sin4l0 = Math.sin(4.0 * Util.degToRad(l0));
        double sin2m  = Math.sin(2.0 * Util.degToRad(m));

        double Etime = y * sin2l0 - 2.0 * e * sinm + 4.0 * e * y * sinm * cos2l0
                - 0.5 * y * y * sin4l0 - 1.25 * e * e * sin2m;

        // Etime is in radians; converting to degrees and multiplying by 4 gives minutes of time,
        // since the earth turns one degree in 4 minutes.
        return (Util.radToDeg(Etime)*4.0);
    }

    static double  calcEccentricityEarthOrbit(double t)
    {
        // Quadratic in t; at t = 0 it gives 0.016708634.
        double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
        return (e);
    }

    /// <remarks>
    /// Returns: the geometric Mean Anomaly of the sun in degrees.
    /// </remarks>
    static double  calcGeomMeanAnomalySun(double t)
    {
        // Not reduced to 0..360, since callers only pass it to sin/cos or add a small correction.
        double M = 357.52911 + t * (35999.05029 - 0.0001537 * t);
        return (M);
    }

    /// <remarks>
    ///     Returns: the geometric mean longitude of the sun in degrees.
    /// </remarks>
    static double calcGeomMeanLongSun(double t)
    {
        double L0 = 280.46646 + t * (36000.76983 + 0.0003032 * t);
        // Wraps into 0..360 with loops; an exact 360 stays 360. At t = 0 the result is 280.46646.
        while(L0 > 360.0)
        {
            L0 -= 360.0;
        }
        while(L0 < 0.0)
        {
            L0 += 360.0;
        }
        return L0; // in degrees
    }

    /// <remarks>
    /// Returns: the mean obliquity of the ecliptic in degrees.
    /// </remarks>
    static double calcMeanObliquityOfEcliptic(double t)
    {
        double seconds = 21.448 - t *(46.8150 + t *(0.00059 - t *(0.001813)));
        // seconds are arcseconds added to 23 degrees 26 minutes; at t = 0, 21.448 seconds gives 23
        // + (26 + 0.35747)/60 = 23.43929 degrees.
        double e0 = 23.0 + (26.0 + (seconds / 60.0)) / 60.0;
        return e0;
    }

    /**
     * <remarks>
     * Returns: T, the number of Julian Centuries since J2000.0
     * </remarks>
     * @param jd - the Julian Day to convert
     */
    static double calcTimeJulianCent(double jd)
    {
        // jd 2451545.0 gives 0; one more 36525-day century, jd 2488070.0, gives 1.
        double T = (jd - 2451545.0) / 36525.0;
        return (T);
    }

    static AzimuthElevation computeSunPosition(int nYear, int nMonth, int nDay, int nHour, int nMinute, int nSecond, float zone, double latitude, double longitude)
    {
        double longitudeRad = longitude * -1.0;
        // Negating the zone turns local clock time into universal time; zone +2 at 14:00 yields
        // 12:00.
        double zoneInHours = zone * -1.0;
        // Util.julianDay returns a value ending in .5 (midnight), so adding 12 hours as 0.5 days
        // lands on a whole number.
        double jday = (double)Util.julianDay(nYear, nMonth, nDay); // julian day
        jday += (double)(nHour+((double)nMinute/60.0)+((double)nSecond/3600.0)+zoneInHours)/24.0;
        double T = calcTimeJulianCent(jday);

        calcSunRadVector(T);

        // calculate the geographic sun's position
        double RA = calcSunRtAscension(T);
        double DEC = calcSunDeclination(T);
        double Et = calcEquationOfTime(T);

        // Local clock time in minutes shifted to universal time, in the same units as Et.
        double idealTime = (nHour*60)+nMinute+(nSecond/60.0)+zoneInHours*60.0;
        // correct for time, longitude, and time zone
        double SolarTime = (idealTime + Et - (4 * longitudeRad)); // minutes
        while(SolarTime > 1440.0)
        {
            SolarTime -= 1440.0;
        }

        // Solar noon (720 minutes) gives hour angle 0; 900 minutes gives +45, the afternoon side.
        double HourAngle = (SolarTime/4.0) - 180.0;
        if(HourAngle < -180.0)
        {
            HourAngle += 360.0;
        }

        double HourAngleRad = Util.degToRad(HourAngle);
        // calculate altitude and ZenithAngle of sun
        double csz = Math.sin( Util.degToRad(latitude)) * Math.sin( Util.degToRad(DEC) ) +
                Math.cos( Util.degToRad(latitude)) * Math.cos( Util.degToRad(DEC)) *
                        Math.cos(HourAngleRad );
        // Rounding can push the cosine just past plus or minus 1, where acos would return NaN.
        if(csz > 1.0)
        {
            csz = 1.0;
        }
        else if(csz < -1.0)
        {
            csz = -1.0;
        }
        double ZenithAngle = Util.radToDeg(Math.acos(csz));

        // calculate azimuth
        // 0.001 is to prevent divide by 0
        double denom = (Math.cos(Util.degToRad(latitude)) * Math.sin(Util.degToRad(ZenithAngle)));

        double azimuth = 180.0;
        // denom nears zero at the poles or when the sun is at the zenith; the branch below then
        // picks due south (180) for positive latitudes and due north (0) otherwise.
        if(Math.abs(denom) > 0.001)
        {
            double azRad = ((Math.sin(Util.degToRad(latitude)) *
                    Math.cos(Util.degToRad(ZenithAngle))) -
                    Math.sin(Util.degToRad(DEC))) / denom;
            // Clamped to -1..1 for the same acos reason as csz.
            if(Math.abs(azRad) > 1.0)
            {
                if(azRad < 0)
                {
                    azRad = -1.0;
                }
                else
                {
                    azRad = 1.0;
                }
            }
            azimuth = 180.0 - Util.radToDeg(Math.acos(azRad));
            // Afternoon positions are mirrored: azRad 0 gives 90, negated to -90, then wrapped
            // below to 270.
            if(HourAngle > 0.0)
            {
                azimuth = -azimuth;
            }
        }
        else
        {
            if(latitude > 0.0)
            {
                azimuth = 180.0;
            }
            else
            {
                azimuth = 0.0;
            }

        }
        if(azimuth < 0.0)
        {
            azimuth += 360.0;
        }

        // Atmospheric Refraction Correction
        // Note the calculation in terms of AtmosphericRefractionCorrection (AKA=90-ZenithAngle)
        double AtmosphericRefractionCorrection = 90.0 - ZenithAngle;
        double refractionCorrected = 0.0;
        if (AtmosphericRefractionCorrection > 85.0)
        {
            refractionCorrected = 0.0;
        }
        else
        {
            double te = Math.tan(Util.degToRad(AtmosphericRefractionCorrection));
            if (AtmosphericRefractionCorrection > 5.0)
            {
                // The three bands give arcseconds: a tangent series above 5 degrees, a polynomial
                // in elevation down to -0.575, and a single tangent term below.
                refractionCorrected = 58.1 / te - 0.07 / (te * te * te) + 0.000086 / (te * te * te * te * te);
            }
            else if (AtmosphericRefractionCorrection > -0.575)
            {
                refractionCorrected = 1735.0 + AtmosphericRefractionCorrection * (-518.2 + AtmosphericRefractionCorrection *
                        (103.4 + AtmosphericRefractionCorrection * (-12.79 + AtmosphericRefractionCorrection * 0.711)));
            }
            else
            {
                refractionCorrected = -20.774 / te;
            }


            // Arcseconds to degrees, so the correction can be subtracted from the zenith angle.
            refractionCorrected = refractionCorrected / 3600.0;

        }
        double solarZen = ZenithAngle - refractionCorrected;
        double ra = RA;
        if(ra < 0.0)
        {
            ra += 360.0;
        }
        double dec = DEC;
        dec = Math.floor(dec * 100.0) / 100.0;
        azimuth = Math.floor(azimuth * 100.0) / 100.0;
        // 90 minus the refracted zenith is the refracted elevation. Floor truncates toward
        // negative infinity, so 12.3456 becomes 12.34 and -0.001 becomes -0.01.
        solarZen = Math.floor( (90.0 - solarZen) * 100.0) / 100.0;

        // The third argument is fixed at 0.0; azimuth and elevation are in degrees.
        AzimuthElevation azimuthElevation = new AzimuthElevation(ra, dec, 0.0, azimuth, solarZen);
        return azimuthElevation;
    }

    /**
     * Degree-based wrappers: dsin and dcos take degrees, dasin and dacos return degrees.
     */
    static double dsin(double v)         {   return(Math.sin((v) * Math.PI / 180.0));   }
    static double dcos(double v)         {   return(Math.cos((v) * Math.PI / 180.0));   }
    static double dasin(double v)         {   return(Math.asin(v) * 180.0 / Math.PI);  }
    static double  dacos(double v)         {   return(Math.acos(v) * 180.0 / Math.PI);  }

    /**
     * <remarks>
     * Converts day of month, month and year to a day number so that hour of day may be added easily afterward
     * </remarks>
     */
    static long DayMonthYearToJulian(int day, int m, int year)
    {
        // Integer arithmetic throughout, so each division truncates; e.g. day 1, m 3, year 2000
        // gives 2451605. The formula counts months from March, so January and February are
        // months 13 and 14 of the year before.
        if (m <= 2)
        {
            m += 12;
            year -= 1;
        }
        return day + (m * 153 - 457) / 5 + year * 365 + year / 4 - year / 100 + year / 400 + 1721119;
    }

    public static RiseSetTime computeSunRiseAndSet(int year, int month, int day, float zone, double latitude, double longitude, boolean civilTwilight)
    {
        double tZone = (double)zone;
        int nSunriseHours = 0;
        int nSunriseMinutes = 0;
        int nSunsetHours = 0;
        int nSunsetMinutes = 0;

        double theDate = (double)DayMonthYearToJulian(day, month, year);
        // For 1 March 2000, DayMonthYearToJulian gives 2451605, so daysSinceJ2000 is 59.5.
        double daysSinceJ2000 = theDate - 2451545.5;

        // mean solar noon
        double meanNoon = -1.0 * longitude / 360.0 + 2451545.0009 + daysSinceJ2000;

        // mean anomaly of the sun [ 0.0 .. 360.0 ]
        double mnAnom = dmod((meanNoon - 2451545.0) * 0.98560028 + 357.5291, 360.0);

        // ecliptic longitude of the sun [ 0.0 .. 360.0 ]
        double sunLong = dmod(mnAnom + 102.9372
                + (dsin(mnAnom) * 1.9418 + dsin(mnAnom * 2.0) * 0.02 + dsin(3.0 * mnAnom) * 0.0003) + 180.0, 360.0);

        // declination angle of sun (degrees)
        double solarDec = dasin(dsin(sunLong) * dsin(23.45));

        // hour angle at which the sun reaches the horizon (or the civil twilight altitude)
        double hourAngle = dacos((dsin(civilTwilight?-6.0:-0.83) - dsin(latitude) * dsin(solarDec)) / (dcos(latitude) * dcos(solarDec)));

        // NaN means the sun neither rises nor sets on this day
        if(!Double.isNaN(hourAngle))
        {
            double sunLong2 = sunLong * 2.0;
            // Sunset is transit plus hourAngle/360 of a day, with the same two sine corrections as
            // jTransit.
            double jSet = (hourAngle - longitude) / 360.0 + 2451545.0009 + daysSinceJ2000 + dsin(mnAnom) * 0.0053
                    - dsin(sunLong2) * 0.0069;
            double jTransit = meanNoon + dsin(mnAnom) * 0.0053 - dsin(sunLong2) * 0.0069;
            double zoneInDays = tZone / 24.0;

            // sunrise and sunset in hours of the day
            double dblSunRise = (jTransit - (jSet - jTransit) + 1.0 + zoneInDays - theDate) * 24.0;
            double dblSunSet = (jSet + 1.0 + zoneInDays - theDate) * 24.0;

            nSunriseHours = (int)dblSunRise;
            nSunsetHours = (int)dblSunSet;
            // Hours are truncated and minutes rounded with +0.5: 6.999 hours gives 6 and 60.44,
            // truncated to 60, which the carry below turns into 7:00.
            nSunriseMinutes = (int)((dblSunRise - (double)nSunriseHours) * 60.0 + 0.5);
            nSunsetMinutes = (int)((dblSunSet - (double)nSunsetHours) * 60.0 + 0.5);

            if(nSunriseMinutes >= 60)
            {
                nSunriseMinutes -= 60;
                nSunriseHours++;
            }
            if(nSunsetMinutes >= 60)
            {
                nSunsetMinutes -= 60;
                nSunsetHours++;
            }

            // Only the upper end is wrapped, so 25 becomes 1.
            if(nSunriseHours >= 24)
            {
                nSunriseHours -= 24;
            }
            if(nSunsetHours >= 24)
            {
                nSunsetHours -= 24;
            }

        }
        // When hourAngle is NaN, all four values keep their initial 0.
        RiseSetTime riseSetTime = new RiseSetTime(nSunriseHours, nSunriseMinutes, nSunsetHours, nSunsetMinutes);
        return riseSetTime;
    }

    /**
     * Reduces a into 0..b by repeated subtraction or addition of b: dmod(725, 360) gives 5,
     * dmod(-10, 360) gives 350, and an exact b stays b. b must be positive, or the first loop
     * never ends for a > b.
     */
    static double dmod(double a, double b)
    {
        while(true)
        {
            if (a <= b)
                break;
            a=a-b;
        }
        while (true) {
            if (a >= 0.0)
                break;
            a+=b;
        }
        return a;
    }

}
