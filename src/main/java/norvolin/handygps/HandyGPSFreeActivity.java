/*
 * Keeps the latest GPS fix and compass heading. Each showPosition call rereads the datum, format,
 * units and altitude correction from the default preferences, then redraws the position, altitude,
 * heading and waypoint line. Location and sensor updates start in onResume and stop in onPause.
 * Waypoints are loaded from TrackPrefs once, in onCreate, into the waypoints list that the dialogs
 * address by position. The current waypoint is held by name under "CurrentWaypoint". The options
 * menu maps each MENU label to a dialog or a screen, and most dialog buttons are handled by
 * listener objects given this activity.
 */
package norvolin.handygps;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.gnss.AddWaypointListener;
import app.gnss.ConfirmDialogListener;
import app.gnss.CoordinateDialogListener;
import app.gnss.CopyCoordinatesListener;
import app.gnss.ItemLongClickListener;
import app.gnss.MainDialogListener;
import app.gnss.OrientationSensorListener;
import app.gnss.SaveOrCorrectListener;
import app.gnss.SaveSettingsClickListener;
import app.gnss.TrackPrefs;
import app.gnss.VerticalAngleDialogListener;
import app.gnss.Waypoint;
import app.gnss.WaypointSelector;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The main screen: the current position in the chosen datum and format, the altitude and the
 * distance and direction to the current waypoint, with the menu of the app's tools.
 */
public class HandyGPSFreeActivity extends Activity implements SurfaceHolder.Callback, LocationListener {
    /**
     * Menu item ids are indexes into this array, and onOptionsItemSelected switches on the label.
     * Each label must therefore match its case string exactly; "Settings" matches none and reaches
     * the default branch.
     */
    static final String[] MENU = { "Waypoints", "Enter coordinates", "Coordinate system",
            "Coordinate format", "Intersection", "Altitude correction", "Torch",
            "Clear reference set", "Full version", "Compass", "Files", "Settings" };

    /**
     * Copied from "UseLatLon" on every showPosition; the coordinate-entry hints and the waypoint
     * dialogs read it.
     */
    public boolean useLatLon;
    /**
     * The datum name from preferences. Coordinate entry maps "AGD66" and "AGD84" to datum indexes
     * 0 and 1, and every other name to 2.
     */
    public String datum;
    /**
     * Loaded in onCreate, added to by handleCoordinateEntry and replaced by the vertical-angle
     * listener. The list dialogs pass positions into this list.
     */
    public ArrayList<Waypoint> waypoints;
    /**
     * A stack of list indexes that the waypoint list's Back button pops; it is cleared when the
     * list is opened from the menu.
     */
    public ArrayList<Integer> selectionHistory = new ArrayList<>();
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    /**
     * Metres added to the fix's altitude, both for display and for the observer altitude in the
     * vertical-angle dialog.
     */
    public float gpsAltCorrection;
    /** Altitude display units per metre. */
    public double altitudeUnitFactor = 1.0;
    public float[] gravity;
    public float[] geomagnetic;
    /**
     * Shown only once both the gravity and geomagnetic readings exist.
     */
    public float heading;
    /**
     * The last fix, null until the first update arrives; position display, grid entry,
     * intersection and the map all check it.
     */
    Location location;
    boolean metric;
    /** Position in waypoints of the waypoint that saveFile writes. */
    int savePosition;
    final OrientationSensorListener sensorListener = new OrientationSensorListener(this, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Tapping the waypoint line opens that waypoint's copy, save and vertical-angle actions.
        findViewById(R.id.waypointText).setOnClickListener(v -> showWaypointActions());
        findViewById(R.id.positionBox).setOnLongClickListener(new ItemLongClickListener(this, 1));
        // Read once here; later changes in storage show in this list only through code that
        // appends to it or reloads it.
        waypoints = TrackPrefs.loadWaypoints(getApplicationContext(), true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The warning appears only when the GPS provider is off and the user has not chosen "Don't
        // show again".
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && prefs.getBoolean("ShowGPSStartMessage", true)) {
            new AlertDialog.Builder(this).setTitle("GPS is off")
                    .setMessage("Turn on location in the settings to see your position.")
                    .setPositiveButton("Settings", new ConfirmDialogListener(this, 6))
                    .setNegativeButton("Don't show again", new ConfirmDialogListener(this, 2))
                    .show();
        }
        // The answer arrives in onRequestPermissionsResult, which tries to start updates again.
        if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[] { permission.ACCESS_FINE_LOCATION }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocationUpdates();
        // Uses the compass screen's registration, so the main screen gets the same two sensors at
        // the same rate.
        CompassActivity.registerOrientation(this, sensorListener);
        // Redraws at once from the stored fix, so settings changed on another screen show without
        // waiting for a new fix.
        showPosition();
    }

