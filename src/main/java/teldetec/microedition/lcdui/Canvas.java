/*
 * The base of a game's canvas. The settings key opens SettingsForm, the capture key starts and, pressed
 * again, stops capturing the canvas into numbered PNG files every wait ms, and other keys go on to
 * KeyPressed and KeyReleased, which a game overrides where it would override keyPressed and
 * keyReleased. The settings are loaded once, when the first canvas class is loaded.
 */
package teldetec.microedition.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public abstract class Canvas extends javax.microedition.lcdui.Canvas {
	public static int jiekey, setkey;
	public static long wait;

	private static int captureCount;

	static {
		SettingsForm.loadSettings();
	}

	/** The running capture thread, or null when not capturing. */
	private Thread capture;

	protected void keyPressed(int keyCode) {
		if (keyCode == setkey) {
			new SettingsForm(this);
		} else if (keyCode == jiekey) {
			if (capture == null) {
				(capture = new Thread() {
					public void run() {
						while (capture == this) {
							MIDHack.display.callSerially(new Runnable() {
								public void run() {
									shoot();
								}
							});
							try {
								Thread.sleep(wait);
							} catch (InterruptedException e) {
							}
						}
					}
				}).start();
			} else {
				capture = null;
			}
		} else {
			KeyPressed(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		KeyReleased(keyCode);
	}

	protected void KeyPressed(int keyCode) {
	}

	protected void KeyReleased(int keyCode) {
	}

	/**
	 * Paints the canvas through its own paint into an image and writes that as the next numbered PNG
	 * file. Runs on the display's event thread, so never beside the game's own paint.
	 */
	private void shoot() {
		int w = getWidth(), h = getHeight();
		Image image = Image.createImage(w, h);
		paint(image.getGraphics());
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		try {
			writePng(Settings.path + ++captureCount + ".png", rgb, w, h);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void writePng(String name, int[] rgb, int w, int h) throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream ihdr = new DataOutputStream(header);
		ihdr.writeInt(w);
		ihdr.writeInt(h);
		// 8 bits a sample, colour type 2 (RGB), default compression and filter, no interlace
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });

		// Each row is filter type 0 followed by its pixels, zlib-deflated at Settings.compression.
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		Deflater deflater = new Deflater(Settings.compression);
		DeflaterOutputStream zlib = new DeflaterOutputStream(pixels, deflater);
		byte[] row = new byte[1 + 3 * w];
		for (int y = 0; y < h; y++) {
			for (int x = 0, i = 1; x < w; x++) {
				int p = rgb[y * w + x];
				row[i++] = (byte) (p >> 16);
				row[i++] = (byte) (p >> 8);
				row[i++] = (byte) p;
			}
			zlib.write(row);
		}
		zlib.finish();
		deflater.end();

		FileConnection fc = (FileConnection) Connector.open("file://" + name);
		try {
			if (fc.exists()) {
				fc.delete();
			}
			fc.create();
			DataOutputStream out = fc.openDataOutputStream();
			try {
				out.write(new byte[] { (byte) 137, 'P', 'N', 'G', 13, 10, 26, 10 });
				writeChunk(out, "IHDR", header.toByteArray());
				writeChunk(out, "IDAT", pixels.toByteArray());
				writeChunk(out, "IEND", new byte[0]);
			} finally {
				out.close();
			}
		} finally {
			// also when the file can't be made, e.g. in a missing folder, as each capture retries
			fc.close();
		}
	}

	private static void writeChunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes();
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.writeInt(data.length);
		out.write(typeBytes);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
