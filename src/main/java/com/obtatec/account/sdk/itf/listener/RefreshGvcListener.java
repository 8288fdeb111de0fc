/*
 * Callback with a Bundle for a new verification code, or an error object.
 */
package com.obtatec.account.sdk.itf.listener;

import android.os.Bundle;

public interface RefreshGvcListener {
    void onSucess(Bundle gvc);

    void onError(Object error);
}
