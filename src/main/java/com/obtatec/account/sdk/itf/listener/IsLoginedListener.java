/*
 * Callback for a login check: logged in, not logged in, or an error code.
 */
package com.obtatec.account.sdk.itf.listener;

public interface IsLoginedListener {
    void onLogin();

    void onUnLogin();

    void onError(int errorCode);
}
