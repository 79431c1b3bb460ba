/*
 * Drives ExampleGame in the headless emulator to check the Canvas base class: the settings key and
 * its form, the capture key writing PNG files, and key and touch events reaching the game. The
 * board and the display access are taken once in start, and all tests share the static fields of
 * Canvas and Settings, so a test that changes wait puts it back. Keys and touches go through
 * MicroEmulator's DisplayAccess, as the phone's own events would.
 */
import static javax.microedition.lcdui.Emulator.await;
import static javax.microedition.lcdui.Emulator.current;
import static javax.microedition.lcdui.Emulator.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Emulator;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import teldetec.microedition.lcdui.Canvas;
import teldetec.microedition.lcdui.Settings;

public class GameTest {

    private static ExampleGame.Board board;

    private static DisplayAccess display;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("ExampleGame");
        await(() -> current() != null);
        board = (ExampleGame.Board) current();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static void loadSettings() throws Exception {
        // Reflection reruns the loading that Canvas's static block does once, so a test can check
        // what was stored.
        Method load = Class.forName("teldetec.microedition.lcdui.SettingsForm").getMethod("loadSettings");
        load.setAccessible(true);
        load.invoke(null);
    }

    /** Opens the settings form with the settings key and enters value in its field. */
    private static void edit(int field, String value) throws Exception {
        // Canvas.keyPressed answers the settings key with a new SettingsForm, and the await waits
        // for it to replace the board.
        display.keyPressed(Canvas.setkey);
        await(() -> current() != board);
        ((TextField) ((Form) current()).get(field)).setString(value);
    }

    private static void choose(String command) throws Exception {
        press(command);
        await(() -> current() == board);
    }

    @Test
    public void settingsComeFromTheAppPropertiesThenFromTheStoreTheFormSavesTo() throws Exception {
        // These are the values expected before any save, in the fresh home folder that
        // Emulator.start creates.
        assertEquals(35, Canvas.jiekey);
        assertEquals(42, Canvas.setkey);
        assertEquals(1000, Canvas.wait);
        assertEquals("/e/ClassSearchDemoPortal.example", Settings.path);

        edit(1, "50");
        ((TextField) ((Form) current()).get(3)).setString("200");
        choose("Lưu");
        // Zeroing the fields first proves that loadSettings, not leftover values, gives back 50
        // and 200.
        Canvas.jiekey = 0;
        Canvas.wait = 0;
        loadSettings();
        assertEquals(50, Canvas.jiekey);
        assertEquals(200, Canvas.wait);

        // With field 2 emptied, Save shows an Alert; after OK the form stays, and Huỷ leaves it,
        // so the 52 typed in field 1 is neither applied nor stored.
        edit(2, "");
        ((TextField) ((Form) current()).get(1)).setString("52");
        press("Lưu");
        await(() -> current() instanceof Alert);
        press("OK");
        await(() -> current() instanceof Form);
        choose("Huỷ");
        assertEquals(50, Canvas.jiekey);
        loadSettings();
        assertEquals(50, Canvas.jiekey);

        int height = board.getHeight();
        edit(1, "51");
        // This command changes the board's height without saving: jiekey stays 50, so the 51 typed
        // in field 1 is dropped.
        choose("Chuyển full màn hình");
        assertTrue(board.getHeight() < height);
        assertEquals(50, Canvas.jiekey);
    }

    @Test
    public void theCaptureKeyWritesPngFilesOfTheCanvasUntilPressedAgain() throws Exception {
        // Key 49 first puts a known key code on the board for the captures to show.
        display.keyPressed(49);
        long wait = Canvas.wait;
        // A 50 ms wait makes three captures arrive quickly; the old value goes back once capture
        // stops.
        Canvas.wait = 50;
        File folder = new File(Emulator.home, ".microemulator/filesystem");
        display.keyPressed(Canvas.jiekey);
        await(() -> new File(folder, Settings.path + "3.png").exists());
        // Pressing the capture key again sets capture to null, which ends the thread's loop.
        display.keyPressed(Canvas.jiekey);
        Canvas.wait = wait;
        Thread.sleep(200);
        // Counting the files twice, 200 ms apart, checks that no capture is still being written.
        int shots = Emulator.e("").list().length;
        Thread.sleep(200);
        assertEquals(shots, Emulator.e("").list().length);

        // File 1 is the first capture, taken after 49 was shown.
        BufferedImage image = ImageIO.read(new File(folder, Settings.path + "1.png"));
        assertEquals(board.getWidth(), image.getWidth());
        assertEquals(board.getHeight(), image.getHeight());
        // White under the keypad's translucent white, and the key code's text, black under it.
        assertEquals(0xffffff, image.getRGB(0, image.getHeight() - 1) & 0xffffff);
        int darkest = 0xff;
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 60; x++) {
                darkest = Math.min(darkest, image.getRGB(x, y) & 0xff);
            }
        }
        // The key code's text, drawn at (2, 2), must leave some pixel in the top-left 60 x 20 area
        // darker than 0x80 but not black.
        assertTrue("darkest " + darkest, darkest > 0 && darkest < 0x80);
    }

    @Test
    public void otherKeysReachTheGame() throws Exception {
        // 52 matches neither the settings key nor any capture key these tests set, so Canvas hands
        // it on to KeyPressed.
        display.keyPressed(52);
        await(() -> board.lastKey.equals("Nhấn: 52"));
        display.keyReleased(52);
        await(() -> board.lastKey.equals("Thả: 52"));
        assertEquals("Thả: 52", board.lastKey);
    }

    @Test
    public void touchesOnTheKeypadImageReachTheGameWithThatKeysCode() throws Exception {
        // key '1' lies at x 0..75, y 100..131 of the 240 x 236 image, centred on a narrower screen
        int left = (board.getWidth() - 240) / 2, top = (board.getHeight() - 236) / 2;
        // The 240-wide image is wider than the screen, so left is negative and part of the image
        // lies off screen.
        assertTrue(left < 0);
        // left + 50, top + 115 falls inside key '1' (x 0..75, y 100..131), which gives code 49.
        display.pointerPressed(left + 50, top + 115);
        await(() -> board.lastKey.equals("Nhấn: 49"));
        display.pointerReleased(left + 50, top + 115);
        await(() -> board.lastKey.equals("Thả: 49"));
        assertEquals("Thả: 49", board.lastKey);

        // x 78 lies just right of key '1', and 100 ms later no new press has reached the game.
        display.pointerPressed(left + 78, top + 115);
        Thread.sleep(100);
        assertEquals("Thả: 49", board.lastKey);
    }
}
