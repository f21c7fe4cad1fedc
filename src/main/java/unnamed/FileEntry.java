package unnamed;

/** A file or directory of the photo browser: its file URL, its name, its type and its parent directory. */
public final class FileEntry {

    private final String url;
    private final String name;
    private final int type;
    private final FileEntry parent;

    /**
     * @param type 0 directory (or root), 1 JPEG picture, 2 other picture
     */
    public FileEntry(String url, String name, int type, FileEntry parent) {
        this.url = url;
        this.name = name;
        this.type = type;
        this.parent = parent;
    }

    public final String getUrl() {
        return url;
    }

    public final String getName() {
        return name;
    }

    public final int getType() {
        return type;
    }

    public final FileEntry getParent() {
        return parent;
    }
}
