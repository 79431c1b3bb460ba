/*
 * The buffered input stream that ArchiveReader reads, handed on to the JRE's BufferedInputStream.
 */
import java.io.BufferedInputStream;
import java.io.InputStream;

public final class InputBuffer extends BufferedInputStream {

    public InputBuffer(InputStream in) {
        super(in, 8192);
    }
}
