package com.elvania.crm.util;

import com.elvania.crm.storage.MainApplication;

import java.io.File;

/**
 * File names and paths.
 */
public class FileUtils {

    /** The app's own storage folder: on the external storage when there is one, else internal. */
    public static String getStorageDirectory() {
        File dir = MainApplication.getInstance().getExternalFilesDir(null);
        return (dir != null ? dir : MainApplication.getInstance().getFilesDir()).getAbsolutePath();
    }

    /** The extension of a file name or path without the dot, or null when it has none. */
    public static String getExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf('/') ? null : path.substring(dot + 1);
    }
}
