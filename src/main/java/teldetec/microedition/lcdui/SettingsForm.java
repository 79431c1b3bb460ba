/*
 * Edits and stores capture settings held in static fields of Canvas and Settings. The constructor
 * fills the text fields from the current values and shows itself. commandAction saves to record
 * store "agrj_jie" on OK, toggles full screen on HELP, and returns to the canvas, except when
 * saving fails: then an alert shows and the form comes back.
 * loadSettings reads the same record, or falls back to application properties when that fails.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

final class SettingsForm extends Form implements CommandListener {
	private TextField pathField, jieKeyField, setKeyField, compressionField,
			waitField;

	private Canvas canvas;

	private static boolean fullScreen = true;

	SettingsForm(Canvas canvas) {
		super("Đặt phím");
		append(pathField = new TextField("Đường dẫn lưu và tiền tố: ",
				Settings.path, 4 * 1024, TextField.ANY));
		append(jieKeyField = new TextField("Phím chụp: ",
				String.valueOf(Canvas.jiekey), 20, TextField.NUMERIC));
		append(setKeyField = new TextField("Đặt phím: ",
				String.valueOf(Canvas.setkey), 20, TextField.NUMERIC));
		append(waitField = new TextField("Khoảng thời gian: ",
				String.valueOf(Canvas.wait), 10, TextField.NUMERIC));
		append(compressionField = new TextField("Mức nén: ", String
				.valueOf(Settings.compression), 1, TextField.NUMERIC));
		addCommand(new Command("Lưu", Command.OK, 1));
		addCommand(new Command("Huỷ", Command.CANCEL, 1));
		addCommand(new Command("Chuyển full màn hình", Command.HELP, 1));
		setCommandListener(this);
		this.canvas = canvas;
		MIDHack.display.setCurrent(this);
	}

	public static void loadSettings() {
		RecordStore rs = null;
		try {
			// Passing false makes opening fail when the store doesn't exist yet, which sends the
			// first run to the fallback below.
			rs = RecordStore.openRecordStore("agrj_jie", false);
			// Record 1 holds jiekey, setkey and wait as big-endian ints at bytes 0, 4 and 8,
			// compression at byte 12, and the path in UTF-8 from byte 13 on.
			byte[] data = rs.getRecord(1);
			Canvas.jiekey = readInt(data, 0);
			Canvas.setkey = readInt(data, 4);
			Canvas.wait = readInt(data, 8);
			Settings.compression = data[12];
			Settings.path = new String(data, 13, data.length - 13, "utf-8");
			rs.closeRecordStore();
		} catch (Throwable e) {
			try {
				rs.closeRecordStore();
			} catch (Throwable ex) {
			}
			try {
				// A failure here stops the remaining assignments but keeps the values already set.
				Settings.compression = 1;
				Canvas.jiekey = Integer.parseInt(MIDHack.instance
						.getAppProperty("jiejie"));
				Canvas.setkey = Integer.parseInt(MIDHack.instance
						.getAppProperty("jieset"));
				Canvas.wait = Integer.parseInt(MIDHack.instance
						.getAppProperty("jietime"));
				// The MIDlet-1 value is cut at its first comma, e.g. "Game, /i.png, Main" gives
				// "Game", which goes between the jiedir value and the fixed suffix.
				String midlets = MIDHack.instance.getAppProperty("MIDlet-1");
				Settings.path = MIDHack.instance.getAppProperty("jiedir")
						+ midlets.substring(0, midlets.indexOf(','))
						+ "DemoPortal.example";
			} catch (Throwable ex) {
			}
		}
		System.out.println(Canvas.jiekey + "  " + Canvas.setkey + "  "
				+ Settings.path);
	}

	private static void writeInt(int value, byte[] data, int offset) {
		// Big-endian order: 258 becomes 00 00 01 02, and readInt turns those back into 258 by
		// masking each byte to 0..255 before shifting.
		data[offset++] = (byte) (value >> 24);
		data[offset++] = (byte) (value >> 16);
		data[offset++] = (byte) (value >> 8);
		data[offset] = (byte) value;
	}

	private static int readInt(byte[] data, int offset) {
		return (data[offset++] & 0xff) << 24
				| (data[offset++] & 0xff) << 16
				| (data[offset++] & 0xff) << 8
				| (data[offset] & 0xff);
	}

	public final void commandAction(final Command c, final Displayable d) {
		switch (c.getCommandType()) {
		case Command.OK:
			RecordStore rs = null;
			try {
				Canvas.jiekey = Integer.parseInt(jieKeyField.getString());
				Canvas.setkey = Integer.parseInt(setKeyField.getString());
				Settings.path = pathField.getString();
				rs = RecordStore.openRecordStore("agrj_jie", true);
				byte[] pathBytes, data = new byte[(pathBytes = pathField.getString()
						.getBytes("utf-8")).length + 13];
				System.arraycopy(pathBytes, 0, data, 13, pathBytes.length);
				writeInt(Canvas.jiekey, data, 0);
				writeInt(Canvas.setkey, data, 4);
				writeInt((int) (Canvas.wait = Integer.parseInt(waitField.getString())),
						data, 8);
				data[12] = (byte) (Settings.compression = Integer
						.parseInt(compressionField.getString()));
				// A non-empty store already has record 1, while in an empty one the first added
				// record gets id 1.
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
				rs.closeRecordStore();
			} catch (Throwable e) {
				// Nothing was stored: the store is closed, the values in use go back to the stored
				// ones, and an alert tells the user, after which the form is shown again.
				try {
					rs.closeRecordStore();
				} catch (Throwable ex) {
				}
				loadSettings();
				MIDHack.display.setCurrent(new Alert("Lỗi", "Không lưu được: " + e,
						null, AlertType.ERROR));
				return;
			}
			break;
		case Command.HELP:
			// fullScreen starts true, so the first press turns full-screen mode off.
			canvas.setFullScreenMode(fullScreen = !fullScreen);
			break;
		}
		// Runs after every command but a failed save, including Cancel, which saves nothing; the
		// fields are dropped and the canvas is shown again.
		pathField = jieKeyField = setKeyField = compressionField = null;
		MIDHack.display.setCurrent(canvas);
	}
}
