/*
 * Adapts the inherited account-change form from the launching intent's extras: it sets an optional
 * title, presets and locks a number, and hides the register button. The lock is applied once after
 * the superclass builds the views. It is applied again each time the waiting state is cleared, so
 * the fields stay locked whatever the superclass's removeWaitingState sets.
 */
package com.obtatec.account.sdk.core.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obtatec.account.sdk.core.utils.ResourceUtil;

/**
 * The SDK's login screen: the account-change form, with the title from "info" and, when
 * "tn_editerable" is false, the number from "tn" filled in and locked; with "isShowRegister"
 * false, without the register button.
 */
public class SDKLoginActivity extends SDKAccountChangeActivity {

    private boolean mTnEditerable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the flag is already set for any overridden method the
        // superclass calls. When the extra is absent it defaults to true, which keeps the fields
        // editable.
        mTnEditerable = getIntent().getBooleanExtra("tn_editerable", true);
        super.onCreate(savedInstanceState);
        // The superclass may have finished the screen during onCreate, and then no view is
        // touched.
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
        if (!getIntent().getBooleanExtra("isShowRegister", true)) {
            findViewById(ResourceUtil.getId("register_bt")).setVisibility(View.GONE);
        }
    }

    @Override
    public void removeWaitingState() {
        // The superclass runs first, so the re-lock below has the last word on both controls.
        super.removeWaitingState();
        if (!mTnEditerable) {
            mUsernameActv.setEnabled(false);
            mChangAccountBt.setEnabled(false);
        }
    }
}
