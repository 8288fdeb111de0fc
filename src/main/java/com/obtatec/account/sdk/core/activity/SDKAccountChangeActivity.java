/*
 * Runs an Android screen for switching accounts: users can log in with a password, pick a
 * remembered account for automatic login, answer an image captcha, or start SIM-based one-key
 * registration. Listeners set up in initView send requests through CommandManager, keyed by
 * mActivityName, and lock the form with setWaitingState. LoginHandler receives numbered messages
 * whose Bundle carries the outcome. It then unlocks the form and shows a toast or dialog, reloads
 * the captcha, or finishes with an accountStatus JSON result. After a login succeeds, the handler
 * loads the account row, starts AccountService and asks for a token; a message that carries a
 * token closes the screen with RESULT_OK. Registration first runs checkSimState to count ready SIM
 * cards; register then uses that count to pick a slot directly or through a chooser dialog.
 */
package com.obtatec.account.sdk.core.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtatec.account.sdk.core.AccountService;
import com.obtatec.account.sdk.core.AccountStatus;
import com.obtatec.account.sdk.core.DataStatisticsUtils;
import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.Utils;
import com.obtatec.account.sdk.core.adapter.SelectSimAdapter;
import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.obtatec.account.sdk.core.db.DaoFactory;
import com.obtatec.account.sdk.core.db.accountinfo.vo.PlayerInfoRowEntity;
import com.obtatec.account.sdk.core.dialog.CustomDialog;
import com.obtatec.account.sdk.core.emun.CurrentLoginAccount;
import com.obtatec.account.sdk.core.inferface.BackOnClickListener;
import com.obtatec.account.sdk.core.inferface.CheckGvCodeInterface;
import com.obtatec.account.sdk.core.inferface.impl.CommonCheckGvCode;
import com.obtatec.account.sdk.core.manager.CommandManager;
import com.obtatec.account.sdk.core.manager.HandlerManager;
import com.obtatec.account.sdk.core.manager.NotificationMgr;
import com.obtatec.account.sdk.core.manager.StatisticsManager;
import com.obtatec.account.sdk.core.statics.SdkStaticsAssistant;
import com.obtatec.account.sdk.core.utils.GnSDKCommonUtils;
import com.obtatec.account.sdk.core.utils.PassKeyUtil;
import com.obtatec.account.sdk.core.utils.ResourceUtil;
import com.obtatec.account.sdk.core.utils.ToastEnumUtil;
import com.obtatec.account.sdk.core.vo.httpParVo.GetOneKeyRegisterResultHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.RefreshGVCHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.base64Verify.GSPLoginHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.GSPAutoLoginHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.GetTokenHttpParVo;
import com.obtatec.account.sdk.core.widght.MyAutoCompleteTextView;
import com.obtatec.account.sdk.itf.GioneeAccount;
import com.obtatec.account.sdk.itf.utils.LogUtil;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mHandler, mActivityName, mApp, mChannel, mSdkErrorCode and isGNSupport are not declared here, so
 * they come from BaseActivity; every request and the handler cleanup in onPause depend on
 * mActivityName being set in onCreate.
 */
public class SDKAccountChangeActivity extends BaseActivity {

