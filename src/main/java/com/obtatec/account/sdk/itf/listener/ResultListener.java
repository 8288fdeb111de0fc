/*
 * Callback with a BiInfo on success, or an error object.
 */
package com.obtatec.account.sdk.itf.listener;

import com.obtatec.account.sdk.itf.vo.BiInfo;

public interface ResultListener {
    void onSuccess(BiInfo biInfo);

    void onFail(Object error);
}
