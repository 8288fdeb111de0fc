/*
 * Two fixed English messages, one for network failures and one for a failed download.
 */
package com.obtatec.gameservice.utils.res;

/** The downloader's error texts, shown through ResUtil.getString. */
public class ErrorMessages {

    public static final String NETWORK_ERROR = "Network error, please check the connection and try again";

    public static final String DOWNLOAD_FAILED = "Download failed, please try again";
}
