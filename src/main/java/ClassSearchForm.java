/*
 * Searches the .class entries of an archive file for a text, on its own thread, and shows progress
 * and results in this form. The constructor starts run at once. run reads entries through
 * ArchiveReader, buffers each class fully and tests it with StringUtil.containsText. It then
 * either lists matching names or, when Main.settings.extractMatches is set, writes the matches
 * under a folder next to the archive. Progress lives in form item 1, below the header at item 0,
 * and is removed after each entry.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Form;

public final class ClassSearchForm extends Form implements Runnable {

    private String searchText;

    private String filePath;

    /**
     * Read by the search thread once before each entry, so setting it takes effect only after the
     * current entry is finished.
     */
    boolean cancelled = false;

    public ClassSearchForm(String filePath, String classSearchText) {
        super("Tìm kiếm ...");
        this.filePath = filePath;
        this.searchText = classSearchText;
        // The search begins as soon as the form is built, which is why both fields are assigned
        // before the thread starts.
        new Thread(this).start();
    }

    /**
     * Creates the directory for a path ending in '/', otherwise recreates the
     * file and returns a stream to it.
     */
    private static OutputStream openOutput(String filename) throws IOException {
        FileConnection fc = (FileConnection) Connector.open("file://"
                + filename);
        // For a path ending in '/' the return is null, so callers use this form only to make sure
        // the folder exists.
        if (filename.endsWith("/")) {
            if (!fc.exists()) {
                fc.mkdir();
            }
            fc.close();
            return null;
        }
        if (!fc.exists()) {
            fc.create();
        } else {
            // An existing file is deleted and recreated, so a second run replaces earlier output
            // instead of appending to it.
            fc.delete();
            fc.create();
        }
        OutputStream os = fc.openOutputStream();
        fc.close();
        return os;
    }

    /**
     * Returns whether an entry name stays below the folder it is extracted
     * to, i.e. it is relative and has no ".." segment.
     */
    private static boolean isRelativeEntry(String name) {
        // Splits on both '/' and '\\' and rejects any segment that is exactly "..". For example,
        // "a/../b" fails at its second segment, while "a..b/c" and "..x" pass. Empty names and
        // names with a leading separator are rejected too.
        int len = name.length();
        if (len == 0 || name.charAt(0) == '/' || name.charAt(0) == '\\') {
            return false;
        }
        int start = 0;
        // i runs up to len inclusive so the last segment, which has no trailing separator, is
        // checked as well.
        for (int i = 0; i <= len; i++) {
            if (i == len || name.charAt(i) == '/' || name.charAt(i) == '\\') {
                if (i - start == 2 && name.charAt(start) == '.'
                        && name.charAt(start + 1) == '.') {
                    return false;
                }
                start = i + 1;
            }
        }
        return true;
    }

    public final void run() {
        ArchiveReader ar = null;
        DataInputStream dis = null;
        OutputStream os = null;
        try {
            {
                FileConnection fc = (FileConnection) Connector.open("file://"
                        + filePath);
                InputStream is;
                // The connection is closed right after the stream is opened, or fails to open,
                // and the stream is handed on to ArchiveReader.
                try {
                    is = fc.openInputStream();
                } finally {
                    fc.close();
                }
                ar = new ArchiveReader(new InputBuffer(is));
            }

            int count = 0;
            append("đường dẫn \n"
                    + "đến tập tin :"
                    + filePath
                    + "\nПоиск символов: "
                    + this.searchText
                    + "\nТекущий прогресс: ");
            // outDir is the path cut at its first '.', e.g. "/e/app.jar" gives
            // "/e/app_DemoPortal/". A path with no '.' makes substring throw, and the catch then
            // shows that exception's message.
            int index = filePath.indexOf('.');
            String outDir = filePath.substring(0, index) + "_DemoPortal/";

            StringBuffer result = new StringBuffer("Tìm :" + this.searchText
                    + "\n");
            ArchiveEntry ae;
            // a cancelled search ends without showing a summary
            search: {
                while ((ae = ar.next()) != null) {
                    if (cancelled) {
                        break search;
                    }
                    // Directory entries carry no data and are skipped before the title is updated.
                    if (ae.name.endsWith("/")) {
                        continue;
                    }
                    String name = ae.toString();
                    setTitle(name);
                    if (!name.endsWith(".class")) {
                        continue;
                    }
                    append(" " + name + "Tìm kiếm ...");
                    byte[] data;
                    {
                        // The entry is read fully into data so the same bytes can be searched and,
                        // on a match, written out.
                        byte[] buf = new byte[4096];
                        ByteBuffer bos = new ByteBuffer(8192);
                        int len;
                        while ((len = ar.read(buf, 0, buf.length)) != -1) {
                            bos.write(buf, 0, len);
                        }
                        data = bos.toArray();
                        len = bos.size();
                        if (StringUtil.containsText(dis = new DataInputStream(
                                new ByteArrayInputStream(data, 0, len)), searchText)) {
                            if (Main.settings.extractMatches) {
                                {
                                    // A name that could reach outside outDir aborts the whole
                                    // search through the catch below, which shows the name as the
                                    // message.
                                    if (!isRelativeEntry(name)) {
                                        throw new IOException(name);
                                    }
                                    openOutput(outDir);

                                    // Parent folders are made one level at a time: "com/x/A.class"
                                    // creates outDir+"com/" and then outDir+"com/x/" before the
                                    // file is written.
                                    if (name.indexOf('/') != -1) {
                                        String[] segments = StringUtil.split(name,
                                                "/");
                                        String folder = "";
                                        for (int i = 0; i < segments.length - 1; i++) {
                                            folder += segments[i] + "/";
                                            openOutput(outDir + folder);
                                        }
                                    }
                                    // Replaces the progress line at item 1, so only one line stays
                                    // below the header.
                                    delete(1);
                                    append(" " + name + "Loại bỏ ...");
                                    (os = openOutput(outDir + name)).write(data, 0,
                                            len);
                                    os.close();
                                    delete(1);
                                    append(" " + name + "Loại bỏ ...");
                                }
                                // count is raised only in extract mode, while list mode collects
                                // names in result instead.
                                count++;
                            } else {
                                result.append("Lớp tên:");
                                result.append(name);
                                result.append("\n");
                            }
                        }
                        // Removes this entry's progress line, so the next entry again starts with
                        // the header alone.
                        delete(1);
                    }
                }
                // Reached only when every entry was read without cancellation; the header is
                // cleared so the summary stands alone.
                deleteAll();
                if (Main.settings.extractMatches) {
                    append(count == 0 ? "Kết quả tìm kiếm" : "Chứa các ký tự \""
                            + this.searchText + "\"File" + count + "Extract:"
                            + outDir);
                } else {
                    append(result.toString());
                }
                ar.close();
            }
        } catch (Exception e) {
            deleteAll();
            append(e.getMessage());
        } finally {
            // Exceptions while closing are ignored, and the first one skips the closes after it.
            try {
                ar.close();
                dis.close();
                os.close();
            } catch (Exception ex) {
            }
        }

        // The title, last set to an entry name, is reset to the search text in every outcome.
        setTitle(this.searchText);
    }
}
