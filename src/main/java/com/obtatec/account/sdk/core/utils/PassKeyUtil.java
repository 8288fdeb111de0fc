/*
 * Converts the pass key between plain text and its Base64 form through UTF-8 bytes.
 */
package com.obtatec.account.sdk.core.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The pass key is stored (database and application state) in Base64 and sent to the server
 * decoded. null stays null.
 */
public class PassKeyUtil {

    public static String encodePasskey(String passkey) {
        if (passkey == null) {
            return null;
        }
        // NO_WRAP leaves out line breaks, so the stored value is one line with no trailing
        // newline.
        return Base64.encodeToString(passkey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodePasskey(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
