/*
 * Turns accelerometer and magnetometer readings into a compass direction for one of three screens,
 * selected by mode. Each reading is smoothed by a low-pass filter into the gravity or geomagnetic
 * array held by the owning activity. Once both arrays exist, a rotation matrix is built from them
 * and converted to orientation angles. The compass and goto screens remap the matrix for the
 * screen rotation and average fifteen matrices before publishing. The main screen turns every
 * reading into a heading with declination applied, folded toward 0 to 360. Magnetic accuracy below
 * high can show a one-time calibration warning on the compass and goto screens.
 */
package app.gnss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.Surface;

import norvolin.handygps.CompassActivity;
import norvolin.handygps.HandyGPSFreeActivity;
import norvolin.handygps.HandyGPSGotoActivity;

public final class OrientationSensorListener implements SensorEventListener {

    // 0: compass screen, 1: main screen, otherwise: goto screen
    public final int mode;
    /**
     * Cast to CompassActivity, HandyGPSFreeActivity or HandyGPSGotoActivity according to mode, and
     * a mismatched pair fails with ClassCastException at the first cast. All filtered readings,
     * sums and counters live on that activity.
     */
    public final Activity activity;

    public OrientationSensorListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only magnetic-field accuracy is handled, and mode 1 ignores accuracy changes entirely.
        switch (this.mode) {
            case 0:
                if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    CompassActivity compassActivity = (CompassActivity) this.activity;
                    CompassView compassView = compassActivity.compassView;
                    if (compassView != null) {
                        // The compass view keeps the latest accuracy, whatever its level.
                        compassView.accuracy = accuracy;
                    }
                    // Any level below SENSOR_STATUS_ACCURACY_HIGH, medium included, can trigger
                    // the warning.
                    if (accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                        boolean showWarning = PreferenceManager.getDefaultSharedPreferences(compassActivity.getApplicationContext()).getBoolean("ShowCompassWarning", true);
                        // The warning is shown at most once per activity because
                        // calibrationWarningShown is set after showing. It also needs the view for
                        // its context and needs the ShowCompassWarning preference, which defaults
                        // to true.
                        if (!compassActivity.calibrationWarningShown && compassActivity.compassView != null && showWarning) {
                            new AlertDialog.Builder(compassActivity.compassView.getContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Calibration required").setMessage("Your magnetic field sensor may need calibration.\n\nMove the phone in a figure-eight pattern and/or rotate it on each 3D axis in turn.").setPositiveButton("OK", new DialogButtonListener(3)).show();
                            compassActivity.calibrationWarningShown = true;
                        }
                    }
                }
                return;
            case 1:
                return;
            default:
                // The goto screen stores no accuracy value; it only shows the same once-only
                // warning, built on the activity's dialogContext.
                if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                    HandyGPSGotoActivity handyGPSGotoActivity = (HandyGPSGotoActivity) this.activity;
                    boolean showWarning = PreferenceManager.getDefaultSharedPreferences(handyGPSGotoActivity.getApplicationContext()).getBoolean("ShowCompassWarning", true);
                    if (!handyGPSGotoActivity.calibrationWarningShown && showWarning) {
                        new AlertDialog.Builder(handyGPSGotoActivity.dialogContext).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Calibration required").setMessage("Your magnetic field sensor may need calibration.\n\nMove the phone in a figure-eight pattern and/or rotate it on each 3D axis in turn.").setPositiveButton("OK", new DialogButtonListener(21)).show();
                        handyGPSGotoActivity.calibrationWarningShown = true;
                    }
                }
                return;
        }
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        switch (this.mode) {
            case 0: {
                int type = sensorEvent.sensor.getType();
                CompassActivity compassActivity = (CompassActivity) this.activity;
                // Accelerometer and magnetic field readings are both low-pass filtered
                if (type == Sensor.TYPE_ACCELEROMETER) {
                    // The sample is cloned so the stored array never aliases the event's buffer,
                    // which the platform may reuse.
                    float[] values = sensorEvent.values.clone();
                    float[] gravity = compassActivity.gravity;
                    // The first reading, with no stored array, is kept unfiltered and becomes the
                    // starting value.
                    if (gravity != null) {
                        for (int i = 0; i < values.length; i++) {
                            float previous = gravity[i];
                            // Moves 3% of the way toward the new sample: previous 9.00 and sample
                            // 10.00 give 9.03, so a sudden change takes many readings to show
                            // fully.
                            gravity[i] = (values[i] - previous) * 0.03f + previous;
                        }
                        values = gravity;
                    }
                    compassActivity.gravity = values;
                } else {
                    // Events from other sensor types return before any orientation work.
                    if (sensorEvent.sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
                        return;
                    }
                    float[] values = sensorEvent.values.clone();
                    float[] geomagnetic = compassActivity.geomagnetic;
                    if (geomagnetic != null) {
                        for (int i = 0; i < values.length; i++) {
                            float previous = geomagnetic[i];
                            geomagnetic[i] = (values[i] - previous) * 0.03f + previous;
                        }
                        values = geomagnetic;
                    }
                    compassActivity.geomagnetic = values;
                }
                float[] gravity = compassActivity.gravity;
                // Orientation is computed only after both an accelerometer reading and a
                // magnetometer reading have arrived.
                if (gravity != null) {
                    float[] geomagnetic = compassActivity.geomagnetic;
                    if (geomagnetic != null) {
                        // A 16-element array makes getRotationMatrix fill a 4x4 matrix; the
                        // inclination matrix is not requested.
                        float[] rotationMatrix = new float[16];
                        float[] orientation = new float[3];
                        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
                        int screenRotation = compassActivity.screenRotation;
                        // Remaps the axes for the screen rotation; no rotation leaves them as they are.
                        if (screenRotation == Surface.ROTATION_90) {
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, rotationMatrix);
                        } else if (screenRotation == Surface.ROTATION_180) {
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Y, rotationMatrix);
                        } else if (screenRotation == Surface.ROTATION_270) {
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);
                        }
                        // average 15 rotation matrices before updating the view
                        for (int i = 0; i < 16; i++) {
                            float[] rotationSum = compassActivity.rotationSum;
                            // Each call adds one fifteenth of the new matrix to the activity's
                            // running sum, so after fifteen calls the sum is the element-wise
                            // mean.
                            rotationSum[i] = (rotationMatrix[i] / 15.0f) + rotationSum[i];
                        }
                        // On the fifteenth sample the mean is turned into angles and both the sum
                        // and the counter are reset, so the view updates once per fifteen readings
                        // of either sensor.
                        if (++compassActivity.sampleCount >= 15) {
                            SensorManager.getOrientation(compassActivity.rotationSum, orientation);
                            compassActivity.sampleCount = 0;
                            for (int i = 0; i < 16; i++) {
                                compassActivity.rotationSum[i] = 0.0f;
                            }
                            // getOrientation returns radians with azimuth in -pi to pi, so these
                            // degrees run from -180 to 180.
                            float azimuth = (float) Math.toDegrees(orientation[0]);
                            float pitch = (float) Math.toDegrees(orientation[1]);
                            float roll = (float) Math.toDegrees(orientation[2]);
                            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(compassActivity.getApplicationContext());
                            float declination = defaultSharedPreferences.getFloat("MagDeclination", 0.0f);
                            // Declination is added only when the MagneticCompass preference is
                            // false, so by default the azimuth stays magnetic. No wrap follows:
                            // -178 plus 5 gives -173, and 178 plus 5 gives 183.
                            if (!defaultSharedPreferences.getBoolean("MagneticCompass", true)) {
                                azimuth += declination;
                            }
                            CompassView compassView = compassActivity.compassView;
                            compassView.azimuth = azimuth;
                            compassView.pitch = pitch;
                            compassView.roll = roll;
                            // invalidate asks for a redraw with the new angles.
                            compassView.invalidate();
                        }
                    }
                }
                return;
            }
            case 1: {
                int type = sensorEvent.sensor.getType();
                HandyGPSFreeActivity handyGPSFreeActivity = (HandyGPSFreeActivity) this.activity;
                if (type == Sensor.TYPE_ACCELEROMETER) {
                    float[] values = sensorEvent.values.clone();
                    float[] gravity = handyGPSFreeActivity.gravity;
                    if (gravity != null) {
                        for (int i = 0; i < values.length; i++) {
                            float previous = gravity[i];
                            gravity[i] = (values[i] - previous) * 0.03f + previous;
                        }
                        values = gravity;
                    }
                    handyGPSFreeActivity.gravity = values;
                } else {
                    if (sensorEvent.sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
                        return;
                    }
                    float[] values = sensorEvent.values.clone();
                    float[] geomagnetic = handyGPSFreeActivity.geomagnetic;
                    if (geomagnetic != null) {
                        for (int i = 0; i < values.length; i++) {
                            float previous = geomagnetic[i];
                            geomagnetic[i] = (values[i] - previous) * 0.03f + previous;
                        }
                        values = geomagnetic;
                    }
                    handyGPSFreeActivity.geomagnetic = values;
                }
                float[] gravity = handyGPSFreeActivity.gravity;
                if (gravity != null) {
                    float[] geomagnetic = handyGPSFreeActivity.geomagnetic;
                    if (geomagnetic != null) {
                        // The main screen neither averages nor follows screen rotation, so every
                        // reading yields a new heading.
                        float[] rotationMatrix = new float[16];
                        float[] orientation = new float[3];
                        float[] remapped = new float[16];
                        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
                        // Remaps into a separate array, mapping the device Y axis onto world Z,
                        // the remap used for a device held upright rather than flat.
                        SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
                        SensorManager.getOrientation(remapped, orientation);
                        float azimuth = (float) Math.toDegrees(orientation[0]);
                        float declination = PreferenceManager.getDefaultSharedPreferences(handyGPSFreeActivity.getApplicationContext()).getFloat("MagDeclination", 0.0f);
                        // Declination is always added here, and the sum is folded once: -170 plus
                        // 5 gives -165, then 195, and 362 gives 2. Exactly 360 stays 360 because
                        // the test is strictly greater.
                        float heading = azimuth + declination;
                        if (heading > 360.0f) {
                            heading -= 360.0f;
                        }
                        if (heading < 0.0f) {
                            heading += 360.0f;
                        }
                        handyGPSFreeActivity.heading = heading;
                    }
                }
                return;
            }
            default: {
                int type = sensorEvent.sensor.getType();
                HandyGPSGotoActivity handyGPSGotoActivity = (HandyGPSGotoActivity) this.activity;
                if (type == Sensor.TYPE_ACCELEROMETER) {
                    float[] values = sensorEvent.values.clone();
                    // The goto screen filters both sensors exactly as the compass screen does.
                    float[] gravity = handyGPSGotoActivity.gravity;
                    if (gravity != null) {
                        for (int i = 0; i < values.length; i++) {
                            float previous = gravity[i];
                            gravity[i] = (values[i] - previous) * 0.03f + previous;
                        }
                        values = gravity;
                    }
                    handyGPSGotoActivity.gravity = values;
                } else {
                    if (sensorEvent.sensor.getType() != Sensor.TYPE_MAGNETIC_FIELD) {
                        return;
                    }
                    float[] values = sensorEvent.values.clone();
                    float[] geomagnetic = handyGPSGotoActivity.geomagnetic;
                    if (geomagnetic != null) {
                        for (int i = 0; i < values.length; i++) {
                            float previous = geomagnetic[i];
                            geomagnetic[i] = (values[i] - previous) * 0.03f + previous;
                        }
                        values = geomagnetic;
                    }
                    handyGPSGotoActivity.geomagnetic = values;
                }
                float[] gravity = handyGPSGotoActivity.gravity;
                if (gravity != null) {
                    float[] geomagnetic = handyGPSGotoActivity.geomagnetic;
                    if (geomagnetic != null) {
                        float[] rotationMatrix = new float[16];
                        float[] orientation = new float[3];
                        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
                        int screenRotation = handyGPSGotoActivity.screenRotation;
                        if (screenRotation == Surface.ROTATION_90) {
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, rotationMatrix);
                        } else if (screenRotation == Surface.ROTATION_180) {
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Y, rotationMatrix);
                        } else if (screenRotation == Surface.ROTATION_270) {
                            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);
                        }
                        // average 15 rotation matrices before updating the azimuth
                        for (int i = 0; i < 16; i++) {
                            float[] rotationSum = handyGPSGotoActivity.rotationSum;
                            rotationSum[i] = (rotationMatrix[i] / 15.0f) + rotationSum[i];
                        }
                        // After fifteen samples only the azimuth is published, in -180 to 180
                        // degrees, with no declination, pitch or roll.
                        if (++handyGPSGotoActivity.sampleCount >= 15) {
                            SensorManager.getOrientation(handyGPSGotoActivity.rotationSum, orientation);
                            handyGPSGotoActivity.sampleCount = 0;
                            for (int i = 0; i < 16; i++) {
                                handyGPSGotoActivity.rotationSum[i] = 0.0f;
                            }
                            handyGPSGotoActivity.azimuth = (float) Math.toDegrees(orientation[0]);
                        }
                    }
                }
                return;
            }
        }
    }
}
