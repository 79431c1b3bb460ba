/*
 * Text helpers that CLDC lacks: a search of a class file's text constants, and a split on a
 * separator.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Reads a class file up to the end of its constant pool and returns whether any CONSTANT_Utf8
     * entry (class and member names, descriptors, string constants) contains text.
     */
    public static boolean containsText(DataInputStream in, String text) throws IOException {
        in.readInt(); // magic
        in.readUnsignedShort(); // minor version
        in.readUnsignedShort(); // major version
        int count = in.readUnsignedShort();
        // Slot 0 is unused, so the pool holds slots 1 to count - 1.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
            case 1: // Utf8
                if (in.readUTF().indexOf(text) != -1) {
                    return true;
                }
                break;
            case 7: // Class
            case 8: // String
            case 16: // MethodType
            case 19: // Module
            case 20: // Package
                in.skipBytes(2);
                break;
            case 15: // MethodHandle
                in.skipBytes(3);
                break;
            case 3: // Integer
            case 4: // Float
            case 9: // Fieldref
            case 10: // Methodref
            case 11: // InterfaceMethodref
            case 12: // NameAndType
            case 17: // Dynamic
            case 18: // InvokeDynamic
                in.skipBytes(4);
                break;
            case 5: // Long
            case 6: // Double
                in.skipBytes(8);
                // takes two slots
                i++;
                break;
            default:
                throw new IOException("constant pool tag " + tag);
            }
        }
        return false;
    }

    /**
     * Returns the pieces of s between occurrences of separator, empty pieces included.
     */
    public static String[] split(String s, String separator) {
        Vector pieces = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1) {
            pieces.addElement(s.substring(start, end));
            start = end + separator.length();
        }
        pieces.addElement(s.substring(start));
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
