/*
 * Persists track breadcrumbs and named waypoints in Android SharedPreferences as numbered, 1-based
 * key slots, with a stored count ("NofBreadcrumbs" or "NofWaypoints") telling loaders how many
 * slots to read. A "HighPrecision" flag in each file picks the key scheme: either coordinates as
 * formatted decimal strings under one-letter prefixes, or floats under longer names. The "Ref"
 * files are always read as strings. Some writers commit themselves and then reset the export flag
 * in the default preferences; others only fill a caller-supplied editor that the caller commits,
 * for example getBreadcrumbEditor, then saveBreadcrumb for each point, then setBreadcrumbCount.
 */
package app.gnss;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * SharedPreferences-backed storage for breadcrumbs and waypoints.
 * Supports two precision modes:
 *   HighPrecision ON  -> short keys (N/X/Y/Z/T/D/...) per index, coordinates stored as formatted strings
 *   HighPrecision OFF -> keys WaypointNLat/Lon/Alt/Time/Desc/Name, coordinates stored as floats
 */
public abstract class TrackPrefs {

    /**
     * Both formatters use Locale.US, so the decimal separator is a dot, which parseCoordinate
     * reads back with Double.parseDouble. Every method that writes the string scheme shares them.
     */
    public static final DecimalFormat preciseFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    public static final DecimalFormat shortFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
    static {
        // Up to eight fraction digits with trailing zeros dropped, e.g. 12.345678912 formats as
        // "12.34567891" and 45.5 as "45.5".
        preciseFormat.applyPattern("#.########");
        // Altitude keeps at most two decimals, e.g. 105.678 becomes "105.68".
        shortFormat.applyPattern("#.##");
    }

    /**
     * Turns a stored coordinate string back into a double. A comma-decimal value such as "1,5"
     * fails the first parse and succeeds after the comma is replaced, giving 1.5. Anything still
     * unparsable, including null (Double.parseDouble throws NullPointerException), yields 0.0
     * instead of an exception.
     */
    public static double parseCoordinate(String raw) {
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(raw.replaceAll(",", "."));
            } catch (Exception ex) {
                return 0.0;
            }
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Writes to the app's default preferences, not to the track files, so the methods that commit
     * track changes call this after their own commit.
     */
    public static void clearExportFlag(Context context) {
        // Marks that current data has not been exported yet.
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref.putBoolean("AllDataExported", false);
        // commit() writes synchronously; its boolean result is ignored here.
        pref.commit();
    }

    /**
     * Appends wp as a new last slot: the stored count is read, incremented, used as the key
     * suffix, and written back in the same commit. E.g. with NofWaypoints 3 the fields go to N4,
     * Y4, … (or Waypoint4Lat, …) and the count becomes 4. Names are not checked for duplicates.
     */
    public static void saveWaypoint(Context context, Waypoint wp) {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        String WPFLAG, WPLAT, WPLON, WPALT, WPTIM, WPDESC, WPSENT, WPYARD, WPAGE, WPODO;
        int nofWP;
        boolean HighPrecision;

        sharedPref = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        nofWP = sharedPref.getInt("NofWaypoints", 0);
        nofWP++;
        // The flag defaults to false, so a file that never stored it uses the float scheme.
        HighPrecision = sharedPref.getBoolean("HighPrecision", false);
        editor = sharedPref.edit();

        // In the waypoint string scheme Y carries latitude and X longitude; loadWaypoints,
        // findWaypoint and updateWaypoint use the same pairing.
        if (HighPrecision) {
            // Note: WPTIM is marked as Long
            WPFLAG = "N" + Integer.toString(nofWP);
            editor.putString(WPFLAG, wp.name);
            WPLAT = "Y" + Integer.toString(nofWP);
            editor.putString(WPLAT, preciseFormat.format(wp.lat));
            WPLON = "X" + Integer.toString(nofWP);
            editor.putString(WPLON, preciseFormat.format(wp.lon));
            WPALT = "Z" + Integer.toString(nofWP);
            editor.putString(WPALT, shortFormat.format(wp.alt));
            WPTIM = "T" + Integer.toString(nofWP);
            // Time is a long in both schemes, so it is stored without conversion.
            editor.putLong(WPTIM, wp.time);
            WPDESC = "D" + Integer.toString(nofWP);
            editor.putString(WPDESC, wp.desc);
            WPSENT = "S" + Integer.toString(nofWP);
            editor.putString(WPSENT, wp.sentence);
            WPYARD = "F" + Integer.toString(nofWP);
            editor.putString(WPYARD, wp.yards);
            WPAGE = "B" + Integer.toString(nofWP);
            editor.putString(WPAGE, wp.age);
            WPODO = "O" + Integer.toString(nofWP);
            // Loaders read a missing odo key as -1.
            editor.putFloat(WPODO, wp.odo);
        } else {
            // Note: WPALT is marked as Float
            WPLAT = "Waypoint" + Integer.toString(nofWP) + "Lat";
            // The float scheme keeps only name, lat, lon, alt, time and desc; sentence, yards, age
            // and odo are not saved. Casting to float keeps about seven significant digits, fewer
            // than the eight-decimal string form.
            editor.putFloat(WPLAT, (float) wp.lat);
            WPLON = "Waypoint" + Integer.toString(nofWP) + "Lon";
            editor.putFloat(WPLON, (float) wp.lon);
            WPALT = "Waypoint" + Integer.toString(nofWP) + "Alt";
            editor.putFloat(WPALT, (float) wp.alt);
            WPTIM = "Waypoint" + Integer.toString(nofWP) + "Time";
            editor.putLong(WPTIM, wp.time);
            WPDESC = "Waypoint" + Integer.toString(nofWP) + "Desc";
            editor.putString(WPDESC, wp.desc);
            WPFLAG = "Waypoint" + Integer.toString(nofWP) + "Name";
            editor.putString(WPFLAG, wp.name);
        }
        // The count and the slot fields go into one commit, so a reader sees both together or
        // neither.
        editor.putInt("NofWaypoints", nofWP);
        editor.commit();
        clearExportFlag(context);
    }

