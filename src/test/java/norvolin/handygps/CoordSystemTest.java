/*
 * Checks CoordSystem against reference numbers: a UTM projection and its inverse, a shift between
 * the GDA94 and AGD66 datums in both directions, and a fully parameterised conversion with
 * ellipsoid, seven shift values, origin and an optional affine step.
 */
package norvolin.handygps;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Expected values from PROJ's cs2cs with the same ellipsoids and parameters. */
public class CoordSystemTest {
    @Test
    public void utmProjectionAndItsInverse() {
        CoordSystem utm = CoordSystem.CreateProj(CoordSystem.DatumType.DATUM_WGS84, 56, true, 1, new double[0]);
        Coord en = utm.ProjectPoint(151.2153, -33.8568);
        assertEquals(334900.570, en.x, 0.01);
        assertEquals(6252288.753, en.y, 0.01);
        // Feeds the projected metres straight back, so the round trip must land within 1e-8
        // degrees of the start.
        Coord ll = utm.ReverseProjectPoint(en.x, en.y);
        assertEquals(151.2153, ll.x, 1e-8);
        assertEquals(-33.8568, ll.y, 1e-8);
    }

    @Test
    public void datumConversionBetweenGda94AndAgd66() {
        // Takes latitude before longitude but returns x as longitude and y as latitude, which is
        // why the return call passes agd.y before agd.x.
        Coord agd = CoordSystem.ConvertLLDatum(-33.8568, 151.2153, 2, 0, new double[0], 2000.0);
        assertEquals(151.21414329, agd.x, 2e-8);
        assertEquals(-33.85837991, agd.y, 2e-8);
        Coord back = CoordSystem.ConvertLLDatum(agd.y, agd.x, 0, 2, new double[0], 2000.0);
        assertEquals(151.2153, back.x, 1e-7);
        assertEquals(-33.8568, back.y, 1e-7);
    }

    @Test
    public void customDatumShiftsOriginsAndAffine() {
        Coord london = new Coord();
        london.x = -0.1276;
        london.y = 51.5072;
        // OSGB36: Airy ellipsoid, shifts to WGS84, origin 49N 2W
        Coord en = CoordSystem.ConvertFromWGS84LL(london, 6377563.4, 299.325,
                new double[] { 375, -111, 431, 0, 0, 0, 0 }, true, 30, 400000, -100000, 0.999601,
                -2, 49, true, false, 1, 0, 0, 0, 1, 0);
        assertEquals(530041.645, en.x, 0.01);
        assertEquals(180364.067, en.y, 0.01);
        // The six affine values act as x' = a·x + b·y + c and y' = d·x + e·y + f: 0, 1, 10, 2, 0,
        // -20 give x' = y + 10 and y' = 2x − 20, while 1, 0, 0, 0, 1, 0 in the call above leave
        // the point unchanged.
        Coord affine = CoordSystem.ConvertFromWGS84LL(london, 6377563.4, 299.325,
                new double[] { 375, -111, 431, 0, 0, 0, 0 }, true, 30, 400000, -100000, 0.999601,
                -2, 49, true, true, 0, 1, 10, 2, 0, -20);
        assertEquals(en.y + 10, affine.x, 1e-6);
        assertEquals(2 * en.x - 20, affine.y, 1e-6);
        // With the WGS84 ellipsoid, zero shifts and the trailing flags off, the input must come
        // back unchanged to 1e-9 degrees.
        Coord ll = CoordSystem.ConvertFromWGS84LL(london, 6378137, 298.257223563, new double[7],
                false, 30, 0, 0, 1, 0, 0, false, false, 1, 0, 0, 0, 1, 0);
        assertEquals(-0.1276, ll.x, 1e-9);
        assertEquals(51.5072, ll.y, 1e-9);
    }
}
