/*
 * Gives the fixed cache file path for the portrait. The path is resolved when the class loads, so
 * the application singleton must already hold its context by then.
 */
package com.obtatec.account.sdk.core.utils;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;

import java.io.File;

public class PortraitUtil {

    /** The compressed copy of the portrait being uploaded, in the app's cache directory. */
    public static final String CACHE_PHONE_POTRAIT_PATH = new File(
            GNAccountSDKApplication.getInstance().getContext().getCacheDir(), "portrait_cache.png").getPath();
}