    /**
     * Fills breadcrumb slot i+1 (i is 0-based) on a caller-owned editor without committing; the
     * batch is finished by setBreadcrumbCount. Here X holds latitude and Y longitude, matching
     * loadBreadcrumbs. E.g. i = 0 writes X1, Y1, Z1, T1, J1 or BCX1 … BCJ1. highPrecision must
     * match the scheme loadBreadcrumbs will use for that file, or the keys are not found.
     */
    public static void saveBreadcrumb(SharedPreferences.Editor editor, int i, TrackPoint tp, boolean highPrecision) {
        String pt = Integer.toString(i + 1);
        if (highPrecision) {
            editor.putString("X" + pt, preciseFormat.format(tp.lat));
            editor.putString("Y" + pt, preciseFormat.format(tp.lon));
            editor.putString("Z" + pt, shortFormat.format(tp.alt));
            editor.putLong("T" + pt, tp.time);
            // loadBreadcrumbs reads a missing jump key as true.
            editor.putBoolean("J" + pt, tp.jump);
        } else {
            editor.putFloat("BCX" + pt, (float) tp.lat);
            editor.putFloat("BCY" + pt, (float) tp.lon);
            editor.putFloat("BCZ" + pt, (float) tp.alt);
            editor.putLong("BCT" + pt, tp.time);
            editor.putBoolean("BCJ" + pt, tp.jump);
        }
    }

    /**
     * Writes all fields of {@code wp} into a single numbered SharedPreferences slot
     * (index+1 as the key suffix) using whichever precision mode is selected.
     * Does NOT call editor.commit() -- the caller commits.
     */
    public static void writeWaypointSlot(
            SharedPreferences.Editor editor, int i, Waypoint wp, boolean highPrecision) {
        // i is 0-based and slots are 1-based, so i = 0 writes N1, Y1, …, the same keys
        // saveWaypoint and updateWaypoint use for that slot.
        int n = i + 1;

        if (highPrecision) {
            editor.putString("N" + Integer.toString(n), wp.name);
            editor.putString("Y" + Integer.toString(n), preciseFormat.format(wp.lat));
            editor.putString("X" + Integer.toString(n), preciseFormat.format(wp.lon));
            editor.putString("Z" + Integer.toString(n), shortFormat.format(wp.alt));
            editor.putLong("T" + Integer.toString(n), wp.time);
            editor.putString("D" + Integer.toString(n), wp.desc);
            editor.putString("S" + Integer.toString(n), wp.sentence);
            editor.putString("F" + Integer.toString(n), wp.yards);
            editor.putString("B" + Integer.toString(n), wp.age);
            editor.putFloat("O" + Integer.toString(n), wp.odo);
        } else {
            // The float scheme writes the same six fields, with the same float cast, as
            // saveWaypoint.
            editor.putString("Waypoint" + Integer.toString(n) + "Name", wp.name);
            editor.putFloat("Waypoint" + Integer.toString(n) + "Lat", (float) wp.lat);
            editor.putFloat("Waypoint" + Integer.toString(n) + "Lon", (float) wp.lon);
            editor.putFloat("Waypoint" + Integer.toString(n) + "Alt", (float) wp.alt);
            editor.putLong("Waypoint" + Integer.toString(n) + "Time", wp.time);
            editor.putString("Waypoint" + Integer.toString(n) + "Desc", wp.desc);
        }
    }

