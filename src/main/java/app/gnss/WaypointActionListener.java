/*
 * Runs one action chosen in a dialog, picked by mode: 0 deletes a waypoint, 1 and 2 hand position
 * to the activity's save and go-to flows, and 3 centres the map on a waypoint. Any other mode
 * deletes the checked file browser entries and rescans. Modes 0 to 3 cast activity to
 * HandyGPSFreeActivity and other modes cast it to FileBrowserActivity, so the mode must match the
 * activity passed in. position is a waypoint index in modes 0 to 3 but a count of entries
 * otherwise.
 */
package app.gnss;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import norvolin.handygps.FileBrowserActivity;
import norvolin.handygps.HandyGPSFreeActivity;
import norvolin.handygps.HandyGPSMapActivity;

import java.io.File;
import java.text.DecimalFormat;

// Handles the choices of a waypoint's action dialog, or deletes the checked files of the file browser
public final class WaypointActionListener implements DialogInterface.OnClickListener {
	
	public final int mode;

	public final Activity activity;
	public final int position;
	public final Context context;
	
	public WaypointActionListener(Activity activity, int position, Context context, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.position = position;
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(mode) {
			case 0: {
				
				HandyGPSFreeActivity act = (HandyGPSFreeActivity) activity;
				
	    		// Instance the variables to read waypoint into
	    		String n = "Unknown";
	    		double lat = 0, lon = 0, alt = 0;
	    		long time = 0;
	    		String desc = "", sub_locality = "", state = "", feature = "";
	    		String bushfire_district = "";
	    		float mag_dec = -1;
				
				// Read the waypoint
		        Context app_context = act.getApplicationContext();
		        DecimalFormat coordinate_format = TrackPrefs.preciseFormat;
		        SharedPreferences shared_prefs = app_context.getSharedPreferences("WaypointPref", Context.MODE_PRIVATE);
		        // HandyGPSFreeActivity selects between two stored key schemes with the
		        // HighPrecision flag: short letter keys holding coordinate strings, or longer
		        // Waypoint keys holding floats.
		        boolean use_HighPrecision = shared_prefs.getBoolean("HighPrecision", false);
		        if(use_HighPrecision) {
		        	StringBuilder name_key = new StringBuilder("N");
		        	// Stored keys are 1-based, so position 0 reads N1, Y1 and so on, or
		        	// Waypoint1Name in the other scheme.
		        	int i = position + 1;
		        	n = HandyUtils.getPrefString(i, name_key, shared_prefs, "Unknown");
		        	lat = TrackPrefs.parseCoordinate(shared_prefs.getString("Y"+Integer.toString(i), "0"));
		        	lon = TrackPrefs.parseCoordinate(shared_prefs.getString("X"+Integer.toString(i), "0"));
		        	alt = TrackPrefs.parseCoordinate(shared_prefs.getString("Z"+Integer.toString(i), "0"));
		        	time = shared_prefs.getLong("T"+Integer.toString(i), 0);
		        	desc = shared_prefs.getString("D"+Integer.toString(i), "");
		        	sub_locality = shared_prefs.getString("S"+Integer.toString(i), "");
		        	state = shared_prefs.getString("F"+Integer.toString(i), "");
		        	feature = shared_prefs.getString("B"+Integer.toString(i), "");
		        	mag_dec = shared_prefs.getFloat("O"+Integer.toString(i), -1.0f);
		        } else {
		        	int i = position + 1;
		        	n = shared_prefs.getString("Waypoint"+Integer.toString(i)+"Name", "Unknown");
		        	lat = shared_prefs.getFloat("Waypoint"+Integer.toString(i)+"Lat", 0.0f);
		        	lon = shared_prefs.getFloat("Waypoint"+Integer.toString(i)+"Lon", 0.0f);
		        	alt = shared_prefs.getFloat("Waypoint"+Integer.toString(i)+"Alt", 0.0f);
		        	time = shared_prefs.getLong(HandyUtils.appendIntAndString(i, "Time", new StringBuilder("Waypoint")), 0);
		        	desc = shared_prefs.getString("Waypoint"+Integer.toString(i)+"Desc", "");
		        }
		        
		        // Delete the waypoint
				TrackPrefs.deleteWaypoint(act.getApplicationContext(), n);
		        
		        // Refresh the waypoint list
		        act.waypoints = TrackPrefs.loadWaypoints(act.getApplicationContext(), true);
		        
		        // Make the previous waypoint the current one
				SharedPreferences waypoint_pref = PreferenceManager.getDefaultSharedPreferences(act.getApplicationContext());
				// The current waypoint is set to the previous one whichever waypoint was deleted;
				// it becomes an empty string if no previous name is stored.
				String previous_waypoint = waypoint_pref.getString("PreviousWaypoint", "");
				
				// Save the current waypoint name
				SharedPreferences.Editor edit = waypoint_pref.edit();
				edit.putString("CurrentWaypoint", previous_waypoint);
				// commit blocks until the write is stored, before refreshWaypointInfo runs.
				edit.commit();
				
				// Refresh bearing and distance to the waypoint
				act.refreshWaypointInfo();
				
				// Notify the waypoint has been deleted
				Toast.makeText(context, "Waypoint deleted", Toast.LENGTH_SHORT).show();
				
				break;
			}
			
			case 1: {
				
				HandyGPSFreeActivity act = (HandyGPSFreeActivity) activity;
				
				act.beginSaveWaypoint(context, position);
				
				break;
			}
			
			case 2: {
				
				HandyGPSFreeActivity act = (HandyGPSFreeActivity) activity;
				
				act.beginGoto(context, position);
				
				break;
			}
			
			case 3: {
				
				HandyGPSFreeActivity act = (HandyGPSFreeActivity) activity;
				Context c0 = context;
				int i = position;

				// position indexes the in-memory waypoint list here, unlike mode 0, which reads
				// preferences at position+1.
				double lat = act.waypoints.get(i).lat;
				double lon = act.waypoints.get(i).lon;
				
				// Modify preferences so the HandyGPS map centres to the selected waypoint
		        SharedPreferences shared_prefs = act.getApplicationContext().getSharedPreferences("MapPref", Context.MODE_PRIVATE);
		        SharedPreferences.Editor edit = shared_prefs.edit();
		        edit.putBoolean("UseMapCentreLocation", true);
		        // Coordinates are narrowed to float for storage, which keeps about seven
		        // significant digits.
		        edit.putFloat("MapCentreLat", (float) lat);
		        edit.putFloat("MapCentreLon", (float) lon);
		        edit.putString("MapCentreWaypoint", act.waypoints.get(i).name);
	            edit.commit();
	            
	            // Turn off auto centring
	            SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(c0);
	            // The toast appears only when the option was on; an option that is already off is
	            // left untouched.
	            boolean AutoCentre = default_prefs.getBoolean("AutoCentreMap", false);
	            if(AutoCentre) {
	            	default_prefs.edit().putBoolean("AutoCentreMap", false).commit();
	            	Toast.makeText(c0, "The auto-centre option has been turned off.", Toast.LENGTH_LONG).show();
	            }
		        
		        // Try to start the HandyGPS map
				Intent intent = new Intent(c0, HandyGPSMapActivity.class);
				
				// Start new activity and get it's result
				act.startActivityForResult(intent, 0); // 0 is the request code

				break;
			}
			
			default: {
			
				// Instance activity
				FileBrowserActivity act = (FileBrowserActivity) activity;
				
				// Only the first position entries are examined, so position must not exceed the
				// size of checkBoxes or entries.
				for(int i = 0; i < position; i++) {
					
					// Delete if checked
					if(act.checkBoxes.get(i).isChecked()) {
						
						String full_path;
						// FileScanTask stores directory entries as a full path from getPath and
						// file entries as a bare name, so only files need currentPath prepended.
						if(act.entries.get(i).directory) {
							full_path = act.entries.get(i).name;
						}
						else {
							full_path = act.currentPath + act.entries.get(i).name;
						}
						File f = new File(full_path);
						// Deletion finishes before the rescan, so the rebuilt list no longer shows
						// removed entries.
						FileBrowserActivity.deleteRecursively(f);
					}
				}
				
				// Rescan the current directory
				File startFile = new File(act.currentPath);
				// context must itself be a FileBrowserActivity, because it serves as both the UI
				// activity and the toast context for the scan.
				FileBrowserActivity act2 = (FileBrowserActivity) context;
				
				FileScanTask task = new FileScanTask(act, act2, act2, startFile);
				// doInBackground ignores this argument and lists currentPath on a background
				// thread.
				task.execute(new String[]{""});

				break;
			}
		}
	}
	
	/**
	 * Takes the same values in a different order with the activity typed as HandyGPSFreeActivity,
	 * so it fits modes 0 to 3.
	 */
	public WaypointActionListener(HandyGPSFreeActivity activity, Context context, int position, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.context = context;
		this.position = position;
	}
}
