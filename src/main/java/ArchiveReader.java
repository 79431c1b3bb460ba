/*
 * Reads the entries of a zip or jar archive one after another. The reading, of stored and deflated
 * entries alike, is handed on to java.util.zip of the JRE that runs the emulator.
 */
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ArchiveReader {

    private final ZipInputStream zip;

    public ArchiveReader(InputBuffer in) {
        zip = new ZipInputStream(in);
    }

    /**
     * Moves to the next entry and returns it, or null after the last one.
     */
    public ArchiveEntry next() throws IOException {
        ZipEntry entry = zip.getNextEntry();
        return entry == null ? null : new ArchiveEntry(entry.getName());
    }

    /**
     * Reads the current entry's data, returning -1 at its end.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        return zip.read(b, off, len);
    }

    public void close() throws IOException {
        zip.close();
    }
}
