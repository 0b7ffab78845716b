package app.gnss;

import java.util.Comparator;

/**
 * File browser order: folders first, then names ignoring case.
 */
public final class FileComparator implements Comparator<FileEntry> {
    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(FileEntry a, FileEntry b) {
        if (a.directory != b.directory)
            return a.directory ? -1 : 1;
        return a.name.compareToIgnoreCase(b.name);
    }
}
