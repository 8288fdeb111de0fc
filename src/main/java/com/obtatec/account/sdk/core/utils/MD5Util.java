/*
 * Forwards a byte array to MD5.getMessageDigest unchanged.
 */
package com.obtatec.account.sdk.core.utils;

public class MD5Util {

    public static String getMD5String(byte[] data) {
        return MD5.getMessageDigest(data);
    }
}
