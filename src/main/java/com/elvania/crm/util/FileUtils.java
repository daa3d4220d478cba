package com.elvania.crm.util;

/**
 * File names and paths.
 */
public class FileUtils {

    /** The extension of a file name or path without the dot, or null when it has none. */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? null : path.substring(dot + 1);
    }
}
