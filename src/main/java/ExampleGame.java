/*
 * A short example of a game built on the library: its canvas, a KeyMap, shows the last key code
 * that reached KeyPressed or KeyReleased.
 */
import javax.microedition.lcdui.Graphics;

import com.chen.javax.lcdui.map.KeyMap;

import teldetec.microedition.lcdui.MIDHack;

public final class ExampleGame extends MIDHack {

    static final class Board extends KeyMap {

        String lastKey = "";

        protected void PAINT(final Graphics g) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            g.drawString(lastKey, 2, 2, Graphics.LEFT | Graphics.TOP);
        }

        protected void KeyPressed(int keyCode) {
            lastKey = "Nhấn: " + keyCode;
            repaint();
        }

        protected void KeyReleased(int keyCode) {
            lastKey = "Thả: " + keyCode;
            repaint();
        }
    }

    private Board board;

    protected void startApp() {
        if (board == null) {
            board = new Board();
        }
        display.setCurrent(board);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
