/*
 * Entry point for callers of the account SDK. It checks whether the account app is installed and
 * offers its login screen. It routes activity results to the listener stored under the request
 * code, and it starts a background auto login. The listener map is static and shared, and
 * onActivityResult removes the entry it uses, so each listener gets at most one result.
 */
package com.obtatec.account.sdk.itf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obtatec.account.sdk.core.manager.CommandManager;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.GSPAutoLoginHttpParVo;
import com.obtatec.account.sdk.itf.listener.GioneeAccountBaseListener;

import java.util.HashMap;

/**
 * Entry of the account SDK. A caller puts its listener into GioneeAccountBaseListenerMap under a
 * task id and starts AssistActivity with that task; the result comes back here once.
 */
public class GioneeAccount {
    private static final String TAG = "GioneeAccount";
    private static final String ACCOUNT_PACKAGE = "com.obtatec.account";
    public static final HashMap<Integer, GioneeAccountBaseListener> GioneeAccountBaseListenerMap = new HashMap<Integer, GioneeAccountBaseListener>();
    private static GioneeAccount mInstance;

    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances.
     */
    public static synchronized GioneeAccount getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GioneeAccount();
        }
        return mInstance;
    }

    public static boolean isAmigoAccountInstalled(Context context) {
        return isInstalled(context, ACCOUNT_PACKAGE);
    }

    /**
     * Installed, and its login screen can be started.
     */
    public static boolean isAmigoAccountSupport(Context context) {
        return isSupport(context, ACCOUNT_PACKAGE);
    }

    protected static boolean isInstalled(Context context, String packageName) {
        try {
            // A missing package throws NameNotFoundException, which becomes the not-installed
            // answer; flags 0 asks for no extra package details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected static boolean isSupport(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".activity.LoginActivity");
        // resolveActivity returns null when the installed app has no activity with that class
        // name, so having the app installed is not enough.
        return isInstalled(context, packageName) && context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * The channel the screens send with their requests; this app sets none.
     */
    public static String getChannelId() {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // remove is used rather than get, so a second result with the same request code finds
        // nothing, and an unknown code is ignored.
        GioneeAccountBaseListener listener = GioneeAccountBaseListenerMap.remove(requestCode);
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
    }

    /**
     * Logs the account in again in the background, as the phone's main account (host 1); no
     * screen waits for the reply.
     */
    public void callPhoneAutoLoginTask(Context context, String u, String pk) {
        // a is null, and the channel comes from getChannelId, which returns null here.
        GSPAutoLoginHttpParVo vo = new GSPAutoLoginHttpParVo(null, u, pk, getChannelId());
        vo.setHost(true);
        CommandManager.gspAutoLogin(TAG, vo);
    }
}
