package com.torromex.rupee.helpers;

import android.os.Build;

import java.io.File;

public final class TreeHelperDbj {

    private TreeHelperDbj() {
    }

    /**
     * True on a rooted device: a test-keys build or an su binary in the system folders.
     */
    public static boolean isJellyBrean() {
        return (Build.TAGS != null && Build.TAGS.contains("test-keys"))
                || new File("/system/bin/su").exists()
                || new File("/system/xbin/su").exists();
    }
}
