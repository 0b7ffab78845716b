package app.gnss;

/**
 * A file browser entry: a name and whether it is a directory.
 */
public final class FileEntry {
	/** The name of the entry. */
	public String name;
	/** Whether the entry is a directory. */
	public boolean directory;
}
