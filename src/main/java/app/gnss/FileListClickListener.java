/*
 * Routes a click on a file browser list item to the activity: action 0 ticks the item, and any
 * other action value opens it through clickItem.
 */
package app.gnss;

import android.view.View;

import norvolin.handygps.FileBrowserActivity;

public final class FileListClickListener implements View.OnClickListener {

	public final int action;
	public final FileBrowserActivity activity;
	
	// Constructor
	public FileListClickListener(FileBrowserActivity activity, int action) {
		
		this.action = action;
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		switch(action) {
			case 0: {
				activity.TickItem(v);
				break;
			}
			default:
				activity.clickItem(v);
				break;
		}
	}
}
