/*
 * Refreshes the GVC through the core account singleton. It uses no bound service, and the
 * resulting Bundle or a null error goes to the listener.
 */
package com.obtatec.account.sdk.itf.task.gvc;

import android.content.Context;
import android.os.Bundle;

import com.obtatec.account.sdk.core.GioneeCoreAccount;
import com.obtatec.account.sdk.itf.listener.RefreshGvcListener;
import com.obtatec.account.sdk.itf.task.GioneeAccountBaseTask;

public class RefreshGvcTask extends GioneeAccountBaseTask {
	private static final String TAG = "GetGioneeTokenTask";
	private RefreshGvcListener mListener;
	Bundle refreshResult;

	public RefreshGvcTask(RefreshGvcListener listener, Context context) {
		super(context);
		mListener = listener;
	}

	@Override
	public boolean needBind() {
		// Declares that no binding is needed, so doInBackground uses GioneeCoreAccount directly.
		return false;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// Any exception is swallowed and leaves refreshResult null, and onPostExecute reports
			// that as onError(null).
			refreshResult=GioneeCoreAccount.getInstance()
					.RefreshGvc();
		} catch (Exception e) {
		}
		// The return value carries nothing; the outcome travels in refreshResult.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(refreshResult==null){
			mListener.onError(null);
		}else{
			mListener.onSucess(refreshResult);
		}
	}
}