    @Override
    protected void onPause() {
        // Both the sensor listener and the GPS updates are removed, so neither runs in the
        // background; onResume adds them again.
        super.onPause();
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Runs for any request code and result; startLocationUpdates checks the permission itself,
        // so a denial just leaves updates off.
        startLocationUpdates();
    }

    void startLocationUpdates() {
        // Without the permission nothing is requested, and the screen keeps what it last showed.
        // With it, GPS alone is asked for fixes at most every 1000 ms, with no minimum distance.
        if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored before redrawing, so every later action uses this fix.
        this.location = location;
        showPosition();
    }

    /** Shows the last fix in the datum, format and units of the settings. */
    public void showPosition() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With nothing stored, these defaults give GDA94, latitude and longitude, metric units and
        // no correction.
        datum = prefs.getString("Datum", "GDA94");
        useLatLon = prefs.getBoolean("UseLatLon", true);
        metric = prefs.getBoolean("MetricUnits", true);
        // Example: a fix at 100 m, shown in imperial units, gives round(100 × 3.2808) = 328 ft.
        altitudeUnitFactor = metric ? 1.0 : 1 / 0.3048;
        gpsAltCorrection = prefs.getFloat("GPSAltCorrection", 0f);
        // The waypoint line is refreshed before the fix check, so it updates even before any fix
        // arrives.
        refreshWaypointInfo();
        // Needs both sensor arrays; until each has arrived, the heading line keeps its old text.
        if (gravity != null && geomagnetic != null)
            ((TextView) findViewById(R.id.headingText)).setText("Heading "
                    + Utility.DirectionString(heading, "", false));
        // Without a fix, position and altitude keep their old text, while the waypoint line and
        // heading above are still refreshed.
        if (location == null)
            return;
        EditText zone = findViewById(R.id.utmZone);
        // In lat/lon mode s2 is latitude and s1 longitude; in grid mode s1 is easting and s2
        // northing. The lines below show them in those roles. A custom datum is shown by its
        // stored name, and the correction is added in metres before converting units.
        TwoStrings pos = Utility.convertCoords(location.getLatitude(), location.getLongitude(),
                this, true, datum, useLatLon, "Deg", zone);
        ((TextView) findViewById(R.id.datumText)).setText(datum.equals("Custom")
                ? prefs.getString("CustomName", datum) : datum);
        ((TextView) findViewById(R.id.coordA)).setText(useLatLon ? "Lat " + pos.s2 : "E " + pos.s1);
        ((TextView) findViewById(R.id.coordB)).setText(useLatLon ? "Lon " + pos.s1 : "N " + pos.s2);
        ((TextView) findViewById(R.id.altitudeText)).setText("Altitude "
                + Math.round((location.getAltitude() + gpsAltCorrection) * altitudeUnitFactor)
                + (metric ? " m" : " ft"));
    }

    /** Shows the distance and direction from the last fix to the current waypoint. */
    public void refreshWaypointInfo() {
        TextView text = findViewById(R.id.waypointText);
        Waypoint wp = currentWaypoint(this);
        if (wp == null) {
            text.setText("No current waypoint");
            return;
        }
        if (location == null) {
            text.setText(wp.name);
            return;
        }
        float[] result = new float[2];
        // result[0] is the distance in metres and result[1] the initial bearing in degrees, from
        // −180 to 180.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), wp.lat, wp.lon, result);
        // The distance is scaled by the altitude factor, so it is in feet when imperial. (bearing
        // + 360) % 360 turns −90 into 270.
        text.setText(wp.name + ": " + Utility.DistanceString(result[0] * altitudeUnitFactor, metric,
                false, false, false, false) + ", " + Utility.DirectionString((result[1] + 360) % 360, "", false));
    }

    /** The waypoint named by "CurrentWaypoint", or null. */
    static Waypoint currentWaypoint(Context context) {
        // An empty name means there is no current waypoint.
        String name = PreferenceManager.getDefaultSharedPreferences(context).getString("CurrentWaypoint", "");
        return name.isEmpty() ? null : TrackPrefs.findWaypoint(context.getApplicationContext(), name);
    }

    void setCurrentWaypoint(String name) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The old name goes to "PreviousWaypoint" in the same commit, so the two keys always
        // change together.
        prefs.edit().putString("PreviousWaypoint", prefs.getString("CurrentWaypoint", ""))
                .putString("CurrentWaypoint", name).commit();
        refreshWaypointInfo();
    }

    /** Tapping the waypoint line: copy its coordinates, save it, or measure its altitude. */
    void showWaypointActions() {
        final Waypoint wp = currentWaypoint(this);
        if (wp == null)
            return;
        // No zone field is passed, unlike the main display.
        TwoStrings pos = Utility.convertCoords(wp.lat, wp.lon, this, true, datum, useLatLon, "Deg", null);
        // The UTM zone of the waypoint's own longitude, in 6° bands from −180: a longitude of
        // 151.2 gives (int)(331.2 / 6) + 1 = 56.
        String zone = Integer.toString((int) ((wp.lon + 180) / 6) + 1);
        // The copy listener gets latitude then longitude, or easting then northing, since s1 and
        // s2 are swapped for lat/lon. Save looks up the index by name when pressed, not by list
        // position.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(wp.name)
                .setPositiveButton("Copy", new CopyCoordinatesListener(this, useLatLon ? pos.s2 : pos.s1,
                        useLatLon ? pos.s1 : pos.s2, zone, wp.lat, wp.name, this))
                .setNegativeButton("Save to file", (d, w) -> beginSaveWaypoint(this,
                        TrackPrefs.indexOfWaypoint(getApplicationContext(), wp.name)));
        // Offered only with a fix, since it needs the observer's altitude and the distance.
        if (location != null) {
            float[] result = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), wp.lat, wp.lon, result);
            // Passes the corrected fix altitude and the straight-line distance in metres to the
            // waypoint.
            builder.setNeutralButton("Vertical angle", new VerticalAngleDialogListener(this, this, wp.name,
                    location.getAltitude() + gpsAltCorrection, result[0], false, wp.name));
        }
        builder.show();
    }

    /**
     * Adds a waypoint from latitude and longitude, or from easting and northing in the zone of
     * the last fix, given in the displayed datum, and makes it the current one.
     */
    public void handleCoordinateEntry(Context context, int index, String coordA, String coordB) {
        double a, b;
        try {
            a = Double.parseDouble(coordA);
            b = Double.parseDouble(coordB);
        } catch (NumberFormatException e) {
            // If either number fails to parse, both become NaN. NaN passes through the grid
            // conversion unchanged and is rejected by the range check below.
            a = b = Double.NaN;
        }
        // Only AGD66 and AGD84 get their own index; every other datum, a custom one included, is
        // read as index 2, GDA94.
        int from = datum.equals("AGD66") ? 0 : datum.equals("AGD84") ? 1 : 2;
        if (!useLatLon && location != null) {
            // Grid entries use the zone and hemisphere of the current fix, not of the entered
            // point.
            int zone = (int) ((location.getLongitude() + 180) / 6) + 1;
            Coord ll = CoordSystem.CreateProj(CoordSystem.DatumType.values()[from], zone,
                    location.getLatitude() < 0, 1, new double[0]).ReverseProjectPoint(a, b);
            // ReverseProjectPoint returns longitude in x and latitude in y, so a becomes latitude
            // and b longitude from here on.
            a = ll.y;
            b = ll.x;
        } else if (!useLatLon) {
            Toast.makeText(context, "Grid coordinates need a GPS fix for the zone", Toast.LENGTH_LONG).show();
            return;
        }
        // Written as a negated <= so that NaN, which fails every comparison, is rejected along
        // with out-of-range values.
        if (!(Math.abs(a) <= 90 && Math.abs(b) <= 180)) {
            Toast.makeText(context, "Coordinates invalid. Must be numbers", Toast.LENGTH_LONG).show();
            return;
        }
        // Stored in GDA94, which ConvertLLDatum treats as WGS84; a conversion from 2 to 2 returns
        // its input unchanged.
        Coord gda = CoordSystem.ConvertLLDatum(a, b, from, 2, new double[0], 2000.0);
        Waypoint wp = new Waypoint();
        // Numbered from the list size: with 4 waypoints, the new one is "Entered 5".
        wp.name = "Entered " + (waypoints.size() + 1);
        wp.lat = gda.y;
        wp.lon = gda.x;
        wp.time = System.currentTimeMillis();
        // Added both to this list and to storage before it becomes the current waypoint.
        waypoints.add(wp);
        TrackPrefs.saveWaypoint(getApplicationContext(), wp);
        setCurrentWaypoint(wp.name);
        Toast.makeText(context, wp.name + " added", Toast.LENGTH_SHORT).show();
    }

    /** The waypoint list, opened at index. */
    public void showWaypointList(Context context, int index, int listType, int previousIndex,
            boolean keepHistory, String listArgument, boolean editable, boolean navigate) {
        new WaypointSelector(this, context, index, listType, keepHistory, listArgument, editable, navigate).show();
    }

    /** Makes the waypoint at position the current one and opens the go-to screen. */
    public void beginGoto(Context context, int position) {
        // The name is saved first, so the go-to screen finds this waypoint as the current one.
        setCurrentWaypoint(waypoints.get(position).name);
        startActivity(new Intent(context, HandyGPSGotoActivity.class));
    }

    /** Opens the map at the last fix. */
    public void ShowSimpleMap(View view) {
        if (location == null) {
            Toast.makeText(this, "No GPS fix yet", Toast.LENGTH_LONG).show();
            return;
        }
        // The centre goes through the "MapPref" store and is committed before the map starts.
        // Converting to float keeps about seven significant digits of each coordinate.
        getSharedPreferences("MapPref", MODE_PRIVATE).edit().putBoolean("UseMapCentreLocation", true)
                .putFloat("MapCentreLat", (float) location.getLatitude())
                .putFloat("MapCentreLon", (float) location.getLongitude())
                .putString("MapCentreWaypoint", "Current position").commit();
        startActivity(new Intent(this, HandyGPSMapActivity.class));
    }

    /** Asks for a file name for the waypoint at position. */
    public void beginSaveWaypoint(Context context, int position) {
        // Remembered so that saveFile, called later from a dialog, writes this same waypoint.
        savePosition = position;
        // The file name field starts as the waypoint's name plus ".kml".
        View view = LayoutInflater.from(context).inflate(R.layout.savefile, null);
        ((EditText) view.findViewById(R.id.saveFileName)).setText(waypoints.get(position).name + ".kml");
        new AlertDialog.Builder(context).setTitle("Save waypoint to file").setView(view)
                .setPositiveButton("OK", new SaveOrCorrectListener(this, view, context, 0))
                .setNegativeButton("Cancel", null).show();
    }

    /** Writes the waypoint chosen in beginSaveWaypoint as KML. */
    public void saveFile(File file, String fileName, String directoryPath) {
        Waypoint wp = waypoints.get(savePosition);
        // Formatted in the device's time zone with no zone suffix.
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(wp.time));
        // Creates or truncates the file; an open failure or an unsupported encoding is an
        // IOException, which is caught below.
        try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark>");
            // The name and description are escaped; the coordinates are plain numbers and need no
            // escaping.
            out.println("<name>" + xml(wp.name) + "</name>");
            out.println("<description>TIME=" + time + " " + xml(wp.desc) + "</description>");
            // KML lists longitude first, then latitude, then altitude.
            out.println("<Point><coordinates>" + TrackPrefs.preciseFormat.format(wp.lon) + ","
                    + TrackPrefs.preciseFormat.format(wp.lat) + "," + TrackPrefs.shortFormat.format(wp.alt)
                    + "</coordinates></Point>");
            out.println("</Placemark></Document></kml>");
        } catch (IOException e) {
            Toast.makeText(this, "Could not save " + fileName, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, fileName + " saved in " + directoryPath, Toast.LENGTH_LONG).show();
    }

    static String xml(String text) {
        // "&" is replaced first so that the "&" of the entities added next is not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The custom coordinate system form, filled from the stored settings. */
    void showCoordinateSystemForm() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        View view = LayoutInflater.from(this).inflate(R.layout.coordsystem, null);
        int[] ids = { R.id.csName, R.id.csSemiMajorAxis, R.id.csInverseFlattening, R.id.csDx,
                R.id.csDy, R.id.csDz, R.id.csRx, R.id.csRy, R.id.csRz, R.id.csScaleChange,
                R.id.csFalseEasting, R.id.csFalseNorthing, R.id.csCentralScaleFactor,
                R.id.csOriginLatitude, R.id.csCentralMeridian, R.id.csUnitFactor,
                R.id.csLocalEastingOffset, R.id.csLocalNorthingOffset, R.id.csLocalRotation,
                R.id.csLocalScale, R.id.csLocalOriginEasting, R.id.csLocalOriginNorthing };
        // the local grid as a rotation and scale about the origin, shifted by the affine offsets
        double affineA = Double.parseDouble(p.getString("CustomAffineAStr", "1.0"));
        double affineD = Double.parseDouble(p.getString("CustomAffineDStr", "0.0"));
        // Affine A and D hold the scale times the cosine and sine of the rotation, so atan2 and
        // hypot get back the angle and scale. A = 0.8 and D = 0.6 give 36.87° and 1.0. The values
        // line up with ids index by index.
        String[] values = { p.getString("CustomName", ""), p.getString("CustomAstr", "6378137"),
                p.getString("CustomInvFstr", "298.257224"), p.getString("CustomDXstr", "0"),
                p.getString("CustomDYstr", "0"), p.getString("CustomDZstr", "0"),
                p.getString("CustomRXstr", "0"), p.getString("CustomRYstr", "0"),
                p.getString("CustomRZstr", "0"), p.getString("CustomSstr", "0"),
                p.getString("CustomFEstr", "500000"), p.getString("CustomFNstr", "10000000"),
                p.getString("CustomKstr", "0.9996"), p.getString("CustomLatOriginstr", "0"),
                p.getString("CustomLonOriginstr", "0"), p.getString("CustomENToMetresStr", "1.0"),
                p.getString("CustomAffineCStr", "0.0"), p.getString("CustomAffineFStr", "0.0"),
                Double.toString(Math.toDegrees(Math.atan2(affineD, affineA))),
                Double.toString(Math.hypot(affineA, affineD)), "0", "0" };
        // f keeps the fields in ids order, and the save listener's arguments below rely on that
        // order.
        EditText[] f = new EditText[ids.length];
        for (int i = 0; i < ids.length; i++) {
            f[i] = view.findViewById(ids[i]);
            f[i].setText(values[i]);
        }
        CheckBox fixedMeridian = view.findViewById(R.id.csFixedCentralMeridian);
        fixedMeridian.setChecked(p.getBoolean("CustomUseLonOrigin", false));
        CheckBox localGrid = view.findViewById(R.id.csLocalGrid);
        localGrid.setChecked(p.getBoolean("CustomUseAffine", false));
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Coordinate system").setView(view)
                .setNegativeButton("Close", null).create();
        // The presets listener gets the form dialog, so the preset chooser can close it.
        view.findViewById(R.id.csPresets).setOnClickListener(new CoordinateDialogListener(this, this, this, dialog));
        view.findViewById(R.id.csSave).setOnClickListener(new SaveSettingsClickListener(this, f[0], f[1],
                f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14],
                fixedMeridian, f[15], localGrid, f[16], f[17], f[18], f[19], f[20], f[21], this, this));
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id and its order are both its MENU index.
        for (int i = 0; i < MENU.length; i++)
            menu.add(Menu.NONE, i, i, MENU[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids come from MENU indexes, so this lookup stays in range.
        switch (MENU[item.getItemId()]) {
            case "Waypoints": {
                Waypoint wp = currentWaypoint(this);
                selectionHistory.clear();
                // −1 when there is no current waypoint, so the list opens with no row checked.
                // Keeping history lets Back work from the lists opened after it.
                showWaypointList(this, wp == null ? -1 : TrackPrefs.indexOfWaypoint(getApplicationContext(), wp.name),
                        0, -1, true, "", true, true);
                break;
            }
            case "Enter coordinates": {
                View view = LayoutInflater.from(this).inflate(R.layout.coordentry, null);
                EditText a = view.findViewById(R.id.coordAText);
                EditText b = view.findViewById(R.id.coordBText);
                // The hints follow the format read at the last showPosition.
                a.setHint(useLatLon ? "Latitude" : "Easting");
                b.setHint(useLatLon ? "Longitude" : "Northing");
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Enter coordinates")
                        .setView(view).create();
                // The OK and Paste buttons use two different CoordinateDialogListener
                // constructors, one given the dialog and one given this activity.
                view.findViewById(R.id.coordOkButton).setOnClickListener(new CoordinateDialogListener(this, dialog, a, b));
                view.findViewById(R.id.coordPasteButton).setOnClickListener(new CoordinateDialogListener(this, a, b, this));
                dialog.show();
                break;
            }
            case "Coordinate system":
                showCoordinateSystemForm();
                break;
            case "Intersection": {
                Waypoint wp = currentWaypoint(this);
                if (location == null || wp == null) {
                    Toast.makeText(this, "Intersection needs a GPS fix and a current waypoint", Toast.LENGTH_LONG).show();
                    break;
                }
                // Zone and hemisphere come from the fix: a longitude of 151.2 gives zone 56, and a
                // negative latitude selects the southern false northing.
                int zone = (int) ((location.getLongitude() + 180) / 6) + 1;
                boolean south = location.getLatitude() < 0;
                // Both the fix and the waypoint are projected in this one zone on WGS84, so the
                // two bearings are measured on one flat grid.
                CoordSystem utm = CoordSystem.CreateProj(CoordSystem.DatumType.DATUM_WGS84, zone, south, 1, new double[0]);
                View view = LayoutInflater.from(this).inflate(R.layout.intersection, null);
                new AlertDialog.Builder(this).setTitle("Intersection").setView(view)
                        .setPositiveButton("OK", new AddWaypointListener(this,
                                view.findViewById(R.id.bearingHere),
                                view.findViewById(R.id.bearingWaypoint),
                                utm.ProjectPoint(location.getLongitude(), location.getLatitude()),
                                utm.ProjectPoint(wp.lon, wp.lat), zone, south,
                                view.findViewById(R.id.intersectionName),
                                location.getAltitude(), wp.alt, this))
                        .setNegativeButton("Cancel", null).show();
                break;
            }
            case "Altitude correction": {
                View view = LayoutInflater.from(this).inflate(R.layout.altcorrection, null);
                ((EditText) view.findViewById(R.id.GPSCorrectionText))
                        .setText(TrackPrefs.shortFormat.format(gpsAltCorrection * altitudeUnitFactor));
                // The stored correction in metres is shown in display units, so 2 m appears as
                // about 6.6 ft. Closing the dialog in any way calls showPosition, so a new value
                // shows at once.
                new AlertDialog.Builder(this).setTitle("Altitude correction (" + (metric ? "m" : "ft") + ")")
                        .setView(view).setPositiveButton("OK", new SaveOrCorrectListener(this, view, this, 1))
                        .setNegativeButton("Cancel", null).setOnDismissListener(d -> showPosition()).show();
                break;
            }
            case "Coordinate format":
                // "Lat/Lon" uses confirm mode 8 and "Grid" uses mode 0.
                new AlertDialog.Builder(this).setTitle("Coordinate format")
                        .setPositiveButton("Lat/Lon", new ConfirmDialogListener(this, 8))
                        .setNegativeButton("Grid", new ConfirmDialogListener(this, 0)).show();
                break;
            case "Torch":
                new AlertDialog.Builder(this).setTitle("Torch").setMessage("Turn on the torch?")
                        .setPositiveButton("Yes", new ConfirmDialogListener(this, 1))
                        .setNegativeButton("No", null).show();
                break;
            case "Clear reference set":
                new AlertDialog.Builder(this).setTitle("Clear reference set")
                        .setMessage("Remove all reference waypoints and tracklogs?")
                        .setPositiveButton("OK", new MainDialogListener(this, this, 0))
                        .setNegativeButton("Cancel", null).show();
                break;
            case "Full version":
                new AlertDialog.Builder(this).setTitle("Full version")
                        .setMessage("The full version is on Google Play.")
                        .setPositiveButton("Google Play", new MainDialogListener(this, this, 2))
                        .setNegativeButton("Cancel", null).show();
                break;
            case "Compass":
                startActivity(new Intent(this, CompassActivity.class));
                break;
            case "Files":
                startActivity(new Intent(this, FileBrowserActivity.class));
                break;
            default:
                // Reached by "Settings", the one label without its own case.
                startActivity(new Intent(this, HandyGPSPrefsActivity.class));
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Exits only through the "Yes" listener, mode 3; the system Back action is not passed on
        // here.
        new AlertDialog.Builder(this).setTitle("Exit").setMessage("Exit HandyGPS?")
                .setPositiveButton("Yes", new ConfirmDialogListener(this, 3))
                .setNegativeButton("No", null).show();
    }

    /** true shows latitude and longitude, false grid easting and northing. */
    public void applyCoordinateFormat(boolean latLon) {
        // Committed before showPosition, which reads the value back from preferences.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("UseLatLon", latLon).commit();
        showPosition();
    }

    /** Turns the torch on, then offers to turn it off. */
    public void turnTorchOn() {
        // Any failure, from a missing camera to an unsupported flash mode, gives a toast and skips
        // the turn-off prompt.
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            // The preview gets the torch surface, and this activity as its callback so
            // surfaceCreated can attach the camera again once the surface exists.
            surfaceHolder = ((SurfaceView) findViewById(R.id.torchSurface)).getHolder();
            surfaceHolder.addCallback(this);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "Could not turn on the torch", Toast.LENGTH_LONG).show();
            return;
        }
        // Not cancelable, so this dialog can be closed only through "Turn off".
        new AlertDialog.Builder(this).setTitle("Torch").setMessage("The torch is on")
                .setPositiveButton("Turn off", new MainDialogListener(this, this, 1))
                .setCancelable(false).show();
    }

    /** Opens the location settings. */
    public void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void clearReferenceSet(Context context, boolean permatrack) {
        // Waypoints and breadcrumbs are cleared with the same permatrack flag.
        TrackPrefs.clearWaypoints(context, permatrack);
        TrackPrefs.clearBreadcrumbs(context, permatrack);
    }

    /** Stores a custom coordinate system under the keys Utility.convertCoords reads, and selects it. */
    public static void setCoordinateSystem(Context context, String name, double semiMajorAxis,
            double inverseFlattening, double dx, double dy, double dz, double rx, double ry,
            double rz, double scale, double falseEasting, double falseNorthing, double scaleFactor,
            double latOrigin, double lonOrigin, boolean useLonOrigin) {
        // Writes each number as its Double.toString form, all in one commit. It also sets "Datum"
        // to "Custom", which selects the new system at the next showPosition. The unit factor and
        // affine keys are left as they are.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("Datum", "Custom").putString("CustomName", name)
                .putString("CustomAstr", Double.toString(semiMajorAxis))
                .putString("CustomInvFstr", Double.toString(inverseFlattening))
                .putString("CustomDXstr", Double.toString(dx))
                .putString("CustomDYstr", Double.toString(dy))
                .putString("CustomDZstr", Double.toString(dz))
                .putString("CustomRXstr", Double.toString(rx))
                .putString("CustomRYstr", Double.toString(ry))
                .putString("CustomRZstr", Double.toString(rz))
                .putString("CustomSstr", Double.toString(scale))
                .putString("CustomFEstr", Double.toString(falseEasting))
                .putString("CustomFNstr", Double.toString(falseNorthing))
                .putString("CustomKstr", Double.toString(scaleFactor))
                .putString("CustomLatOriginstr", Double.toString(latOrigin))
                .putString("CustomLonOriginstr", Double.toString(lonOrigin))
                .putBoolean("CustomUseLonOrigin", useLonOrigin).commit();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // camera is null unless turnTorchOn has opened it, so an unrelated surface event does
            // nothing here.
            if (camera != null)
                camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Toast.makeText(this, "Could not turn on the torch", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
