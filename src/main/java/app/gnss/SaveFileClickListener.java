/*
 * Answers the replace question by handing the stored file, name and folder to the activity that
 * the save listener holds.
 */
package app.gnss;

import android.content.DialogInterface;

import java.io.File;

/**
 * "Yes" of the replace question: saves the waypoint file over the existing one.
 */
public final class SaveFileClickListener implements DialogInterface.OnClickListener {
    public final SaveOrCorrectListener listener;
    public final File file;
    public final String fileName;
    public final String directoryPath;
    public final int mode;

    public SaveFileClickListener(SaveOrCorrectListener listener, File file, String fileName, String directoryPath, int mode) {
        this.listener = listener;
        this.file = file;
        this.fileName = fileName;
        this.directoryPath = directoryPath;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // saveFile reads the activity's savePosition, so the waypoint written is the one chosen
        // when the save dialog was opened.
        listener.activity.saveFile(file, fileName, directoryPath);
    }
}
