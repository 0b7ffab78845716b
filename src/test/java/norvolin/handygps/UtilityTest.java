/*
 * Checks Utility.convertCoords against cs2cs results, rounded to whole metres for grid output, for
 * lat/lon and easting/northing across several datums. The shared zone EditText receives the zone
 * the conversion reports.
 */
package norvolin.handygps;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    final Context context = RuntimeEnvironment.getApplication();
    final EditText zone = new EditText(context);

    @Test
    public void latLonInGda94() {
        TwoStrings s = Utility.convertCoords(-33.8568, 151.2153, context, true, "GDA94", true, "Deg", zone);
        // In "Deg" format, s1 holds the longitude and s2 the latitude, each with six decimals and
        // a hemisphere letter instead of a sign.
        assertEquals("151.215300\u00b0 E", s.s1);
        assertEquals("33.856800\u00b0 S", s.s2);
        assertEquals("56H", zone.getText().toString());
    }

    @Test
    public void gridInAgd66() {
        // cs2cs: GDA94 to AMG zone 56 with the AGD66 transformation gives 334795.995 6252098.685
        TwoStrings s = Utility.convertCoords(-33.8568, 151.2153, context, true, "AGD66", false, "Deg", zone);
        // 334795.995 rounds to 334796 and 6252098.685 to 6252099.
        assertEquals("334796", s.s1);
        assertEquals("6252099", s.s2);
    }

    @Test
    public void customDatumFromPreset() {
        // Stores a custom transverse Mercator system, with the ellipsoid, scale 0.9996, central
        // meridian 173 and false origin 1600000 / 10000000 that the cs2cs line below uses.
        HandyGPSFreeActivity.setCoordinateSystem(context, "NZTM2000", 6378137.0, 298.257222, 0, 0, 0,
                0, 0, 0, 0, 1600000.0, 10000000.0, 0.9996, 0.0, 173.0, true);
        // cs2cs: +proj=tmerc +lon_0=173 +k=0.9996 +x_0=1600000 +y_0=10000000 +ellps=GRS80
        TwoStrings s = Utility.convertCoords(-41.2865, 174.7762, context, true, "Custom", false, "Deg", zone);
        assertEquals("1748736", s.s1);
        assertEquals("5427916", s.s2);
        // A custom system reports no zone.
        assertEquals("N/A", zone.getText().toString());
    }

    @Test
    public void customDatumWithNothingStoredNorthOfTheEquator() {
        // cs2cs: WGS84 to UTM zone 30 north gives 699330.984 5710142.067
        TwoStrings s = Utility.convertCoords(51.5072, -0.1276, context, true, "Custom", false, "Deg", zone);
        // With no custom parameters stored, "Custom" gives the same result as WGS84 UTM zone 30
        // north.
        assertEquals("699331", s.s1);
        assertEquals("5710142", s.s2);
    }
}
