/*
 * Runs as an invisible relay: it reads a task code and options from its launching intent, starts
 * the matching login, verification, binding, account-change or authorization screen for a result,
 * and hands that result to the SDK's account singleton before finishing. onCreate stores the task
 * code in mTaskId, and onResume uses it to start the target once, then clears it to -1 so the next
 * resume finishes the relay. Each launch is wrapped so that a failure sets hasException, which
 * makes onActivityResult report the code 5001 instead of the real result. Many targets live in the
 * separate account package, and several fall back to screens inside the SDK when that package is
 * absent or unsupported.
 */
package com.obtatec.account.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.obtatec.account.sdk.core.activity.SDKAccountChangeActivity;
import com.obtatec.account.sdk.core.activity.SDKLoginActivity;
import com.obtatec.account.sdk.core.activity.SDKLoginingActivity;
import com.obtatec.account.sdk.itf.GioneeAccount;
import com.obtatec.account.sdk.itf.utils.LogUtil;

public class AssistActivity extends Activity{

    /**
     * Key of a boolean extra added to login intents; the 102 and 105 groups set it only when
     * app_id is non-empty, while the 225/229 group always sets it.
     */
    private static final String NEED_GET_TOKEN = "getToken";
    /**
     * Set when starting a target throws. It is never cleared, so once it is true every result
     * forwarded by this instance carries 5001.
     */
    private boolean hasException = false;
    /**
     * True only after the system restores saved state, meaning the activity was recreated;
     * onResume then finishes without launching a target again.
     */
    private boolean isActivityRestart = false;
    /**
     * Task code from the intent's task extra, -1 when the extra is absent. It is stored in
     * onCreate, read again in requestBussiness, reset to -1 in onResume after the launch, and used
     * as the request code for every startActivityForResult call.
     */
    int mTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needShowFullScreen also stores mTaskId from the intent, so this call has to come before
        // onResume reads that field.
        if (needShowFullScreen()){
            setWindowFullscreen();
        }
        // An empty plain View is the whole content, so the activity shows nothing of its own while
        // the target screen is up.
        setContentView(new View(this));
        // Lets the relay appear above the lock screen and wake the display when the caller asks;
        // the same flag is passed on to most targets.
        if (getIntent().getBooleanExtra("flag_show_when_locked", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        initRequestedOrientationDefault();
    }

    private void setWindowFullscreen(){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Reads the task extra into mTaskId as a side effect and returns true for three codes. For
     * example, task 229 gives true, while task 102 or a missing extra (-1) gives false.
     */
    private boolean needShowFullScreen() {
        mTaskId = getIntent().getIntExtra("task", -1);
        if (mTaskId == 226 || mTaskId == 229
                || mTaskId == 225){
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Requests the orientation in use at creation, so a later rotation does not change this
     * activity's requested orientation; an orientation that is neither landscape nor portrait
     * leaves the request as it was. Touches outside the window do not finish the activity.
     */
    protected void initRequestedOrientationDefault(){
        setFinishOnTouchOutside(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Configuration configuration=getResources().getConfiguration();
        if(configuration.orientation==Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else if(configuration.orientation==Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setAttributes(params);
    }

    /**
     * Reads every option from the launching intent and starts the target for mTaskId. Each branch
     * builds an explicit or package-limited intent, copies the options that target uses, and
     * starts it with mTaskId as request code; exceptions are caught and flagged rather than
     * thrown. Codes not listed finish the activity without forwarding any result.
     */
    private void requestBussiness() {
        // Read again from the intent rather than relying on the value stored during onCreate.
        mTaskId = getIntent().getIntExtra("task", -1);
        boolean allowNewAccountLogin = getIntent().getBooleanExtra("allow_new_account_login", false);
        boolean showWhenLocked = getIntent().getBooleanExtra("flag_show_when_locked", false);
        boolean tnEditerable = getIntent().getBooleanExtra("tn_editerable", true);
        boolean isShowRegister = getIntent().getBooleanExtra("show_register", false);
        boolean loginGnAccount = getIntent().getBooleanExtra("LOGIN_GN_ACCOUNT", false);
        boolean loginMainAccount = getIntent().getBooleanExtra("login_main_account", false);
        boolean gnLoginMainAccount = getIntent().getBooleanExtra("gn_login_main_account", false);
        boolean showFullScreen = getIntent().getBooleanExtra("flag_show_full_screen", false);
        boolean hideForgetPassword = getIntent().getBooleanExtra("flag_hide_forget_password", false);
        boolean finishWhenBackground = getIntent().getBooleanExtra("flag_finish_when_backgroud", false);
        String appId = getIntent().getStringExtra("app_id");
        String accountAppId = getIntent().getStringExtra("account_appid");
        String tn = getIntent().getStringExtra("tn");
        String info = getIntent().getStringExtra("info");
        LogUtil.i("mTaskId=" + mTaskId + ",allowNewAccountLogin=" + allowNewAccountLogin + ",showWhenLocked" + showWhenLocked 
        		+ ",tnEditerable=" + tnEditerable + ",showRegister=" + isShowRegister + ",loginGnAccount=" + loginGnAccount + ",appid=" + appId + ",tn=" + tn +",hideForgetPassword=" +hideForgetPassword);
        switch (mTaskId) {
            case 102:
            case 106:
            case 205:
            case 206:
            case 211:
            case 228:
                try {
                    Intent intent = new Intent();
                    // Uses the installed account app's login screen; otherwise it uses the SDK's
                    // own SDKLoginActivity inside this app.
                    if (GioneeAccount.isAmigoAccountInstalled(getApplicationContext())) {
                        intent.setClassName("com.obtatec.account",
                                "com.obtatec.account.activity.LoginActivity");
                    } else {
                        intent.setClass(this,SDKLoginActivity.class);
                    }
                    intent.putExtra("isShowSNSLogin",false);
                    intent.putExtra("flag_show_when_locked", showWhenLocked);
                    intent.putExtra("allow_new_account_login", allowNewAccountLogin);
                    // task_info is forwarded unchanged and defaults to -1 when the caller gave
                    // none.
                    intent.putExtra("task_info", getIntent().getIntExtra("task_info", -1));
                    intent.putExtra("app_id", appId);
                    if (!TextUtils.isEmpty(appId)) {
                        intent.putExtra(NEED_GET_TOKEN, true);
                    }
                    intent.putExtra("channel", GioneeAccount.getChannelId());
                    intent.putExtra("info", info);
                    // The request code is the task code, so the result later forwarded in
                    // onActivityResult is tagged with the task that produced it.
                    startActivityForResult(intent,mTaskId);
                } catch (Exception e) {
                    hasException = true;
                    e.printStackTrace();
                }
                break;
            case 105:
            case 209:
            case 218:
            case 221:
            case 222:
            case 223:
                try {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(appId)) {
                        intent.putExtra(NEED_GET_TOKEN, true);
                    }
                    intent.putExtra("app_id", appId);
                    intent.putExtra("isShowSNSLogin", false);
                    intent.putExtra("show_register", isShowRegister);
                    // loginGnAccount forces the account package even when support is not reported.
                    // For example, loginGnAccount true with tnEditerable false gives an implicit
                    // login action limited to the account package, carrying tn only if it is
                    // non-empty.
                    if (loginGnAccount || GioneeAccount.isAmigoAccountSupport(getApplicationContext())) {
                        if(tnEditerable){
                            intent.setClassName("com.obtatec.account",
                                    "com.obtatec.account.activity.LoginActivity");
                        } else {
                            intent.setPackage("com.obtatec.account");
                            intent.setAction("com.obtatec.account.loginactivity");
                            intent.putExtra("tn_editerable", false);
                            if(!TextUtils.isEmpty(tn)){
                                intent.putExtra("tn", tn);
                            }
                            intent.putExtra("isShowRegister", false);
                            intent.putExtra("host", false);
                        }
                    } else {
                        // SDK fallback; with a non-editable tn it receives the same locking extras
                        // as the package path, except host.
                        intent.setClassName(this,SDKLoginActivity.class.getName());
                        if(!tnEditerable){
                            if(!TextUtils.isEmpty(tn)){
                                intent.putExtra("tn", tn);
                            }
                            intent.putExtra("tn_editerable", false);
                            intent.putExtra("isShowRegister", false);
                        }
                    }
                    intent.putExtra("info", info);
                    intent.putExtra("channel", GioneeAccount.getChannelId());
                    startActivityForResult(intent,mTaskId);
                } catch (Exception e) {
                    hasException = true;
                    e.printStackTrace();
                }
                break;
            // The authentication screen gets its own task code 7 in its task extra, separate from
            // the request code mTaskId.
            case 224:
                try {
                    LogUtil.d("CALL_LOGOUT");
                    Intent intent = new Intent();
                    intent.setClassName("com.obtatec.account",
                            "com.obtatec.account.activity.AuthenticationActivity");
                    intent.putExtra("task", 7);
                    intent.putExtra("flag_show_when_locked", showWhenLocked);
                    startActivityForResult(intent,mTaskId);
                } catch (Exception e) {
                    hasException = true;
                    LogUtil.e(e);
                }
                break;
            case 217:
                try {
                    // Wrapped here because startAccountChangeActivity does not catch exceptions
                    // itself.
                    startAccountChangeActivity(appId, showWhenLocked);
                } catch (Exception e) {
                    hasException = true;
                    e.printStackTrace();
                }
                break;
            // The binding screen exists only in the account package, with no SDK fallback; if it
            // cannot be started, the exception path reports 5001.
            case 101:
            case 107:
            case 202:
            case 203:
            case 208:
            case 212:
                try {
                    Intent intent = new Intent();
                    intent.putExtra("flag_show_when_locked", showWhenLocked);
                    intent.setClassName("com.obtatec.account",
                            "com.obtatec.account.activity.BindMobileActivity");
                    startActivityForResult(intent,mTaskId);
                } catch (Exception e) {
                    hasException = true;
                    e.printStackTrace();
                }
                break;
            case 103:
            case 230:
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.obtatec.account",
                            "com.obtatec.account.activity.AuthenticationActivity");
                    intent.putExtra("account", getIntent().getExtras().getString("account"));
                    intent.putExtra("flag_show_when_locked", showWhenLocked);
                    intent.putExtra("flag_show_full_screen", showFullScreen);
                    intent.putExtra("flag_hide_forget_password", hideForgetPassword);
                    intent.putExtra("flag_finish_when_backgroud", finishWhenBackground);
                    startActivityForResult(intent,mTaskId);
                    LogUtil.i("start verify");
                } catch (Exception e) {
                    hasException = true;
                    e.printStackTrace();
                }
                break;
            case 210:
                try {
                    Intent intent = new Intent();
                    intent.putExtra("app_id", appId);
                    intent.putExtra("isShowSNSLogin", false);
                    // Only the support check decides here; there is no loginGnAccount override as
                    // in the 105 group.
                    if (GioneeAccount.isAmigoAccountSupport(getApplicationContext())) {
                        if(tnEditerable){
                            intent.setClassName("com.obtatec.account",
                                    "com.obtatec.account.activity.AuthorizationActivityNew");
                        } else {
                            // With a non-editable tn, the screen is reached through an action
                            // limited to the account package, as in the 105 group.
                            intent.putExtra("tn_editerable", false);
                            intent.setPackage("com.obtatec.account");
                            intent.setAction("com.obtatec.account.loginactivity");
                            intent.putExtra("isShowRegister", false);
                        }
                    } else {
                        // SDK fallback named by string under this app's own package name, so it
                        // resolves inside the host app.
                        intent.setClassName(getPackageName(),
                                "com.obtatec.account.sdk.core.activity.SDKAuthorizationActivity");
                    }
                    intent.putExtra("channel", GioneeAccount.getChannelId());
                    startActivityForResult(intent,mTaskId);
                } catch (Exception e) {
                    hasException = true;
                    e.printStackTrace();
                }
                break;
            case 226:
                // No try block here because the helper catches its own exceptions.
                startLoginActivityForThridAppTintus(appId, accountAppId, tnEditerable);
                break;
            case 225:
            case 229:
                try {
                    Intent intent = new Intent();
                    // Always requests a token and always uses the SDK's SDKLoginingActivity; these
                    // two codes are also among those that make the relay full screen.
                    intent.putExtra(NEED_GET_TOKEN, true);
                    intent.putExtra("app_id", appId);
                    intent.putExtra("login_main_account", loginMainAccount);
                    intent.putExtra("gn_login_main_account", gnLoginMainAccount);
                    intent.setClass(this, SDKLoginingActivity.class);
                    intent.putExtra("channel", GioneeAccount.getChannelId());
                    startActivityForResult(intent,mTaskId);
                } catch (Exception e) {
                    hasException = true;
                    e.printStackTrace();
                }
                break;
            case 215:
                try {
                    // Always the SDK's change screen, whereas task 217 prefers the account package
                    // when it is supported.
                    Intent intent = new Intent(this,SDKAccountChangeActivity.class);
                    intent.putExtra("app_id", appId);
                    intent.putExtra("channel", GioneeAccount.getChannelId());
                    startActivityForResult(intent,mTaskId);
                } catch (Exception e) {
                    hasException = true;
                    e.printStackTrace();
                }
                break;
            case 11002:
                try {
                    Intent intent = new Intent();
                    // An implicit action limited to another package, which receives the same task
                    // code in its task extra.
                    intent.setAction("com.obtatec.anti.stolen.AssistActivity");
                    intent.setPackage("com.obtatec.anti.stolen");
                    intent.putExtra("task", 11002);
                    startActivityForResult(intent,mTaskId);
                } catch (Exception e) {
                    hasException = true;
                    e.printStackTrace();
                }
                break;
            default:
                // Unknown codes end the relay without forwarding any result to the SDK.
                finish();
                break;
        }
    }

    /**
     * Called only for task 217; exceptions propagate to the caller's catch, which sets
     * hasException.
     */
    private void startAccountChangeActivity(String appId, boolean showWhenLocked) {
        Intent intent = new Intent();
        if (GioneeAccount.isAmigoAccountSupport(getApplicationContext())) {
            intent.setClassName("com.obtatec.account",
                    "com.obtatec.account.activity.AccountChangeActivity");
        } else {
            intent.setClassName(this,SDKAccountChangeActivity.class.getName());
        }
        intent.putExtra("app_id", appId);
        intent.putExtra("flag_show_when_locked", showWhenLocked);
        intent.putExtra("channel", GioneeAccount.getChannelId());
        startActivityForResult(intent,mTaskId);
    }

    // Uses the account app's logining screen when it exists, otherwise falls back to the authorization screen.
    private void startLoginActivityForThridAppTintus(String appId, String accountAppId, boolean tnEditerable) {
        Intent intent = new Intent();
        intent.setClassName("com.obtatec.account",
                "com.obtatec.account.activity.LoginingActivity");
        // resolveActivity returns null when no installed activity matches, so the logining screen
        // is missing and the authorization route is taken. The return keeps the second start below
        // from also running.
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            try {
                Intent thridAppIntent = new Intent();
                thridAppIntent.putExtra("app_id", appId);
                thridAppIntent.putExtra("account_appid", accountAppId);
                // 用于 Amigo 帐户登录界面隐藏第三方登录
                thridAppIntent.putExtra("isShowSNSLogin",false);
                // Same three-way choice as task 210, with account_appid added.
                if (isAmigoAccountPkgInstalled()) {
                    if(tnEditerable){
                        thridAppIntent.setClassName("com.obtatec.account",
                                "com.obtatec.account.activity.AuthorizationActivityNew");
                    } else {
                        thridAppIntent.putExtra("tn_editerable", false);
                        thridAppIntent.setPackage("com.obtatec.account");
                        thridAppIntent.setAction("com.obtatec.account.loginactivity");
                        thridAppIntent.putExtra("isShowRegister", false);
                    }
                } else {
                    thridAppIntent.setClassName(getPackageName(),
                            "com.obtatec.account.sdk.core.activity.SDKAuthorizationActivity");
                }
                thridAppIntent.putExtra("channel", GioneeAccount.getChannelId());
                startActivityForResult(thridAppIntent,mTaskId);
            } catch (Exception e) {
                hasException = true;
                e.printStackTrace();
            }
            return;
        }
        try {
            intent.putExtra("app_id", appId);
            intent.putExtra("account_appid", accountAppId);
            intent.putExtra("channel", GioneeAccount.getChannelId());
            startActivityForResult(intent,mTaskId);
        } catch (Exception e) {
            hasException = true;
            e.printStackTrace();
        }
    }

    /**
     * Thin wrapper over the support check, used only by the fallback route for task 226.
     */
    private boolean isAmigoAccountPkgInstalled() {
        return GioneeAccount.isAmigoAccountSupport(getApplicationContext());
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onRestoreInstanceState runs before onResume only on recreation. Finishing here avoids
        // starting a second target screen.
        // After the reset below, a later onResume (as when the result has arrived) finishes too.
        if (isActivityRestart || mTaskId == -1){
            finish();
        }else {
            requestBussiness();
            // A failed start is reported at once with 5001 and no data, so the caller still
            // receives a result; onActivityResult also finishes the activity.
            if (hasException) onActivityResult(mTaskId, 5001, null);
            mTaskId = -1;
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	isActivityRestart = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, real or synthetic, reaches the SDK singleton with the task code as
        // requestCode, and the relay then finishes; data is null on the synthetic path.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Report an error result when the target screen could not be started
        if (hasException) {
            resultCode = 5001;
        }
        GioneeAccount.getInstance(getApplicationContext()).onActivityResult(requestCode,resultCode,data);
        finish();
    }
}
