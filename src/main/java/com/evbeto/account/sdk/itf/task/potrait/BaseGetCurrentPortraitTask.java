/*
 * Loads the current account portrait as a Bitmap and reports it with onComplete, or with
 * onError(-1) when none was obtained. getPortrait is the overridable source and by default reads
 * getCurrentPortrait2 from the bound interface. When needBind() is false the fetch runs directly,
 * without the bind check or mLock. Otherwise it follows the bind check, wait and notify pattern of
 * the other account tasks.
 */
package com.evbeto.account.sdk.itf.task.potrait;

import android.content.Context;
import android.graphics.Bitmap;

import com.evbeto.account.sdk.itf.listener.SSUIAccResultListener;
import com.evbeto.account.sdk.itf.task.SSUIAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;

public class BaseGetCurrentPortraitTask extends SSUIAccountBaseTask {
    private static final String TAG = "GetCurrentPortraitTask";

    private SSUIAccResultListener mListener;
    private Bitmap mPhoto;

    public BaseGetCurrentPortraitTask(SSUIAccResultListener listener, Context context) {
        super(context);
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        LogUtil.i(TAG, "doInBackground");
        // Nothing on this path waits for mSSUIAccountInterface, so if the interface is unset the
        // default getPortrait throws and the task ends in onError(-1).
        if (!needBind()) {
            try {
                mPhoto = getPortrait();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            return "";
        }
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
                mPhoto = getPortrait();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            mLock.notify();
            return "";
        }
    }

    /**
     * The single place where the Bitmap is obtained, used by both paths of doInBackground.
     */
    protected Bitmap getPortrait() throws Exception {
        return mSSUIAccountInterface.getCurrentPortrait2();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null photo covers a failed bind, a thrown exception or error, and a null return from
        // getPortrait.
        if (mPhoto == null) {
            mListener.onError(-1);
        } else {
            mListener.onComplete(mPhoto);
        }
    }

}
