/*
 * Drives the main screen through simulated fixes and menu items: position, altitude and distance
 * text in imperial units, the GPS-off prompt and its opt-out, grid versus lat/lon output, a stored
 * custom coordinate system, the exit question, the torch on and off, a camera that rejects flash
 * off, clearing the reference set and the full-version link. menu() maps a title to its item id by
 * position in HandyGPSFreeActivity.MENU, so the tests depend on that array's order.
 */
package norvolin.handygps;

import static norvolin.handygps.AppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;

import app.gnss.TrackPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class HandyGPSFreeActivityTest {
    static int menu(String title) {
        // Gives -1 when no entry has the title.
        return java.util.Arrays.asList(HandyGPSFreeActivity.MENU).indexOf(title);
    }

    @Test
    public void fixShowsPositionAltitudeAndWaypointInFeet() {
        tower();
        prefs().edit().putBoolean("MetricUnits", false)
                .putFloat("GPSAltCorrection", 10f).commit();
        HandyGPSFreeActivity activity = start(true);
        fix(-33.8568, 151.2153, 20);
        assertEquals("Lat 33.856800\u00b0 S", text(activity, R.id.coordA));
        assertEquals("Lon 151.215300\u00b0 E", text(activity, R.id.coordB));
        assertEquals("56H", text(activity, R.id.utmZone));
        // 20 m from the fix plus the 10 m correction is 30 m, about 98.4 ft, shown as 98; for the
        // waypoint, 1109 m over 1609.344 m per mile is 0.689, shown as 0.69.
        assertEquals("Altitude 98 ft", text(activity, R.id.altitudeText));
        // 0.01 degrees of latitude due north: 1109 m, 3639 ft
        assertEquals("Tower: 0.69 miles, N (0\u00b0)", text(activity, R.id.waypointText));
    }

    @Test
    public void gpsOffMessageOpensSettingsOrIsSilenced() {
        HandyGPSFreeActivity activity = start(false);
        // Starting with GPS off opens a prompt at once; its positive button leads to the system
        // location settings.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        start(false);
        // The negative button stores ShowGPSStartMessage as false, so the third start opens no
        // prompt and the newest dialog is still this one.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs().getBoolean("ShowGPSStartMessage", true));
        AlertDialog shown = dialog();
        start(false);
        assertEquals(shown, dialog());
    }

    @Test
    public void coordinateFormatSwitchesBetweenGridAndLatLon() {
        HandyGPSFreeActivity activity = start(true);
        fix(-33.8568, 151.2153, 0);
        shadowOf(activity).clickMenuItem(menu("Coordinate format"));
        // Negative picks grid output in whole metres: 334900.570 and 6252288.753 round to 334901
        // and 6252289.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("E 334901", text(activity, R.id.coordA));
        assertEquals("N 6252289", text(activity, R.id.coordB));
        shadowOf(activity).clickMenuItem(menu("Coordinate format"));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.useLatLon);
        assertEquals("Lat 33.856800\u00b0 S", text(activity, R.id.coordA));
    }

    @Test
    public void customCoordinateSystemIsShown() {
        // Stores a named system whose values give the same easting as the zone 56 UTM projection
        // of this point.
        HandyGPSFreeActivity.setCoordinateSystem(app(), "WGS84 south", 6378137.0, 298.257223563, 0, 0, 0,
                0, 0, 0, 0, 500000.0, 10000000.0, 0.9996, 0.0, 0.0, false);
        prefs().edit().putBoolean("UseLatLon", false).commit();
        HandyGPSFreeActivity activity = start(true);
        fix(-33.8568, 151.2153, 0);
        assertEquals("WGS84 south", text(activity, R.id.datumText));
        assertEquals("E 334901", text(activity, R.id.coordA));
    }

    @Test
    public void backAsksBeforeExit() {
        HandyGPSFreeActivity activity = start(true);
        activity.onBackPressed();
        assertTrue(dialog().isShowing());
        assertEquals("Yes", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The question keeps the activity alive until it is answered.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fixedLayoutDialogShowsItsPinnedLayout() {
        app.gnss.FixedLayoutDialog fixed = new app.gnss.FixedLayoutDialog(start(true));
        fixed.show();
        assertTrue(fixed.isShowing());
    }

    @Test
    public void torchTurnsOnAndOff() {
        HandyGPSFreeActivity activity = start(true);
        shadowOf(activity).clickMenuItem(menu("Torch"));
        // The first positive turns the torch on: a camera is opened, its flash mode set to torch
        // and its preview started.
        click(AlertDialog.BUTTON_POSITIVE);
        assertNotNull(activity.camera);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
        assertTrue(shadowOf(activity.camera).isPreviewing());
        Camera camera = activity.camera;
        // The second positive turns it off, stopping the preview and clearing both camera and
        // surfaceHolder.
        click(AlertDialog.BUTTON_POSITIVE);
        assertNull(activity.camera);
        assertNull(activity.surfaceHolder);
        assertFalse(shadowOf(camera).isPreviewing());
    }

    /** A camera that refuses to turn its flash off. */
    @Implements(Camera.class)
    public static class FlashOffRefused extends ShadowCamera {
        @Implementation
        @Override
        protected void setParameters(Camera.Parameters parameters) {
            // Throws only for flash mode off, so turning the torch on still works.
            if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters.getFlashMode()))
                throw new RuntimeException("setParameters failed");
            super.setParameters(parameters);
        }
    }

    @Test
    @Config(shadows = FlashOffRefused.class)
    public void torchOffReleasesACameraThatRefusesFlashOff() {
        HandyGPSFreeActivity activity = start(true);
        shadowOf(activity).clickMenuItem(menu("Torch"));
        click(AlertDialog.BUTTON_POSITIVE);
        Camera camera = activity.camera;
        click(AlertDialog.BUTTON_POSITIVE);
        assertNull(activity.camera);
        // Even though setting the flash off throws, the camera is released and the field cleared.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void clearReferenceSetAndFullVersion() {
        // Writes counts straight into the reference stores, so there is something to clear without
        // loading files.
        app().getSharedPreferences("RefWaypointPref", 0).edit().putInt("NofWaypoints", 3).commit();
        app().getSharedPreferences("RefBreadcrumbPref", 0).edit().putInt("NofBreadcrumbs", 5).commit();
        HandyGPSFreeActivity activity = start(true);
        shadowOf(activity).clickMenuItem(menu("Clear reference set"));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, TrackPrefs.getWaypointCount(app(), false));
        assertEquals(0, TrackPrefs.getBreadcrumbCount(app(), false));
        shadowOf(activity).clickMenuItem(menu("Full version"));
        click(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The link's id parameter is the app's package name.
        assertTrue(store.getDataString().endsWith("id=norvolin.handygps"));
    }
}
