/*
 * Applies one of nine built-in coordinate-system presets when a view is clicked. The index fixed
 * at construction picks the preset. onClick shows a long toast naming it, then passes the preset's
 * name, fourteen numbers and a boolean to HandyGPSFreeActivity.setCoordinateSystem, using the
 * chooser's context for both calls.
 */
package app.gnss;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import norvolin.handygps.HandyGPSFreeActivity;

public final class DatumClickListener implements View.OnClickListener {

    /**
     * Preset index: 0 to 7 select the named cases in onClick, and any other value, negative ones
     * included, falls to the default and selects WGS84 south.
     */
    public final int which;
    /**
     * Only its context is read. It is cast to Context on every call, and the listener keeps no
     * other state of its own.
     */
    public final CoordinateDialogListener chooser;

    public DatumClickListener(CoordinateDialogListener chooser, int which) {
        this.which = which;
        this.chooser = chooser;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each case toasts first, then applies the preset and returns at once, so exactly one
        // preset is applied per click.
        switch (this.which) {
            case 0:
                Toast.makeText((Context) this.chooser.context, "Bogota selected", Toast.LENGTH_LONG).show();
                HandyGPSFreeActivity.setCoordinateSystem((Context) this.chooser.context, "Bogota", 6378388.0d, 297.0d, 307.0d, 304.0d, -318.0d, 0.0d, 0.0d, 0.0d, 0.0d, 500000.0d, 0.0d, 0.9996d, 0.0d, 0.0d, false);
                return;
            case 1:
                Toast.makeText((Context) this.chooser.context, "ED50 selected", Toast.LENGTH_LONG).show();
                HandyGPSFreeActivity.setCoordinateSystem((Context) this.chooser.context, "ED50", 6378388.0d, 297.0d, -87.0d, -98.0d, -121.0d, 0.0d, 0.0d, 0.0d, 0.0d, 500000.0d, 0.0d, 0.9996d, 0.0d, 0.0d, false);
                return;
            case 2:
                Toast.makeText((Context) this.chooser.context, "GDA2020 selected", Toast.LENGTH_LONG).show();
                HandyGPSFreeActivity.setCoordinateSystem((Context) this.chooser.context, "GDA2020", 6378137.0d, 298.257222101d, -0.06155d, 0.01087d, 0.04019d, 0.0394924d, 0.0327221d, 0.0328979d, 0.009994d, 500000.0d, 10000000.0d, 0.9996d, 0.0d, 0.0d, false);
                return;
            case 3:
                Toast.makeText((Context) this.chooser.context, "NAD83 selected", Toast.LENGTH_LONG).show();
                HandyGPSFreeActivity.setCoordinateSystem((Context) this.chooser.context, "NAD83", 6378137.0d, 298.257222101d, 1.004d, -1.91d, -0.515d, 0.02672d, 3.4E-4d, 0.01099d, -0.0015d, 500000.0d, 0.0d, 0.9996d, 0.0d, 0.0d, false);
                return;
            case 4:
                Toast.makeText((Context) this.chooser.context, "NZTM2000 selected", Toast.LENGTH_LONG).show();
                // NZTM2000 and OSGB36 are the only presets that pass true as the final argument;
                // every other case passes false.
                HandyGPSFreeActivity.setCoordinateSystem((Context) this.chooser.context, "NZTM2000", 6378137.0d, 298.257222d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1600000.0d, 10000000.0d, 0.9996d, 0.0d, 173.0d, true);
                return;
            case 5:
                Toast.makeText((Context) this.chooser.context, "OSGB36 selected", Toast.LENGTH_LONG).show();
                HandyGPSFreeActivity.setCoordinateSystem((Context) this.chooser.context, "OSGB36", 6377563.4d, 299.325d, 375.0d, -111.0d, 431.0d, 0.0d, 0.0d, 0.0d, 0.0d, 400000.0d, -100000.0d, 0.999601d, 49.0d, -2.0d, true);
                return;
            case 6:
                Toast.makeText((Context) this.chooser.context, "SAD69 selected", Toast.LENGTH_LONG).show();
                HandyGPSFreeActivity.setCoordinateSystem((Context) this.chooser.context, "SAD69", 6378160.0d, 298.25d, -57.0d, 1.0d, -41.0d, 0.0d, 0.0d, 0.0d, 0.0d, 500000.0d, 10000000.0d, 0.9996d, 0.0d, 0.0d, false);
                return;
            case 7:
                Toast.makeText((Context) this.chooser.context, "WGS84 north selected", Toast.LENGTH_LONG).show();
                // WGS84 north and the default WGS84 south pass identical arguments except the
                // eleventh number, which is 0 here and 10000000 in the south case.
                HandyGPSFreeActivity.setCoordinateSystem((Context) this.chooser.context, "WGS84 north", 6378137.0d, 298.257223563d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 500000.0d, 0.0d, 0.9996d, 0.0d, 0.0d, false);
                return;
            default:
                Toast.makeText((Context) this.chooser.context, "WGS84 south selected", Toast.LENGTH_LONG).show();
                HandyGPSFreeActivity.setCoordinateSystem((Context) this.chooser.context, "WGS84 south", 6378137.0d, 298.257223563d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 500000.0d, 10000000.0d, 0.9996d, 0.0d, 0.0d, false);
                return;
        }
    }
}
