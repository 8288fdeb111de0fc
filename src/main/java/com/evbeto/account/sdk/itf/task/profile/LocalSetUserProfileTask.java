/*
 * Sets one user property through the core account singleton, passing the key, the value and the Md
 * given at construction, with no bind check and no use of mLock. The boolean outcome reaches
 * onPostExecute as "true" or "false" and becomes onComplete(null) or onError(null).
 */
package com.evbeto.account.sdk.itf.task.profile;

import android.content.Context;

import com.obtatec.account.sdk.core.GioneeCoreAccount;
import com.obtatec.account.sdk.itf.listener.SetUserProfileListener;
import com.evbeto.account.sdk.itf.task.SSUIAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.Md;

public class LocalSetUserProfileTask extends SSUIAccountBaseTask {

    private static final String TAG = "GetSSUITokenTask";
    private SetUserProfileListener mListener;
    private Md mMd;

    public LocalSetUserProfileTask(SetUserProfileListener listener, Context context, Md md) {
        super(context);
        mListener = listener;
        mMd = md;
    }

    @Override
    protected String doInBackground(String... params) {
        LogUtil.i(TAG, "doInBackground");

        boolean result = false;
        try {
            // params[0] is the property key and params[1] its value. With fewer than two arguments
            // the task throws inside the try and ends as false.
            String propertyKey = params[0];
            String propertyValue = params[1];
            // A thrown exception leaves result false, so it is reported the same way as a rejected
            // update.
            result = GioneeCoreAccount.getInstance().SetUserProperties(propertyKey, propertyValue, mMd);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return "" + result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        LogUtil.i(TAG, "onPostExecute,result=" + result);
        // Any string other than "true", in any letter case, counts as failure.
        if (Boolean.parseBoolean(result)) {
            mListener.onComplete(null);
        } else {
            mListener.onError(null);
        }
    }
}
