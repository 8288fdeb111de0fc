/*
 * Acts as an invisible hand-off activity: it reads an integer "task" extra, picks a target screen,
 * forwards chosen extras and starts that screen for a result, using the task id as the request
 * code. The target is either in the "com.evbeto.account" package or one of the SDK's own
 * activities. onCreate only sets up the window; the task is dispatched from onResume, and mTaskId
 * plus isActivityRestart make sure that happens once per fresh instance. Every returned result, or
 * a failed launch reported as code 5001, is passed to SSUIAccount's onActivityResult, after which
 * the activity finishes.
 */
package com.evbeto.account.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obtatec.account.sdk.core.activity.SDKAccountChangeActivity;
import com.obtatec.account.sdk.core.activity.SDKLoginActivity;
import com.obtatec.account.sdk.core.activity.SDKLoginingActivity;
import com.evbeto.account.sdk.itf.SSUIAccount;
import com.obtatec.account.sdk.itf.utils.LogUtil;

public class AssistActivity extends Activity {
	/**
	 * Task id from the "task" extra, -1 when absent; it is also the request code, and onResume
	 * resets it to -1 after dispatch so that the next resume finishes instead of dispatching
	 * again.
	 */
	int mTaskId;
	/**
	 * Set when any launch throws; onActivityResult then replaces whatever result code it receives
	 * with 5001.
	 */
	private boolean hasException = false;
	/**
	 * Extra key set to true on forwarded intents when a non-empty app id is given, and always for
	 * tasks 225 and 229.
	 */
	private static final String NEED_GET_TOKEN = "getToken";
	/**
	 * True only for an instance rebuilt from saved state, which then finishes in onResume without
	 * dispatching.
	 */
	private boolean isActivityRestart = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Besides choosing fullscreen, this call assigns mTaskId, which onResume reads before
		// requestBussiness runs.
		if(needShowFullScreen()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// An empty View as content, so the activity shows nothing of its own while the target
		// screen runs.
		setContentView(new View(this));
		
		// Lets the screen turn on and appear above the lock screen, so the screen it launches can
		// show there too.
		boolean showWhenLocked = getIntent().getBooleanExtra("flag_show_when_locked", false);
		if (showWhenLocked) {
			Window win = getWindow();
			win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		initRequestedOrientationDefault();
	}

	/**
	 * Reads "task" into mTaskId; without that extra mTaskId stays -1 and onResume finishes at
	 * once. Only tasks 225, 226 and 229 get fullscreen.
	 */
	private boolean needShowFullScreen(){
		mTaskId = getIntent().getIntExtra("task", -1);
		return (mTaskId == 226 || mTaskId == 229 || mTaskId == 225);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Pins the requested orientation to the current one; an orientation that is neither landscape
	 * nor portrait leaves the request unchanged.
	 */
	protected void initRequestedOrientationDefault() {
		// Keeps a touch outside the window from finishing the activity before a result arrives.
		setFinishOnTouchOutside(false);
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Writes back the same attributes object read above, with no field changed in between.
		getWindow().setAttributes(attr);
	}

	/**
	 * Reads every extra once, then each case builds an intent, forwards a subset of those extras
	 * and starts it for result with mTaskId. Failures only set hasException; onResume reports
	 * them.
	 */
	private void requestBussiness() {
		mTaskId = getIntent().getIntExtra("task", -1);
		boolean allowNewAccountLogin = getIntent().getBooleanExtra("allow_new_account_login", false);
		boolean showWhenLocked = getIntent().getBooleanExtra("flag_show_when_locked", false);
		boolean tnEditerable = getIntent().getBooleanExtra("tn_editerable", true);
		boolean showRegister = getIntent().getBooleanExtra("show_register", false);
		boolean loginGnAccount = getIntent().getBooleanExtra("LOGIN_ssui_account", false);
		boolean loginMainAccount = getIntent().getBooleanExtra("login_main_account", false);
		boolean gnLoginMainAccount = getIntent().getBooleanExtra("gn_login_main_account",false);
		boolean showFullScreen = getIntent().getBooleanExtra("flag_show_full_screen", false);
		boolean hideForgetPassword = getIntent().getBooleanExtra("flag_hide_forget_password", false);
		boolean finishWhenBackgroud = getIntent().getBooleanExtra("flag_finish_when_backgroud", false);
		
		String appid = getIntent().getStringExtra("app_id");
		String accountAppId = getIntent().getStringExtra("account_appid");
		String tn = getIntent().getStringExtra("tn");
		String title=getIntent().getStringExtra("info");
		LogUtil.i("mTaskId=" + mTaskId + ",allowNewAccountLogin=" + allowNewAccountLogin + ",showWhenLocked" + showWhenLocked
				+ ",tnEditerable=" + tnEditerable + ",showRegister=" + showRegister + ",loginGnAccount=" + loginGnAccount + ",appid="
				+ appid + ",tn=" + tn +",hideForgetPassword="+hideForgetPassword);
	 	// Tasks that share a case get the same target; an unlisted id, such as -1, reaches
	 	// default.
	 	switch (mTaskId) {
		// login page of the account app if installed, otherwise the SDK login page
		case 102:
		case 106:
		case 205:
		case 206:
		case 211:
		case 228:
			try {
				Intent intent = new Intent();
				// Uses the account app's login page by explicit component when installed,
				// otherwise the SDK login class in this package.
				if(SSUIAccount.isSSUIAccountInstalled(getApplicationContext())){
				  intent.setClassName("com.evbeto.account", "com.evbeto.account.activity.LoginActivity");
				}else{
					 intent.setClass(this, SDKLoginActivity.class);
				}
				intent.putExtra("isShowSNSLogin", false);
				intent.putExtra("flag_show_when_locked", showWhenLocked);
				intent.putExtra("allow_new_account_login", allowNewAccountLogin);
				// Forwarded as-is, -1 when the caller gave none.
				intent.putExtra("task_info", getIntent().getIntExtra("task_info", -1));
				intent.putExtra("app_id", appid);
				// A token is requested only for a non-empty app id; with a null or "" app_id the
				// getToken extra is not added.
				if (!TextUtils.isEmpty(appid)) {
					intent.putExtra(NEED_GET_TOKEN, true);
				}
				intent.putExtra("channel",SSUIAccount.getChannelId());
				intent.putExtra("info", title);
				startActivityForResult(intent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;

		// account verification
		case 103:
		case 230:
			try {
				Intent intent = new Intent();
				intent.setClassName("com.evbeto.account", "com.evbeto.account.activity.AuthenticationActivity");
				// If the launching intent carries no extras this line throws; the catch below
				// turns that into a 5001 result.
				intent.putExtra("account", getIntent().getExtras().getString("account"));
				intent.putExtra("flag_show_when_locked", showWhenLocked);
				intent.putExtra("flag_show_full_screen", showFullScreen);
				intent.putExtra("flag_hide_forget_password", hideForgetPassword);
				intent.putExtra("flag_finish_when_backgroud", finishWhenBackgroud);
				startActivityForResult(intent, mTaskId);
				LogUtil.i("start verify");
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		// login with optional fixed phone number
		case 105:
		case 209:
		case 218:
		case 221:
		case 222:
		case 223:
			try {
				Intent intent = new Intent();
				if (!TextUtils.isEmpty(appid)) {
					intent.putExtra(NEED_GET_TOKEN, true);
				}
				intent.putExtra("app_id", appid);
				intent.putExtra("isShowSNSLogin", false);
				intent.putExtra("show_register", showRegister);
				// loginGnAccount forces the account-app route even when the support check fails.
				// An editable tn opens LoginActivity directly; a fixed tn uses the package-scoped
				// "loginactivity" action with tn passed and registration hidden.
				if (loginGnAccount||SSUIAccount.isSSUIAccountSupport(getApplicationContext())) {
					if(tnEditerable) {
						intent.setClassName("com.evbeto.account", "com.evbeto.account.activity.LoginActivity");
					}else {
						intent.setPackage("com.evbeto.account");
						intent.setAction("com.evbeto.account.loginactivity");
						intent.putExtra("tn_editerable", tnEditerable);
						if(!TextUtils.isEmpty(tn)) {
							intent.putExtra("tn", tn);
						}
						intent.putExtra("isShowRegister", false);
						intent.putExtra("host", false);
					}
				} else {
					// SDK fallback by class name in the host package; tn is locked and
					// registration hidden only when tn is not editable.
					intent.setClassName(getPackageName(), "com.obtatec.account.sdk.core.activity.SDKLoginActivity");
					if(!tnEditerable){
						if(!TextUtils.isEmpty(tn)) {
						intent.putExtra("tn", tn);
						}
						intent.putExtra("tn_editerable", tnEditerable);
						intent.putExtra("isShowRegister", false);
					}
				}
				intent.putExtra("info", title);
				intent.putExtra("channel",SSUIAccount.getChannelId());
				startActivityForResult(intent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		// authorization page
		case 210:
			try {
				Intent intent = new Intent();
				intent.putExtra("app_id", appid);
				intent.putExtra("isShowSNSLogin", false);
				// Same editable/fixed split as the login case, but the editable path opens
				// AuthorizationActivityNew, and the fixed path passes no tn.
				if(SSUIAccount.isSSUIAccountSupport(getApplicationContext())){
					if(tnEditerable) {
						intent.setClassName("com.evbeto.account", "com.evbeto.account.activity.AuthorizationActivityNew");
					}else {
						intent.putExtra("tn_editerable", tnEditerable);
						intent.setPackage("com.evbeto.account");
						intent.setAction("com.evbeto.account.loginactivity");
						intent.putExtra("isShowRegister", false);
					}
				}else{
					intent.setClassName(getPackageName(), "com.obtatec.account.sdk.core.activity.SDKAuthorizationActivity");
				}
				intent.putExtra("channel",SSUIAccount.getChannelId());
				startActivityForResult(intent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		// Always the SDK account-change screen, whereas task 217 prefers the account app when
		// supported.
		case 215:
			try {
				Intent intent = new Intent(AssistActivity.this, SDKAccountChangeActivity.class);
				intent.putExtra("app_id", appid);
				intent.putExtra("channel",SSUIAccount.getChannelId());
				startActivityForResult(intent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		// anti-theft app
		case 11002:
			try {	
				Intent intent = new Intent();
				intent.setAction("com.obtatec.anti.stolen.AssistActivity");
				intent.setPackage("com.obtatec.anti.stolen");
				intent.putExtra("task", mTaskId);
				startActivityForResult(intent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		case 217:
			try {			
				Intent intent = new Intent();
				if(SSUIAccount.isSSUIAccountSupport(getApplicationContext())){
					intent.setClassName("com.evbeto.account", "com.evbeto.account.activity.AccountChangeActivity");
				} else {
					intent.setClassName(getPackageName(), "com.obtatec.account.sdk.core.activity.SDKAccountChangeActivity");
				}
				intent.putExtra("app_id", appid);
				intent.putExtra("flag_show_when_locked", showWhenLocked);
				intent.putExtra("channel", SSUIAccount.getChannelId());
				startActivityForResult(intent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		// bind mobile number
		case 101:
		// Bind-mobile tasks forward only the show-when-locked flag.
		case 107:
		case 202:
		case 203:
		case 208:
		case 212:
			try {
				Intent intent = new Intent();
				intent.putExtra("flag_show_when_locked", showWhenLocked);
				intent.setClassName("com.evbeto.account", "com.evbeto.account.activity.BindMobileActivity");
				startActivityForResult(intent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		// Always the SDK logining screen with a token request, whether or not an app id is
		// present.
		case 225:
		case 229:
			try {
				Intent intent = new Intent();
				intent.putExtra(NEED_GET_TOKEN, true);
				intent.putExtra("app_id", appid);
				intent.putExtra("login_main_account", loginMainAccount);
				intent.putExtra("gn_login_main_account", gnLoginMainAccount);
				intent.setClass(this, SDKLoginingActivity.class);
				intent.putExtra("channel", SSUIAccount.getChannelId());
				startActivityForResult(intent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		// Logout reuses AuthenticationActivity with inner task 7; the failure is logged through
		// LogUtil instead of printed.
		case 224:
			try{
				LogUtil.d("CALL_LOGOUT");
				Intent intent = new Intent();
				intent.setClassName("com.evbeto.account", "com.evbeto.account.activity.AuthenticationActivity");
				intent.putExtra("task", 7);
				intent.putExtra("flag_show_when_locked", showWhenLocked);
				startActivityForResult(intent, mTaskId);
			}catch(Exception e){
				hasException = true;
				LogUtil.e(e);
			}
			break;
		// Probes with resolveActivity first, so a missing LoginingActivity leads to the
		// authorization screen instead of a launch exception.
		case 226: {
			Intent intent = new Intent();
			intent.setClassName("com.evbeto.account", "com.evbeto.account.activity.LoginingActivity");
			// fall back to the authorization page when the account app has no logining page
			if(getPackageManager().resolveActivity(intent, 0) == null){
				try{
					Intent authorizationIntent = new Intent();
					authorizationIntent.putExtra("app_id", appid);
					authorizationIntent.putExtra("account_appid", accountAppId);
					authorizationIntent.putExtra("isShowSNSLogin", false);
					if(SSUIAccount.isSSUIAccountSupport(getApplicationContext())){
						if(tnEditerable) {
						authorizationIntent.setClassName("com.evbeto.account", "com.evbeto.account.activity.AuthorizationActivityNew");
						}else {
							authorizationIntent.putExtra("tn_editerable", tnEditerable);
							authorizationIntent.setPackage("com.evbeto.account");
							authorizationIntent.setAction("com.evbeto.account.loginactivity");
							authorizationIntent.putExtra("isShowRegister", false);
						}
					}else{
						authorizationIntent.setClassName(getPackageName(), "com.obtatec.account.sdk.core.activity.SDKAuthorizationActivity");
					}
					authorizationIntent.putExtra("channel",SSUIAccount.getChannelId());
					startActivityForResult(authorizationIntent, mTaskId);
				}catch(Exception e){
					hasException = true;
					e.printStackTrace();
				}
				// Leaves only requestBussiness; onResume still checks hasException and resets
				// mTaskId afterward.
				return;
			}
			try {
				intent.putExtra("app_id", appid);
				intent.putExtra("account_appid", accountAppId);
				intent.putExtra("channel",SSUIAccount.getChannelId());
				startActivityForResult(intent, mTaskId);
			} catch (Exception e) {
				hasException = true;
				e.printStackTrace();
			}
			break;
		}
		default:
			// Finishes without calling SSUIAccount, so an unknown task produces no callback.
			finish();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		
		super.onResume();
		// A restored instance ends here without a result. A fresh instance dispatches its task on
		// resume instead of in onCreate; a later resume, after the reset below, finishes.
		if(isActivityRestart || mTaskId == -1){
			finish();
			return;
		}else{
			requestBussiness();			
			// With a failed launch no result will come back, so the callback is invoked directly
			// with null data; it reports 5001 and finishes.
			if (hasException) onActivityResult(mTaskId, 5001, null);
		}		
		// Cleared after dispatch, so the task is not dispatched again.
		mTaskId = -1;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs only when the system restores saved state, so it marks this instance as one that
		// must not dispatch.
		isActivityRestart = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i("requestCode=" + requestCode + ",resultCode=" + resultCode);
		// A prior launch failure overrides the code, so SSUIAccount sees 5001 even for a direct
		// call with null data.
		if(hasException){
			resultCode = 5001;
		}
		SSUIAccount.getInstance(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
		// Each result, real or forced, ends this activity.
		finish();
	}

}
