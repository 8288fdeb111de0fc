/*
 * Callback for a phone-number change, typed as a GioneeAccountBaseListener so it can sit in the
 * shared listener map beside the other listeners.
 */
package com.evbeto.account.sdk.itf.listener;

import com.obtatec.account.sdk.itf.listener.GioneeAccountBaseListener;

/**
 * Stored under 104 in SSUIAccount.GioneeAccountBaseListenerMap; ChangeMobileReceiver hands it the
 * new phone number.
 */
public interface ChangeMobileListener extends GioneeAccountBaseListener {
    void onChange(String newPhoneNumber);
}
