package app.gnss;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import norvolin.handygps.FileBrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// Scans a directory on another thread, reports progress to the main thread
// and fills the file browser's list once it is complete
// String is the input type, Integer is the progress scale, Long is the result type
public final class FileScanTask extends AsyncTask {

	/**
	 * Filled on the background thread, and read only in onPostExecute after doInBackground has
	 * returned.
	 */
	public final ArrayList newfilelist;
	
	//The context variables of interest
	public final FileBrowserActivity activity;
	public final FileBrowserActivity uiActivity;
	public final Context context;
	
	// The directory to scan
	public final File directory;
	
	// Class constructor, the context information is read in
	public FileScanTask(FileBrowserActivity a, FileBrowserActivity ui_activity, Context c, File d) {
		activity = a;
		uiActivity = ui_activity;
		context = c;
		directory = d;
		newfilelist = new ArrayList();
	}

	// Lists the directory, folders first and then files
	@Override
	public final Object doInBackground(Object[] args) {
		
		//The progress scale
		publishProgress(new Integer[]{25});
		
		// listFiles returns null when the path is not a readable directory. The result 0 then
		// marks a failed scan and the list is left unchanged.
		File[] flist_array = directory.listFiles();
		
		if(flist_array == null) {
			// This runs off the main thread, where a toast cannot be made
			uiActivity.runOnUiThread(() -> Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show());
			return Long.valueOf(0);
		}
		
		// Cleared so that running the scan again does not keep entries from an earlier run.
		newfilelist.clear();
		
		// Progress goes 25, 50 and 75 for listing, folders and files.
		publishProgress(new Integer[]{50});
		
        // Add folders first
        for(File fd : flist_array) {
        	
        	if(fd.isDirectory()) {
        		
        		// Add the directory to the list
            	FileEntry new_file = new FileEntry();
            	// Directories keep their full path here, while files below keep only their name.
            	// Readers prepend currentPath only for files.
            	new_file.name = fd.getPath();
            	new_file.directory = true;
            	newfilelist.add(new_file);
        	}
        }
        
		publishProgress(new Integer[]{75});
					        
		// Add files second
        for(File f : flist_array) {
        	
        	if(!f.isDirectory()) {
        		
            	// Add the file to the list
            	FileEntry new_file = new FileEntry();
            	new_file.name = f.getName();
            	new_file.directory = false;
            	newfilelist.add(new_file);
        	}
        }
		
		return Long.valueOf(1);
	}
	
	// This function is called each time publishProgress() is called
	// The input type is <Integer>
	@Override
	public final void onProgressUpdate(Object[] args) {
		
		Integer[] progress = (Integer[]) args;
		
		activity.progressText.setVisibility(View.VISIBLE);
		activity.progressBar.setVisibility(View.VISIBLE);
		uiActivity.progressText.setText("Scanning files...");
		uiActivity.progressBar.setProgress(progress[0]);
	}

	//the return from the background task is <Long>
	@Override
    public final void onPostExecute(Object result) {
		FileBrowserActivity ui_activity = uiActivity;
    	
    	//Make the progress bar disappear
		activity.progressText.setVisibility(View.GONE);
		activity.progressBar.setVisibility(View.GONE);
		ui_activity.progressText.setText("");
		ui_activity.progressBar.setProgress(0);
        
		// The scanned entries
        ArrayList flist = newfilelist;
        
    	// An empty folder shows a toast and ends with an empty list. The clear below runs in every
    	// case.
    	if(flist == null || flist.size() == 0) {
    		
            ui_activity.entries.clear();
            
    		// Notify that there are no files
    		Toast.makeText(ui_activity, "There are no files in " + directory.getPath(), Toast.LENGTH_LONG).show();
    	}
    		
        ui_activity.entries.clear();
            
        int listsize = flist.size();
    	for(int i = 0; i < listsize; i++) {
    		ui_activity.entries.add((FileEntry) flist.get(i));
    	}
    	// Collections.sort is stable, so entries the comparator ranks equal keep the folders-first
    	// order built in doInBackground.
    	FileComparator comparator = new FileComparator(2);
    	Collections.sort(ui_activity.entries, comparator);
        ui_activity.refreshList();
    }
}
