package javax.microedition.lcdui;

import java.io.File;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the suite in MicroEmulator's headless emulator and works its screens as the
 * user would. Sits in the lcdui package to read a screen's commands.
 */
public final class Emulator {

    /** The phone's file roots c and e lie below this folder. */
    public static File home;

    public static MIDlet start(String midlet) throws Exception {
        home = java.nio.file.Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        new File(home, ".microemulator/filesystem/e").mkdirs();
        Headless.main(new String[] {"--appclassloader", "system", "--impl",
                "org.microemu.cldc.file.FileSystem", midlet, "--propertiesjad",
                "src/main/resources/META-INF/MANIFEST.MF"});
        return MIDletBridge.getCurrentMIDlet();
    }

    /** The file that the phone names /e/ + name. */
    public static File e(String name) {
        return new File(home, ".microemulator/filesystem/e/" + name);
    }

    /** How many file connections the phone holds open. */
    public static int openFiles() throws Exception {
        Object files = org.microemu.microedition.ImplFactory.getCGFImplementation("file:///e/");
        java.lang.reflect.Field open = files.getClass().getDeclaredField("openConnection");
        open.setAccessible(true);
        return ((java.util.List) open.get(files)).size();
    }

    public static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Chooses the command labelled label on the current screen. */
    public static void press(String label) {
        Displayable d = current();
        Vector commands = d.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Waits up to ten seconds for condition to become true. */
    public static void await(java.util.concurrent.Callable condition) throws Exception {
        for (int i = 0; i < 1000 && !Boolean.TRUE.equals(condition.call()); i++) {
            Thread.sleep(10);
        }
    }
}
