/*
 * Pulls the server's r code out of a failure message, so statistics can report why a login failed.
 */
package com.obtatec.account.sdk.core.statics;

import android.os.Message;

public class SdkStaticsAssistant {

    /**
     * The server result code of a failed login, auto-login, token or registration reply (what 10,
     * 20 or 0 with an "r"); for any other message the previous code stays.
     */
    public static int getLoginErrorCode(Message msg, int previous) {
        // A transport failure carries no r, so for it the previous code stays as well.
        if ((msg.what == 10 || msg.what == 20 || msg.what == 0) && msg.getData().containsKey("r")) {
            return msg.getData().getInt("r");
        }
        return previous;
    }
}
