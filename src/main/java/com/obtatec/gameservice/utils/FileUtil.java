/*
 * File helpers that return true when the wanted end state already holds, and false only when
 * delete or mkdirs fails.
 */
package com.obtatec.gameservice.utils;

import java.io.File;

public class FileUtil {

    /** Deletes file if it exists; a missing file is not an error. */
    public static boolean deleteFile(File file) {
        return !file.exists() || file.delete();
    }

    /** Creates dir and its parents if it is missing. */
    public static boolean createDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }
}
