package app.gnss;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import norvolin.handygps.R;

public final class FindWaypointListener implements DialogInterface.OnClickListener {

	public final WaypointSelector dialog;
	public final View v;
	public final boolean clear;

	// Constructor
	public FindWaypointListener(WaypointSelector dialog, View v, boolean clear) {
	
		this.dialog = dialog;
		this.v = v;
		this.clear = clear;
	}
	
	@Override
	public final void onClick(DialogInterface dialog1, int arg1) {
				
		// Check search name
		EditText nameText = v.findViewById(R.id.findname);
		String searchName = nameText.getText().toString();
		
		// Search through all waypoints for one with this name
		int indexMatch = -1;
		// Only the first waypointCount entries are searched. Names match ignoring case, and the
		// first match wins.
		for(int index = 0; index < dialog.waypointCount; index++) {
			
			if(searchName.equalsIgnoreCase(dialog.activity.waypoints.get(index).name)) {
				indexMatch = index;
				break;
			}
		}
		
		// Notify if match was found
		if(indexMatch >= 0) {
			
			// Remember the current selection, or clear the selection history
			boolean keep = dialog.keepHistory;
			// With history kept, the index shown before the jump is pushed so the user can return
			// to it. Otherwise the history is emptied.
			if(keep) {
				dialog.activity.selectionHistory.add(Integer.valueOf(dialog.currentIndex));
			}
			else {
				dialog.activity.selectionHistory.clear();
			}
			
			// A set clear flag makes the new list drop history, whatever keepHistory says.
			boolean keepAfter = clear ? false : keep;
			
			// Reopens the list at the match, passing on the previous index and the dialog's other
			// settings unchanged.
			dialog.activity.showWaypointList(dialog.context, indexMatch, dialog.listType, dialog.currentIndex, keepAfter,
					dialog.listArgument, dialog.editable, dialog.navigate);
		}
		// Match was not found
		else {
			Toast.makeText(dialog.context, searchName + " not found", Toast.LENGTH_LONG).show();
		}
	}
}
