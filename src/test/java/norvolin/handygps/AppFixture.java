/*
 * Test helpers shared by the app's Robolectric tests. They grant location permission, set the GPS
 * provider on or off and start the main activity, feed simulated fixes, store a known current
 * waypoint, and reach the newest dialog, its buttons and on-screen text. Helpers that cause posted
 * work, fix and click, idle the main looper before returning so that assertions see the finished
 * result.
 */
package norvolin.handygps;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.gnss.TrackPrefs;
import app.gnss.Waypoint;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the main screen as a user would and drives its fixes and dialogs. */
public final class AppFixture {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static HandyGPSFreeActivity start(boolean gpsOn) {
        // Permission and provider state are set before setupActivity, which runs the activity
        // through create, start and resume, so it sees them from its first callback.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        return Robolectric.setupActivity(HandyGPSFreeActivity.class);
    }

    /** Stores "Tower", 0.01 degrees (1109 m) north of the tests' fixes, as the current waypoint. */
    public static void tower() {
        Waypoint wp = new Waypoint();
        wp.name = "Tower";
        wp.lat = -33.8468;
        wp.lon = 151.2153;
        // Empties the set read with true, so "Tower" is its only waypoint and a lookup by name
        // finds this one.
        TrackPrefs.clearWaypoints(app(), true);
        TrackPrefs.saveWaypoint(app(), wp);
        prefs().edit().putString("CurrentWaypoint", "Tower").commit();
    }

    public static void fix(double lat, double lon, double alt) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAltitude(alt);
        fix.setTime(System.currentTimeMillis());
        // The shadow delivers the fix to registered listeners; the idle below lets any work they
        // post finish.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    public static void idle() {
        // Runs every task queued on the main looper, such as location callbacks and button
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog dialog() {
        // Returns whichever dialog was shown last, so after a click that opens a follow-up dialog
        // this is the new one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Clicks a button of the newest dialog. */
    public static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    public static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
