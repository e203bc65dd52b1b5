package com.torromex.sqba.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHelper {

    /**
     * The hash is the lowercase hex MD5 of the file bytes followed by the UTF-8 bytes of secretKey.
     */
    public static boolean compareHashSQBA(String hash, File file, String secretKey) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        md.update(secretKey.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest()) {
            hex.append(String.format("%02x", 0xFF & b));
        }
        return hex.toString().equalsIgnoreCase(hash);
    }

    /**
     * Deletes a file, or a directory with everything inside it.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Searches dir and its subdirectories; null when no file has that name.
     */
    public static File searchFileInDir(File dir, String name) {
        File[] children = dir.listFiles();
        if (children == null) return null;
        for (File child : children) {
            if (child.isDirectory()) {
                File found = searchFileInDir(child, name);
                if (found != null) return found;
            } else if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }
}
