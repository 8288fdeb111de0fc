/*
 * Handles a broadcast: when its action equals the change-mobile action, it reads the
 * newPhoneNumber extra and hands it to the ChangeMobileListener stored under key 104 in
 * SSUIAccount's static listener map, after calling SSUIAccount.getInstance(context) and discarding
 * its result.
 */
package com.evbeto.account.sdk.itf.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evbeto.account.sdk.itf.SSUIAccount;
import com.obtatec.account.sdk.itf.utils.LogUtil;

public class ChangeMobileReceiver extends BroadcastReceiver {
    private static final String CHANGE_MOBILE_SUCESS_BROADCAST_ACTION = "com.obtatec.changeMobileSucess";
    private static final String NEW_PHONE_NUMBER = "newPhoneNumber";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.e(intent.getAction());
        // Any other action is only logged and then ignored.
        if (intent.getAction().equals(CHANGE_MOBILE_SUCESS_BROADCAST_ACTION)) {
            String newPhoneNumber = intent.getExtras().getString(NEW_PHONE_NUMBER);
            SSUIAccount.getInstance(context);
            ChangeMobileListener changeMobileListener = (ChangeMobileListener) (SSUIAccount.GioneeAccountBaseListenerMap.get(104));
            changeMobileListener.onChange(newPhoneNumber);
        }
    }
}
