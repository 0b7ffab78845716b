/*
 * Shares one file browser entry through the system chooser on long click. The path joins the
 * activity's currentPath with the name of the entry at position. The file is sent as a content
 * URI, with read permission granted to the app that receives it.
 */
package app.gnss;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import norvolin.handygps.FileBrowserActivity;

import java.io.File;

public final class FileShareLongClickListener implements View.OnLongClickListener {

	public final FileBrowserActivity activity;
	public final int position;
	
	// Constructor
	public FileShareLongClickListener(FileBrowserActivity activity, int position) {
		
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public final boolean onLongClick(View arg0) {

		String dirname = activity.currentPath + activity.entries.get(position).name;
		File f = new File(dirname);
		String n = f.getName();
		
		if(f.exists()) {
			
			// Makes the file readable by all users, not only its owner, before it is handed out.
			f.setReadable(true, false);
			
			// Share the file
			Uri u = FileProvider.getUriForFile
					(activity,
					activity.getApplicationContext().getPackageName() + ".provider",
					f);
	
			// Create the share intent
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, n);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_STREAM, u);
			sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			// Invoke the share dialog prompt
			activity.startActivity(Intent.createChooser(sharingIntent, null));
		}
		else {
			Toast.makeText(activity, "Error: " + dirname + " does not exist", Toast.LENGTH_LONG).show();
		}
		// Returning true consumes the long click in both branches, so no ordinary click follows
		// it.
		return true;
	}
}
