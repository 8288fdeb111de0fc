/*
 * Asks the bound account interface whether the appid in params[0] is logged in. The answer passes
 * to onPostExecute as the string "true" or "false", and any exception or error is flagged
 * separately. The listener then gets onError(91019), onLogin or onUnLogin.
 */
package com.obtatec.account.sdk.itf.task.islogin;

import android.content.Context;

import com.obtatec.account.sdk.itf.listener.IsLoginedListener;
import com.obtatec.account.sdk.itf.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;

public class IsAccountLoginByAppidTask extends GioneeAccountBaseTask {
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
		boolean isLogined = false;
		if (!mIsBindSuccess) {
			// This returns before mAppid is set, so an unbound task reports onUnLogin rather than
			// an error and logs a null appid.
			return "false";
		}
		mAppid = params[0];
		synchronized (mLock) {
			if (mGNAccountInterface == null) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				isLogined = mGNAccountInterface.isAccountLoginByAppid(params[0]);
			} catch (Exception e) {
				// The flag takes precedence in onPostExecute over the default false result.
				mHasError = true;
				LogUtil.e(e);
			} catch (Error e) {
				mHasError = true;
				LogUtil.e(e);
			}
			mLock.notify();
		}
		// The boolean is turned into a string here and parsed back by Boolean.parseBoolean in
		// onPostExecute.
		return isLogined + "";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LogUtil.i(TAG, "onPostExecute,result=" + mAppid + "_" + getPackageName() + "_" + result);
		if (mHasError) {
			mListener.onError(91019);
			return;
		}
		boolean isLogin = Boolean.parseBoolean(result);
		if (isLogin) {
			mListener.onLogin();
		} else {
			mListener.onUnLogin();
		}
	}
}
