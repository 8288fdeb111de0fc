/*
 * Singleton with two blocking calls. Each posts one request through CommandManager and checks the
 * server's r code, where 0 means accepted.
 */
package com.obtatec.account.sdk.core;

import android.os.Bundle;

import com.obtatec.account.sdk.core.manager.CommandManager;
import com.obtatec.account.sdk.core.vo.httpParVo.RefreshGVCHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.SetUserProfileHttpParVo;
import com.obtatec.account.sdk.itf.vo.Md;

import org.json.JSONObject;

/**
 * Synchronous in-process calls for the tasks; they run on the caller's worker thread and may
 * throw.
 */
public class GioneeCoreAccount {
    private static GioneeCoreAccount sInstance;

    /**
     * synchronized, so concurrent first calls share one instance.
     */
    public static synchronized GioneeCoreAccount getInstance() {
        if (sInstance == null) {
            sInstance = new GioneeCoreAccount();
        }
        return sInstance;
    }

    /**
     * A fresh verification code: {vda (Base64 picture), vid}, or null when the server refuses.
     */
    public Bundle RefreshGvc() throws Exception {
        JSONObject reply = CommandManager.post(new RefreshGVCHttpParVo("vtext"));
        // A reply without r counts as 0 and is accepted. getString then throws JSONException if
        // vda or vid is missing, instead of returning null.
        if (reply.optInt("r", 0) != 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("vda", reply.getString("vda"));
        bundle.putString("vid", reply.getString("vid"));
        return bundle;
    }

    /**
     * Posts the logged-in user's profile change; true when the server took it.
     */
    public boolean SetUserProperties(String key, String value, Md md) throws Exception {
        // Any r other than 0 gives false; a reply without r gives true.
        return CommandManager.post(new SetUserProfileHttpParVo(key, value, md)).optInt("r", 0) == 0;
    }
}
