/*
 * One entry of an archive read by ArchiveReader: its name, with '/' between folders.
 */
public final class ArchiveEntry {

    public final String name;

    ArchiveEntry(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
