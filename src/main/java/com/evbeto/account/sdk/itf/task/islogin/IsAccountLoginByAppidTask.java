/*
 * Asks the bound account interface whether the account is logged in for the app id in params[0].
 * The answer goes to onPostExecute as the string "true" or "false" and is routed to onLogin,
 * onUnLogin or onError(91019). The call runs under mLock after waiting for the interface, and
 * mHasError records a thrown exception or error so that it outranks the boolean.
 */
package com.evbeto.account.sdk.itf.task.islogin;

import android.content.Context;

import com.obtatec.account.sdk.itf.listener.IsLoginedListener;
import com.evbeto.account.sdk.itf.task.SSUIAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;

public class IsAccountLoginByAppidTask extends SSUIAccountBaseTask {
    private static final String TAG = "IsAccountLoginByAppidTask";

    private IsLoginedListener mListener;
    private boolean mHasError;
    private String mAppid;

    public IsAccountLoginByAppidTask(IsLoginedListener listener, Context context) {
        super(context);
        mListener = listener;
    }


    @Override
    protected String doInBackground(String... params) {
        LogUtil.i(TAG, "doInBackground");
        if (!mIsBindSuccess) {
            // A failed bind leaves mHasError false, so it is reported as onUnLogin rather than as
            // an error.
            return "false";
        }
        boolean isLogined = false;
        // Kept only for the onPostExecute log, and after a failed bind it is still null there.
        mAppid = params[0];
        synchronized (mLock) {
            if (mSSUIAccountInterface == null) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // On an exception or error, isLogined stays false, but mHasError takes precedence
                // in onPostExecute.
                isLogined = mSSUIAccountInterface.isAccountLoginByAppid(params[0]);
            } catch (Exception e) {
                mHasError = true;
                LogUtil.e(e);
            } catch (Error e) {
                mHasError = true;
                LogUtil.e(e);
            }
            mLock.notify();
            // Boolean.parseBoolean in onPostExecute reads this string back.
            return "" + isLogined;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        LogUtil.i(TAG, "onPostExecute,result=" + mAppid + "_" + getPackageName() + "_" + result);
        if (mHasError) {
            mListener.onError(91019);
        } else {
            if (Boolean.parseBoolean(result)) {
                mListener.onLogin();
            } else {
                mListener.onUnLogin();
            }
        }
    }
}
