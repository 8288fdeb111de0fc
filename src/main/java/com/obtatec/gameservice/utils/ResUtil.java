/*
 * Identity lookup: the message passed in comes back unchanged as its display string.
 */
package com.obtatec.gameservice.utils;

/**
 * The downloader's texts are kept in code (utils.res), in English only, so a message is its
 * own display text.
 */
public class ResUtil {

    public static String getString(String message) {
        return message;
    }
}