    /**
     * Wipes every key in the chosen file, then stores count 0 and HighPrecision true, so later
     * reads and writes of that file use the string scheme.
     */
    public static void clearBreadcrumbs(Context context, boolean permatrack) {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        boolean HighPrecision = true;

        String prefFileName = (permatrack) ? "BreadcrumbPref" : "RefBreadcrumbPref";
        sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        if (permatrack) HighPrecision = sharedPref.getBoolean("HighPrecision", false);

        editor = sharedPref.edit();
        // Android applies clear() before the puts in the same commit, regardless of call order, so
        // the two values written next survive the wipe.
        editor.clear();
        editor.putInt("NofBreadcrumbs", 0);
        // Even a file that was in the float scheme is switched to strings by a reset.
        editor.putBoolean("HighPrecision", true);
        editor.commit();
        clearExportFlag(context);
    }

    /**
     * Mirrors clearBreadcrumbs for waypoints: all keys removed, count 0, HighPrecision true,
     * export flag cleared.
     */
    public static void clearWaypoints(Context context, boolean permatrack) {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        boolean HighPrecision = true;

        String prefFileName = (permatrack) ? "WaypointPref" : "RefWaypointPref";
        sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        if (permatrack) HighPrecision = sharedPref.getBoolean("HighPrecision", false);

        editor = sharedPref.edit();
        editor.clear();
        editor.putInt("NofWaypoints", 0);
        editor.putBoolean("HighPrecision", true);
        editor.commit();
        clearExportFlag(context);
    }

    /**
     * Removes every waypoint whose name equals wpn and compacts the rest into slots 1..k in their
     * original order. E.g. names A, B, A, C with wpn "A" put B in slot 1 and C in slot 2 with
     * count 2. Slots past the new count keep their old keys, but loaders stop at NofWaypoints. wpn
     * must not be null.
     */
    public static void deleteWaypoint(Context context, String wpn) {
        ArrayList<Waypoint> wLst;
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        Waypoint wpt;
        String WPLAT, WPLON, WPTIM, WPALT, WPDESC, WPSENT, WPFLAG, WPYARD, WPAGE, WPODO;
        int nofWPr, nofWPc;
        boolean HighPrecision, must_mark_as_edited = false;

        // Loads from the same "WaypointPref" file, so the list has one entry per counted slot and
        // wLst.get(i) stays in range.
        wLst = loadWaypoints(context, true);

        sharedPref = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        nofWPr = sharedPref.getInt("NofWaypoints", 0);
        HighPrecision = sharedPref.getBoolean("HighPrecision", false);

        // nofWPc counts kept waypoints and is the 1-based slot each survivor is rewritten to.
        nofWPc = 0;
        for (int i = 0; i < nofWPr; i++) {
            wpt = wLst.get(i);
            if (wpn.compareTo(wpt.name) == 0) {
                must_mark_as_edited = true;
            } else {
                nofWPc++;
                // Survivors are rewritten in the file's current scheme. In the string scheme,
                // coordinates go through parse and format again, giving the same eight-decimal
                // text.
                if (HighPrecision) {
                    WPFLAG = "N" + Integer.toString(nofWPc);
                    editor.putString(WPFLAG, wpt.name);
                    WPLAT = "Y" + Integer.toString(nofWPc);
                    editor.putString(WPLAT, preciseFormat.format(wpt.lat));
                    WPLON = "X" + Integer.toString(nofWPc);
                    editor.putString(WPLON, preciseFormat.format(wpt.lon));
                    WPALT = "Z" + Integer.toString(nofWPc);
                    editor.putString(WPALT, shortFormat.format(wpt.alt));
                    WPTIM = "T" + Integer.toString(nofWPc);
                    editor.putLong(WPTIM, wpt.time);
                    WPDESC = "D" + Integer.toString(nofWPc);
                    editor.putString(WPDESC, wpt.desc);
                    WPSENT = "S" + Integer.toString(nofWPc);
                    editor.putString(WPSENT, wpt.sentence);
                    WPYARD = "F" + Integer.toString(nofWPc);
                    editor.putString(WPYARD, wpt.yards);
                    WPAGE = "B" + Integer.toString(nofWPc);
                    editor.putString(WPAGE, wpt.age);
                    WPODO = "O" + Integer.toString(nofWPc);
                    editor.putFloat(WPODO, wpt.odo);
                } else {
                    WPLAT = "Waypoint" + Integer.toString(nofWPc) + "Lat";
                    editor.putFloat(WPLAT, (float) wpt.lat);
                    WPLON = "Waypoint" + Integer.toString(nofWPc) + "Lon";
                    editor.putFloat(WPLON, (float) wpt.lon);
                    WPALT = "Waypoint" + Integer.toString(nofWPc) + "Alt";
                    editor.putFloat(WPALT, (float) wpt.alt);
                    WPTIM = "Waypoint" + Integer.toString(nofWPc) + "Time";
                    editor.putLong(WPTIM, wpt.time);
                    WPDESC = "Waypoint" + Integer.toString(nofWPc) + "Desc";
                    editor.putString(WPDESC, wpt.desc);
                    WPFLAG = "Waypoint" + Integer.toString(nofWPc) + "Name";
                    editor.putString(WPFLAG, wpt.name);
                }
            }
        }
        // If nothing matched, the count is rewritten unchanged and the export flag is left alone.
        editor.putInt("NofWaypoints", nofWPc);
        editor.commit();
        if (must_mark_as_edited) clearExportFlag(context);
    }

