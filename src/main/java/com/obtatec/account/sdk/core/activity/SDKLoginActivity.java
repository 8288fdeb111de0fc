package com.obtatec.account.sdk.core.activity;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The SDK's login screen: the account-change form, with the title from "info" and, when
 * "tn_editerable" is false, the number from "tn" filled in and locked.
 */
public class SDKLoginActivity extends SDKAccountChangeActivity {

    private boolean mTnEditerable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTnEditerable = getIntent().getBooleanExtra("tn_editerable", true);
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        String info = getIntent().getStringExtra("info");
        if (!TextUtils.isEmpty(info)) {
            getActionBar().setTitle(info);
        }
        if (!mTnEditerable) {
            setTn(getIntent().getStringExtra("tn"));
            mUsernameActv.setEnabled(false);
            mChangAccountBt.setEnabled(false);
        }
    }

    @Override
    public void removeWaitingState() {
        super.removeWaitingState();
        if (!mTnEditerable) {
            mUsernameActv.setEnabled(false);
            mChangAccountBt.setEnabled(false);
        }
    }
}
