/*
 * Loads the current portrait Bitmap in the background and reports it, through an overridable
 * getPortrait hook that by default reads getCurrentPortrait2 from the bound interface. When
 * needBind() returns false, the hook runs at once without the lock. Otherwise the task waits on
 * mLock for mGNAccountInterface and notifies afterwards. A null photo becomes onError(-1), and any
 * other photo goes to onComplete.
 */
package com.obtatec.account.sdk.itf.task.potrait;

import android.content.Context;
import android.graphics.Bitmap;

import com.obtatec.account.sdk.itf.listener.AmiAccResultListener;
import com.obtatec.account.sdk.itf.task.GioneeAccountBaseTask;
import com.obtatec.account.sdk.itf.utils.LogUtil;

public class BaseGetCurrentPortraitTask extends GioneeAccountBaseTask {
	private static final String TAG = "GetCurrentPortraitTask";
	private AmiAccResultListener mListener;
	private Bitmap mPhoto;

	public BaseGetCurrentPortraitTask(AmiAccResultListener listener, Context context) {
		super(context);
		mListener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		LogUtil.i(TAG, "doInBackground");
		// On this path the lock is never taken. Any failure in getPortrait is only printed and
		// leaves mPhoto null.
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
			if (mGNAccountInterface == null) {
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
		}
		return "";
	}

	/**
	 * Subclasses override this to change where the portrait comes from. Anything it throws is
	 * caught by doInBackground.
	 */
	protected Bitmap getPortrait() throws Exception{
		return mGNAccountInterface.getCurrentPortrait2();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// This is reached by an unbound task, a failed load or a null portrait alike.
		if (mPhoto == null) {
			mListener.onError(-1);
			return;
		}
		mListener.onComplete(mPhoto);
	}
}
