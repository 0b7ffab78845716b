/*
 * Builds a single-choice dialog from the names in the activity's waypoint list, with currentIndex
 * pre-selected. Picking a row closes the list and opens an action menu for that position. Find
 * opens a search dialog handled by FindWaypointListener. Back pops the last index from the
 * activity's selectionHistory and reopens the list at that index. The waypoint count is read once
 * in the constructor, so the list must not shrink between construction and show.
 */
package app.gnss;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import norvolin.handygps.HandyGPSFreeActivity;
import norvolin.handygps.R;

/**
 * The waypoint list, opened at currentIndex. Find moves it to a named waypoint, Back returns to
 * the one shown before a find, and choosing a waypoint offers what to do with it.
 */
public final class WaypointSelector {
    public final HandyGPSFreeActivity activity;
    public final Context context;
    public final int currentIndex;
    public final int listType;
    public final boolean keepHistory;
    public final String listArgument;
    public final boolean editable;
    public final boolean navigate;
    public final int waypointCount;

    public WaypointSelector(HandyGPSFreeActivity activity, Context context, int currentIndex, int listType,
            boolean keepHistory, String listArgument, boolean editable, boolean navigate) {
        this.activity = activity;
        this.context = context;
        this.currentIndex = currentIndex;
        this.listType = listType;
        this.keepHistory = keepHistory;
        this.listArgument = listArgument;
        this.editable = editable;
        this.navigate = navigate;
        // Fixed at construction; show builds exactly this many names from the activity's list.
        this.waypointCount = activity.waypoints.size();
    }

    public void show() {
        String[] names = new String[waypointCount];
        for (int i = 0; i < waypointCount; i++)
            names[i] = activity.waypoints.get(i).name;
        // A currentIndex of −1, which the main menu passes when there is no current waypoint,
        // leaves no row checked.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Waypoints")
                .setSingleChoiceItems(names, currentIndex, (dialog, which) -> {
                    dialog.dismiss();
                    showActions(which);
                })
                .setNeutralButton("Find", (dialog, which) -> {
                    // The search view is inflated fresh on each Find, and the listener gets it so
                    // it can read the typed name.
                    View view = LayoutInflater.from(context).inflate(R.layout.findwaypoint, null);
                    new AlertDialog.Builder(context).setTitle("Find waypoint").setView(view)
                            .setPositiveButton("Find", new FindWaypointListener(this, view, false))
                            .setNegativeButton("Cancel", null).show();
                });
        // Back is added only when history is kept and not empty, so the pop below always has an
        // entry to remove. The reopened list gets this list's index as previousIndex and keeps
        // history, so its own Back still works.
        if (keepHistory && !activity.selectionHistory.isEmpty())
            builder.setNegativeButton("Back", (dialog, which) -> activity.showWaypointList(context,
                    activity.selectionHistory.remove(activity.selectionHistory.size() - 1), listType,
                    currentIndex, true, listArgument, editable, navigate));
        builder.show();
    }

    /** Delete, save, go to or show on the map: WaypointActionListener's modes 0 to 3. */
    void showActions(final int position) {
        // The chosen item index, 0 to 3, becomes WaypointActionListener's mode, and the click is
        // passed to that listener at once.
        new AlertDialog.Builder(context).setTitle(activity.waypoints.get(position).name)
                .setItems(new String[] { "Delete", "Save to file", "Go to", "Show on map" },
                        (dialog, which) -> new WaypointActionListener(activity, position, context, which)
                                .onClick(dialog, which))
                .show();
    }
}
