/*
 * Sends a profile update through the bound interface, with params[0], params[1] and every field of
 * Md. There is no mIsBindSuccess check: it waits on mLock whenever mGNAccountInterface is null,
 * makes the call, notifies and returns "true" or "false". onPostExecute maps that string to
 * onComplete(null) or onError(null).
 */
package com.obtatec.account.sdk.itf.task.profile;

import android.content.Context;

import com.obtatec.account.sdk.itf.listener.SetUserProfileListener;
import com.obtatec.account.sdk.itf.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.Md;

public class SetUserProfileTask extends GioneeAccountBaseTask {
	private static final String TAG = "GetGioneeTokenTask";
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
			if (mGNAccountInterface == null) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			boolean result = false;
			try {
				// The conditional mixes the int -1 with the gender value, so the whole expression
				// is an int; the null check keeps a missing gender from failing on unboxing and
				// sends -1 instead.
				result = mGNAccountInterface.setProfileInfo(params[0], params[1], mMd.getFim(),
						mMd.getFam(), mMd.getRem(), mMd.getNim(), mMd.getGnd() == null ? -1 : mMd.getGnd(),
						mMd.getBid(), mMd.getCsl(), mMd.getPhm(), mMd.getQq(), mMd.getAdr(),
						mMd.getLoc(), mMd.getJob(), mMd.getEdu());
			} catch (Exception e) {
				// The result stays false, so the listener gets onError(null).
				LogUtil.e(e);
			} catch (Error e) {
				LogUtil.e(e);
			}
			// Notifies while the lock is still held, before the result is returned.
			mLock.notify();
			return result + "";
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
