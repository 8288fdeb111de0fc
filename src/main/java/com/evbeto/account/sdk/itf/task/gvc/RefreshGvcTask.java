/*
 * Refreshes the gvc bundle through the core account singleton without using the bound interface or
 * mLock. It reports onSucess with the bundle, or onError(null) when the bundle is null.
 */
package com.evbeto.account.sdk.itf.task.gvc;

import android.content.Context;
import android.os.Bundle;

import com.obtatec.account.sdk.core.GioneeCoreAccount;
import com.obtatec.account.sdk.itf.listener.RefreshGvcListener;
import com.evbeto.account.sdk.itf.task.SSUIAccountBaseTask;

public class RefreshGvcTask extends SSUIAccountBaseTask {

    private static final String TAG = "GetSSUITokenTask";
    private RefreshGvcListener mListener;

    public RefreshGvcTask(RefreshGvcListener listener, Context context) {
        super(context);
        mListener = listener;
    }

    /**
     * Declares that this task needs no bind, and doInBackground never reads mIsBindSuccess.
     */
    @Override
    public boolean needBind() {
        return false;
    }

    /**
     * Written on the background thread in doInBackground and read in onPostExecute.
     */
    Bundle gvcBundle;

    @Override
    protected String doInBackground(String... params) {
        try {
            gvcBundle = GioneeCoreAccount.getInstance().RefreshGvc();
        } catch (Exception e) {
            // a failed refresh leaves gvcBundle null and is reported as an error
        }
        // The return value is unused, because onPostExecute decides only by gvcBundle.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (gvcBundle == null) {
            mListener.onError(null);
        } else {
            mListener.onSucess(gvcBundle);
        }
    }
}
