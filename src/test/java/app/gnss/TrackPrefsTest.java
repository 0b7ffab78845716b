/*
 * Runs save, find, index, update and delete of stored waypoints under Robolectric, once with the
 * HighPrecision preference off and once on, so that both storage layouts must read back what was
 * written.
 */
package app.gnss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackPrefsTest {
    final Context context = RuntimeEnvironment.getApplication();

    static Waypoint waypoint(String name, double lat, double lon) {
        Waypoint wp = new Waypoint();
        wp.name = name;
        wp.lat = lat;
        wp.lon = lon;
        wp.alt = 12.345;
        return wp;
    }

    @Test
    public void saveFindUpdateDeleteInBothLayouts() {
        for (boolean highPrecision : new boolean[] { false, true }) {
            // Starts each round empty, since the second round reuses the preference stores the
            // first round filled.
            TrackPrefs.clearWaypoints(context, true);
            context.getSharedPreferences("WaypointPref", 0).edit().putBoolean("HighPrecision", highPrecision).commit();
            TrackPrefs.saveWaypoint(context, waypoint("A", -33.12345678, 151.5));
            TrackPrefs.saveWaypoint(context, waypoint("B", 1, 2));
            TrackPrefs.saveWaypoint(context, waypoint("A", 3, 4));
            // "A" was saved twice; the lookup by name returns the first one, at -33.12345678.
            Waypoint a = TrackPrefs.findWaypoint(context, "A");
            // Without high precision latitude holds to about 1e-5 but altitude 12.345 comes back
            // exact; with it latitude holds to 1e-9 and altitude is rounded to 12.35.
            assertEquals(-33.12345678, a.lat, highPrecision ? 1e-9 : 1e-5);
            assertEquals(highPrecision ? 12.35 : 12.345, a.alt, 1e-5);

            int index = TrackPrefs.indexOfWaypoint(context, "B");
            assertEquals(1, index);
            TrackPrefs.updateWaypoint(context, index, waypoint("B", 5, 6));
            assertEquals(6, TrackPrefs.findWaypoint(context, "B").lon, 1e-9);

            TrackPrefs.deleteWaypoint(context, "A");
            // One waypoint is left, so no "A" survives deleteWaypoint.
            assertEquals(1, TrackPrefs.getWaypointCount(context, true));
            assertNull(TrackPrefs.findWaypoint(context, "A"));
            assertEquals("B", TrackPrefs.loadWaypoints(context, true).get(0).name);
        }
    }
}
