/*
 * Singleton entry for the evbeto account app. getInstance creates one SSUIAccount on first use,
 * and the two checks pass the package com.evbeto.account to GioneeAccount's isInstalled and
 * isSupport.
 */
package com.evbeto.account.sdk.itf;

import android.content.Context;

import com.obtatec.account.sdk.itf.GioneeAccount;

/**
 * Entry of the evbeto brand; the listener map, getChannelId and onActivityResult are
 * GioneeAccount's.
 */
public class SSUIAccount extends GioneeAccount {
    private static final String ACCOUNT_PACKAGE = "com.evbeto.account";
    private static SSUIAccount mInstance;

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized SSUIAccount getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SSUIAccount();
        }
        return mInstance;
    }

    public static boolean isSSUIAccountInstalled(Context context) {
        return isInstalled(context, ACCOUNT_PACKAGE);
    }

    public static boolean isSSUIAccountSupport(Context context) {
        return isSupport(context, ACCOUNT_PACKAGE);
    }
}