    /**
     * Commits a batch built on a caller's editor (e.g. getBreadcrumbEditor plus saveBreadcrumb
     * calls) together with the new count n, then clears the export flag. The editor must belong to
     * the breadcrumb file the slots were written to, and n should cover those slots.
     */
    public static void setBreadcrumbCount(Context context, SharedPreferences.Editor editor, int n) {
        editor.putInt("NofBreadcrumbs", n);
        editor.commit();
        clearExportFlag(context);
    }

    /**
     * Reads slots 1..NofBreadcrumbs in order into a new list; the list is empty if the count is 0
     * or absent. Only the permanent file consults HighPrecision; the "Ref" file is always read as
     * strings, matching the flag clearBreadcrumbs writes.
     */
    public static ArrayList<TrackPoint> loadBreadcrumbs(Context context, boolean permatrack) {
        ArrayList<TrackPoint> bLst = new ArrayList<>();
        SharedPreferences sharedPref;
        TrackPoint tp;
        String LAT, LON, TIM, ALT, JMP;
        int nofBC;
        boolean HighPrecision = true;

        String prefFileName = (permatrack) ? "BreadcrumbPref" : "RefBreadcrumbPref";
        sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        nofBC = sharedPref.getInt("NofBreadcrumbs", 0);

        if (permatrack) HighPrecision = sharedPref.getBoolean("HighPrecision", false);

        for (int i = 0; i < nofBC; i++) {
            String index = Integer.toString(i + 1);
            tp = new TrackPoint();
            if (HighPrecision) {
                LAT = "X" + index;
                // A missing string key defaults to "0", which parses to 0.0.
                tp.lat = parseCoordinate(sharedPref.getString(LAT, "0"));
                LON = "Y" + index;
                tp.lon = parseCoordinate(sharedPref.getString(LON, "0"));
                ALT = "Z" + index;
                tp.alt = parseCoordinate(sharedPref.getString(ALT, "0"));
                TIM = "T" + index;
                tp.time = sharedPref.getLong(TIM, 0);
                JMP = "J" + index;
                tp.jump = sharedPref.getBoolean(JMP, true);
            } else {
                LAT = "BCX" + index;
                // Float-scheme values widen to double, so they read back with float precision
                // only.
                tp.lat = sharedPref.getFloat(LAT, 0);
                LON = "BCY" + index;
                tp.lon = sharedPref.getFloat(LON, 0);
                ALT = "BCZ" + index;
                tp.alt = sharedPref.getFloat(ALT, 0);
                TIM = "BCT" + index;
                tp.time = sharedPref.getLong(TIM, 0);
                JMP = "BCJ" + index;
                tp.jump = sharedPref.getBoolean(JMP, true);
            }
            bLst.add(tp);
        }
        return bLst;
    }

