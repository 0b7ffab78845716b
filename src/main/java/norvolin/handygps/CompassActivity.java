/*
 * Shows a full-screen CompassView and, while the activity is in the foreground, feeds
 * accelerometer and magnetometer events to an OrientationSensorListener built with this activity.
 * Registration happens in onResume and is undone in onPause, so the sensors run only while the
 * screen is visible. The display rotation is read again on every resume, before the sensors are
 * registered.
 */
package norvolin.handygps;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import app.gnss.CompassView;
import app.gnss.OrientationSensorListener;

/**
 * The compass: the needle follows the averaged accelerometer and magnetometer readings.
 */
public class CompassActivity extends Activity {
    public CompassView compassView;
    public boolean calibrationWarningShown;
    public float[] gravity;
    public float[] geomagnetic;
    public int screenRotation;
    public final float[] rotationSum = new float[16];
    public int sampleCount;
    final OrientationSensorListener sensorListener = new OrientationSensorListener(this, 0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compassView = new CompassView(this);
        setContentView(compassView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a screen turned while the activity was away is picked up
        // before any new events arrive.
        screenRotation = getWindowManager().getDefaultDisplay().getRotation();
        // Registration runs after the view exists, because onCreate always comes before onResume.
        registerOrientation(this, sensorListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorListener);
    }

    /** Feeds the accelerometer and the magnetometer to the listener. */
    static void registerOrientation(Activity activity, OrientationSensorListener listener) {
        // The main screen also calls this with its own listener, so both screens register the same
        // two sensors at the same rate.
        SensorManager sensors = (SensorManager) activity.getSystemService(SENSOR_SERVICE);
        for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD }) {
            Sensor sensor = sensors.getDefaultSensor(type);
            // A device lacking one of the sensors gets no events of that type, and no error is
            // raised.
            if (sensor != null)
                sensors.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }
}
