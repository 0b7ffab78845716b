/*
 * Shows the distance, compass direction and turn needed to reach the current waypoint from the
 * latest GPS fix. refresh does the work and is called both by a runnable that repeats every 500 ms
 * and by each location update, so the turn text follows the heading even between fixes. onResume
 * starts the orientation listener, GPS updates and the runnable, and onPause stops all three.
 * refresh reads location, written by onLocationChanged, and azimuth.
 */
package norvolin.handygps;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.gnss.OrientationSensorListener;
import app.gnss.Waypoint;

/**
 * Go to: distance and direction to the current waypoint and which way to turn, refreshed as the
 * fix and the heading change.
 */
public class HandyGPSGotoActivity extends Activity implements LocationListener {
    public boolean calibrationWarningShown;
    public Context dialogContext;
    public float[] gravity;
    public float[] geomagnetic;
    public int screenRotation;
    public final float[] rotationSum = new float[16];
    public int sampleCount;
    /** Magnetic azimuth in degrees, -180 to 180. */
    public float azimuth;
    final OrientationSensorListener sensorListener = new OrientationSensorListener(this, 2);
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each run, so once posted it repeats every 500 ms until onPause removes
     * it.
     */
    final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, 500);
        }
    };
    /**
     * Latest GPS fix, null until the first update arrives.
     */
    Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gotoscreen);
        dialogContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so it is current each time the screen
        // returns.
        screenRotation = getWindowManager().getDefaultDisplay().getRotation();
        CompassActivity.registerOrientation(this, sensorListener);
        // Without fine location permission no GPS updates are requested and location stays null,
        // but the refresher still runs and shows the waypoint name.
        if (checkSelfPermission(permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        handler.post(refresher);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the repeating refresh, then the orientation listener and GPS updates started in
        // onResume.
        handler.removeCallbacks(refresher);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorListener);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        refresh();
    }

    void refresh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Waypoint wp = HandyGPSFreeActivity.currentWaypoint(this);
        ((TextView) findViewById(R.id.gotoName)).setText(wp == null ? "No current waypoint" : wp.name);
        // Returns after setting the name, so the distance, direction and turn views keep their
        // previous text when there is no waypoint or no fix yet.
        if (wp == null || location == null)
            return;
        // With imperial units the metre distance is divided by 0.3048 to give feet, e.g. 100 m
        // becomes about 328.1.
        boolean metric = prefs.getBoolean("MetricUnits", true);
        float[] result = new float[2];
        // result[0] receives the distance in metres and result[1] the initial bearing in degrees,
        // which can be negative.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), wp.lat, wp.lon, result);
        // Maps the bearing into 0 to 360, e.g. -90 becomes 270. Below, adding 540 keeps the sum
        // positive before the modulo: bearing 10, azimuth -20 and declination 0 give 570 % 360 -
        // 180 = 30, a right turn of 30 degrees, and anything under 10 degrees either way reads as
        // straight ahead.
        float bearing = (result[1] + 360) % 360;
        ((TextView) findViewById(R.id.gotoDistance)).setText(Utility.DistanceString(
                metric ? result[0] : result[0] / 0.3048, metric, false, false, false, false));
        ((TextView) findViewById(R.id.gotoDirection)).setText(Utility.DirectionString(bearing, "", false));
        // the waypoint's true bearing against the true heading, -180 to 180
        float turn = (bearing - azimuth - prefs.getFloat("MagDeclination", 0f) + 540) % 360 - 180;
        ((TextView) findViewById(R.id.gotoTurn)).setText(Math.abs(turn) < 10 ? "\u2191 Straight ahead"
                : turn > 0 ? "\u2192 Turn right " + Math.round(turn) + "\u00b0"
                : "\u2190 Turn left " + Math.round(-turn) + "\u00b0");
    }
}
