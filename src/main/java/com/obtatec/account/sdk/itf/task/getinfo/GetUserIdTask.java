/*
 * Fetches the BI info map for the argument in params[0] from the bound account interface and
 * reports the user id from it. The background step waits on mLock until mGNAccountInterface is
 * set, then stores the map and notifies the lock. onPostExecute either passes the "u" entry to
 * onSucess or reports onError(-1).
 */
package com.obtatec.account.sdk.itf.task.getinfo;

import android.content.Context;

import com.obtatec.account.sdk.itf.listener.GetInfoListener;
import com.obtatec.account.sdk.itf.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;

import java.util.HashMap;

public class GetUserIdTask extends GioneeAccountBaseTask {
	private static final String TAG = "GetBiInfoTask";
	private HashMap<String, String> mBiInfoMap = new HashMap<String, String>();
	private GetInfoListener mListener;

	public GetUserIdTask(GetInfoListener listener, Context context) {
		super(context);
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtil.i(TAG, "doInBackground");
		// When the service is not bound, the map stays empty, so onPostExecute reports onError.
		if (!mIsBindSuccess) {
			return "";
		}
		synchronized (mLock) {
			if (mGNAccountInterface == null) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// The caller must pass at least one argument. A thrown exception or error is only
				// printed, and the map keeps its earlier value.
				mBiInfoMap = (HashMap) mGNAccountInterface.getBIInfo(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			mLock.notify();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mBiInfoMap == null || mBiInfoMap.isEmpty()) {
			// Fires when the map is null or empty.
			mListener.onError(-1);
			return;
		}
		// If the key is absent, get returns null, and that null is still passed to onSucess.
		String u = mBiInfoMap.get("u");
		//u为用户id
		mListener.onSucess(u);
	}
}