    /**
     * Returns only the names from the permanent waypoint file, in slot order; a slot missing its
     * name key contributes "Unknown".
     */
    public static ArrayList<String> loadWaypointNames(Context context) {
        ArrayList<String> wpLst = new ArrayList<>();
        SharedPreferences sharedPref;
        String WPFLAG;
        int nofWP;
        boolean HighPrecision;

        sharedPref = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        nofWP = sharedPref.getInt("NofWaypoints", 0);
        HighPrecision = sharedPref.getBoolean("HighPrecision", false);

        if (nofWP > 0) {
            for (int i = 0; i < nofWP; i++) {
                if (HighPrecision) {
                    WPFLAG = "N" + Integer.toString(i + 1);
                    wpLst.add(sharedPref.getString(WPFLAG, "Unknown"));
                } else {
                    WPFLAG = "Waypoint" + Integer.toString(i + 1) + "Name";
                    wpLst.add(sharedPref.getString(WPFLAG, "Unknown"));
                }
            }
        }
        return wpLst;
    }

    /**
     * Builds full Waypoint objects from slots 1..NofWaypoints. In the float scheme, sentence,
     * yards, age and odo are not assigned. The "Ref" file is always read as strings.
     */
    public static ArrayList<Waypoint> loadWaypoints(Context context, boolean permatrack) {
        ArrayList<Waypoint> wLst = new ArrayList<>();
        SharedPreferences sharedPref;
        Waypoint wp;
        String WPLAT, WPLON, WPTIM, WPALT, WPDESC, WPFLAG, WPSENT, WPYARD, WPAGE, WPODO;
        int nofWP;
        boolean HighPrecision = true;

        String prefFileName = (permatrack) ? "WaypointPref" : "RefWaypointPref";
        sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        nofWP = sharedPref.getInt("NofWaypoints", 0);

        if (permatrack) HighPrecision = sharedPref.getBoolean("HighPrecision", false);

        if (nofWP > 0) {
            for (int i = 0; i < nofWP; i++) {
                wp = new Waypoint();
                if (HighPrecision) {
                    WPFLAG = "N" + Integer.toString(i + 1);
                    // A missing name reads as "Unknown" here, whereas findWaypoint and
                    // indexOfWaypoint default it to "".
                    wp.name = sharedPref.getString(WPFLAG, "Unknown");
                    WPLAT = "Y" + Integer.toString(i + 1);
                    wp.lat = parseCoordinate(sharedPref.getString(WPLAT, "0"));
                    WPLON = "X" + Integer.toString(i + 1);
                    wp.lon = parseCoordinate(sharedPref.getString(WPLON, "0"));
                    WPALT = "Z" + Integer.toString(i + 1);
                    wp.alt = parseCoordinate(sharedPref.getString(WPALT, "0"));
                    WPTIM = "T" + Integer.toString(i + 1);
                    wp.time = sharedPref.getLong(WPTIM, 0);
                    WPDESC = "D" + Integer.toString(i + 1);
                    wp.desc = sharedPref.getString(WPDESC, "");
                    WPSENT = "S" + Integer.toString(i + 1);
                    wp.sentence = sharedPref.getString(WPSENT, "");
                    WPYARD = "F" + Integer.toString(i + 1);
                    wp.yards = sharedPref.getString(WPYARD, "");
                    WPAGE = "B" + Integer.toString(i + 1);
                    wp.age = sharedPref.getString(WPAGE, "");
                    WPODO = "O" + Integer.toString(i + 1);
                    wp.odo = sharedPref.getFloat(WPODO, -1f); // defaults to -1
                } else {
                    WPFLAG = "Waypoint" + Integer.toString(i + 1) + "Name";
                    wp.name = sharedPref.getString(WPFLAG, "Unknown");
                    WPLAT = "Waypoint" + Integer.toString(i + 1) + "Lat";
                    wp.lat = sharedPref.getFloat(WPLAT, 0);
                    WPLON = "Waypoint" + Integer.toString(i + 1) + "Lon";
                    wp.lon = sharedPref.getFloat(WPLON, 0);
                    WPALT = "Waypoint" + Integer.toString(i + 1) + "Alt";
                    wp.alt = sharedPref.getFloat(WPALT, 0);
                    WPTIM = "Waypoint" + Integer.toString(i + 1) + "Time";
                    wp.time = sharedPref.getLong(WPTIM, 0);
                    WPDESC = "Waypoint" + Integer.toString(i + 1) + "Desc";
                    wp.desc = sharedPref.getString(WPDESC, "");
                }
                wLst.add(wp);
            }
        }
        return wLst;
    }

