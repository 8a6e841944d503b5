/*
 * Reports whether external storage is mounted; a read-only mount counts as not mounted.
 */
package com.solrovel.utils;

import android.os.Environment;

public class FileUtils {
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