    /**
     * These three values are both the results expected from GnSDKCommonUtils.getSimCount and the
     * possible values of mReadySimcardCount that register switches on.
     */
    private static final int NO_SIMCARD = 0;
    private static final int ONE_SIMCARD = 1;
    private static final int DOUBLE_SIMCARD = 2;
    /**
     * Map keys for each row handed to SelectSimAdapter, next to the literal "simIcon" key used in
     * register.
     */
    private static final String SIM_ID = "simId";
    private static final String SIM_NAME = "simName";
    private static final String ALLOW_NEW_ACCOUNT_LOGIN = "allow_new_account_login";
    private static final String TAG = "AccountChangeActivity";
    /**
     * Private message codes sent to LoginHandler by the autofill thread; they sit apart from the
     * network result codes the handler also handles (0, 10, 20, 80, 100, 101, 110, 120, 180).
     */
    protected static final int INPUT_EDITE_TEXT = 300;
    protected static final int IDENTIFIED_FINISH = 400;
    protected MyAutoCompleteTextView mUsernameActv;
    protected ImageView mChangAccountBt;
    private ArrayAdapter<String> arrayAdapter;
    private Button mFillWidthLoginBtn;
    private ProgressBar mFillWidthLoginWaitingPb;
    private ProgressBar mRegisterWaitingPb;
    private EditText mPasswordEt;
    private EditText mAuthCodeInputEt;
    private ImageView mAuthCodeIv;
    private ProgressBar mAuthCodePb;
    private RelativeLayout mAuthCodeLayout;
    private AlertDialog loginDialog;
    /**
     * The remembered account the login is acting for; set when a dropdown entry is picked or when
     * case 110 looks it up, and read by IDENTIFIED_FINISH and case 120.
     */
    AccountInfoMainRowEntity mAccountInfoMainRowEntity;
    /**
     * Kept parallel to shownInfos in initUsernameActv, so dropdown position i names the row at
     * index i.
     */
    ArrayList<String> mMemoryDate;
    /**
     * Captcha type and captcha id from the server; login sends them with the next request, and
     * onLogin clears mVid after each send so one captcha id is used only once.
     */
    private String mVty;
    private String mVid;
    private String mAppid;
    private TextView mForgetPasswordBt;
    private Button mRegisterBtn;
    private List<Object> mSimList;
    private CustomDialog selectSimDialog;
    /**
     * Set only by checkSimState; register reads it, so every path into register calls
     * checkSimState first.
     */
    private int mReadySimcardCount;
    private CustomDialog mDialog;
    private CustomDialog mManualRegisterDialog;
    /**
     * The phone number used for the latest login; case 110 uses it to find the account row,
     * falling back to the last player info when it is empty.
     */
    private String mLoginTn;
    private boolean mIsCilckChangeAccount;
    private TextView mRefreshGVCTv;
    /**
     * Decides whether the captcha field is needed and filled before onLogin may send a request.
     */
    private CheckGvCodeInterface mCheckGvCodeInterface = new CommonCheckGvCode();
    private ProgressDialog snsLoginingDialog;
    /**
     * Preference file named by the application, used only as the store for DataStatisticsUtils
     * failure counters.
     */
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler and name are assigned right after super.onCreate, before any view or request
        // can use them.
        super.onCreate(savedInstanceState);
        mHandler = new LoginHandler();
        mActivityName = "AccountChangeActivity";
        mSharedPreferences = mApp.getContext().getSharedPreferences(
                GNAccountSDKApplication.getInstance().getSpName(), Context.MODE_PRIVATE);
        // If the custom action bar cannot be set up, the screen shows a toast and closes before
        // initView, so no view fields are ever bound in that case.
        try {
            Utils.initCustomActionBar(getActionBar(), ResourceUtil.getStringId("gn_account_change_account"), this,
                    new BackOnClickListener() {
                        @Override
                        public void onClick() {
                            onBack();
                        }
                    }, false);
        } catch (Exception e) {
            ToastEnumUtil.builder.displayShort(ResourceUtil.getStringId("gn_account_unusual"));
            finish();
            return;
        }
        // The app id is read before initView because the listeners and statistics calls pass it on
        // every request.
        mAppid = getIntent().getStringExtra("app_id");
        initView();
        StatisticsManager.getInstance().addStatisticsByChangeAccountPage(mAppid);
    }

    private void initUsernameActv() {
        // The field sits inside the username_ll container, so it is found through that parent
        // view.
        mUsernameActv = (MyAutoCompleteTextView) findViewById(ResourceUtil.getId(this, "username_ll")).findViewById(
                ResourceUtil.getId(this, "tn_edittext_actv"));
        mMemoryDate = new ArrayList<String>();
        final List<AccountInfoMainRowEntity> hostInfos = DaoFactory.getAccountInfoMainDao().getAccountHostInfos();
        final List<AccountInfoMainRowEntity> shownInfos = new ArrayList<AccountInfoMainRowEntity>();
        // Only rows with a phone number and a host value of 0 are offered; example: rows (tn "a",
        // host 0), (tn "", host 0) and (tn "b", host 1) leave just "a" in the list.
        for (AccountInfoMainRowEntity entity : hostInfos) {
            if (!TextUtils.isEmpty(entity.getTn()) && entity.getHost().intValue() == 0) {
                mMemoryDate.add(entity.getTn());
                shownInfos.add(entity);
            }
        }
        // With no matching rows no adapter is set, so the dropdown button has nothing to show.
        if (mMemoryDate.size() != 0) {
            arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mMemoryDate.toArray(new String[mMemoryDate.size()]));
            mUsernameActv.setAdapter(arrayAdapter);
        }
        // A threshold of 100 typed characters keeps suggestions from popping up while typing; the
        // list normally opens only through mChangAccountBt's showDropDown.
        mUsernameActv.setThreshold(100);
        mUsernameActv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Picking an entry locks the form and clears the password field before the
                // background thread starts filling it with asterisks.
                LogUtil.e(shownInfos.get(position));
                mAccountInfoMainRowEntity = shownInfos.get(position);
                setEnabledFalse();
                mPasswordEt.setText("");
                // The thread only sleeps and posts messages; all view changes happen in
                // LoginHandler, on the thread that created mHandler in onCreate. Nine
                // INPUT_EDITE_TEXT messages are sent at 70 ms intervals, with an extra 500 ms
                // pause after the eighth, so IDENTIFIED_FINISH arrives after about 9 × 70 + 500 =
                // 1130 ms, once nine asterisks are shown.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int j = 0; j < 9; j++) {
                            try {
                                Thread.sleep(70);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mHandler.sendEmptyMessage(INPUT_EDITE_TEXT);
                            if (j == 7) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        mHandler.sendEmptyMessage(IDENTIFIED_FINISH);
                    }
                }).start();
            }

        });
    }

    /**
     * Same locking as setWaitingState but without showing a progress bar; used while the autofill
     * plays out.
     */
    private void setEnabledFalse() {
        mChangAccountBt.setEnabled(false);
        mUsernameActv.setEnabled(false);
        mPasswordEt.setEnabled(false);
        mAuthCodeInputEt.setEnabled(false);
        mFillWidthLoginBtn.setEnabled(false);
        mRegisterBtn.setEnabled(false);
        mForgetPasswordBt.setEnabled(false);
        if (loginDialog != null) {
            loginDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler registered under mActivityName is dropped whenever the screen leaves the
        // foreground.
        HandlerManager.removeHandler(mActivityName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed as the activity is destroyed; each field is checked
        // for null because any of them may never have been created.
        if (selectSimDialog != null && selectSimDialog.isShowing()) {
            selectSimDialog.dismiss();
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            dismissLoginDialog();
        }

        if (snsLoginingDialog != null && snsLoginingDialog.isShowing()) {
            snsLoginingDialog.dismiss();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Intent getResultIntent() {
        LogUtil.i(TAG, "getResultIntent()");
        Intent intent = null;
        AccountStatus status = mApp.getStatus();
        String user_id = mApp.getUser_id();
        String username = mApp.getUsername();
        String account_type = null;
        String nick_name = null;
        if (mApp.getmCurrentLoginAccount() != null) {
            switch (mApp.getmCurrentLoginAccount()) {
                case GIONEE:
                    account_type = "gionee";
                    break;
                case QQ:
                    nick_name = mApp.getTencentNickName();
                    account_type = "qq";
                    break;
                case WEIBO:
                    nick_name = mApp.getmWeiboNickName();
                    account_type = "weibo";
                    break;
                default:
                    LogUtil.e(mApp.getmCurrentLoginAccount());
                    break;
            }
        }
        if (AccountStatus.LOGIN == status) {
            String accountStatus = "{\"status\":\"" + "login" + "\",\"user_id\":\"" + user_id
                    + "\",\"account_type\":\"" + account_type;
            if (username != null) {
                accountStatus = accountStatus + "\",\"tel_no\":\"" + username;
            }
            if (CurrentLoginAccount.GIONEE != mApp.getmCurrentLoginAccount()) {
                accountStatus = accountStatus + "\",\"nick_name\":\"" + nick_name;
            }
            accountStatus = accountStatus + "\"}";
            intent = new Intent();
            intent.putExtra("accountStatus", accountStatus);
            LogUtil.i(TAG, "accountStatus = " + accountStatus);
        }
        return intent;
    }

    /**
     * A tap release anywhere the views don't consume closes the soft keyboard.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MotionEvent.ACTION_UP == event.getAction()) {
            closeKeyboard();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the action-bar back button.
        onBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "resultCode=" + resultCode);
        // Request 998 returning 101 carries a phone number and password; they are sent straight to
        // login with no captcha value, then put into the fields so the form shows what was used.
        if (requestCode == 998) {
            if (resultCode == 101) {
                String tn = data.getStringExtra("tel_no");
                String password = data.getStringExtra("password");
                login(tn, password, null);
                setTn(tn);
                setPassword(password);
                return;
            }
        }
        // This shorter JSON has only status, user_id and tel_no, and the screen closes only when the
        // status is LOGIN.
        if (RESULT_OK == resultCode) {
            AccountStatus status = mApp.getStatus();
            String user_id = mApp.getUser_id();
            String username = mApp.getUsername();
            if (AccountStatus.LOGIN == status) {
                String accountStatus = "{\"status\":\"" + "login" + "\",\"user_id\":\"" + user_id
                        + "\",\"tel_no\":\"" + username + "\"}";
                LogUtil.i(TAG, accountStatus);
                Intent intent = new Intent();
                intent.putExtra("accountStatus", accountStatus);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    public String getmActivityName() {
        return mActivityName;
    }

    /**
     * setSdkErrorCodeResult runs before finish, so whatever it records from mSdkErrorCode (updated
     * for every handler message) is in place when the activity closes.
     */
    @Override
    public void onBack() {
        LogUtil.i(TAG, "onBack");
        setSdkErrorCodeResult();
        finish();
    }

    /**
     * Undoes setWaitingState and setEnabledFalse, and hides both progress bars because either the
     * login or the register path may have shown one.
     */
    public void removeWaitingState() {
        mUsernameActv.setEnabled(true);
        mChangAccountBt.setEnabled(true);
        mPasswordEt.setEnabled(true);
        mAuthCodeInputEt.setEnabled(true);
        mFillWidthLoginBtn.setEnabled(true);
        mRegisterBtn.setEnabled(true);
        mForgetPasswordBt.setEnabled(true);
        mFillWidthLoginWaitingPb.setVisibility(View.GONE);
        mRegisterWaitingPb.setVisibility(View.GONE);
        if (loginDialog != null) {
            loginDialog.setCancelable(true);
        }
        // Guarded so an exception here is only printed instead of reaching the handler's catch
        // block.
        try {
            setProgressBarIndeterminateVisibility(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPasswordEtText(String passwordText) {
        mPasswordEt.setText(passwordText);
    }

    /**
     * Locks the form before the request goes out. When no captcha type has been received, "vtext"
     * is used; mVid, vc and mChannel are passed as they stand, and setHost(false) is applied as
     * for every request built in this activity.
     */
    public void login(String tn, String password, String vc) {
        setWaitingState(mFillWidthLoginWaitingPb);
        String vty = mVty == null ? "vtext" : mVty;
        GSPLoginHttpParVo gspLoginHttpParVo = new GSPLoginHttpParVo(mAppid, mVid, vty, vc, password, tn, mChannel);
        gspLoginHttpParVo.setHost(false);
        CommandManager.gspLogin(mActivityName, gspLoginHttpParVo);
        mFillWidthLoginBtn.setText(ResourceUtil.getStringId("gn_account_logining_prompt"));
    }

    /**
     * A null progress bar is allowed and only locks the inputs; the register button is disabled
     * here as well, so a login and a registration cannot be started together.
     */
    public void setWaitingState(ProgressBar waitingPb) {
        mChangAccountBt.setEnabled(false);
        mUsernameActv.setEnabled(false);
        mPasswordEt.setEnabled(false);
        mAuthCodeInputEt.setEnabled(false);
        mFillWidthLoginBtn.setEnabled(false);
        mRegisterBtn.setEnabled(false);
        mForgetPasswordBt.setEnabled(false);
        if (loginDialog != null) {
            loginDialog.setCancelable(false);
        }
        if (waitingPb != null) {
            waitingPb.setVisibility(View.VISIBLE);
        }
    }

    public void setTn(String tn) {
        mUsernameActv.setText(tn);
    }

    public void setPassword(String password) {
        mPasswordEt.setText(password);
    }

    public void setVty(String vty) {
        mVty = vty;
    }

    public int getAuthCodeLayoutVisibility() {
        return mAuthCodeLayout.getVisibility();
    }

    public String getVty() {
        return mVty;
    }

    /**
     * If setting the visibility throws, the captcha layout is hidden as a fallback so the form
     * stays usable.
     */
    public void setAuthCodeLayoutVisibility(int authCodeLayoutVisibility) {
        try {
            mAuthCodeLayout.setVisibility(authCodeLayoutVisibility);
            mAuthCodeInputEt.setVisibility(authCodeLayoutVisibility);
        } catch (Exception e) {
            mAuthCodeLayout.setVisibility(View.GONE);
        }
    }

    public void setAuthCodeInputEtText(String authCodeInputEtText) {
        mAuthCodeInputEt.setText(authCodeInputEtText);
    }

    public void setVid(String vid) {
        mVid = vid;
    }

    public void setAuthCodeIv(Bitmap bmpVcode) {
        mAuthCodeIv.setImageBitmap(bmpVcode);
    }

    private void dismissLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
    }

    private void cancelLoginDialog() {
        if (loginDialog != null) {
            loginDialog.cancel();
        }
    }

    /**
     * The stored passkey is decoded with PassKeyUtil before it is sent; the request goes out
     * before the form is locked, unlike login, which locks first.
     */
    public void autoLogin(String u, String pk) {
        GSPAutoLoginHttpParVo gspAutoLoginHttpParVo = new GSPAutoLoginHttpParVo(mAppid, u, PassKeyUtil.decodePasskey(pk),
                mChannel);
        gspAutoLoginHttpParVo.setHost(false);
        CommandManager.gspAutoLogin(mActivityName, gspAutoLoginHttpParVo);
        setWaitingState(mFillWidthLoginWaitingPb);
        mFillWidthLoginBtn.setText(ResourceUtil.getStringId("gn_account_logining_prompt"));
    }

    /**
     * Toggles only the text inputs, the forgot-password link and the captcha refresh link; the
     * login and register buttons are left as they are.
     */
    public void switchAction(boolean actionSwitch) {
        mUsernameActv.setEnabled(actionSwitch);
        mPasswordEt.setEnabled(actionSwitch);
        mForgetPasswordBt.setEnabled(actionSwitch);
        mRefreshGVCTv.setEnabled(actionSwitch);
        mAuthCodeInputEt.setEnabled(actionSwitch);
        if (loginDialog != null) {
            loginDialog.setCancelable(actionSwitch);
        }
    }

    /**
     * An empty password focuses the field and puts the error on it, and the login request is not
     * sent.
     */
    private boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            mPasswordEt.requestFocus();
            mPasswordEt.setError(getString(ResourceUtil.getStringId("gn_account_login_password_not_null")));
            return false;
        }
        return true;
    }

    private void onLogin() {
        // Only the username is trimmed; the password is sent exactly as typed.
        mLoginTn = mUsernameActv.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        String authCode = mAuthCodeInputEt.getText().toString();
        // Both checks must pass; checkGvCode runs only if the password is non-empty because of the
        // short-circuit &&.
        if (checkPassword(password) && mCheckGvCodeInterface.checkGvCode(mApp.getContext(), mAuthCodeLayout, mAuthCodeInputEt)) {
            if (Utils.isNetworkConnected()) {
                login(mLoginTn, password, authCode);
                // The request has already been built with the current mVid, so clearing it
                // afterwards makes the next login without a fresh captcha send no captcha id.
                mVid = null;
            } else {
                Utils.handleNoNetWork();
            }
        }
    }

    /**
     * Used after a successful registration, with the phone number and password from the register
     * result instead of the username field.
     */
    private void onLogin(String tn, String password) {
        mLoginTn = tn;
        String authCode = mAuthCodeInputEt.getText().toString();
        if (checkPassword(password) && mCheckGvCodeInterface.checkGvCode(mApp.getContext(), mAuthCodeLayout, mAuthCodeInputEt)) {
            if (Utils.isNetworkConnected()) {
                login(mLoginTn, password, authCode);
                mVid = null;
            } else {
                Utils.handleNoNetWork();
            }
        }
    }

    /**
     * Every message first updates mSdkErrorCode; errorText falls back to the "gn_account_unusual"
     * string when the bundle has no "info" entry. Any exception in a case is caught, and the
     * buttons and form are reset.
     */
    class LoginHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                mSdkErrorCode = SdkStaticsAssistant.getLoginErrorCode(msg, mSdkErrorCode);
                LogUtil.i(TAG, "handleMessage() msg.what=" + msg.what);
                int msgId = msg.what;
                Bundle bundle = msg.getData();
                boolean hasVmt = bundle.containsKey("vmt");
                boolean hasVda = bundle.containsKey("vda");
                String errorText = bundle.getString("info") == null ? getResources().getString(
                        ResourceUtil.getStringId(SDKAccountChangeActivity.this, "gn_account_unusual")) : bundle.getString("info");

                switch (msgId) {
                    // A failed login. The server text is compared with local strings to choose the
                    // reaction: a wrong account or password clears the password field. An
                    // auth-code error while the captcha is hidden is shown as the risk-account
                    // message instead.
                    case 10: {
                        removeWaitingState();
                        mFillWidthLoginBtn.setText(ResourceUtil.getStringId(SDKAccountChangeActivity.this,
                                "gn_account_login_button"));
                        if (getResources().getString(
                                ResourceUtil.getStringId(SDKAccountChangeActivity.this,
                                        "gn_account_error_account_or_pwd")).equals(errorText)) {
                            setPasswordEtText("");
                            mApp.showToast(errorText);
                        } else if (getResources().getString(
                                ResourceUtil
                                        .getStringId(SDKAccountChangeActivity.this, "gn_account_error_auth_code"))
                                .equals(errorText)) {
                            if (getAuthCodeLayoutVisibility() == View.VISIBLE) {
                                mApp.showToast(errorText);
                            } else {
                                mApp.showToast(ResourceUtil.getStringId("gn_account_risk_account"));
                            }
                        } else {
                            mApp.showToast(errorText);
                        }
                        // "vmt" means a captcha is required. Its type comes from the bundle when
                        // present, else from the stored mVty, else "vtext", and the image spinner
                        // is shown while the new image is requested.
                        if (hasVmt) {
                            String refreshVty;
                            if (bundle.containsKey("vty")) {
                                refreshVty = bundle.getString("vty");
                                setVty(refreshVty);
                            }
                            refreshVty = getVty() == null ? "vtext" : getVty();
                            gettingAuthPic();
                            CommandManager.refreshGVC(mActivityName, new RefreshGVCHttpParVo(refreshVty));
                        } else {
                            setAuthCodeLayoutGone();
                        }

                        // Result code 1011 also removes the saved player info for this app id.
                        if (bundle.containsKey("r") && bundle.getInt("r") == 1011) {
                            DaoFactory.getAccountInfoMainDao().deletePlayerInfo(mAppid);
                        }
                        break;
                    }
                    case 80: {
                        removeWaitingState();
                        // The toast shows the raw "info" value, not errorText, so no fallback text
                        // applies here.
                        String text = bundle.getString("info");
                        Toast.makeText(getApplication(), text, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // One-key registration succeeded. The bundle supplies the generated phone
                    // number and password, and passing no u or pk means the account-exists
                    // auto-login in the dialog cannot run from here.
                    case 100: {
                        LogUtil.i(TAG, "REGISTER_SUCCESS");
                        registerButtonSetDefaultText();
                        int notificationMessage = bundle.getInt("notificationMessage");
                        String password = bundle.getString("password");
                        String tn = bundle.getString("tn");
                        removeWaitingState();
                        showRegisterResultDialog(notificationMessage, password, null, null, tn);
                        break;
                    }
                    // Registration result without success data; when "notificationMessage" is
                    // missing, it is derived from "r", for example r = 1103 gives 2, which opens
                    // the manual register dialog.
                    case 0: {
                        registerButtonSetDefaultText();
                        int notificationMessage = bundle.containsKey("notificationMessage") ? bundle
                                .getInt("notificationMessage") : getNotificationMessageByR(bundle.getInt("r"));
                        removeWaitingState();
                        showRegisterResultDialog(notificationMessage, null, bundle.getString("u"),
                                bundle.getString("pk"), null);
                        break;
                    }
                    // A captcha image arrived. "vda" is Base64 image data decoded into a bitmap,
                    // and "vid" is kept for the next login; without "vda" the message only unlocks
                    // the form.
                    case 180: {
                        removeWaitingState();
                        if (hasVda) {
                            setAuthCodeLayoutVisibility(View.VISIBLE);
                            getAuthPicSucess();
                            setAuthCodeInputEtText("");
                            String vda = bundle.getString("vda");
                            String vid = bundle.getString("vid");
                            setVid(vid);
                            byte[] vdaByteArray = Base64.decode(vda, Base64.DEFAULT);
                            Bitmap bmpVcode = BitmapFactory.decodeByteArray(vdaByteArray, 0, vdaByteArray.length);
                            setAuthCodeIv(bmpVcode);
                        }
                        break;
                    }
                    // Only unlocks the form and shows a long toast telling the user to wait for
                    // the SMS.
                    case 101:
                        removeWaitingState();
                        ToastEnumUtil.builder.displayLong(ResourceUtil
                                .getStringId("gn_account_sms_send_ok_please_wait"));
                        break;
                    // A message carrying a token ends the screen with RESULT_OK. The result intent
                    // is built from the selected account row, the last player info saved for this
                    // app id and that token.
                    case 120: {
                        removeWaitingState();
                        String u = mAccountInfoMainRowEntity.getU();
                        PlayerInfoRowEntity lastPlayerInfo = DaoFactory.getAccountInfoMainDao().getLastPlayerInfo(
                                mAppid);
                        String token = bundle.getString("token");
                        setResult(RESULT_OK, getResultIntent(mAccountInfoMainRowEntity, lastPlayerInfo, token));
                        finish();
                        break;
                    }
                    // A second failure path. It shows errorText without the captcha or password
                    // handling of case 10, but also deletes saved player info when r is 1011.
                    case 20: {
                        removeWaitingState();
                        mApp.showToast(errorText);
                        mFillWidthLoginBtn.setText(ResourceUtil.getStringId(SDKAccountChangeActivity.this,
                                "gn_account_login_button"));
                        if (bundle.containsKey("r") && bundle.getInt("r") == 1011) {
                            DaoFactory.getAccountInfoMainDao().deletePlayerInfo(mAppid);
                        }
                        break;
                    }
                    // Login succeeded. The account row is found by the phone number used or, when
                    // that is empty, by the last player info's u; then AccountService is started
                    // with task 20, a token is requested, and the phone auto-login task is run
                    // with the decoded passkey.
                    case 110: {
                        if (TextUtils.isEmpty(mLoginTn)) {
                            PlayerInfoRowEntity lastPlayerInfo = DaoFactory.getAccountInfoMainDao().getLastPlayerInfo();
                            mAccountInfoMainRowEntity = DaoFactory.getAccountInfoMainDao().getAccountHostInfo(
                                    lastPlayerInfo.getU());
                        } else {
                            mAccountInfoMainRowEntity = DaoFactory.getAccountInfoMainDao().getAccountHostInfoByTn(
                                    mLoginTn);
                        }
                        Intent intent = new Intent(SDKAccountChangeActivity.this, AccountService.class);
                        intent.putExtra("task", 20);
                        startService(intent);
                        CommandManager.getToken(
                                mActivityName,
                                new GetTokenHttpParVo(mAppid, mAccountInfoMainRowEntity.getU(), PassKeyUtil
                                        .decodePasskey(mAccountInfoMainRowEntity.getPk())));
                        GioneeAccount.getInstance(getApplicationContext()).callPhoneAutoLoginTask(
                                getApplicationContext(), mAccountInfoMainRowEntity.getU(),
                                PassKeyUtil.decodePasskey(mAccountInfoMainRowEntity.getPk()));
                        break;
                    }
                    // End of the autofill: mLoginTn is taken from the username field so case 110
                    // can look up the row by phone number, and the picked row's stored credentials
                    // are used instead of the password field.
                    case IDENTIFIED_FINISH: {
                        mLoginTn = mUsernameActv.getText().toString().trim();
                        String u = mAccountInfoMainRowEntity.getU();
                        String pk = mAccountInfoMainRowEntity.getPk();
                        autoLogin(u, pk);// 根据选中的账号自动登录
                        StatisticsManager.getInstance().clickLoginButon(mAppid);
                        break;
                    }
                    // The login button is disabled again on each step so it cannot be tapped while
                    // asterisks are being added.
                    case INPUT_EDITE_TEXT: {
                        mPasswordEt.setText(mPasswordEt.getText() + "*");
                        mFillWidthLoginBtn.setEnabled(false);
                        break;
                    }
                    default:
                        LogUtil.e(TAG, "handleMessage() error");
                        break;
                }
            } catch (Exception e1) {
                // The recovery itself is wrapped in try, so an exception while resetting is only
                // logged and never escapes handleMessage.
                try {
                    registerButtonSetDefaultText();
                    mFillWidthLoginBtn.setText(ResourceUtil.getStringId(SDKAccountChangeActivity.this,
                            "gn_account_login_button"));
                    removeWaitingState();
                    LogUtil.e(e1);
                } catch (Exception e2) {
                    LogUtil.e(e2);
                }
            }
        }
    }

    public void initView() {
        // The layout must be set first, because every findViewById below looks up views in it.
        setContentView(ResourceUtil.getLayoutId("gn_account_sdk_account_change"));
        mFillWidthLoginBtn = (Button) findViewById(ResourceUtil.getId("fill_width_login_button"));
        mFillWidthLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().clickLoginButon(mAppid);
                onLogin();
            }
        });
        mForgetPasswordBt = (TextView) findViewById(ResourceUtil.getId("forget_password_textview"));
        mForgetPasswordBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GnSDKCommonUtils.openForgetPasswordWeb(SDKAccountChangeActivity.this);
            }
        });
        mRegisterBtn = (Button) findViewById(ResourceUtil.getId("register_bt"));
        // Order of checks: no network records a statistic and stops. A device that cannot send SMS
        // is sent to the SMS download register view. A failed SIM check stops quietly, and only
        // then does register run.
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().clickOneKeyRegister(mAppid);
                if (!Utils.isNetworkConnected()) {
                    Utils.handleNoNetWork();
                    DataStatisticsUtils.record(mSharedPreferences, "stat_register_fail_no_network");
                    return;
                } else {
                    if (GnSDKCommonUtils.canNotSendSms(getApplicationContext())) {
                        GnSDKCommonUtils.openSmsDownRegisterView(getApplicationContext());
                        return;
                    }
                    if (!checkSimState()) {
                        return;
                    }
                    register();
                }

            }
        });
        mPasswordEt = (EditText) findViewById(ResourceUtil.getId("password_edittext"));
        Utils.setPasswordEtRawInputType(mPasswordEt);
        mAuthCodeInputEt = (EditText) findViewById(ResourceUtil.getId("auth_code_input_et"));
        // The captcha input starts invisible and is shown only through
        // setAuthCodeLayoutVisibility.
        mAuthCodeInputEt.setVisibility(View.INVISIBLE);

        mRefreshGVCTv = (TextView) findViewById(ResourceUtil.getId("auth_code_change_tv"));
        // A manual refresh always asks for a "vtext" captcha, whatever type is stored in mVty.
        mRefreshGVCTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gettingAuthPic();
                refreshGvc();
            }
        });

        mAuthCodePb = (ProgressBar) findViewById(ResourceUtil.getId("auth_code_pb"));
        mAuthCodeIv = (ImageView) findViewById(ResourceUtil.getId("auth_code_iv"));
        mAuthCodeLayout = (RelativeLayout) findViewById(ResourceUtil.getId("auth_code_layout"));
        mUsernameActv = (MyAutoCompleteTextView) findViewById(ResourceUtil.getId("username_ll")).findViewById(
                ResourceUtil.getId("tn_edittext_actv"));
        mChangAccountBt = (ImageView) findViewById(ResourceUtil.getId("username_ll")).findViewById(
                ResourceUtil.getId("change_account_bt"));
        mFillWidthLoginWaitingPb = (ProgressBar) findViewById(ResourceUtil.getId("fill_width_wait_pb"));
        mRegisterWaitingPb = (ProgressBar) findViewById(ResourceUtil.getId("register_wait_pb"));

        // Runs after all views are bound, because its item listener calls setEnabledFalse, which
        // touches every input and button.
        initUsernameActv();
        mChangAccountBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUsernameActv.showDropDown();
            }
        });
        showSoftKeyboard();
    }

    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void refreshGvc() {
        CommandManager.refreshGVC(mActivityName, new RefreshGVCHttpParVo("vtext"));
    }

    private void gettingAuthPic() {
        mAuthCodePb.setVisibility(View.VISIBLE);
        mAuthCodeIv.setVisibility(View.GONE);
    }

    private void getAuthPicSucess() {
        mAuthCodePb.setVisibility(View.GONE);
        mAuthCodeIv.setVisibility(View.VISIBLE);
    }

    private boolean checkSimState() {
        // Works out how many SIM cards are both READY and have their radio on, stores that in
        // mReadySimcardCount, and returns true only when it is at least one; otherwise it reports
        // why and returns false.
        TelephonyManager tm = (TelephonyManager) mApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        int isDoubleSim = NO_SIMCARD;
        // If the SIM count query throws any Exception or Error, the device is treated as
        // single-SIM and the TelephonyManager path below is used.
        try {
            isDoubleSim = GnSDKCommonUtils.getSimCount(tm);
        } catch (Exception e) {
            e.printStackTrace();
            isDoubleSim = ONE_SIMCARD;
        } catch (Error e) {
            e.printStackTrace();
            isDoubleSim = ONE_SIMCARD;
        }
        LogUtil.e("isDoubleSim = " + isDoubleSim);

        // A slot that is never queried counts as absent and not ready.
        int card1State = TelephonyManager.SIM_STATE_ABSENT;
        int card2State = TelephonyManager.SIM_STATE_ABSENT;
        boolean isOpen1 = false;
        boolean isOpen2 = false;

        // On a dual-SIM device, the first two entries of the SIM list give the state and radio
        // state of each card. An empty list still reads slots 0 and 1, but leaves both radio flags
        // false, so neither card counts as ready.
        if (isDoubleSim == DOUBLE_SIMCARD) {
            mSimList = GnSDKCommonUtils.getSimList();
            if (mSimList.size() != 0) {
                for (int i = 0; i < mSimList.size(); i++) {
                    if (i == 0) {
                        card1State = GnSDKCommonUtils.getSimState(tm, GnSDKCommonUtils.getSlotId(mSimList.get(0)));
                        String subId = "" + GnSDKCommonUtils.getSubId(mSimList.get(0));
                        isOpen1 = GnSDKCommonUtils.isRadioOnForSubscriber(Long.parseLong(subId));
                    } else if (i == 1) {
                        card2State = GnSDKCommonUtils.getSimState(tm, GnSDKCommonUtils.getSlotId(mSimList.get(1)));
                        String subId = "" + GnSDKCommonUtils.getSubId(mSimList.get(1));
                        isOpen2 = GnSDKCommonUtils.isRadioOnForSubscriber(Long.parseLong(subId));
                    } else {
                        LogUtil.e("卡数量异常");
                    }
                }
            } else {
                card1State = GnSDKCommonUtils.getSimState(tm, 0);
                card2State = GnSDKCommonUtils.getSimState(tm, 1);
            }

        } else {
            // Single-SIM path: only card 1 is read; card 2 stays ABSENT with its radio off.
            card1State = tm.getSimState();
            isOpen1 = GnSDKCommonUtils.isRadioOn();
        }
        mReadySimcardCount = 0;
        // 有SIM卡
        if (isOpen1 && TelephonyManager.SIM_STATE_READY == card1State) {
            mReadySimcardCount++;
        }
        if (isOpen2 && TelephonyManager.SIM_STATE_READY == card2State) {
            mReadySimcardCount++;
        }
        if (mReadySimcardCount > 0) {
            LogUtil.i(TAG, "有sim卡");
            return true;
        } else if (Utils.isAirplaneMode(this)) {
            ToastEnumUtil.builder.displayShort(ResourceUtil.getStringId("gn_account_airplaneMode_cannot_register"));
            LogUtil.i(TAG, "飞行模式");
            DataStatisticsUtils.record(mSharedPreferences, "stat_register_fail_simcard_airplane_mode");
            return false;
            // 双卡手机两张SIM卡都没有；单卡手机一张SIM卡都没有
        } else if ((card1State == TelephonyManager.SIM_STATE_UNKNOWN || TelephonyManager.SIM_STATE_ABSENT == card1State)
                && (card2State == TelephonyManager.SIM_STATE_UNKNOWN || TelephonyManager.SIM_STATE_ABSENT == card2State)) {
            LogUtil.i(TAG, "一张sim卡都没有");
            GnSDKCommonUtils.openSmsDownRegisterView(getApplicationContext());
            return false;
        } else if (isOpen1 || isOpen2) {// SIM卡被锁定，或未知状态
            showErrorInfo(getString(ResourceUtil.getStringId("gn_account_sim_state_unknown")));
            LogUtil.i(TAG, "有sim卡，但sim卡状态异常");
            DataStatisticsUtils.record(mSharedPreferences, "stat_register_fail_simcard_unknow");
            return false;
        }
        GnSDKCommonUtils.openSmsDownRegisterView(this);
        return false;
    }

    public void showErrorInfo(String string) {

    }

    private void register() {
        // Only one registration may run at a time; a second tap while AccountService reports one
        // in progress only shows a toast.
        if (AccountService.isRegistering()) {
            ToastEnumUtil.builder.displayShort(ResourceUtil.getStringId("gn_account_registering_please_wait"));
            return;
        }
        mSimList = GnSDKCommonUtils.getSimList();
        int selectSimId = 0;
        switch (mReadySimcardCount) {
            case NO_SIMCARD:
                showErrorInfo(getString(ResourceUtil.getStringId("gn_account_not_found_sim_card")));
                break;
            case ONE_SIMCARD:
                // Every entry whose radio is on overwrites selectSimId, so the last such entry's
                // slot is used; if none is on, slot 0 is sent.
                for (int i = 0; i < mSimList.size(); i++) {
                    Object simInfo = mSimList.get(i);
                    String subId = "" + GnSDKCommonUtils.getSubId(simInfo);
                    if (GnSDKCommonUtils.isRadioOnForSubscriber(Long.parseLong(subId))) {
                        selectSimId = GnSDKCommonUtils.getSlotId(simInfo);
                    }
                }
                setWaitingState(mRegisterWaitingPb);
                mRegisterBtn.setText(ResourceUtil.getStringId("gn_account_rigisting"));
                sendService(selectSimId);
                break;
            case DOUBLE_SIMCARD:
                List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                // The chooser is offered only when isGNSupport is set; otherwise two ready cards
                // lead to no request at all.
                if (isGNSupport) { // 金立手机
                    // The list has mReadySimcardCount rows taken from the start of mSimList, so
                    // row positions match mSimList indexes in the chooser's click handler.
                    for (int i = 0; i < mReadySimcardCount; i++) {
                        Object simInfo = mSimList.get(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put("simIcon", GnSDKCommonUtils.getIconRes(simInfo, this));
                        map.put(SIM_ID, GnSDKCommonUtils.getSlotId(simInfo));
                        map.put(SIM_NAME, GnSDKCommonUtils.getDisplayName(simInfo));
                        list.add(map);
                    }
                    final SelectSimAdapter adapter = new SelectSimAdapter(mApp.getContext(), list);
                    dismissLoginDialog();
                    // Posting to a new Handler shows the chooser on a later pass of the message
                    // queue, after the current click has finished.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            showSelectSimDialog(adapter, mSimList);

                        }
                    });

                }
                break;
            default:
                LogUtil.i(TAG, "simCount=" + mReadySimcardCount);
                break;
        }
    }

    /**
     * Registers through the chosen slot; the request object gets setHost(false) like the login
     * requests.
     */
    private void sendService(int selectSimId) {
        GetOneKeyRegisterResultHttpParVo getOneKeyRegisterResultHttpParVo = new GetOneKeyRegisterResultHttpParVo("",
                true);
        getOneKeyRegisterResultHttpParVo.setHost(false);
        CommandManager.oneKeyRegister(mActivityName, selectSimId, getOneKeyRegisterResultHttpParVo);
    }

    private void showSelectSimDialog(final SelectSimAdapter adapter, final List<Object> simList) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(ResourceUtil.getLayoutId("gn_account_sdk_select_sim_dialog"), null);
        ListView listView = (ListView) layout.findViewById(ResourceUtil.getId("select_sim_dilog_lv"));
        listView.setAdapter(adapter);
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(SDKAccountChangeActivity.this);
        customBuilder.setTitle(ResourceUtil.getStringId("gn_account_select_sim"));
        customBuilder.setCancelable(true);
        customBuilder.setContentView(layout);
        selectSimDialog = customBuilder.create();
        // A touch outside the dialog does not close it, but back does because the builder is
        // cancelable; cancelling starts no registration.
        selectSimDialog.setCanceledOnTouchOutside(false);
        selectSimDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                return;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes simList directly, which matches the adapter rows
                // built from the same list in the same order.
                int selectSimId = GnSDKCommonUtils.getSlotId(simList.get(position));
                LogUtil.d(
                        TAG,
                        "simInfo.mSelectedSimId=" + selectSimId + ",mDisplayName="
                                + "" + GnSDKCommonUtils.getDisplayName(simList.get(position)));
                selectSimDialog.dismiss();
                setWaitingState(mRegisterWaitingPb);
                mRegisterBtn.setText(ResourceUtil.getStringId("gn_account_registering"));
                sendService(selectSimId);
            }
        });
        selectSimDialog.show();
    }

    /**
     * Closes the keyboard, the login dialog and all notifications, then shows one result dialog.
     * Every dialog built here starts with retry and cancel buttons; some cases replace them, and
     * the manual-register cases return early.
     */
    public void showRegisterResultDialog(int notificationMessage, final String password, final String u, final String pk,
            final String tn) {
        cancelSoftKeyboard();
        dismissLoginDialog();
        GnSDKCommonUtils.cancelAllNotification();
        // Message 2 goes to the manual register dialog before any builder is made; the switch
        // below routes 2 the same way.
        if (notificationMessage == 2) {
            showManualRegisterDialog();
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setPositiveButton(ResourceUtil.getStringId("gn_account_retry"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.i(TAG, "positiveButton onclick");
                registerButtonClicked();
            }
        });
        builder.setNegativeButton(ResourceUtil.getStringId("gn_account_cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.i(TAG, "NegativeButton onclick");
                mDialog.dismiss();
                finish();
            }
        });
        switch (notificationMessage) {
            // Success: the dialog shows the new phone number and password, and confirm logs in
            // with them through onLogin(tn, password), so the password and captcha checks still
            // apply.
            case 0:
                builder.setTitle(ResourceUtil.getStringId("gn_account_notification_register_success"));
                builder.setMessage(getString(ResourceUtil.getStringId("gn_account_account")) + tn + "\n"
                        + getString(ResourceUtil.getStringId("gn_account_password")) + password);
                builder.setPositiveButton(ResourceUtil.getStringId("gn_account_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "positiveButton onclick");
                        mDialog.dismiss();
                        onLogin(tn, password);
                    }
                });
                builder.setNegativeButton(null, null);
                break;
            // Codes 7, 2, 4 and 5 all end in the manual register dialog; for example any r other
            // than 1100 or 1103 maps to 4 and lands here.
            case 7:
            case 2:
                showManualRegisterDialog();
                return;// return，不执行下面的代码
            // The account already exists: confirm auto-logs in only when both u and pk came with
            // the message, which happens only on the case 0 path.
            case 3:
                builder.setTitle(ResourceUtil.getStringId("gn_account_register_fail"));
                builder.setMessage(ResourceUtil.getStringId("gn_account_register_fail_account_exist"));
                builder.setPositiveButton(ResourceUtil.getStringId("gn_account_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.i(TAG, "positiveButton onclick");
                        mDialog.dismiss();
                        if (!TextUtils.isEmpty(pk) && !TextUtils.isEmpty(u)) {
                            autoLogin(u, pk);
                        }
                    }
                });
                builder.setNegativeButton(null, null);
                break;
            case 4:
            case 5:
                showManualRegisterDialog();
                return;// return，不执行下面的代码
            default:
                builder.setTitle(ResourceUtil.getStringId("gn_account_register_fail"));
                builder.setMessage(ResourceUtil.getStringId("gn_account_register_fail_status_error"));
                break;
        }
        // The dialog can't be dismissed with back, so the user must use one of its buttons.
        mDialog = builder.create();
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void registerButtonSetDefaultText() {
        mRegisterBtn.setText(ResourceUtil.getStringId("gn_account_register"));
    }

    /**
     * Offers only one button, which cancels notifications and opens the SMS download register
     * address in a browser; back simply closes it.
     */
    private void showManualRegisterDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(SDKAccountChangeActivity.this);
        builder.setTitle(ResourceUtil.getStringId("gn_account_yi_jian_zhu_ce"));
        builder.setMessage(ResourceUtil.getStringId("gn_account_manual_register_prompt"));
        builder.setPositiveButton(ResourceUtil.getStringId("gn_account_register_once"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotificationMgr.cancelAll();
                dialog.dismiss();
                Uri uri = Uri.parse(AccountConstants.URL.DOWN_SMS_REGISTER_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mManualRegisterDialog = builder.create();
        mManualRegisterDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                return;
            }
        });
        mManualRegisterDialog.show();

    }

    /**
     * Retry path from the result dialog; it checks the SIM before the network and, unlike the
     * register button, doesn't call canNotSendSms.
     */
    private void registerButtonClicked() {
        if (!checkSimState()) {
            return;
        }
        if (!Utils.isNetworkConnected()) {
            Utils.handleNoNetWork();
            DataStatisticsUtils.record(mSharedPreferences, "stat_register_fail_no_network");
            return;
        }
        register();
    }

    /**
     * Builds the same accountStatus JSON as the login paths. It also adds the pid from the player
     * info saved for this user_id and u, and a token; the result is null unless the application
     * status is LOGIN.
     */
    protected Intent getResultIntent(String u, String token) {
        LogUtil.i("getResultIntent()");
        Intent intent = null;
        AccountStatus status = mApp.getStatus();
        String user_id = mApp.getUser_id();
        String username = mApp.getUsername();
        String account_type = null;
        String nick_name = null;
        // With no current login account both account_type and nick_name stay null, and string
        // concatenation writes them as the text null.
        if (mApp.getmCurrentLoginAccount() != null) {
            switch (mApp.getmCurrentLoginAccount()) {
                case GIONEE:
                    account_type = "gionee";
                    break;
                case QQ:
                    nick_name = mApp.getTencentNickName();
                    account_type = "qq";
                    break;
                case WEIBO:
                    nick_name = mApp.getmWeiboNickName();
                    account_type = "weibo";
                    break;
                default:
                    LogUtil.e(mApp.getmCurrentLoginAccount());
                    break;
            }
        }
        PlayerInfoRowEntity lastPlayerInfo = DaoFactory.getAccountInfoMainDao().getPlayerInfo(user_id, u);
        if (AccountStatus.LOGIN == status) {
            String accountStatus = "{\"status\":\"" + "login" + "\",\"user_id\":\"" + user_id
                    + "\",\"account_type\":\"" + account_type;
            if (username != null) {
                accountStatus = accountStatus + "\",\"tel_no\":\"" + username;
            }
            if (CurrentLoginAccount.GIONEE != mApp.getmCurrentLoginAccount()) {
                accountStatus = accountStatus + "\",\"nick_name\":\"" + nick_name;
            }
            // The pid is added only when a player info row exists for this user and u.
            if (lastPlayerInfo != null) {
                accountStatus = accountStatus + "\",\"pid\":\"" + lastPlayerInfo.getPid();
            }
            // The token is appended without quotes, so it is placed into the JSON as raw text.
            // Example: user_id "u1", username "t1", GIONEE, pid "p1" and token T give
            // {"status":"login","user_id":"u1","account_type":"gionee","tel_no":"t1","pid":"p1","token":T}.
            if (token != null) {
                accountStatus = accountStatus + "\",\"token\":" + token + "}";
            } else {
                accountStatus = accountStatus + "\"}";
            }
            intent = new Intent();
            intent.putExtra("accountStatus", accountStatus);
            LogUtil.i("accountStatus = " + accountStatus);
        }
        return intent;
    }

    /**
     * Maps a register result code to the dialog code used by showRegisterResultDialog: 1103 gives
     * 2 (manual register), 1100 gives 3 (account exists), any other r gives 4 (manual register).
     */
    public int getNotificationMessageByR(int r) {
        int notificationMessage = 0;
        switch (r) {
            case 1103:
                notificationMessage = 2;
                break;
            case 1100:
                notificationMessage = 3;
                break;
            default:
                notificationMessage = 4;
                break;
        }
        return notificationMessage;
    }

    @Override
    public void onClick(View v) {

    }

    public void setAuthCodeLayoutGone() {

    }

}
