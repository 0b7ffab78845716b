/*
 * Drives FileBrowserActivity over a small tree written to external storage. It covers listing
 * order, opening a folder and going back, a folder deleted after listing, loading GPX and KML
 * files into the reference set, opening a picture, sharing a file and deleting ticked entries. The
 * listing is built by an AsyncTask, so setup makes its work run inline and idle() lets the posted
 * result reach the views before rows are read. Each row is a child of fileList whose fileName text
 * is the entry name, with a trailing slash for folders.
 */
package norvolin.handygps;

import static norvolin.handygps.AppFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.gnss.TrackPoint;
import app.gnss.TrackPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    final File root = Environment.getExternalStorageDirectory();

    @Before
    public void files() throws Exception {
        // Runs background work on the calling thread so a listing is complete once idle() returns;
        // the first test later swaps this for a real thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // mkdirs returns false when the folder already exists, so the test fails if b/inner was
        // left from earlier.
        assertTrue(new File(root, "b/inner").mkdirs());
        Files.write(new File(root, "b/inner/deep.txt").toPath(), "x".getBytes());
        // One waypoint and a single two-point track segment, the counts the reference-set test
        // expects.
        Files.write(new File(root, "A.gpx").toPath(), ("<gpx><wpt lat=\"1\" lon=\"2\"><name>W</name></wpt><trk>"
                + "<trkseg><trkpt lat=\"1\" lon=\"2\"/><trkpt lat=\"3\" lon=\"4\"/></trkseg></trk></gpx>").getBytes());
        Files.write(new File(root, "x.txt").toPath(), "x".getBytes());
        // A real 40×20 PNG with an upper-case extension, so the viewer has an image to decode.
        try (FileOutputStream out = new FileOutputStream(new File(root, "photo.PNG"))) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * setupActivity starts the listing and idle() delivers its result to the UI thread.
     */
    static FileBrowserActivity browser() {
        FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        idle();
        return activity;
    }

    static List<String> rows(FileBrowserActivity activity) {
        LinearLayout list = activity.findViewById(R.id.fileList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.fileName)).getText().toString());
        return names;
    }

    static TextView row(FileBrowserActivity activity, int i) {
        return ((LinearLayout) activity.findViewById(R.id.fileList)).getChildAt(i).findViewById(R.id.fileName);
    }

    @Test
    public void filesMenuListsFoldersFirstAndOpensFolders() {
        HandyGPSFreeActivity main = start(true);
        shadowOf(main).clickMenuItem(HandyGPSFreeActivityTest.menu("Files"));
        assertEquals(FileBrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        FileBrowserActivity activity = browser();
        List<String> names = rows(activity);
        // Storage may hold other entries before b/, so only the tail from b/ is compared; it shows
        // the folder before the files and the files in name order.
        assertEquals(List.of("b/", "A.gpx", "photo.PNG", "x.txt"), names.subList(names.indexOf("b/"), names.size()));
        assertTrue(names.indexOf("b/") <= names.indexOf("A.gpx"));
        row(activity, names.indexOf("b/")).performClick();
        idle();
        assertEquals(List.of("inner/"), rows(activity));
        // Back goes to the parent folder and rebuilds the same rows.
        activity.onBackPressed();
        idle();
        assertEquals(names, rows(activity));

        // a folder gone since the listing, scanned on a real background thread
        FileBrowserActivity.deleteRecursively(new File(root, "b"));
        Throwable[] failure = new Throwable[1];
        // On a real thread an exception from the scan would not reach the test, so the handler
        // records it; join keeps the click synchronous for the assertions below.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        row(activity, names.indexOf("b/")).performClick();
        idle();
        // The vanished folder must be reported with a toast, not by an exception from the
        // background scan.
        assertEquals(null, failure[0]);
        assertTrue(ShadowToast.showedToast("An error occurred"));
    }

    @Test
    public void gpxAndSavedKmlGoIntoTheReferenceSet() {
        HandyGPSFreeActivity main = MainDialogsTest.withTower();
        // Saves Tower as Tower.kml in storage, so the browser lists it beside A.gpx.
        main.beginSaveWaypoint(main, 0);
        click(AlertDialog.BUTTON_POSITIVE);
        FileBrowserActivity activity = browser();
        row(activity, rows(activity).indexOf("A.gpx")).performClick();
        row(activity, rows(activity).indexOf("Tower.kml")).performClick();
        // The toast reports only the latest file: Tower.kml adds one waypoint and no track points.
        assertEquals("1 waypoints and 0 track points added to the reference set", ShadowToast.getTextOfLatestToast());
        assertEquals("W", TrackPrefs.loadWaypoints(app(), false).get(0).name);
        assertEquals(-33.8468, TrackPrefs.loadWaypoints(app(), false).get(1).lat, 1e-9);
        List<TrackPoint> track = TrackPrefs.loadBreadcrumbs(app(), false);
        assertEquals(2, track.size());
        // The first point of the GPX segment is marked as a jump so it is not joined to earlier
        // points; the second continues the line.
        assertTrue(track.get(0).jump);
        assertFalse(track.get(1).jump);
        assertEquals(4, track.get(1).lon, 0);
    }

    @Test
    public void photoOpensInViewerAndNamesShare() {
        FileBrowserActivity activity = browser();
        row(activity, rows(activity).indexOf("photo.PNG")).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Replays the intent from the row click into ViewPhoto.
        ViewPhoto photo = Robolectric.buildActivity(ViewPhoto.class, intent).setup().get();
        assertEquals("photo.PNG", photo.getTitle().toString());
        assertNotNull(((ImageView) photo.findViewById(R.id.imageViewPhoto)).getDrawable());
        photo.findViewById(R.id.imageViewPhoto).performClick();
        // Tapping the picture hands the file on as a file: URI.
        assertEquals(Uri.parse("file://" + root.getPath() + "/photo.PNG"), shadowOf(photo).getNextStartedActivity().getData());

        row(activity, rows(activity).indexOf("x.txt")).performLongClick();
        // A long click wraps the share in a chooser; the ACTION_SEND intent is its EXTRA_INTENT
        // and streams the file through the app's content provider.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://norvolin.handygps.provider/external/x.txt", uri.toString());
    }

    @Test
    public void tickedEntriesAreDeletedWithTheirContents() {
        FileBrowserActivity activity = browser();
        List<String> names = rows(activity);
        for (String name : new String[] { "b/", "x.txt" })
            activity.checkBoxes.get(names.indexOf(name)).performClick();
        assertEquals("2 ticked", activity.getTitle().toString());
        // A long click on any checkbox, here the first, asks to delete every ticked entry; the
        // positive button confirms.
        activity.checkBoxes.get(0).performLongClick();
        click(AlertDialog.BUTTON_POSITIVE);
        // Folder b goes with its inner folder and file, while unticked A.gpx stays.
        assertFalse(new File(root, "b").exists());
        assertFalse(new File(root, "x.txt").exists());
        assertTrue(new File(root, "A.gpx").exists());
        assertFalse(rows(activity).contains("x.txt"));
    }
}
