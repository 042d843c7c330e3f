/*
 * Removes the game data that was extracted to external storage, walking the folder tree from the
 * bottom up.
 */
package com.minelor.engine.utils.data;

import android.os.Environment;

import com.minelor.engine.utils.system.DeviceInfo;

import java.io.File;

public class DataUtils {
    /**
     * Deletes the asset files that an earlier install extracted under external storage +
     * APP_SUB_PATH. With deleteFolder the folder goes too, else only what is under it.
     */
    public static void deleteExistingAssetFile(boolean deleteFolder) {
        File folder = new File(Environment.getExternalStorageDirectory(), DeviceInfo.APP_SUB_PATH);
        // Empties the folder first, since File.delete fails on a directory that still has entries.
        deleteUnder(folder);
        if (deleteFolder) {
            folder.delete();
        }
    }

    private static void deleteUnder(File folder) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // there; failed deletes are ignored.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteUnder(child);
                child.delete();
            }
        }
    }
}
