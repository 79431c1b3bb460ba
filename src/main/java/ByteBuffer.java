/*
 * A growing byte buffer. toArray gives the internal array, so only its first size() bytes count.
 */
import java.io.ByteArrayOutputStream;

public final class ByteBuffer extends ByteArrayOutputStream {

    public ByteBuffer(int capacity) {
        super(capacity);
    }

    public byte[] toArray() {
        return buf;
    }
}
