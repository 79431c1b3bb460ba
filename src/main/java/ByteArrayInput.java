/*
 * An input stream over a range of a byte array.
 */
import java.io.ByteArrayInputStream;

public final class ByteArrayInput extends ByteArrayInputStream {

    public ByteArrayInput(byte[] data, int offset, int length) {
        super(data, offset, length);
    }
}
