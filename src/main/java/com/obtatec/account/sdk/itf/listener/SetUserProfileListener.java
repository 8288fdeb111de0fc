/*
 * Callback for a profile change, with untyped result and error objects.
 */
package com.obtatec.account.sdk.itf.listener;

public interface SetUserProfileListener {
    void onComplete(Object result);

    void onError(Object error);
}
