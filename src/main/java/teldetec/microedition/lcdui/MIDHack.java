/*
 * Keeps the running MIDlet and its Display in static fields so other classes can reach them.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class MIDHack extends MIDlet {
	public static MIDHack instance;
	public static Display display;

	public MIDHack() {
		instance = this;
		display = Display.getDisplay(this);
	}
}
