/*
 * Computes a file's MD5 as 32 lowercase hex characters by streaming the file through a
 * MessageDigest in 8 KB chunks. Any failure, such as a missing or unreadable file, gives null
 * rather than an exception.
 */
package app.bridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File checksums.
 */
public final class FileHash {
    /**
     * Returns the lowercase hex MD5 of the file, or null when it can't be read.
     */
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md5.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // %02x keeps the leading zero, so byte 0x0a becomes "0a" and every digest byte
                // gives exactly two characters; a negative byte such as -1 prints as "ff" because
                // %x formats a Byte as unsigned.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
