/*
 * Abstract base of the SDK screens, which also handles View clicks. onCreate takes the application
 * singleton and the "channel" extra. onResume registers the handler with HandlerManager on each
 * resume. It also builds the login result Intent from a hand-assembled JSON string and wraps the
 * keyboard calls.
 */
package com.obtatec.account.sdk.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.db.accountinfo.vo.PlayerInfoRowEntity;
import com.obtatec.account.sdk.core.manager.HandlerManager;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;

/**
 * Base of the SDK screens. A subclass sets mHandler and mActivityName in its onCreate; the handler
 * is registered under that name in onResume so that CommandManager can deliver its replies.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected GNAccountSDKApplication mApp;
    protected Handler mHandler;
    protected String mActivityName;
    protected String mChannel;
    /**
     * The code setSdkErrorCodeResult returns as the result; it is 0 until a subclass assigns it.
     */
    protected int mSdkErrorCode;
    // The SIM helpers list the cards per slot on every device, so the SIM choice is always offered.
    protected boolean isGNSupport = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = GNAccountSDKApplication.getInstance();
        // A missing "channel" extra leaves mChannel null.
        mChannel = getIntent().getStringExtra("channel");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fields are read at this point, so a value set after super.onResume is not
        // registered until the next resume.
        HandlerManager.addHandler(mActivityName, mHandler);
    }

    public abstract void onBack();

    protected void setSdkErrorCodeResult() {
        setResult(mSdkErrorCode);
    }

    /**
     * {"status":"login","user_id":u,"account_type":"gionee","tel_no":tn,"pid":pid,"token":token};
     * tel_no is left out when null, pid when there is no player, token when null. The token is
     * inserted as it is, so it must already be a JSON value.
     */
    protected Intent getResultIntent(AccountInfoMainRowEntity account, PlayerInfoRowEntity player, String token) {
        // Trace for u=42, tn=138, no player and no token:
        // {"status":"login","user_id":"42","account_type":"gionee","tel_no":"138"}. Each piece
        // opens with the quote that closes the value before it, and the final branch adds the last
        // quote and brace. Values are joined without escaping, so u, tn and pid are expected to
        // contain no quote or backslash.
        String accountStatus = "{\"status\":\"login\",\"user_id\":\"" + account.getU()
                + "\",\"account_type\":\"gionee";
        if (account.getTn() != null) {
            accountStatus = accountStatus + "\",\"tel_no\":\"" + account.getTn();
        }
        if (player != null) {
            accountStatus = accountStatus + "\",\"pid\":\"" + player.getPid();
        }
        if (token != null) {
            accountStatus = accountStatus + "\",\"token\":" + token + "}";
        } else {
            accountStatus = accountStatus + "\"}";
        }
        return new Intent().putExtra("accountStatus", accountStatus);
    }

    protected void closeKeyboard() {
        // Falls back to the decor view when nothing has focus, so hideSoftInputFromWindow always
        // gets a window token.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    protected void cancelSoftKeyboard() {
        closeKeyboard();
    }
}
