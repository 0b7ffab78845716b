/*
 * Lists one folder at a time, starting at the external-storage root. open sets currentPath and the
 * title, then starts a FileScanTask on the folder. refreshList turns entries into rows, each with
 * a tick box, and tags each name with its index in entries. clickItem reads that tag to open a
 * folder, view a photo or import a GPX or KML file. An import parses the file with SAX into a
 * parse-state object, then appends its waypoints and track points after the slots already stored.
 */
package norvolin.handygps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.gnss.FileEntry;
import app.gnss.FileListClickListener;
import app.gnss.FileScanTask;
import app.gnss.FileShareLongClickListener;
import app.gnss.GpxHandler;
import app.gnss.ItemLongClickListener;
import app.gnss.KmlHandler;
import app.gnss.TrackPoint;
import app.gnss.TrackPrefs;
import app.gnss.Waypoint;
import app.gnss.WaypointActionListener;
import data.GpxParseState;
import data.KmlState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * The file browser, from external storage down: tap a folder to open it, a photo to view it, a
 * GPX or KML file to add it to the reference set; long-press a name to share the file, a tick
 * box to delete the ticked entries; Back goes up a folder.
 */
public class FileBrowserActivity extends Activity {
    public TextView progressText;
    public ProgressBar progressBar;
    /**
     * Row i of the list, checkBoxes entry i and the tag on row i's name all refer to entry i here.
     */
    public final ArrayList<FileEntry> entries = new ArrayList<>();
    public final ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    /** The listed folder, ending with "/". */
    public String currentPath;
    /**
     * The external-storage root with a trailing slash; Back at this path leaves the activity
     * instead of going up a folder.
     */
    String startPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filebrowser);
        progressText = findViewById(R.id.progressText);
        progressBar = findViewById(R.id.progressBar);
        // Ends in "/" just as open writes currentPath, so the path equality test in onBackPressed
        // can match at the root.
        startPath = Environment.getExternalStorageDirectory().getPath() + "/";
        open(new File(startPath));
    }

    void open(File folder) {
        currentPath = folder.getPath() + "/";
        setTitle(currentPath);
        // The folder reaches the task through its constructor; the single empty string is the only
        // argument given to execute.
        new FileScanTask(this, this, this, folder).execute(new String[] { "" });
    }

    @Override
    public void onBackPressed() {
        // Both paths end in "/", so for root "/x/" a currentPath of "/x/sub/" reopens the parent
        // "/x", and "/x/" itself exits.
        if (currentPath.equals(startPath))
            super.onBackPressed();
        else
            open(new File(currentPath).getParentFile());
    }

    /** Shows the scanned entries, each with a tick box. */
    public void refreshList() {
        LinearLayout list = findViewById(R.id.fileList);
        // Clearing both the views and the tick-box list keeps them in step with entries on every
        // refresh.
        list.removeAllViews();
        checkBoxes.clear();
        for (int i = 0; i < entries.size(); i++) {
            View row = LayoutInflater.from(this).inflate(R.layout.filerow, list, false);
            CheckBox tick = row.findViewById(R.id.tick);
            tick.setOnClickListener(new FileListClickListener(this, 0));
            tick.setOnLongClickListener(new ItemLongClickListener(this, 0));
            TextView name = row.findViewById(R.id.fileName);
            FileEntry entry = entries.get(i);
            // Folders show the last component of their stored name plus "/"; files show their
            // stored name as is.
            name.setText(entry.directory ? new File(entry.name).getName() + "/" : entry.name);
            // The tag is the entry's index, which clickItem reads back, so entries must not change
            // between a refresh and a click.
            name.setTag(i);
            name.setOnClickListener(new FileListClickListener(this, 1));
            name.setOnLongClickListener(new FileShareLongClickListener(this, i));
            checkBoxes.add(tick);
            list.addView(row);
        }
    }

    /** Shows how many entries are ticked. */
    public void TickItem(View view) {
        int ticked = 0;
        for (CheckBox box : checkBoxes)
            if (box.isChecked())
                ticked++;
        // With nothing ticked, the title goes back to the folder path.
        setTitle(ticked == 0 ? currentPath : ticked + " ticked");
    }

    public void clickItem(View view) {
        FileEntry entry = entries.get((Integer) view.getTag());
        // Lower-casing makes the extension checks ignore case, so "TRACK.GPX" is imported as well.
        String name = entry.name.toLowerCase();
        if (entry.directory) {
            // Folders are opened by their stored name alone, while files below are joined to
            // currentPath. Folder entries are expected to hold a full path, and file entries a
            // bare name.
            open(new File(entry.name));
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
            // The folder path goes without currentPath's trailing slash, and the file name goes
            // separately.
            startActivity(new Intent(this, ViewPhoto.class)
                    .putExtra("Path", currentPath.substring(0, currentPath.length() - 1))
                    .putExtra("Filename", entry.name));
        } else if (name.endsWith(".gpx") || name.endsWith(".kml")) {
            importFile(new File(currentPath + entry.name));
        } else {
            Toast.makeText(this, "Cannot open " + entry.name, Toast.LENGTH_LONG).show();
        }
    }

    /** Adds the waypoints and tracks of a GPX or KML file to the reference set. */
    void importFile(File file) {
        List<Waypoint> waypoints;
        List<TrackPoint> points;
        List<Boolean> continues;
        try {
            // Any name not ending in .gpx is read as KML, since clickItem sends only .gpx and .kml
            // files here.
            if (file.getName().toLowerCase().endsWith(".gpx")) {
                GpxParseState state = new GpxParseState();
                SAXParserFactory.newInstance().newSAXParser().parse(file, new GpxHandler(state));
                waypoints = state.waypoints;
                points = state.trackPoints;
                continues = state.connectedFlags;
            } else {
                KmlState state = new KmlState();
                SAXParserFactory.newInstance().newSAXParser().parse(file, new KmlHandler(state));
                waypoints = state.waypoints;
                points = state.trackPoints;
                continues = state.segmentStarts;
            }
        } catch (Exception e) {
            // Any parse or I/O error returns before anything is written, so a bad file adds
            // nothing to the stored sets.
            Toast.makeText(this, "Could not read " + file.getName(), Toast.LENGTH_LONG).show();
            return;
        }
        // the reference set is always kept in the high-precision layout
        int count = TrackPrefs.getWaypointCount(this, false);
        SharedPreferences.Editor editor = TrackPrefs.getWaypointEditor(this, false);
        for (Waypoint wp : waypoints)
            TrackPrefs.writeWaypointSlot(editor, count++, wp, true);
        // The count is put into the same editor after all slots, so one commit stores the slots
        // and the new count together.
        editor.putInt("NofWaypoints", count).commit();
        count = TrackPrefs.getBreadcrumbCount(this, false);
        editor = TrackPrefs.getBreadcrumbEditor(this, false);
        for (int i = 0; i < points.size(); i++) {
            // Each point's jump is the negation of the flag at the same index, so the points list
            // and the flags list must be the same length.
            points.get(i).jump = !continues.get(i);
            TrackPrefs.saveBreadcrumb(editor, count++, points.get(i), true);
        }
        // The breadcrumb count is stored last, after every imported point has been written into
        // its slot.
        TrackPrefs.setBreadcrumbCount(this, editor, count);
        Toast.makeText(this, waypoints.size() + " waypoints and " + points.size()
                + " track points added to the reference set", Toast.LENGTH_LONG).show();
    }

    public void ShowChoiceDialog(View view) {
        new AlertDialog.Builder(this).setTitle("Delete").setMessage("Delete the ticked files and folders?")
                .setPositiveButton("Delete", new WaypointActionListener(this, entries.size(), this, 4))
                .setNegativeButton("Cancel", null).show();
    }

    public static void deleteRecursively(File file) {
        // listFiles gives null for plain files and unreadable folders, so those are deleted
        // directly. Folders are emptied first because delete fails on a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        // The result of delete is not checked, so a file that cannot be removed is left in place
        // without any message.
        file.delete();
    }
}
