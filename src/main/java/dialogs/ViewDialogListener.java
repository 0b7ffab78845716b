/*
 * Reads an angle in degrees from the dialog and sets the named waypoint's altitude from it. The
 * waypoint is then stored back in its slot, and the activity's list is reloaded so the main screen
 * sees the change.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.gnss.TrackPrefs;
import app.gnss.VerticalAngleDialogListener;
import app.gnss.Waypoint;
import norvolin.handygps.R;

/**
 * OK of the vertical-angle dialog: the waypoint's altitude becomes the observer's altitude
 * (startValue) plus the horizontal distance (endValue) times the tangent of the angle.
 */
public final class ViewDialogListener implements DialogInterface.OnClickListener {
    public final VerticalAngleDialogListener source;
    public final View view;

    public ViewDialogListener(VerticalAngleDialogListener source, View view, int code, boolean flag) {
        this.source = source;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Context context = source.context;
        double angle;
        try {
            // A blank or non-numeric entry stops here with a toast and leaves the waypoint
            // untouched.
            angle = Double.parseDouble(((EditText) view.findViewById(R.id.angleText)).getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(context, "Angle invalid. Must be a number", Toast.LENGTH_LONG).show();
            return;
        }
        Waypoint wp = TrackPrefs.findWaypoint(context, source.key);
        // Example: an observer at 100 m and 200 m away, with an angle of 5°, gives 100 + 200 × tan
        // 5° ≈ 117.5 m. A negative angle puts the waypoint below the observer.
        wp.alt = source.startValue + source.endValue * Math.tan(Math.toRadians(angle));
        // The index is looked up with the same key the waypoint was found by, so the update goes
        // back into that waypoint's slot.
        TrackPrefs.updateWaypoint(context, TrackPrefs.indexOfWaypoint(context, source.key), wp);
        // Replaces the activity's whole list rather than one entry, so positions held elsewhere
        // refer to the reloaded list.
        source.activity.waypoints = TrackPrefs.loadWaypoints(context, true);
        Toast.makeText(context, "Altitude of " + wp.name + " set to " + Math.round(wp.alt) + " m", Toast.LENGTH_LONG).show();
    }
}
