/*
 * Turns text into single-line Base64 of its UTF-8 bytes, so any characters fit where only ASCII is
 * accepted.
 */
package com.zaltavia.statistics.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class StringUtil {

    /**
     * Base64 (no line breaks) of the UTF-8 bytes, safe inside a User-Agent header.
     */
    public static String encode(final String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
