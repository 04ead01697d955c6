/*
 * Extracts a zip archive into a folder and reports two kinds of progress to a Listener: bytes of
 * the archive read, against the file size, and entries written, against the entry count. It opens
 * the archive twice, first as a ZipFile only to count the entries, then as a stream through a
 * filter that counts bytes. Any exception, including a missing or corrupt archive, ends the run
 * with one onFailure carrying the exception's message, and progress already reported stands.
 */
package app.bridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip archive into a folder, reporting the archive bytes read and the entries written.
 */
public class Unzipper {

    /**
     * Every callback is made on the thread that calls unzip. onFailure comes at most once and ends
     * the run.
     */
    public interface Listener {
        void onFailure(String message);

        void onUnzipProgress(int progress, int length);

        void onDownloadProgress(int progress, int length);
    }

    public void unzip(File archive, File folder, Listener listener) {
        try {
            int count;
            try (ZipFile zipFile = new ZipFile(archive)) {
                count = zipFile.size();
            }
            // The file size is the total that download progress counts toward.
            int length = (int) archive.length();
            // A one-element array lets the anonymous stream below update the count, because a
            // captured local must be effectively final.
            final int[] read = {0};
            InputStream counting = new FilterInputStream(new FileInputStream(archive)) {
                @Override
                public int read() throws IOException {
                    int b = super.read();
                    // Only real bytes are counted; the -1 that marks the end of the stream is not.
                    if (b >= 0) read[0]++;
                    return b;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0) read[0] += n;
                    return n;
                }
            };
            byte[] buffer = new byte[8192];
            try (ZipInputStream zip = new ZipInputStream(counting)) {
                int written = 0;
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    // The entry name is resolved against the folder, so "x/one.txt" is written to
                    // folder/x/one.txt.
                    File out = new File(folder, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else {
                        // Parent folders are made here because an archive need not list directory
                        // entries; in JobsTest, x/one.txt has no x/ entry, and the output folder
                        // itself doesn't exist yet.
                        out.getParentFile().mkdirs();
                        try (OutputStream os = new FileOutputStream(out)) {
                            int n;
                            // zip.read returns -1 at the end of the current entry, so this copies
                            // only that entry.
                            while ((n = zip.read(buffer)) > 0) {
                                os.write(buffer, 0, n);
                            }
                        }
                    }
                    // Directory entries are counted as well, so written can reach count; for two
                    // files the reports are 1 of 2, then 2 of 2.
                    written++;
                    // read[0] counts what ZipInputStream has pulled from the file, and that can
                    // run ahead of the entry just written because the stream reads in buffered
                    // blocks.
                    listener.onDownloadProgress(read[0], length);
                    listener.onUnzipProgress(written, count);
                }
                // The central directory after the last entry counts as read too.
                while (counting.read(buffer) > 0) {
                }
                // After draining, read[0] equals length for a whole file, so the last download
                // report reads, for example, progress N of length N.
                listener.onDownloadProgress(read[0], length);
            }
        } catch (Exception e) {
            // The message is passed on as it is, and it is null for an exception thrown without
            // one.
            listener.onFailure(e.getMessage());
        }
    }
}
