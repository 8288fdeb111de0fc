/*
 * Stores one user property through the core account singleton, with the key in params[0], the
 * value in params[1] and the given Md. It needs no bound interface or lock, and the outcome
 * reaches the listener as onComplete(null) or onError(null).
 */
package com.obtatec.account.sdk.itf.task.profile;

import android.content.Context;

import com.obtatec.account.sdk.core.GioneeCoreAccount;
import com.obtatec.account.sdk.itf.listener.SetUserProfileListener;
import com.obtatec.account.sdk.itf.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.Md;

public class LocalSetUserProfileTask extends GioneeAccountBaseTask {
	private static final String TAG = "GetGioneeTokenTask";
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
		// With fewer than two arguments, the index exception is caught here and the result stays
		// false.
		try {
			String key =params[0];
			String value =params[1];
			result = GioneeCoreAccount.getInstance().SetUserProperties(key,value,mMd);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return result+"";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		LogUtil.i(TAG, "onPostExecute,result=" + result);
		// parseBoolean gives true only for "true" in any case, so any other string reports an
		// error.
		if (Boolean.parseBoolean(result)) {
			mListener.onComplete(null);
		} else {
			mListener.onError(null);
		}
	}
}
