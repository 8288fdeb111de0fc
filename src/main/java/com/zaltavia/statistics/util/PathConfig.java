/*
 * Builds the path of a marker file in the external storage root; it only returns the path and does
 * not check whether the file exists.
 */
package com.zaltavia.statistics.util;

import android.os.Environment;

import java.io.File;

public class PathConfig {

    /**
     * Full path of the marker file whose presence switches the SDK to its test environment.
     */
    public static String getTestPath() {
        return new File(Environment.getExternalStorageDirectory(), "zaltavia_statistics_test").getPath();
    }
}
