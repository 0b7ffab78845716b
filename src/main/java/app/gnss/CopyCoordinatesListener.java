/*
 * Builds a one-line text of a position and puts it on the clipboard when the dialog button is
 * clicked. The text depends on the activity's useLatLon and datum fields at click time, not at
 * construction. Latitude/longitude form is just the two coordinates, while grid form adds the zone
 * and a hemisphere taken from the sign of latitude. Either form names the datum only for AGD66 or
 * AGD84, and the label is appended last. The same text is echoed in a toast.
 */
package app.gnss;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.widget.Toast;

import norvolin.handygps.HandyGPSFreeActivity;

// Copies the coordinates to the clipboard
public final class CopyCoordinatesListener implements DialogInterface.OnClickListener {
	
	public final HandyGPSFreeActivity activity;
	
	public final String firstCoord;
	public final String secondCoord;
	public final String zone;
	public final double latitude;
	public final String label;
	public final Context context;
	
	// Constructor
	public CopyCoordinatesListener(HandyGPSFreeActivity activity, String firstCoord, String secondCoord,
									String zone, double latitude, String label, Context context) {
		
		this.activity = activity;
		
		// Initialise coord string
		this.firstCoord = firstCoord;
		this.secondCoord = secondCoord;
		this.zone = zone;
		this.latitude = latitude;
		this.label = label;
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	    // Copy the selected coordinates over
	    HandyGPSFreeActivity act = activity;
	    android.text.ClipboardManager ClipMan = (android.text.ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
	    Context c = context;
	    
	    // getSystemService can return null, in which case nothing is copied and only an error
	    // toast appears.
	    if(ClipMan != null) {
	    	
		    String ClipText;
		    
		    if(act.useLatLon) {
			    ClipText = firstCoord + ", " + secondCoord;
			    
			    if(act.datum.equalsIgnoreCase("AGD66")
				|| act.datum.equalsIgnoreCase("AGD84")) {
				    ClipText = HandyUtils.concat(ClipText, " (").append(act.datum).append(")").toString();
			    }
		    }
		    else {
			    ClipText = firstCoord + ", " + secondCoord + " (";
			    
			    if(act.datum.equalsIgnoreCase("AGD66")
				|| act.datum.equalsIgnoreCase("AGD84")) {
				    ClipText = HandyUtils.concat(ClipText, act.datum).append(" ").toString();
			    }

		    	// Example: coordinates 500000 and 6100000, datum AGD66, zone 55, latitude -33.9
		    	// and label Camp give "500000, 6100000 (AGD66 Zone 55 S), Camp". A latitude of
		    	// exactly 0 counts as N.
		    	ClipText = HandyUtils.concat(ClipText, "Zone ").append(zone)
		    			.append(latitude < 0.0 ? " S)" : " N)").toString();
		    }
		    
			// Append the label
		    ClipText = HandyUtils.concat(ClipText, ", ").append(label).toString();
	    
		    // Give text to the clipboard manager
	        ClipMan.setText(ClipText);

	        // Notify of copy
	        Toast.makeText(c, "\"" + ClipText + "\" copied to clipboard", Toast.LENGTH_LONG).show();
	    }
	    else {
	    	Toast.makeText(c, "Could not access clipboard", Toast.LENGTH_LONG).show();
	    }
	}
}
