/*
 * Callback with the portrait bitmap on success, or an error code.
 */
package com.obtatec.account.sdk.itf.listener;

import android.graphics.Bitmap;

public interface AmiAccResultListener {
    void onComplete(Bitmap portrait);

    void onError(int errorCode);
}
