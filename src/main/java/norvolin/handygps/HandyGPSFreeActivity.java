package norvolin.handygps;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.gnss.ConfirmDialogListener;
import app.gnss.MainDialogListener;
import app.gnss.TrackPrefs;
import app.gnss.Waypoint;

import java.util.ArrayList;

/**
 * The main screen: the current position in the chosen datum and format, the altitude and the
 * distance and direction to the current waypoint, with the menu of the app's tools.
 */
public class HandyGPSFreeActivity extends Activity implements SurfaceHolder.Callback, LocationListener {
    static final String[] MENU = { "Coordinate format", "Torch", "Clear reference set",
            "Full version", "Settings" };

    public boolean useLatLon;
    public String datum;
    public ArrayList<Waypoint> waypoints;
    public ArrayList<Integer> selectionHistory = new ArrayList<>();
    public Camera camera;
    public SurfaceHolder surfaceHolder;
    public float gpsAltCorrection;
    /** Altitude display units per metre. */
    public double altitudeUnitFactor = 1.0;
    public float[] gravity;
    public float[] geomagnetic;
    public float heading;
    Location location;
    boolean metric;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        waypoints = TrackPrefs.loadWaypoints(getApplicationContext(), true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && prefs.getBoolean("ShowGPSStartMessage", true)) {
            new AlertDialog.Builder(this).setTitle("GPS is off")
                    .setMessage("Turn on location in the settings to see your position.")
                    .setPositiveButton("Settings", new ConfirmDialogListener(this, 6))
                    .setNegativeButton("Don't show again", new ConfirmDialogListener(this, 2))
                    .show();
        }
        if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[] { permission.ACCESS_FINE_LOCATION }, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startLocationUpdates();
        showPosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        startLocationUpdates();
    }

    void startLocationUpdates() {
        if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        showPosition();
    }

    /** Shows the last fix in the datum, format and units of the settings. */
    void showPosition() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        datum = prefs.getString("Datum", "GDA94");
        useLatLon = prefs.getBoolean("UseLatLon", true);
        metric = prefs.getBoolean("MetricUnits", true);
        altitudeUnitFactor = metric ? 1.0 : 1 / 0.3048;
        gpsAltCorrection = prefs.getFloat("GPSAltCorrection", 0f);
        refreshWaypointInfo();
        if (location == null)
            return;
        EditText zone = (EditText) findViewById(R.id.utmZone);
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
        TextView text = (TextView) findViewById(R.id.waypointText);
        String name = PreferenceManager.getDefaultSharedPreferences(this).getString("CurrentWaypoint", "");
        Waypoint wp = name.isEmpty() ? null : TrackPrefs.findWaypoint(getApplicationContext(), name);
        if (wp == null) {
            text.setText("No current waypoint");
            return;
        }
        if (location == null) {
            text.setText(wp.name);
            return;
        }
        float[] result = new float[2];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), wp.lat, wp.lon, result);
        text.setText(wp.name + ": " + Utility.DistanceString(result[0] * altitudeUnitFactor, metric,
                false, false, false, false) + ", " + Utility.DirectionString((result[1] + 360) % 360, "", false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++)
            menu.add(Menu.NONE, i, i, MENU[i]);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (MENU[item.getItemId()]) {
            case "Coordinate format":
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
            default:
                startActivity(new Intent(this, HandyGPSPrefsActivity.class));
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setTitle("Exit").setMessage("Exit HandyGPS?")
                .setPositiveButton("Yes", new ConfirmDialogListener(this, 3))
                .setNegativeButton("No", null).show();
    }

    /** true shows latitude and longitude, false grid easting and northing. */
    public void applyConfirmedOption(boolean latLon) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("UseLatLon", latLon).commit();
        showPosition();
    }

    /** Turns the torch on, then offers to turn it off. */
    public void runConfirmedAction() {
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            surfaceHolder = ((SurfaceView) findViewById(R.id.torchSurface)).getHolder();
            surfaceHolder.addCallback(this);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "Could not turn on the torch", Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle("Torch").setMessage("The torch is on")
                .setPositiveButton("Turn off", new MainDialogListener(this, this, 1))
                .setCancelable(false).show();
    }

    /** Opens the location settings. */
    public void proceedAfterConfirm() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public void clearReferenceSet(Context context, boolean permatrack) {
        TrackPrefs.clearWaypoints(context, permatrack);
        TrackPrefs.clearBreadcrumbs(context, permatrack);
    }

    /** Stores a custom coordinate system under the keys Utility.convertCoords reads, and selects it. */
    public static void setCoordinateSystem(Context context, String name, double semiMajorAxis,
            double inverseFlattening, double dx, double dy, double dz, double rx, double ry,
            double rz, double scale, double falseEasting, double falseNorthing, double scaleFactor,
            double latOrigin, double lonOrigin, boolean useLonOrigin) {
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
