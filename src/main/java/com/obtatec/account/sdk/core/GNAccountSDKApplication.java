/*
 * Application subclass that stores itself in a static field in onCreate, so getInstance returns
 * null until the framework has created it. It gives the SDK its Context, preferences file name and
 * toast helpers. It also holds the logged-in user's id, encoded pass key, name, status and current
 * account in plain fields, with no synchronization.
 */
package com.obtatec.account.sdk.core;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.obtatec.account.sdk.core.emun.CurrentLoginAccount;

/**
 * The application named in the manifest. It keeps itself as the SDK's context and holds the login
 * state that CommandManager records after a successful login; pass_key is the stored (encoded)
 * form.
 */
public class GNAccountSDKApplication extends Application {

    /**
     * Set only in onCreate, so it is null in any process where this class was not created as the
     * application.
     */
    private static GNAccountSDKApplication instance;

    private String user_id;
    private String pass_key;
    private String username;
    /**
     * Stays UNLOGIN until setStatus is called.
     */
    private AccountStatus status = AccountStatus.UNLOGIN;
    private CurrentLoginAccount mCurrentLoginAccount;
    private String tencentNickName;
    private String mWeiboNickName;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static GNAccountSDKApplication getInstance() {
        return instance;
    }

    public Context getContext() {
        return this;
    }

    public String getSpName() {
        // One fixed name for every caller, so all the SDK's preferences land in a single file.
        return "gn_account_sdk";
    }

    public void showToast(String text) {
        // Uses the application context, so a toast still shows after the calling Activity is gone;
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPass_key() {
        return pass_key;
    }

    public void setPass_key(String pass_key) {
        this.pass_key = pass_key;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public AccountStatus getStatus() {
        return status;
    }

    public void setStatus(AccountStatus status) {
        this.status = status;
    }

    public CurrentLoginAccount getmCurrentLoginAccount() {
        return mCurrentLoginAccount;
    }

    public void setmCurrentLoginAccount(CurrentLoginAccount mCurrentLoginAccount) {
        this.mCurrentLoginAccount = mCurrentLoginAccount;
    }

    public String getTencentNickName() {
        return tencentNickName;
    }

    public String getmWeiboNickName() {
        return mWeiboNickName;
    }
}
