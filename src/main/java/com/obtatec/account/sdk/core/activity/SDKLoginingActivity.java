/*
 * An authorization screen that logs in without user input. When the intent asks for the main
 * account and the store holds one, that row replaces the screen's account and its tn is shown.
 * Then a click on the login button is posted, so the login takes the same path as a user's tap.
 */
package com.obtatec.account.sdk.core.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obtatec.account.sdk.core.db.DaoFactory;
import com.obtatec.account.sdk.core.utils.ResourceUtil;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;

/**
 * The "logging in" screen: the authorization screen that starts the auto-login at once, with the
 * phone's main account when "login_main_account" is set and one is stored.
 */
public class SDKLoginingActivity extends SDKAuthorizationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing further is done when the superclass has already finished the screen.
        if (isFinishing()) {
            return;
        }
        if (getIntent().getBooleanExtra("login_main_account", false)) {
            AccountInfoMainRowEntity mainAccount = DaoFactory.getAccountInfoMainDao().getMainAccountHostInfo();
            // Without a stored main account, the screen keeps the account
            // mAccountInfoMainRowEntity already held.
            if (mainAccount != null) {
                mAccountInfoMainRowEntity = mainAccount;
                ((TextView) findViewById(ResourceUtil.getId("username_tv"))).setText(mainAccount.getTn());
            }
        }
        // Posted, so the login starts after onResume has registered the handler for its replies.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                findViewById(ResourceUtil.getId("login_button")).performClick();
            }
        });
    }
}
