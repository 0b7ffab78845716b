/*
 * Robolectric tests drive the compass, go-to and main screens with fake accelerometer and
 * magnetometer readings, checking the azimuth and heading each screen shows. The @Before step
 * registers both sensors on the shadow SensorManager and stores a 12° magnetic declination. That
 * 12 is why true-north results read 102 where the magnetic reading is 90. Each test opens a screen
 * through the AppFixture helpers, then pushes readings with feed and asserts on fields or view
 * text.
 */
package norvolin.handygps;

import static norvolin.handygps.AppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Before
    public void sensors() {
        shadowOf(app().getSystemService(SensorManager.class)).addSensor(accelerometer);
        shadowOf(app().getSystemService(SensorManager.class)).addSensor(magnetometer);
        prefs().edit().putFloat("MagDeclination", 12f).commit();
    }

    /** Gravity and then the magnetic field, which points north and down, times times. */
    void feed(float[] gravity, float[] field, int times) {
        SensorManager sensors = app().getSystemService(SensorManager.class);
        // The gravity reading goes out once, before the field readings; times sets how many field
        // readings follow.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(gravity).build());
        for (int i = 0; i < times; i++)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnetometer).setValues(field).build());
    }

    @Test
    public void compassTurnsWithTheSensorsAndWarnsOnce() {
        HandyGPSFreeActivity main = start(true);
        shadowOf(main).clickMenuItem(HandyGPSFreeActivityTest.menu("Compass"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class, intent).setup().get();
        // lying flat, top pointing east
        feed(new float[] { 0, 0, 9.81f }, new float[] { -20, 0, -40 }, 14);
        // Fourteen field readings still leave the azimuth at 0, and the fifteenth moves it to 90,
        // so each reading step in these tests sends 15 field events.
        assertEquals(0, compass.compassView.azimuth, 0);
        feed(new float[] { 0, 0, 9.81f }, new float[] { -20, 0, -40 }, 1);
        assertEquals(90, compass.compassView.azimuth, 0.5);
        // With MagneticCompass off, the expected value is true north: 90 magnetic plus the 12°
        // declination gives 102, after another 15 readings.
        prefs().edit().putBoolean("MagneticCompass", false).commit();
        feed(new float[] { 0, 0, 9.81f }, new float[] { -20, 0, -40 }, 15);
        assertEquals(102, compass.compassView.azimuth, 0.5);

        compass.sensorListener.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        AlertDialog warning = dialog();
        assertTrue(warning.isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(warning.isShowing());
        // A second low-accuracy report must return the same dialog rather than a new one, which is
        // the "warns once" in the test name.
        compass.sensorListener.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(warning, dialog());
    }

    @Test
    public void goToShowsDistanceDirectionAndTurn() {
        tower();
        HandyGPSFreeActivity main = start(true);
        shadowOf(main).clickMenuItem(HandyGPSFreeActivityTest.menu("Waypoints"));
        // Item 0 is the Tower waypoint that tower() created, and action 2 on it opens the go-to
        // screen.
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(2);
        Intent intent = shadowOf(main).getNextStartedActivity();
        HandyGPSGotoActivity screen = Robolectric.buildActivity(HandyGPSGotoActivity.class, intent).setup().get();
        assertEquals("Tower", text(screen, R.id.gotoName));
        fix(-33.8568, 151.2153, 0);
        assertEquals("1.1 km", text(screen, R.id.gotoDistance));
        assertEquals("N (0\u00b0)", text(screen, R.id.gotoDirection));
        // Before any sensor reading the turn is 12° left, the size of the stored declination,
        // while the target bears 0°.
        assertEquals("\u2190 Turn left 12\u00b0", text(screen, R.id.gotoTurn));
        // flat, top pointing east: the tower is to the left
        feed(new float[] { 0, 0, 9.81f }, new float[] { -20, 0, -40 }, 15);
        // Runs the main looper's pending work for 500 ms so the screen's posted updates happen
        // before the assertions.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(90, screen.azimuth, 0.5);
        // A heading of 90 + 12 = 102 with the target due north gives a turn of 102° to the left.
        assertEquals("\u2190 Turn left 102\u00b0", text(screen, R.id.gotoTurn));
    }

    @Test
    public void mainScreenHeadingAddsDeclination() {
        HandyGPSFreeActivity main = start(true);
        // held upright, facing east
        feed(new float[] { 0, 9.81f, 0 }, new float[] { -20, -40, 0 }, 1);
        assertEquals(102, main.heading, 0.5);
        fix(-33.8568, 151.2153, 0);
        assertEquals("Heading E (102\u00b0)", text(main, R.id.headingText));
    }
}
