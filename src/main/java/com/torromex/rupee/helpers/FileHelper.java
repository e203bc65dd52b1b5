/*
 * Static file helper that streams an asset of the app into a file in 4096-byte chunks and
 * overwrites dest if it exists.
 */
package com.torromex.rupee.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileHelper {

    private FileHelper() {
    }

    /**
     * Copies assets/assetName to dest, replacing it.
     */
    public static void CopyFileFromAssets(String assetName, File dest, Context context) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[4096];
                int read;
                // read returns -1 only at the end of the stream, and only the bytes actually read
                // are written, since the last chunk may be partial.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Nested finally blocks close out and then in. If opening dest throws, in is still
                // closed.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
