/*
 * Robolectric tests for the waypoint list dialog. withWaypoints saves three waypoints, with Alpha
 * as the previous one and Bravo as the current one, and opens the list. The tests then run the
 * find, go back, delete, go to, save and show-on-map actions through the dialogs and check the
 * stored preferences, the toasts and the screens that follow. Clicks go to whichever dialog
 * AppFixture reports as latest, so each click assumes the dialog the one before it opened.
 */
package norvolin.handygps;

import static norvolin.handygps.AppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import app.gnss.TrackPrefs;
import app.gnss.Waypoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WaypointListTest {
    static HandyGPSFreeActivity withWaypoints() {
        TrackPrefs.clearWaypoints(app(), true);
        for (String name : new String[] { "Alpha", "Bravo", "Charlie" }) {
            Waypoint wp = new Waypoint();
            wp.name = name;
            // Integer division by name length puts Alpha and Bravo at -33.5 and Charlie at -33.7,
            // which is the -33.500000 checked on the map screen.
            wp.lat = -33 - name.length() / 10.0;
            wp.lon = 151;
            TrackPrefs.saveWaypoint(app(), wp);
        }
        prefs().edit().putString("PreviousWaypoint", "Alpha").putString("CurrentWaypoint", "Bravo").commit();
        HandyGPSFreeActivity activity = start(true);
        shadowOf(activity).clickMenuItem(HandyGPSFreeActivityTest.menu("Waypoints"));
        return activity;
    }

    static void find(String name) {
        // The neutral button opens the find dialog, and the positive button there runs the search.
        click(AlertDialog.BUTTON_NEUTRAL);
        ((EditText) dialog().findViewById(R.id.findname)).setText(name);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void listOpensAtCurrentFindsByNameAndGoesBack() {
        withWaypoints();
        // The list opens with the current waypoint, Bravo, checked at position 1.
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        // Lowercase "charlie" still finds Charlie at position 2, so the name match ignores case.
        find("charlie");
        assertEquals(2, dialog().getListView().getCheckedItemPosition());
        // The negative button returns the check to the current waypoint, not to the found one.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        find("Delta");
        assertEquals("Delta not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteMakesThePreviousWaypointCurrent() {
        HandyGPSFreeActivity activity = withWaypoints();
        // Picks Bravo, then action 0 in the item dialog deletes it.
        shadowOf(dialog()).clickOnItem(1);
        shadowOf(dialog()).clickOnItem(0);
        assertNull(TrackPrefs.findWaypoint(app(), "Bravo"));
        assertEquals(2, activity.waypoints.size());
        // Deleting the current waypoint makes the stored previous one, Alpha, current.
        assertEquals("Alpha", text(activity, R.id.waypointText));
    }

    @Test
    public void goToSaveAndShowOnMap() {
        HandyGPSFreeActivity activity = withWaypoints();
        shadowOf(dialog()).clickOnItem(2);
        // Action 2 on Charlie makes it the current waypoint.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("Charlie", prefs().getString("CurrentWaypoint", ""));
        shadowOf(activity).clickMenuItem(HandyGPSFreeActivityTest.menu("Waypoints"));
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(1);
        // Action 1 (save) offers the waypoint name plus ".kml" as the file name.
        assertEquals("Alpha.kml", ((EditText) dialog().findViewById(R.id.saveFileName)).getText().toString());

        prefs().edit().putBoolean("AutoCentreMap", true).commit();
        shadowOf(activity).clickMenuItem(HandyGPSFreeActivityTest.menu("Waypoints"));
        shadowOf(dialog()).clickOnItem(0);
        // Action 3 opens the map, and it turns AutoCentreMap off first so the map stays on the
        // waypoint, with a toast saying so.
        shadowOf(dialog()).clickOnItem(3);
        assertFalse(prefs().getBoolean("AutoCentreMap", true));
        assertEquals("The auto-centre option has been turned off.", ShadowToast.getTextOfLatestToast());
        Intent map = shadowOf(activity).getNextStartedActivity();
        HandyGPSMapActivity screen = Robolectric.buildActivity(HandyGPSMapActivity.class, map).setup().get();
        assertEquals("Map centre: Alpha\n-33.500000, 151.000000", text(screen, R.id.mapCentre));
    }

    @Test
    public void longPressOnPositionOpensMapThere() {
        HandyGPSFreeActivity activity = start(true);
        activity.findViewById(R.id.positionBox).performLongClick();
        // A long press before any fix gives only a toast, with no map opened.
        assertEquals("No GPS fix yet", ShadowToast.getTextOfLatestToast());
        fix(-33.8568, 151.2153, 0);
        activity.findViewById(R.id.positionBox).performLongClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        HandyGPSMapActivity screen = Robolectric.buildActivity(HandyGPSMapActivity.class, map).setup().get();
        // The expected longitude is 151.215302 rather than 151.2153, so this check pins the exact
        // text the map shows.
        assertEquals("Map centre: Current position\n-33.856800, 151.215302", text(screen, R.id.mapCentre));
    }
}
