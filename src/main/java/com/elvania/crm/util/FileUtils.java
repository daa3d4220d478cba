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
}
