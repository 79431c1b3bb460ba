/*
 * Capture settings that SettingsForm edits and stores: where captures go, with the file-name prefix,
 * and the zlib level (0-9) of the captured PNG files.
 */
package teldetec.microedition.lcdui;

public final class Settings {
	public static String path;
	public static int compression;
}
