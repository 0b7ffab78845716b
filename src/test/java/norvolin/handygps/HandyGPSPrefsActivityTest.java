/*
 * Opens the settings screen from the main menu, edits its checkboxes and fields and saves. A
 * declination that is not a number blocks the save and keeps the screen open; a valid form is
 * written to the default preferences under the keys the main screen reads, and the screen
 * finishes.
 */
package norvolin.handygps;

import static norvolin.handygps.AppFixture.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandyGPSPrefsActivityTest {
    @Test
    public void menuOpensSettingsWhichSaveTheKeysTheAppReads() {
        HandyGPSFreeActivity main = AppFixture.start(true);
        shadowOf(main).clickMenuItem(HandyGPSFreeActivityTest.menu("Settings"));
        Intent started = shadowOf(main).getNextStartedActivity();
        HandyGPSPrefsActivity activity = Robolectric.buildActivity(HandyGPSPrefsActivity.class, started).setup().get();
        ((CheckBox) activity.findViewById(R.id.metricUnits)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.autoCentreMap)).setChecked(true);
        ((EditText) activity.findViewById(R.id.datum)).setText("AGD84");
        EditText declination = activity.findViewById(R.id.magDeclination);
        declination.setText("east");
        // "east" is not a number, so nothing is written and MetricUnits keeps its default of true.
        activity.findViewById(R.id.savePrefs).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(prefs().getBoolean("MetricUnits", true));

        declination.setText("12.5");
        activity.findViewById(R.id.savePrefs).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("MetricUnits", true));
        assertTrue(prefs().getBoolean("AutoCentreMap", false));
        // MagneticCompass comes out true although the test never sets it.
        assertTrue(prefs().getBoolean("MagneticCompass", false));
        // The declination text is stored as a float: "12.5" becomes 12.5f.
        assertEquals(12.5f, prefs().getFloat("MagDeclination", 0), 0);
        assertEquals("AGD84", prefs().getString("Datum", ""));
    }
}
