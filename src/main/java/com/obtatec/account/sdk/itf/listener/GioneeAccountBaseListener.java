/*
 * Single-method callback that receives an activity result code and its data Intent.
 */
package com.obtatec.account.sdk.itf.listener;

import android.content.Intent;

/**
 * Stored by the caller in GioneeAccount.GioneeAccountBaseListenerMap under a task id; receives the
 * result of that task once.
 */
public interface GioneeAccountBaseListener {
    void onResult(int resultCode, Intent data);
}
