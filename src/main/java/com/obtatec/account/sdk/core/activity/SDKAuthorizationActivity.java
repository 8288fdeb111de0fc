/*
 * Shows a screen on which the user lets a calling app sign in with the stored account, then
 * performs a two-step sign-in for that app id. onCreate reads the intent extras, builds the views
 * and picks the account row whose user id and pass key are used. The login button calls
 * startLogin, which sends an auto-login command tagged with mActivityName. AuthenticationHandler
 * receives the outcomes as message codes: success (110) sends a token request, and a token reply
 * (120) returns the account, player info and token to the caller. The waiting state, kept in
 * mIsWaiting and the disabled button, blocks repeat taps and back navigation while a request is in
 * flight.
 */
package com.obtatec.account.sdk.core.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.Utils;
import com.obtatec.account.sdk.core.db.DaoFactory;
import com.obtatec.account.sdk.core.db.accountinfo.vo.PlayerInfoRowEntity;
import com.obtatec.account.sdk.core.dialog.CustomDialog;
import com.obtatec.account.sdk.core.inferface.BackOnClickListener;
import com.obtatec.account.sdk.core.manager.CommandManager;
import com.obtatec.account.sdk.core.manager.StatisticsManager;
import com.obtatec.account.sdk.core.statics.SdkStaticsAssistant;
import com.obtatec.account.sdk.core.utils.PassKeyUtil;
import com.obtatec.account.sdk.core.utils.ResourceUtil;
import com.obtatec.account.sdk.core.utils.ToastEnumUtil;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.GSPAutoLoginHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.GetTokenHttpParVo;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKAuthorizationActivity extends BaseActivity {

    private static final String TAG = "AuthenticationActivity";
    private static final String USER_ID = "user_id";
    private static final String TEL_NO = "tel_no";
    /**
     * Result codes for the caller; of these, only Authentication_CANCEL is set here, when the
     * action bar cannot be set up.
     */
    public static final int Authentication_SUCCESS = 2;
    public static final int Authentication_FAIL = 3;
    public static final int Authentication_CANCEL = 4;

    private TextView mUsernameTv;
    private TextView mCallingPackageTv;
    private ImageView mCallingPackageIv;
    private ImageView mAccountIcon;
    private Button mLoginBtn;
    private ProgressBar mWaitPb;

    private String mUserId;
    private String mAppid;
    private String mUsername;

    /**
     * Dismissed in onDestroy if it was ever set.
     */
    private CustomDialog loginDialog;
    private PlayerInfoRowEntity mPlayerInfoRowEntity;
    /**
     * The account whose user id (U) and pass key (Pk) are sent in both the auto-login and the
     * token requests; its Tn value is shown as the user name.
     */
    protected AccountInfoMainRowEntity mAccountInfoMainRowEntity;
    private CountDownTimer mCountDownTime;
    private TextView mChangAccountTV;
    /**
     * True from setWaitingState until removeWaitingState; while true, onBack does nothing.
     */
    private boolean mIsWaiting;
    private static final int countDown = 4;
    
    /**
     * Comes from the "flag_show_when_locked" extra, default false.
     */
    private boolean mShowWhenLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The extras are read before super.onCreate, so the window flags are added before any
        // content view is set.
        mShowWhenLocked = getIntent().getBooleanExtra("flag_show_when_locked", false);
        LogUtil.e("mShowWhenLocked" + mShowWhenLocked);
        if (mShowWhenLocked) {
            Window window = getWindow();  
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);  
        }
        // Read before the action bar is built, because mAppid is passed to initCustomActionBar.
        mAppid = getIntent().getStringExtra("app_id");
        super.onCreate(savedInstanceState);
        try {
            Utils.initCustomActionBar(getActionBar(),
                    ResourceUtil.getStringId("gn_account_amigo_account_login"), this,
                    new BackOnClickListener() {

                        @Override
                        public void onClick() {
                            onBack();
                        }
                    }, true, mAppid);
        } catch (Exception e) {
            ToastEnumUtil.builder
                    .displayShort(ResourceUtil.getStringId("gn_account_unusual"));
            // If the action bar fails, the caller gets Authentication_CANCEL (4), and the return
            // skips all view and account setup.
            setResult(Authentication_CANCEL);
            finish();
            return;
        }
        // initView needs the content view, which it sets itself; the handler and activity name are
        // set afterwards but before any request can be sent, since requests start only from a
        // button tap.
        initView();
        mHandler = new AuthenticationHandler();
        mActivityName = TAG;
        // If no player has been stored yet, the account is built from the application's current
        // user id and pass key; otherwise the host account of the last player is loaded by that
        // player's user id.
        mPlayerInfoRowEntity = DaoFactory.getAccountInfoMainDao()
                .getLastPlayerInfo();
        if (mPlayerInfoRowEntity == null) {
            mAccountInfoMainRowEntity = new AccountInfoMainRowEntity();
            mAccountInfoMainRowEntity.setU(GNAccountSDKApplication
                    .getInstance().getUser_id());
            mAccountInfoMainRowEntity
                    .setPk(GNAccountSDKApplication.getInstance().getPass_key());
        } else {
            mAccountInfoMainRowEntity = DaoFactory.getAccountInfoMainDao()
                    .getAccountHostInfo(mPlayerInfoRowEntity.getU());
        }
        // getAccountHostInfo may return nothing; the user name then keeps its layout default, and
        // startLogin falls back to the application's credentials.
        if (mAccountInfoMainRowEntity != null) {
            mUsernameTv.setText(mAccountInfoMainRowEntity.getTn());
        }
        StatisticsManager.getInstance().addStatisticsByAuthorizationPage(mAppid);
    }

    private void beginCountDown(int loginSecond) {
        mCountDownTime = new CountDown(loginSecond * 1000, 500L);
        mCountDownTime.start();
    }

    class CountDown extends CountDownTimer {
        
        private int count;

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            count = (int) (millisInFuture / countDownInterval);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {

            try {
                count--;
                if (count % countDown == countDown - 1) {
                    mLoginBtn.setText(getString(ResourceUtil.getStringId("gn_account_will_auto_login"))
                            + ".");
                } else if (count % countDown == countDown - 2) {
                    mLoginBtn.setText(getString(ResourceUtil.getStringId("gn_account_will_auto_login"))
                            + "..");
                } else if (count % countDown == countDown - 3) {
                    mLoginBtn.setText(getString(ResourceUtil.getStringId("gn_account_will_auto_login"))
                            + "...");
                }
            } catch (Exception e) {
                LogUtil.e(e);

            }

        }
    }

    /**
     * With no network, only Utils.handleNoNetWork runs, and the screen stays out of the waiting
     * state so the user can tap again.
     */
    private void startLogin() {
        if (Utils.isNetworkConnected()) {
            setWaitingState();
            if (mAccountInfoMainRowEntity != null) {
                // The stored pass key is decoded before it is sent. setHost(false) is set the same
                // way on both branches; only the source of the user id and pass key differs.
                GSPAutoLoginHttpParVo gspAutoLoginHttpParVo = new GSPAutoLoginHttpParVo(
                        mAppid, mAccountInfoMainRowEntity.getU(),
                        PassKeyUtil.decodePasskey(mAccountInfoMainRowEntity
                                .getPk()), mChannel);
                gspAutoLoginHttpParVo.setHost(false);
                CommandManager.gspAutoLogin(mActivityName,
                        gspAutoLoginHttpParVo);
            } else {
                // Used when no account row exists: the application's user id and pass key are sent
                // as they are, without decodePasskey.
                GSPAutoLoginHttpParVo gspAutoLoginHttpParVo = new GSPAutoLoginHttpParVo(
                        mAppid, GNAccountSDKApplication.getInstance()
                                .getUser_id(), GNAccountSDKApplication
                                .getInstance().getPass_key(), mChannel);
                gspAutoLoginHttpParVo.setHost(false);
                CommandManager.gspAutoLogin(mActivityName,
                        gspAutoLoginHttpParVo);
            }

        } else {
            Utils.handleNoNetWork();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // The button text is reset only if a countdown was created, because only then can it show
        // the auto-login text.
        if (mCountDownTime != null) {
            mCountDownTime.cancel();
            mLoginBtn.setText(ResourceUtil.getStringId("gn_account_authorization_and_login"));
        }
    }

    private void getCallingPackageInfo() {
        // getCallingPackage gives a name only when this activity was started for a result.
        String callingPkgName = getCallingPackage();
        String label;
        Drawable icon;
        PackageManager pm = getPackageManager();
        ApplicationInfo info;
        // Any failure here, such as a missing package or a label that is not a String, is caught
        // and logged, and the name and icon views keep their layout defaults.
        try {
            info = pm.getApplicationInfo(callingPkgName, PackageManager.GET_META_DATA);
            label = (String) pm.getApplicationLabel(info);
            icon = pm.getApplicationIcon(info);
            mCallingPackageIv.setBackgroundDrawable(icon);
            mCallingPackageTv.setText(label);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void initView() {
        LogUtil.e(getCallingPackage());
        // The layout must be set before any findViewById call below, or the lookups would find
        // nothing.
        setContentView(ResourceUtil.getLayoutId("gn_account_sdk_authentication"));
        mUsernameTv = (TextView) findViewById(ResourceUtil.getId("username_tv"));
        mCallingPackageTv = (TextView) findViewById(ResourceUtil.getId("calling_app_name"));
        mCallingPackageIv = (ImageView) findViewById(ResourceUtil.getId("calling_app_iv"));
        mAccountIcon = (ImageView) findViewById(ResourceUtil.getId("amigo_app_iv"));
        mLoginBtn = (Button) findViewById(ResourceUtil.getId("login_button"));
        mWaitPb = (ProgressBar) findViewById(ResourceUtil.getId("wait_pb"));
        // The button is disabled while waiting, so a second request cannot start from a repeated
        // tap.
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().clickLoginButon(mAppid);
                if (mCountDownTime != null) {
                    mCountDownTime.cancel();
                    mLoginBtn.setText(ResourceUtil.getStringId("gn_account_authorization_and_login"));
                }
                startLogin();
            }
        });
        // Runs last, after mCallingPackageIv and mCallingPackageTv are bound.
        getCallingPackageInfo();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    class AuthenticationHandler extends Handler {

        public AuthenticationHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // The error code is updated from every message before it is dispatched, so
            // setSdkErrorCodeResult reports the latest failure.
            mSdkErrorCode = SdkStaticsAssistant.getLoginErrorCode(msg, mSdkErrorCode);
            LogUtil.i(TAG, "handleMessage() msg.what=" + msg.what);
            int msgWhat = msg.what;
            Bundle bundle = msg.getData();
            String info;
            // info falls back to the generic "unusual" text when the bundle has none; case 80
            // reads the raw bundle value instead.
            if (bundle.getString("info") == null)
                info = getResources().getString(ResourceUtil.getStringId("gn_account_unusual"));
            else
                info = bundle.getString("info");
            switch (msgWhat) {
            // display info
            case 80:
                String message = bundle.getString("info");
                Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT)
                        .show();
                break;

            // auto login succeeded, request a token
            case 110:
                // The second request reuses the same account: its decoded pass key and user id go
                // into the token request, and the reply comes back as 120 or 10.
                GetTokenHttpParVo getTokenHttpParVo = new GetTokenHttpParVo(
                        mAppid, null);
                getTokenHttpParVo.setPk(PassKeyUtil
                        .decodePasskey(mAccountInfoMainRowEntity.getPk()));
                getTokenHttpParVo.setU(mAccountInfoMainRowEntity.getU());
                CommandManager.getToken(mActivityName, getTokenHttpParVo);
                break;
            // auto login failed
            case 20:
                // Result code 1011 deletes the stored player info for this app id; the waiting
                // state is still cleared and the message shown.
                if (bundle.containsKey("r") && bundle.getInt("r") == 1011) {
                    DaoFactory.getAccountInfoMainDao()
                            .deletePlayerInfo(mAppid);
                }
                removeWaitingState();
                mApp.showToast(info);
                break;

            // getting the token failed
            case 10:
                removeWaitingState();
                // On 1011 the screen closes with the error-code result. A message equal to the
                // account-or-password text is replaced by the password-specific text. Any other
                // message is shown as is, and the screen stays open for a retry.
                if (bundle.containsKey("r") && bundle.getInt("r") == 1011) {
                    mApp.showToast(getResources().getString(ResourceUtil.getStringId("gn_account_error_1011")));
                    setSdkErrorCodeResult();
                    finish();
                } else if (getResources()
                        .getString(ResourceUtil.getStringId("gn_account_error_account_or_pwd"))
                        .equals(info)) {
                    mApp.showToast(getResources()
                            .getString(ResourceUtil.getStringId("gn_account_error_pwd")));
                } else {
                    mApp.showToast(info);
                }
                break;
            // token received
            case 120:
                removeWaitingState();
                String token = bundle.getString("token");
                // The player is looked up again by mAppid. If none is found, the activity finishes
                // without setting a result, so the caller gets the default canceled result.
                mPlayerInfoRowEntity = DaoFactory.getAccountInfoMainDao()
                        .getLastPlayerInfo(mAppid);
                if (mPlayerInfoRowEntity == null) {
                    finish();
                } else {
                    // RESULT_OK carries the account, the player for this app and the token, packed
                    // by getResultIntent.
                    setResult(RESULT_OK, getResultIntent(
                            mAccountInfoMainRowEntity, mPlayerInfoRowEntity,
                            token));
                    finish();
                }
                break;
            default:
                // Any other code is only logged; the waiting state is not cleared.
                LogUtil.e(TAG, "handleMessage() error");
                break;
            }
        }

    }

    private void setWaitingState() {
        mWaitPb.setVisibility(View.VISIBLE);
        // The progress bar is shown only here; the overload it calls ignores its argument and only
        // disables and relabels the button.
        setWaitingState("action");
    }

    private void setWaitingState(String action) {
        mIsWaiting = true;
        mLoginBtn.setEnabled(false);
        mLoginBtn
                .setText(ResourceUtil.getStringId("gn_account_authorizationing"));
    }

    /**
     * Undoes both parts of the waiting state: it clears the flag, enables and relabels the button,
     * and hides the progress bar.
     */
    private void removeWaitingState() {
        mIsWaiting = false;
        mLoginBtn.setEnabled(true);
        mLoginBtn.setText(ResourceUtil.getStringId("gn_account_authorization_and_login"));
        mWaitPb.setVisibility(View.GONE);
    }

    private String getUserId(Intent data) {
        String accountInfoJson;
        JSONObject object;
        String userId = null;
        try {
            accountInfoJson = data
                    .getStringExtra("account");
            LogUtil.i(TAG, "accountInfo = " + accountInfoJson);
            object = new JSONObject(accountInfoJson);
            if (object.has(USER_ID)) {
                userId = object.getString(USER_ID);
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
        LogUtil.i("userId:=" + userId);
        return userId;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBack() {
        LogUtil.i(TAG, "onBack");
        // Back is ignored while a request is in flight. Otherwise the caller gets the current SDK
        // error code as the result.
        if (!mIsWaiting) {
            setSdkErrorCodeResult();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from an activity started here is passed unchanged to this screen's caller,
        // and this screen closes.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

}
