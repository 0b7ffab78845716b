/*
 * Exercises the main screen's dialogs with a fix and stored waypoints: entering coordinates by
 * hand or from the clipboard in lat/lon and AGD66 grid, picking and saving a coordinate system,
 * copying a waypoint's coordinates, setting its height from a vertical angle, adding a waypoint
 * where two bearings meet, the altitude correction, and saving a waypoint to KML with a replace
 * warning. Most steps fill fields through type(), which targets the newest dialog, and press
 * buttons through click(), which idles the looper so toasts, follow-up dialogs and stored values
 * exist before the checks.
 */
package norvolin.handygps;

import static norvolin.handygps.AppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.os.Environment;
import android.widget.EditText;

import app.gnss.TrackPrefs;
import app.gnss.Waypoint;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {
    static int menu(String title) {
        return HandyGPSFreeActivityTest.menu(title);
    }

    static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** A main screen with a fix at 100 m and the current waypoint "Tower" 0.01 degrees north. */
    static HandyGPSFreeActivity withTower() {
        tower();
        HandyGPSFreeActivity activity = start(true);
        fix(-33.8568, 151.2153, 100);
        return activity;
    }

    @Test
    public void enterCoordinatesPasteAndRefuseBadInput() {
        HandyGPSFreeActivity activity = start(true);
        shadowOf(activity).clickMenuItem(menu("Enter coordinates"));
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        // A paste needs two comma-separated values; a single value is refused with a toast.
        clipboard.setText("12.5");
        dialog().findViewById(R.id.coordPasteButton).performClick();
        assertEquals("Expecting two values separated by a comma", ShadowToast.getTextOfLatestToast());
        // The third value 40 is ignored, and the second, without its leading space, fills the B
        // field.
        clipboard.setText("-33.5, 151.25, 40");
        dialog().findViewById(R.id.coordPasteButton).performClick();
        assertEquals("151.25", ((EditText) dialog().findViewById(R.id.coordBText)).getText().toString());
        // OK stores the point as "Entered 1" and makes it the current waypoint.
        dialog().findViewById(R.id.coordOkButton).performClick();
        Waypoint wp = TrackPrefs.findWaypoint(app(), "Entered 1");
        assertEquals(-33.5, wp.lat, 1e-9);
        assertEquals("Entered 1", prefs().getString("CurrentWaypoint", ""));

        shadowOf(activity).clickMenuItem(menu("Enter coordinates"));
        type(R.id.coordAText, "north");
        dialog().findViewById(R.id.coordOkButton).performClick();
        assertEquals("Coordinates invalid. Must be numbers", ShadowToast.getTextOfLatestToast());
        // The rejected entry stores nothing, so there is still one waypoint.
        assertEquals(1, TrackPrefs.getWaypointCount(app(), true));
    }

    @Test
    public void enterGridCoordinatesInAgd66() {
        prefs().edit().putBoolean("UseLatLon", false).putString("Datum", "AGD66").commit();
        HandyGPSFreeActivity activity = start(true);
        // The fix lies in zone 56, as (150 + 180) / 6 + 1 = 56, the zone of the grid values typed
        // below.
        fix(-30, 150, 0);
        shadowOf(activity).clickMenuItem(menu("Enter coordinates"));
        type(R.id.coordAText, "334796");
        type(R.id.coordBText, "6252099");
        // These AGD66 values are about 105 m less in easting and 190 m less in northing than the
        // WGS84 UTM ones in CoordSystemTest, yet convert to the same latitude and longitude.
        dialog().findViewById(R.id.coordOkButton).performClick();
        Waypoint wp = TrackPrefs.findWaypoint(app(), "Entered 1");
        assertEquals(-33.8568, wp.lat, 1e-5);
        assertEquals(151.2153, wp.lon, 1e-5);
    }

    @Test
    public void coordinateSystemPresetsAndSave() throws Exception {
        HandyGPSFreeActivity activity = start(true);
        fix(-33.8568, 151.2153, 0);
        shadowOf(activity).clickMenuItem(menu("Coordinate system"));
        AlertDialog form = dialog();
        assertEquals("6378137", ((EditText) form.findViewById(R.id.csSemiMajorAxis)).getText().toString());
        form.findViewById(R.id.csPresets).performClick();
        AlertDialog chooser = dialog();
        // Clicks one preset row in the chooser by its numeric view id; the next assertion shows
        // that it sets Datum to Custom.
        chooser.findViewById(0x7f09009f).performClick();
        assertEquals("Custom", prefs().getString("Datum", ""));
        // Positive on the form, now the newest dialog, closes it together with the chooser.
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(chooser.isShowing());
        assertFalse(form.isShowing());
        assertEquals("WGS84 south", text(activity, R.id.datumText));

        shadowOf(activity).clickMenuItem(menu("Coordinate system"));
        assertEquals("WGS84 south", ((EditText) dialog().findViewById(R.id.csName)).getText().toString());
        dialog().findViewById(R.id.csSave).performClick();
        // Save proposes the system's name plus ".hgd".
        assertEquals("WGS84 south.hgd", ((EditText) dialog().findViewById(R.id.txt_filename)).getText().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        String saved = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "WGS84 south.hgd").toPath()));
        // The file holds key=value lines with doubles in Double.toString form, so 10000000 is
        // written as 1.0E7.
        assertTrue(saved, saved.contains("falseNorthing=1.0E7\n"));
        assertTrue(saved, saved.contains("fixedCentralMeridian=false\n"));
    }

    @Test
    public void copyCoordinatesInLatLonAndInAgdGrid() {
        HandyGPSFreeActivity activity = withTower();
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        activity.findViewById(R.id.waypointText).performClick();
        // Positive copies latitude and longitude with six decimals and hemisphere letters, then
        // the name.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("33.846800\u00b0 S, 151.215300\u00b0 E, Tower", clipboard.getText().toString());
        prefs().edit().putBoolean("UseLatLon", false).putString("Datum", "AGD66").commit();
        // Preferences were changed outside the UI, so showPosition is called to redraw with them
        // before copying.
        activity.showPosition();
        activity.findViewById(R.id.waypointText).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // The grid copy is a six-digit easting, a seven-digit northing, datum and zone in
        // brackets, then the name.
        assertTrue(clipboard.getText().toString(), clipboard.getText().toString().matches("\\d{6}, \\d{7} \\(AGD66 Zone 56 S\\), Tower"));
    }

    @Test
    public void verticalAngleSetsWaypointAltitude() {
        HandyGPSFreeActivity activity = withTower();
        activity.findViewById(R.id.waypointText).performClick();
        // Neutral on the waypoint dialog opens the vertical-angle entry.
        click(AlertDialog.BUTTON_NEUTRAL);
        type(R.id.angleText, "up");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Angle invalid. Must be a number", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.waypointText).performClick();
        click(AlertDialog.BUTTON_NEUTRAL);
        type(R.id.angleText, "45");
        click(AlertDialog.BUTTON_POSITIVE);
        // 100 m plus the 1109 m horizontal distance times tan 45
        assertEquals(1209, TrackPrefs.findWaypoint(app(), "Tower").alt, 1);
    }

    /**
     * Opens Intersection, fills the name and the bearingHere and bearingWaypoint fields, then
     * confirms.
     */
    static void intersection(HandyGPSFreeActivity activity, String name, String bearingHere, String bearingWaypoint) {
        shadowOf(activity).clickMenuItem(menu("Intersection"));
        type(R.id.intersectionName, name);
        type(R.id.bearingHere, bearingHere);
        type(R.id.bearingWaypoint, bearingWaypoint);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void intersectionAddsWaypointWhereBearingsMeet() {
        HandyGPSFreeActivity activity = withTower();
        intersection(activity, "Tower", "45", "135");
        // A name already in use is refused with a dialog rather than a toast.
        assertEquals("Cannot create waypoint", shadowOf(dialog()).getTitle().toString());
        intersection(activity, "Hill", "45", "x");
        assertEquals("Error in entered bearing", ShadowToast.getTextOfLatestToast());
        intersection(activity, "Hill", "45", "225");
        // 45 and 225 differ by 180 degrees, so the two lines never cross.
        assertEquals("The bearings are parallel and do not meet", ShadowToast.getTextOfLatestToast());
        intersection(activity, "Hill", "45", "135");
        // a right angle at the hill, about 45 degrees from both ends of the 1109 m base (the
        // bearings are grid bearings, a degree off true here): about 784 m from each
        Waypoint hill = TrackPrefs.findWaypoint(app(), "Hill");
        // 784² × 2 is 1,229,312 against 1109² = 1,229,881, inside the 2000 tolerance, which
        // confirms a right angle at the hill.
        float[] here = new float[1], tower = new float[1];
        android.location.Location.distanceBetween(-33.8568, 151.2153, hill.lat, hill.lon, here);
        android.location.Location.distanceBetween(-33.8468, 151.2153, hill.lat, hill.lon, tower);
        assertEquals(784, here[0], 20);
        assertEquals(784, tower[0], 20);
        assertEquals(1109 * 1109, here[0] * here[0] + tower[0] * tower[0], 2000);
        // 50 m is the mean of the fix's 100 m and the Tower's unset altitude of 0.
        assertEquals(50, hill.alt, 1e-6);
        // Adding the hill leaves Tower as the current waypoint.
        assertEquals("Tower", prefs().getString("CurrentWaypoint", ""));
    }

    @Test
    public void altitudeCorrectionIsStoredAndShown() {
        HandyGPSFreeActivity activity = withTower();
        shadowOf(activity).clickMenuItem(menu("Altitude correction"));
        type(R.id.GPSCorrectionText, "ten");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Correction value invalid. Must be a number", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(menu("Altitude correction"));
        type(R.id.GPSCorrectionText, "-12");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(-12f, prefs().getFloat("GPSAltCorrection", 0), 0);
        // The 100 m fix plus the -12 m correction gives 88 m.
        assertEquals("Altitude 88 m", text(activity, R.id.altitudeText));
    }

    @Test
    public void saveWaypointAsksBeforeReplacing() throws Exception {
        HandyGPSFreeActivity activity = withTower();
        File file = new File(Environment.getExternalStorageDirectory(), "Tower.kml");
        activity.findViewById(R.id.waypointText).performClick();
        // Negative on the waypoint dialog opens the save dialog, its file name taken from the
        // waypoint.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Tower.kml", ((EditText) dialog().findViewById(R.id.saveFileName)).getText().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        // KML coordinates run longitude, latitude, altitude, and Tower has no altitude set, so 0.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("<coordinates>151.2153,-33.8468,0</coordinates>"));
        // An empty file in its place lets the next write show up in the length.
        assertTrue(file.delete() && file.createNewFile());
        activity.findViewById(R.id.waypointText).performClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        // As the file exists, the first positive only raises a Warning and writes nothing;
        // confirming it writes the file.
        assertEquals(0, file.length());
        assertEquals("Warning", shadowOf(dialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(file.length() > 0);
    }
}
