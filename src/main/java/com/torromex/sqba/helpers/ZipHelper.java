/*
 * Static helper that extracts a zip entry by entry into a destination directory. It creates
 * directories as needed and streams every file through one 4096-byte buffer.
 */
package com.torromex.sqba.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {

    /**
     * Extracts the zip into destDir. On any error destDir is removed, so callers treat a missing
     * directory as failure.
     */
    public static void unzip(String zipPath, String destDir) {
        File dir = new File(destDir);
        ZipInputStream in = null;
        try {
            dir.mkdirs();
            in = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names resolve relative to dir, so an entry named a/b.png lands at
                // dir/a/b.png.
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created here because a zip may list a file before its directory
                // entry, or without one.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // whole zip, so this loop copies exactly one file.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException triggers this removal. The stream is still closed in finally, and
            // any failure while closing is ignored.
            FileHelper.delete(dir);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
