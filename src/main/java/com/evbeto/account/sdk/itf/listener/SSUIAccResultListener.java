/*
 * Result callback carrying either a portrait Bitmap or an int error code.
 */
package com.evbeto.account.sdk.itf.listener;

import android.graphics.Bitmap;

public interface SSUIAccResultListener {
    void onComplete(Bitmap portrait);

    void onError(int errorCode);
}
