/*
 * Base AsyncTask for calls to the evbeto account app's service. Each constructor binds, unless
 * needBind says no, with an Intent named after IGNAccountInterface and limited to that package.
 * All tasks share one static ServiceConnection, interface field and lock. onServiceConnected
 * stores the interface and notifyAll wakes any task thread waiting on mLock, while a disconnect
 * sets the field back to null, so readers check it for null while holding the lock.
 */
package com.evbeto.account.sdk.itf.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.obtatec.account.sdk.itf.IGNAccountInterface;
import com.obtatec.account.sdk.itf.vo.BiInfo;

import java.util.HashMap;

/**
 * Base of the tasks that ask the evbeto account app's service. The service interface and its lock
 * are shared by all tasks: the first connection sets the interface and wakes the waiting task.
 */
public abstract class SSUIAccountBaseTask extends AsyncTask<String, Void, String> {
    private static final String ACCOUNT_PACKAGE = "com.evbeto.account";
    protected static final Object mLock = new Object();
    protected static IGNAccountInterface mSSUIAccountInterface;

    private static final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (mLock) {
                mSSUIAccountInterface = IGNAccountInterface.Stub.asInterface(service);
                mLock.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                mSSUIAccountInterface = null;
            }
        }
    };

    /**
     * Holds bindService's return value; when it is false, no connection callback follows, so
     * waiting on mLock would get no notify.
     */
    protected boolean mIsBindSuccess;
    private Context mContext;

    public SSUIAccountBaseTask(Context context) {
        // The application context is kept, so the bind does not hold on to the Activity that
        // created the task.
        mContext = context.getApplicationContext();
        if (needBind()) {
            Intent intent = new Intent(IGNAccountInterface.class.getName());
            intent.setPackage(ACCOUNT_PACKAGE);
            mIsBindSuccess = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public boolean needBind() {
        return true;
    }

    /**
     * Only the "u" entry is copied; a map without it gives a BiInfo whose u is null.
     */
    protected BiInfo getBiInfo(HashMap<String, String> biInfoMap) {
        BiInfo biInfo = new BiInfo();
        biInfo.setU(biInfoMap.get("u"));
        return biInfo;
    }

    protected String getPackageName() {
        return mContext.getPackageName();
    }
}
