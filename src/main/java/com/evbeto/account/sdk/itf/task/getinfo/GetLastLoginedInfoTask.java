/*
 * Background task that reads the last logged-in account info as a string map from the bound
 * account interface and reports it as a BiInfo. doInBackground gives up at once if the bind
 * failed. Otherwise it holds mLock, waits if the interface is still unset, reads the map and
 * notifies one waiter. onPostExecute converts a non-empty map with getBiInfo and calls onSuccess,
 * and otherwise calls onFail(null).
 */
package com.evbeto.account.sdk.itf.task.getinfo;

import android.content.Context;

import com.obtatec.account.sdk.itf.listener.ResultListener;
import com.evbeto.account.sdk.itf.task.SSUIAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.BiInfo;

import java.util.HashMap;

public class GetLastLoginedInfoTask extends SSUIAccountBaseTask {
    private static final String TAG = "LoginAccountFromAPkInstalledAccountSDKTask";

    private ResultListener mListener;
    /**
     * Starts as an empty map, so a failed bind or a fetch that throws ends in onFail(null).
     */
    private HashMap<String, String> mBiInfoMap = new HashMap<String, String>();

    public GetLastLoginedInfoTask(ResultListener listener, Context context) {
        super(context);
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        LogUtil.i(TAG, "doInBackground");
        if (!mIsBindSuccess) {
            return "";
        }
        synchronized (mLock) {
            if (mSSUIAccountInterface == null) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                mBiInfoMap = (HashMap) mSSUIAccountInterface.getLastLoginedInfo();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            // Wakes one other thread waiting on mLock before the lock is released.
            mLock.notify();
            return "";
        }

    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mBiInfoMap != null && !mBiInfoMap.isEmpty()) {
            BiInfo info = getBiInfo(mBiInfoMap);
            mListener.onSuccess(info);
        } else {
            mListener.onFail(null);
        }
    }
}