    /**
     * Returns the stored count as is, without checking that the slots exist.
     */
    public static int getBreadcrumbCount(Context context, boolean permatrack) {
        String prefFileName = (permatrack) ? "BreadcrumbPref" : "RefBreadcrumbPref";
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return sharedPref.getInt("NofBreadcrumbs", 0);
    }

    /**
     * Scans the permanent file for the first slot whose name equals wpn and returns a new Waypoint
     * filled from that slot, or null. A missing name key reads as "", so wpn "" matches such a
     * slot. wpn must not be null.
     */
    public static Waypoint findWaypoint(Context context, String wpn) {
        Waypoint wpt;
        SharedPreferences sharedPref;
        String WPLAT, WPLON, WPTIM, WPALT, WPDESC, WPFLAG, WPNAM, WPSENT, WPYARD, WPAGE, WPODO;
        int nofWP;
        boolean HighPrecision;

        sharedPref = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        nofWP = sharedPref.getInt("NofWaypoints", 0);
        HighPrecision = sharedPref.getBoolean("HighPrecision", false);

        if (nofWP > 0) {
            for (int i = 0; i < nofWP; i++) {
                if (HighPrecision) {
                    WPFLAG = "N" + Integer.toString(i + 1);
                    WPNAM = sharedPref.getString(WPFLAG, "");
                    // compareTo == 0 means exact, case-sensitive equality.
                    if (WPNAM.compareTo(wpn) == 0) {
                        wpt = new Waypoint();
                        wpt.name = WPNAM;
                        WPLAT = "Y" + Integer.toString(i + 1);
                        wpt.lat = parseCoordinate(sharedPref.getString(WPLAT, "0"));
                        WPLON = "X" + Integer.toString(i + 1);
                        wpt.lon = parseCoordinate(sharedPref.getString(WPLON, "0"));
                        WPALT = "Z" + Integer.toString(i + 1);
                        wpt.alt = parseCoordinate(sharedPref.getString(WPALT, "0"));
                        WPTIM = "T" + Integer.toString(i + 1);
                        wpt.time = sharedPref.getLong(WPTIM, 0);
                        WPDESC = "D" + Integer.toString(i + 1);
                        wpt.desc = sharedPref.getString(WPDESC, "");
                        WPSENT = "S" + Integer.toString(i + 1);
                        wpt.sentence = sharedPref.getString(WPSENT, "");
                        WPYARD = "F" + Integer.toString(i + 1);
                        wpt.yards = sharedPref.getString(WPYARD, "");
                        WPAGE = "B" + Integer.toString(i + 1);
                        wpt.age = sharedPref.getString(WPAGE, "");
                        WPODO = "O" + Integer.toString(i + 1);
                        wpt.odo = sharedPref.getFloat(WPODO, -1f); // defaults to -1
                        // The first match wins; a later slot with the same name is never returned.
                        return wpt;
                    }
                } else {
                    WPFLAG = "Waypoint" + Integer.toString(i + 1) + "Name";
                    WPNAM = sharedPref.getString(WPFLAG, "");
                    if (WPNAM.compareTo(wpn) == 0) {
                        wpt = new Waypoint();
                        wpt.name = WPNAM;
                        WPLAT = "Waypoint" + Integer.toString(i + 1) + "Lat";
                        wpt.lat = sharedPref.getFloat(WPLAT, 0);
                        WPLON = "Waypoint" + Integer.toString(i + 1) + "Lon";
                        wpt.lon = sharedPref.getFloat(WPLON, 0);
                        WPALT = "Waypoint" + Integer.toString(i + 1) + "Alt";
                        wpt.alt = sharedPref.getFloat(WPALT, 0);
                        WPTIM = "Waypoint" + Integer.toString(i + 1) + "Time";
                        wpt.time = sharedPref.getLong(WPTIM, 0);
                        WPDESC = "Waypoint" + Integer.toString(i + 1) + "Desc";
                        wpt.desc = sharedPref.getString(WPDESC, "");
                        return wpt;
                    }
                }
            }
        }
        // Reached when no slot matches, including when the count is 0.
        return null;
    }

