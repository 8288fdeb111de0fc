/*
 * Background task that fetches an info map for the key given as params[0] from the bound account
 * interface and reports its "u" entry as the user id. The bind check, the wait on mLock for the
 * interface and the closing notify follow the same pattern as the other account tasks. A null or
 * empty map ends in onError(-1), and that includes the empty starting map left after a failed bind
 * or a failed fetch.
 */
package com.evbeto.account.sdk.itf.task.getinfo;

import android.content.Context;

import com.obtatec.account.sdk.itf.listener.GetInfoListener;
import com.evbeto.account.sdk.itf.task.SSUIAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;

import java.util.HashMap;

public class GetUserIdTask extends SSUIAccountBaseTask {
    private static final String TAG = "GetBiInfoTask";

    private GetInfoListener mListener;
    private HashMap<String, String> mBiInfoMap = new HashMap<String, String>();

    public GetUserIdTask(GetInfoListener listener, Context context) {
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
                // With no argument, params[0] throws inside the try, so the map stays empty and
                // the task reports onError(-1).
                mBiInfoMap = (HashMap) mSSUIAccountInterface.getBIInfo(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            mLock.notify();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (mBiInfoMap != null && !mBiInfoMap.isEmpty()) {
            // A map without a "u" entry still counts as success and passes null as the user id.
            String userId = mBiInfoMap.get("u");

            mListener.onSucess(userId);

        } else {
            mListener.onError(-1);
        }
    }
}
