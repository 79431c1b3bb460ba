/*
 * Drives the class-search MIDlet in the headless emulator. Each search test writes a jar under the
 * phone's /e/ root, fills the first screen, presses the search command and reads the result form
 * once its title turns back to the searched text. The emulator and first screen start once for the
 * whole class, so each search ends with back() to leave the first screen current for the next
 * test. The last two tests call StringUtil directly on a hand-built class file.
 */
import static javax.microedition.lcdui.Emulator.await;
import static javax.microedition.lcdui.Emulator.current;
import static javax.microedition.lcdui.Emulator.e;
import static javax.microedition.lcdui.Emulator.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Emulator;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class ClassSearchTest {

    /**
     * Holds a non-ASCII letter, so a match needs the decoded Utf8 text and not just ASCII bytes.
     */
    private static final String TEXT = "Lớp";

    private static Form first;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("Main");
        await(() -> current() != null);
        // Kept so search can fill its fields by index (0 path, 1 text, 2 mode) and back() can tell
        // when it is current again.
        first = (Form) current();
    }

    /** A class file whose constant pool holds a Long (two slots), then text and a class name. */
    private static byte[] classFile(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0xCAFEBABE);
        // One int writes minor version 0 and major version 52 as the two shorts that containsText
        // skips.
        out.writeInt(52);
        // A count of 5 gives slots 1 to 4: the Long takes 1 and 2, and the two Utf8 entries take 3
        // and 4, so the text is only reached if the Long counts as two slots.
        out.writeShort(5);
        out.writeByte(5);
        out.writeLong(7);
        out.writeByte(1);
        out.writeUTF(text);
        out.writeByte(1);
        out.writeUTF("java/lang/Object");
        return bytes.toByteArray();
    }

    /** Writes /e/ + jar with the entries given as name, data, name, data... */
    private static void jar(String jar, Object... entries) throws Exception {
        // e(jar) is the host file that the emulator's file system shows as /e/ + jar, so the
        // MIDlet finds it at that path.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(e(jar)))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                zip.write((byte[]) entries[i + 1]);
            }
        }
    }

    /** Starts a search from the first screen and returns its form. */
    private static Form search(String path, boolean extract) throws Exception {
        ((TextField) first.get(0)).setString(path);
        ((TextField) first.get(1)).setString(TEXT);
        ((ChoiceGroup) first.get(2)).setSelectedIndex(extract ? 1 : 0, true);
        press("Tìm");
        await(() -> current() != first);
        return (Form) current();
    }

    /** Waits for the search to end, when its title is the text again, and returns its first line. */
    private static String result(Form form) throws Exception {
        // The title equals TEXT again only when the search ends; await gives up after ten seconds
        // without failing, so a slow search shows up as a wrong first line.
        await(() -> TEXT.equals(form.getTitle()));
        return ((StringItem) form.get(0)).getText();
    }

    private static void back() throws Exception {
        press("Quay lại");
        await(() -> current() == first);
    }

    @Test
    public void listsTheClassesThatContainTheText() throws Exception {
        // Only com/x/A.class holds the text: B.class holds the near miss "Lo", notes.txt holds the
        // text but is no class, and com/ is a folder entry.
        jar("app.jar", "com/", new byte[0], "com/x/A.class", classFile("Lớp tên"),
                "B.class", classFile("Lo"), "notes.txt", TEXT.getBytes("UTF-8"));
        Form form = search("/e/app.jar", false);
        // The first line is 'Tìm :' and the text, then one 'matching constant:entry' line per
        // match, and the form holds just this one item.
        assertEquals("Tìm :Lớp\nLớp tên:com/x/A.class\n", result(form));
        assertEquals(1, form.size());
        back();
    }

    @Test
    public void extractsTheMatchesUnderTheFolderNamedAfterThePath() throws Exception {
        byte[] match = classFile("Lớp");
        // The dots in lib.v2.jar check the folder name taken from the path, which the expected
        // extract path shows keeping only the part before the first dot.
        jar("lib.v2.jar", "com/x/A.class", match, "B.class", classFile("Lo"));
        String summary = result(search("/e/lib.v2.jar", true));
        assertTrue(summary, summary.endsWith("1Extract:/e/lib_DemoPortal/"));
        // The extracted class must equal the jar's bytes exactly, and B.class, which has no match,
        // must not be written.
        assertArrayEquals(match, Files.readAllBytes(e("lib_DemoPortal/com/x/A.class").toPath()));
        assertFalse(e("lib_DemoPortal/B.class").exists());
        // No file connection may stay open once extraction ends.
        assertEquals(0, Emulator.openFiles());
        back();

        jar("none.jar", "B.class", classFile("Lo"));
        // With extraction on and no match, the first line is only the result heading.
        assertEquals("Kết quả tìm kiếm", result(search("/e/none.jar", true)));
        back();
    }

    @Test
    public void backStopsARunningSearch() throws Exception {
        // 20000 entries, two array slots each, keep the search running long enough for back() to
        // land before it ends.
        Object[] entries = new Object[40000];
        for (int i = 0; i < entries.length; i += 2) {
            entries[i] = "p/C" + i + ".class";
            entries[i + 1] = classFile("Lớp");
        }
        jar("big.jar", entries);
        Form form = search("/e/big.jar", false);
        back();
        // The cancelled search still sets its title back, so result returns, and its first line is
        // the one this test expects for a stopped search.
        assertTrue(result(form).startsWith("đường dẫn"));
    }

    @Test
    public void errorsAreShownOnTheForm() throws Exception {
        // No missing.jar was written, so the search fails and shows an error text naming the file.
        String message = result(search("/e/missing.jar", false));
        assertTrue(message, message.contains("missing.jar"));
        back();

        // An entry that climbs out with ../ is shown as the result instead of being extracted, and
        // nothing appears beside /e/.
        jar("bad.jar", "../evil.class", classFile("Lớp"));
        assertEquals("../evil.class", result(search("/e/bad.jar", true)));
        assertFalse(e("evil.class").exists());
        back();
    }

    @Test
    public void containsTextReadsEveryUtf8Constant() throws Exception {
        byte[] data = classFile("Lớp tên");
        // 'p t' spans the end of 'Lớp' and the space, so a match inside a Utf8 constant counts,
        // while 'String' is in no constant.
        assertTrue(StringUtil.containsText(new DataInputStream(new ByteArrayInputStream(data, 0, data.length)), "p t"));
        assertFalse(StringUtil.containsText(new DataInputStream(new ByteArrayInputStream(data, 0, data.length)), "String"));
    }

    @Test
    public void splitGivesThePiecesBetweenSeparators() {
        assertArrayEquals(new String[] {"com", "x", "A.class"}, StringUtil.split("com/x/A.class", "/"));
    }
}
