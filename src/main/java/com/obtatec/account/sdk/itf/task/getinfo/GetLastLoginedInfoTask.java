/*
 * Reads the last logged-in account info from the bound account interface and reports it as a
 * BiInfo. doInBackground waits on the shared mLock while mGNAccountInterface is null, stores the
 * returned map and then notifies the lock. onPostExecute turns a non-empty map into a BiInfo
 * through getBiInfo, or calls onFail(null).
 */
package com.obtatec.account.sdk.itf.task.getinfo;

import android.content.Context;

import com.obtatec.account.sdk.itf.listener.ResultListener;
import com.obtatec.account.sdk.itf.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.BiInfo;

import java.util.HashMap;

public class GetLastLoginedInfoTask extends GioneeAccountBaseTask {
	private static final String TAG = "LoginAccountFromAPkInstalledAccountSDKTask";
	private HashMap<String, String> mBiInfoMap = new HashMap<String, String>();
	private ResultListener mListener;

	public GetLastLoginedInfoTask(ResultListener listener, Context context) {
		super(context);
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtil.i(TAG, "doInBackground");
		// When not bound, the map keeps its initial empty value, so onPostExecute reports onFail.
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
				// If the call throws, the map keeps its previous value. A null or empty result
				// also ends in onFail.
				mBiInfoMap = (HashMap) mGNAccountInterface
						.getLastLoginedInfo();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			// Wakes one other thread waiting on the same lock.
			mLock.notify();
		}
		return "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (mBiInfoMap == null || mBiInfoMap.isEmpty()) {
			mListener.onFail(null);
			return;
		}
		BiInfo biInfo = getBiInfo(mBiInfoMap);
		mListener.onSuccess(biInfo);
	}
}
