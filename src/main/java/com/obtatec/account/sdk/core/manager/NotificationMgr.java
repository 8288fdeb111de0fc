/*
 * Clears every notification this application has posted, using the system notification service
 * through the SDK application's context.
 */
package com.obtatec.account.sdk.core.manager;

import android.app.NotificationManager;
import android.content.Context;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;

public class NotificationMgr {

    public static void cancelAll() {
        NotificationManager manager = (NotificationManager) GNAccountSDKApplication.getInstance().getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