    /**
     * Returns the stored count; like getBreadcrumbCount, it does not inspect slots.
     */
    public static int getWaypointCount(Context context, boolean permatrack) {
        String prefFileName = (permatrack) ? "WaypointPref" : "RefWaypointPref";
        SharedPreferences sharedPref = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        return sharedPref.getInt("NofWaypoints", 0);
    }

    /**
     * Returns the 0-based position of the first slot named wpn, or -1. This is the index
     * updateWaypoint expects, since it writes slot index+1.
     */
    public static int indexOfWaypoint(Context context, String wpn) {
        String WPFLAG, WPNAM;
        SharedPreferences sharedPref;
        int nofWP;
        boolean HighPrecision;

        sharedPref = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        nofWP = sharedPref.getInt("NofWaypoints", 0);
        HighPrecision = sharedPref.getBoolean("HighPrecision", false);

        if (nofWP > 0) {
            for (int i = 0; i < nofWP; i++) {
                if (HighPrecision) {
                    WPFLAG = "N" + Integer.toString(i + 1);
                    WPNAM = sharedPref.getString(WPFLAG, "");
                    if (WPNAM.compareTo(wpn) == 0) return i;
                } else {
                    WPFLAG = "Waypoint" + Integer.toString(i + 1) + "Name";
                    WPNAM = sharedPref.getString(WPFLAG, "");
                    if (WPNAM.compareTo(wpn) == 0) return i;
                }
            }
        }
        return -1;
    }

    /**
     * Overwrites every field of slot index+1 in the permanent file and commits, leaving the count
     * unchanged. index must be in 0..count-1 for loaders to read the result; -1 would write slot
     * 0, which no loader reads.
     */
    public static void updateWaypoint(Context context, int index, Waypoint wpt) {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;
        String WPNAM, WPLAT, WPLON, WPALT, WPTIM, WPDESC, WPFLAG, WPSENT, WPYARD, WPAGE, WPODO;
        boolean HighPrecision;

        sharedPref = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        // The scheme comes from the file's stored flag, not from a parameter as in
        // writeWaypointSlot.
        HighPrecision = sharedPref.getBoolean("HighPrecision", false);
        editor = sharedPref.edit();

        if (HighPrecision) {
            WPFLAG = "N" + Integer.toString(index + 1);
            editor.putString(WPFLAG, wpt.name);
            WPLAT = "Y" + Integer.toString(index + 1);
            editor.putString(WPLAT, preciseFormat.format(wpt.lat));
            WPLON = "X" + Integer.toString(index + 1);
            editor.putString(WPLON, preciseFormat.format(wpt.lon));
            WPALT = "Z" + Integer.toString(index + 1);
            editor.putString(WPALT, shortFormat.format(wpt.alt));
            WPTIM = "T" + Integer.toString(index + 1);
            editor.putLong(WPTIM, wpt.time);
            WPDESC = "D" + Integer.toString(index + 1);
            editor.putString(WPDESC, wpt.desc);
            WPSENT = "S" + Integer.toString(index + 1);
            editor.putString(WPSENT, wpt.sentence);
            WPYARD = "F" + Integer.toString(index + 1);
            editor.putString(WPYARD, wpt.yards);
            WPAGE = "B" + Integer.toString(index + 1);
            editor.putString(WPAGE, wpt.age);
            WPODO = "O" + Integer.toString(index + 1);
            editor.putFloat(WPODO, wpt.odo);
        } else {
            WPLAT = "Waypoint" + Integer.toString(index + 1) + "Lat";
            editor.putFloat(WPLAT, (float) wpt.lat);
            WPLON = "Waypoint" + Integer.toString(index + 1) + "Lon";
            editor.putFloat(WPLON, (float) wpt.lon);
            WPALT = "Waypoint" + Integer.toString(index + 1) + "Alt";
            editor.putFloat(WPALT, (float) wpt.alt);
            WPTIM = "Waypoint" + Integer.toString(index + 1) + "Time";
            editor.putLong(WPTIM, wpt.time);
            WPDESC = "Waypoint" + Integer.toString(index + 1) + "Desc";
            editor.putString(WPDESC, wpt.desc);
            WPNAM = "Waypoint" + Integer.toString(index + 1) + "Name";
            editor.putString(WPNAM, wpt.name);
        }
        editor.commit();
        clearExportFlag(context);
    }
    // ---------------------------------------------------------------------------
    /**
     * Same as writeWaypointSlot: writes one slot without committing
     * and without clearing the export flag.
     */
    public static void writeWaypointSlotQuiet(
            SharedPreferences.Editor editor, int i, Waypoint wp, boolean highPrecision) {
        // Same suffix rule and same keys as writeWaypointSlot, e.g. i = 2 writes N3, Y3, …;
        // committing and calling clearExportFlag are left to the caller.
        int n = i + 1;
        if (highPrecision) {
            editor.putString("N" + Integer.toString(n), wp.name);
            editor.putString("Y" + Integer.toString(n), preciseFormat.format(wp.lat));
            editor.putString("X" + Integer.toString(n), preciseFormat.format(wp.lon));
            editor.putString("Z" + Integer.toString(n), shortFormat.format(wp.alt));
            editor.putLong("T" + Integer.toString(n), wp.time);
            editor.putString("D" + Integer.toString(n), wp.desc);
            editor.putString("S" + Integer.toString(n), wp.sentence);
            editor.putString("F" + Integer.toString(n), wp.yards);
            editor.putString("B" + Integer.toString(n), wp.age);
            editor.putFloat("O" + Integer.toString(n), wp.odo);
        } else {
            editor.putString("Waypoint" + Integer.toString(n) + "Name", wp.name);
            editor.putFloat("Waypoint" + Integer.toString(n) + "Lat", (float) wp.lat);
            editor.putFloat("Waypoint" + Integer.toString(n) + "Lon", (float) wp.lon);
            editor.putFloat("Waypoint" + Integer.toString(n) + "Alt", (float) wp.alt);
            editor.putLong("Waypoint" + Integer.toString(n) + "Time", wp.time);
            editor.putString("Waypoint" + Integer.toString(n) + "Desc", wp.desc);
        }
    }

