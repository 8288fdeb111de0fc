/*
 * Writes a full user profile through the bound account interface, sending params[0], params[1] and
 * the fields of the Md given at construction to setProfileInfo under mLock. Unlike the other tasks
 * that wait on mLock, it does not check mIsBindSuccess first and waits whenever the interface is
 * still unset. The boolean outcome is passed on as "true" or "false" and becomes onComplete(null)
 * or onError(null).
 */
package com.evbeto.account.sdk.itf.task.profile;

import android.content.Context;

import com.obtatec.account.sdk.itf.listener.SetUserProfileListener;
import com.evbeto.account.sdk.itf.task.SSUIAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.Md;

public class SetUserProfileTask extends SSUIAccountBaseTask {

    private static final String TAG = "GetSSUITokenTask";
    private SetUserProfileListener mListener;
    private Md mMd;

    public SetUserProfileTask(SetUserProfileListener listener, Context context, Md md) {
        super(context);
        mListener = listener;
        mMd = md;
    }

    @Override
    protected String doInBackground(String... params) {
        LogUtil.i(TAG, "doInBackground");
        synchronized (mLock) {
            if (mSSUIAccountInterface == null) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            boolean result = false;
            // A null gender is sent as -1, because unboxing a null getGnd result would throw. A
            // null mMd throws at its first getter and leaves result false.
            try {
                // params[0] and params[1] come first, then the Md fields. These are positional
                // arguments, so their order must match the setProfileInfo parameter list.
                result = mSSUIAccountInterface.setProfileInfo(params[0], params[1],
                        mMd.getFim(),
                        mMd.getFam(),
                        mMd.getRem(),
                        mMd.getNim(),
                        mMd.getGnd() == null ? -1 : mMd.getGnd(),
                        mMd.getBid(),
                        mMd.getCsl(),
                        mMd.getPhm(),
                        mMd.getQq(),
                        mMd.getAdr(),
                        mMd.getLoc(),
                        mMd.getJob(),
                        mMd.getEdu());
            } catch (Exception e) {
                LogUtil.e(e);
            } catch (Error e) {
                LogUtil.e(e);
            }
            // Wakes one other thread waiting on mLock.
            mLock.notify();
            // Boolean.parseBoolean in onPostExecute reads this string back.
            return "" + result;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        LogUtil.i(TAG, "onPostExecute,result=" + result);
        if (Boolean.parseBoolean(result)) {
            mListener.onComplete(null);
        } else {
            mListener.onError(null);
        }
    }
}
