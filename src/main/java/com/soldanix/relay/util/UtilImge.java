package com.soldanix.relay.util;

import java.io.File;

public class UtilImge {
    /**
     * The path may come as a "file://" url, as the lists hand it to Glide.
     */
    public static boolean isExists(String path) {
        if (path == null) {
            return false;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        return new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }
}