    /**
     * Renames a waypoint in place in SharedPreferences.
     * Returns immediately after the first match.
     */
    public static void renameWaypoint(Context context, String oldName, String newName) {
        // Only the name key of the matched slot changes; the other fields of that slot stay as
        // stored.
        SharedPreferences sp = context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
        int nofWP = sp.getInt("NofWaypoints", 0);
        // A count of 0 returns before any editor is opened.
        if (nofWP <= 0) return;
        boolean hp = sp.getBoolean("HighPrecision", false);
        for (int i = 0; i < nofWP; i++) {
            // The key follows the scheme, e.g. the second slot is "N2" or "Waypoint2Name".
            String key = hp ? ("N" + Integer.toString(i + 1))
                    : ("Waypoint" + Integer.toString(i + 1) + "Name");
            if (sp.getString(key, "").compareTo(oldName) == 0) {
                SharedPreferences.Editor ed = sp.edit();
                // newName is not checked against other slots, so two slots can share a name
                // afterwards.
                ed.putString(key, newName);
                ed.commit();
                clearExportFlag(context);
                return;
            }
        }
    }
    // ---------------------------------------------------------------------------
    // Editor helpers
    // ---------------------------------------------------------------------------

    /**
     * Returns an open SharedPreferences.Editor for breadcrumbs.
     * Caller must call editor.commit() after the batch write.
     */
    public static SharedPreferences.Editor getBreadcrumbEditor(Context context, boolean permatrack) {
        // Each call returns a new editor whose changes stay pending until committed, e.g. by
        // setBreadcrumbCount.
        String prefFileName = (permatrack) ? "BreadcrumbPref" : "RefBreadcrumbPref";
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns an open SharedPreferences.Editor for waypoints.
     * Caller must call editor.commit() after the batch write.
     */
    public static SharedPreferences.Editor getWaypointEditor(Context context, boolean permatrack) {
        // Pairs with writeWaypointSlot or writeWaypointSlotQuiet. Loaders read only up to
        // NofWaypoints, so the batch must also set a count that covers the written slots before it
        // is committed.
        String prefFileName = (permatrack) ? "WaypointPref" : "RefWaypointPref";
        return context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit();
    }
}
