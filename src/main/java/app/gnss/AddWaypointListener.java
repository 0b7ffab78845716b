package app.gnss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.handygps.Coord;
import norvolin.handygps.CoordSystem;
import norvolin.handygps.HandyGPSFreeActivity;

import java.util.Date;

/**
 * Creates a waypoint where a bearing from startPoint meets a bearing from endPoint in grid
 * coordinates, after checking its name.
 */
public final class AddWaypointListener implements DialogInterface.OnClickListener {
	
	public final HandyGPSFreeActivity activity;
	
	public final HandyGPSFreeActivity dialogContext;
	public final EditText startBearingInput;
	public final EditText endBearingInput;
	public final Coord startPoint;
	public final Coord endPoint;
	public final int zone;
	public final boolean alternate;
	public final EditText nameInput;
	public final double altitudeStart;
	public final double altitudeEnd;
	
	// Constructor
	public AddWaypointListener(HandyGPSFreeActivity activity, EditText startBearingInput, EditText endBearingInput,
							Coord startPoint, Coord endPoint, int zone, boolean alternate,
							EditText nameInput, double altitudeStart, double altitudeEnd, HandyGPSFreeActivity dialogContext) {
		
		this.activity = activity;
		
		this.startBearingInput = startBearingInput;
		this.endBearingInput = endBearingInput;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.zone = zone;
		this.alternate = alternate;
		this.nameInput = nameInput;
		this.altitudeStart = altitudeStart;
		this.altitudeEnd = altitudeEnd;
		this.dialogContext = dialogContext;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		try {
			// Both fields are read as degrees. Text that does not parse in either one goes to the
			// catch below.
			double startBrg = Double.parseDouble(startBearingInput.getText().toString());
			double endBrg = Double.parseDouble(endBearingInput.getText().toString());
			
			final double startY = startPoint.y,
			startX = startPoint.x,
			
			startBrgInRadians = (startBrg * Math.PI) / 180.0,
			endY = endPoint.y,
			endX = endPoint.x,
			endBrgInRadians = (endBrg * Math.PI) / 180.0;

			// Equal or opposite bearings never meet: the denominator below is
			// sin(difference) / (cos * cos), so this guards its zero.
			if(Math.abs(Math.sin(endBrgInRadians - startBrgInRadians)) < 1e-9) {
				Toast.makeText(dialogContext, "The bearings are parallel and do not meet", Toast.LENGTH_LONG).show();
				return;
			}

			// Intersect the line from the start point along the first bearing
			// with the line from the end point along the second bearing
			final double newY = (Math.tan(endBrgInRadians) * (endY - startY) - (endX - startX))
					/ (Math.tan(endBrgInRadians) - Math.tan(startBrgInRadians)) + startY;
			// Example: start (0,0), end (100,0), bearings 45 and 315 degrees give newY = (-1*0 -
			// 100)/(-1 - 1) = 50 and newX = 50.
			final double newX = Math.tan(startBrgInRadians) * (newY - startY) + startX;

			final Coord newWaypoint = CoordSystem.CreateProj(CoordSystem.DatumType.DATUM_WGS84, zone, alternate, 1,
					new double[0]).ReverseProjectPoint(newX, newY);
			
			final int numStoredWaypoints = activity.waypoints.size();
			
			// Check for a duplicate waypoint
			Waypoint thisWaypoint = new Waypoint();
			thisWaypoint.name = nameInput.getText().toString();
			thisWaypoint.lat = newWaypoint.y;
			
			/// Waypoint longitude
			thisWaypoint.lon = newWaypoint.x;
			
			/// Altitude in metres
			thisWaypoint.alt = (altitudeStart + altitudeEnd) / 2.0;
			
			/// Date and time
			thisWaypoint.time = new Date().getTime();
			
			boolean alreadyExists = false;
			for(int a = 0; a < numStoredWaypoints; a++) {
				// This duplicate check is case-sensitive, while FindWaypointListener matches names
				// ignoring case.
				if(activity.waypoints.get(a).name.equals(thisWaypoint.name)) {
					alreadyExists = true;
					break; }
			}
			
			// Check if this name uses special characters, which might break the
			// use of this name in the ini file
			if(thisWaypoint.name.contains("&") | thisWaypoint.name.contains(">") | thisWaypoint.name.contains("<")) {
				Toast.makeText(dialogContext, "The waypoint name includes characters which are not allowed", Toast.LENGTH_LONG).show();
			}
			// Check for a duplicate name for the new waypoint
			else {
			if(alreadyExists) {
				// Warn that the user cannot create two waypoints with the same name
	    		new AlertDialog.Builder(dialogContext)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Cannot create waypoint")
				.setMessage("Please choose another name, \"" + thisWaypoint.name + "\" is already in use.")
				.setPositiveButton("OK", null)
				.show();

				return;
			}

			activity.waypoints.add(thisWaypoint);
			
			// Save waypoint
		    TrackPrefs.saveWaypoint(activity.getApplicationContext(), thisWaypoint);
		    
            // Make the new waypoint the current one if there is none
			SharedPreferences waypoint_pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			String currentWaypoint = waypoint_pref.getString("CurrentWaypoint", "");
				
			// The new waypoint becomes current only when none is set, so an existing target is
			// kept.
			if(currentWaypoint.isEmpty()) {
				// Save the current waypoint name
				SharedPreferences.Editor edit = waypoint_pref.edit();
				edit.putString("CurrentWaypoint", thisWaypoint.name);
				// Synchronous write, so refreshWaypointInfo sees the new current waypoint.
				edit.commit();

				// Start measuring bearing and distance to the waypoint
				activity.refreshWaypointInfo(); }
					
			Toast.makeText(dialogContext, thisWaypoint.name  + " added", Toast.LENGTH_SHORT).show();
			}
		} catch(NumberFormatException e) {
			Toast.makeText(dialogContext, "Error in entered bearing", Toast.LENGTH_LONG).show();
		}
	}
}
