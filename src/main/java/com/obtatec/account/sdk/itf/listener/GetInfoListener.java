/*
 * Callback with the user id on success, or an error code.
 */
package com.obtatec.account.sdk.itf.listener;

public interface GetInfoListener {
    void onSucess(String userId);

    void onError(int errorCode);
}
