/*
 * Drives each account screen the way callers reach it. An intent with a task number goes to
 * AssistActivity; the test reads back the activity that AssistActivity starts for result and
 * builds it. Views are then found by resource name, filled and clicked. Results come back as the
 * screen's result code and its accountStatus JSON extra. Server requests run on SDK threads, so
 * waitFor polls a condition while idling the main looper. AccountServer is started before each
 * test, and @After waits until the SDK's request threads have ended.
 */
package com.obtatec.account.sdk.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import cc.qmmx.stubs.AccountServer;

import com.obtatec.account.sdk.activity.AssistActivity;
import com.obtatec.account.sdk.core.AccountService;
import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.obtatec.account.sdk.core.db.DaoFactory;
import com.obtatec.account.sdk.core.db.accountinfo.AccountInfoMainDao;
import com.obtatec.account.sdk.core.dialog.CustomDialog;
import com.obtatec.account.sdk.core.utils.ResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The account screens, each started as AssistActivity starts it, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String APP_ID = "APP1";
    private Application app;

    @Before
    public void setUp() {
        // Started before each test, ahead of any screen that sends a request.
        AccountServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** A login's callPhoneAutoLoginTask, which no screen waits for, would otherwise store its
     * account in the next test's application: wait until no request thread of the SDK runs. */
    @After
    public void waitForRequests() throws InterruptedException {
        // Threads count only when their own class name lies under the SDK's core package, so the
        // check is on Thread subclasses declared there.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.obtatec.account.sdk.core.")));
    }

    /** The intent AssistActivity starts for this task and these caller extras. */
    private Intent startIntent(int task, Intent extras) {
        // The task extra is added after the caller's extras, so it overrides any task they carry.
        Intent intent = new Intent(app, AssistActivity.class).putExtras(extras).putExtra("task", task);
        AssistActivity assist = Robolectric.buildActivity(AssistActivity.class, intent).setup().get();
        // setup() runs AssistActivity through create and resume, where it starts the screen for
        // result. That intent is returned unlaunched, for open() to build.
        return shadowOf(assist).getNextStartedActivityForResult().intent;
    }

    private static Intent appId() {
        return new Intent().putExtra("app_id", APP_ID);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        // The screen class comes from the intent's component, so the caller's T must match the
        // class the task chose, or the cast fails at the caller's assignment.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its views exist when it
        // returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for at most 60 seconds; on timeout the final assert fails the test instead of
        // letting it hang.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs the UI work posted from request threads; without it the screen would not
            // change while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <V extends View> V view(Activity screen, String id) {
        // Views are looked up by resource name through ResourceUtil rather than by R fields.
        return screen.findViewById(ResourceUtil.getId(id));
    }

    private static void submit(Activity screen, String tn, String password) {
        // A null tn leaves the number field as it is, for a retry on the same screen or for a
        // screen whose number is locked.
        if (tn != null) {
            ((TextView) view(screen, "tn_edittext_actv")).setText(tn);
        }
        ((TextView) view(screen, "password_edittext")).setText(password);
        // The click sends whatever the two fields hold; any checking and the request happen inside
        // the screen.
        view(screen, "fill_width_login_button").performClick();
    }

    /** Waits for the screen to finish with RESULT_OK and returns its accountStatus. */
    private static String result(Activity screen) throws InterruptedException {
        // The screen finishes only after the server reply, so waiting on isFinishing also waits
        // for the request.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // accountStatus is a JSON string; user() and the tests read their fields from it.
        return shadowOf(screen).getResultIntent().getStringExtra("accountStatus");
    }

    private static String text(String name) {
        return RuntimeEnvironment.getApplication().getString(ResourceUtil.getStringId(name));
    }

    /** Logs a new server account in on the account-change screen, as task 215 does, waits until
     * the login has also stored it as the phone's main account, and returns its accountStatus. */
    private String loginAccount(String tn) throws Exception {
        // The password is "pw" plus tn, so tn 13800000010 gets pw13800000010 and each test account
        // has its own password.
        String u = AccountServer.addAccount(tn, "pw" + tn);
        Activity screen = open(startIntent(215, appId()));
        submit(screen, tn, "pw" + tn);
        String status = result(screen);
        assertEquals(u, user(status));
        AccountInfoMainDao dao = DaoFactory.getAccountInfoMainDao();
        // The host 1 row is written after the screen has already returned, so the test polls until
        // the row found for (u, 1) carries u.
        waitFor(() -> u.equals(dao.getAccountHostInfo(u, 1).getU()));
        return status;
    }

    private static String user(String status) throws Exception {
        // The user_id field holds the u that AccountServer returned for the account.
        return new JSONObject(status).getString("user_id");
    }

    @Test
    public void authorizeShowsSavedAccountAndReturnsToken() throws Exception {
        // Nothing stored: the server refuses, the screen unlocks and tells why; back gives the code.
        SDKAuthorizationActivity refused = open(startIntent(210, appId()));
        View button = view(refused, "login_button");
        button.performClick();
        // The button is disabled on click and enabled again when the reply arrives, which is what
        // the next wait relies on.
        assertFalse(button.isEnabled());
        waitFor(button::isEnabled);
        assertEquals(text("gn_account_error_account_or_pwd"), ShadowToast.getTextOfLatestToast());
        refused.onBackPressed();
        assertTrue(refused.isFinishing());
        // Back on the refused screen finishes it with 1011, the same r that CommandManagerTest
        // sees for a rejected login.
        assertEquals(1011, shadowOf(refused).getResultCode());

        // A login through the change screen stores an account, which the authorization screen then
        // shows by its number.
        String u = user(loginAccount("13800000001"));
        SDKAuthorizationActivity screen = open(startIntent(210, appId()));
        assertEquals("13800000001", ((TextView) view(screen, "username_tv")).getText().toString());
        view(screen, "login_button").performClick();
        String status = result(screen);
        // The prefix fixes the field order up to pid. The pid value and the token after it are
        // checked only for the presence of a token object.
        assertTrue(status, status.startsWith("{\"status\":\"login\",\"user_id\":\"" + u
                + "\",\"account_type\":\"gionee\",\"tel_no\":\"13800000001\",\"pid\":"));
        assertTrue(status, status.contains("\"token\":{"));
    }

    @Test
    public void changeAccountByNumberAndPassword() throws Exception {
        String u = AccountServer.addAccount("13800000002", "secret");
        SDKAccountChangeActivity screen = open(startIntent(215, appId()));
        TextView password = view(screen, "password_edittext");
        // An empty password puts an error on the field, and the button is left enabled, unlike
        // after a submitted login.
        submit(screen, "13800000002", "");
        assertNotNull(password.getError());
        assertTrue(view(screen, "fill_width_login_button").isEnabled());

        // The null tn keeps 13800000002 in the field. The wrong password brings the error toast,
        // and the password field is cleared.
        submit(screen, null, "wrong");
        waitFor(() -> text("gn_account_error_account_or_pwd").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", password.getText().toString());

        submit(screen, null, "secret");
        String status = result(screen);
        assertTrue(status, status.contains("\"user_id\":\"" + u + "\",\"account_type\":\"gionee\",\"tel_no\":\"13800000002\""));
    }

    @Test
    public void pickSavedAccountLogsThatAccountIn() throws Exception {
        // Each login also stores its account as the main account (host 1), between the offered rows.
        loginAccount("13800000010");
        // Only the middle account's status is kept, because that is the account picked below.
        String picked = loginAccount("13800000011");
        loginAccount("13800000012");
        SDKAccountChangeActivity screen = open(startIntent(215, appId()));
        AutoCompleteTextView number = view(screen, "tn_edittext_actv");
        // There is one offered row per login, and position 1 holds 13800000011, the account picked
        // below.
        assertEquals(3, number.getAdapter().getCount());
        assertEquals("13800000011", number.getAdapter().getItem(1));

        // change_account_bt opens the number field's dropdown. Idling lays out the popup's list
        // before an item is clicked.
        view(screen, "change_account_bt").performClick();
        assertTrue(number.isPopupShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // performItemClick returns true only if an item handler ran; picking the row logs that
        // account in.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1));
        // The picked account's user id, number and player id.
        String status = result(screen);
        // picked is cut before "token", so only the fields ahead of it must match.
        assertTrue(status, status.startsWith(picked.substring(0, picked.indexOf("\"token\""))));
    }

    @Test
    public void verificationCodeIsShownAndSentWithNextLogin() throws Exception {
        String u = AccountServer.addAccount("13800000003", "right");
        SDKAccountChangeActivity screen = open(startIntent(215, appId()));
        View codeLayout = view(screen, "auth_code_layout");
        View button = view(screen, "fill_width_login_button");
        // Three wrong passwords in a row. The code layout is hidden before each try, and each wait
        // makes sure the reply arrived before the next try.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, codeLayout.getVisibility());
            submit(screen, "13800000003", "wrong");
            waitFor(button::isEnabled);
        }
        // After the third failure the code layout appears with an image loaded, matching the vmt
        // key that CommandManagerTest sees on the third reply.
        waitFor(() -> codeLayout.getVisibility() == View.VISIBLE);
        assertNotNull(((android.widget.ImageView) view(screen, "auth_code_iv")).getDrawable());

        ((TextView) view(screen, "auth_code_input_et")).setText(AccountServer.lastGvcCode());
        // The code typed just above is AccountServer's latest one, and this submit sends it with
        // the right password.
        submit(screen, null, "right");
        assertTrue(result(screen).contains("\"user_id\":\"" + u + "\""));
    }

    @Test
    public void oneKeyRegistrationBySimLogsTheNewAccountIn() throws Exception {
        // The telephony feature, both permissions, one ready modem and subscription 7 in slot 0
        // give the SDK a SIM to send from.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setActiveModemCount(1);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).setDisplayName("SIM1").buildSubscriptionInfo());

        SDKAccountChangeActivity screen = open(startIntent(215, appId()));
        view(screen, "register_bt").performClick();
        // The register button stays disabled while the registration runs.
        assertFalse(view(screen, "register_bt").isEnabled());
        // The system's part: start the service the SDK asked for.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AccountService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records startService, so the test builds AccountService from that
        // intent and starts it itself.
        Robolectric.buildService(AccountService.class, service).create().startCommand(0, 1);

        // Subscription 7 is the one set up above, so the SMS is expected through its manager.
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(7));
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals(AccountConstants.ONE_KEY_REGISTER_SMS_NUMBER, sms.getLastSentTextMessageParams().getDestinationAddress());
        // AccountServer receives the sent text from 13900000001, which becomes the new account's
        // number, as the dialog and the result show.
        AccountServer.deliverSms("13900000001", sms.getLastSentTextMessageParams().getText());

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Account: 13900000001"));
        // The dialog has no button2, only button1, and clicking it finishes the screen with the
        // new account.
        assertNull(dialog.findViewById(android.R.id.button2));
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(result(screen).contains("\"tel_no\":\"13900000001\""));
    }

    @Test
    public void forgotPasswordOpensBrowser() throws Exception {
        SDKAccountChangeActivity screen = open(startIntent(215, appId()));
        view(screen, "forget_password_textview").performClick();
        // The link goes out as a separate ACTION_VIEW intent, and the screen itself does not
        // finish.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AccountConstants.URL.FORGET_PASSWORD_URL, browser.getDataString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loginScreenWithLockedNumber() throws Exception {
        String u = AccountServer.addAccount("13800000004", "mine");
        // tn_editerable false locks the number field, and info becomes the action bar title.
        Intent extras = appId().putExtra("tn", "13800000004").putExtra("tn_editerable", false).putExtra("info", "Log in to play");
        SDKLoginActivity screen = open(startIntent(105, extras));
        assertEquals("Log in to play", screen.getActionBar().getTitle().toString());
        TextView number = view(screen, "tn_edittext_actv");
        assertEquals("13800000004", number.getText().toString());
        assertFalse(number.isEnabled());
        // With a locked number, the register button is hidden.
        assertEquals(View.GONE, view(screen, "register_bt").getVisibility());

        submit(screen, null, "wrong");
        waitFor(() -> view(screen, "fill_width_login_button").isEnabled());
        // A failed login enables the login button again but leaves the number field and
        // change_account_bt disabled.
        assertFalse(number.isEnabled());
        assertFalse(view(screen, "change_account_bt").isEnabled());

        submit(screen, null, "mine");
        String status = result(screen);
        assertTrue(status, status.contains("\"user_id\":\"" + u + "\",\"account_type\":\"gionee\",\"tel_no\":\"13800000004\""));
    }

    @Test
    public void loginingScreenLogsInAtOnce() throws Exception {
        String main = user(loginAccount("13800000020"));
        String last = user(loginAccount("13800000021"));
        // Only the first account stays the phone's main account.
        DaoFactory.getAccountInfoMainDao().deleteAcocuntInfo(last, 1);

        // false logs in the last account used, and true logs in the host 1 account; neither case
        // needs input.
        Intent extras = appId().putExtra("login_main_account", false);
        // The screen finishes by itself, so result() is called right after open() with no clicks.
        String status = result(open(startIntent(225, extras)));
        assertTrue(status, status.contains("\"user_id\":\"" + last + "\""));
        assertTrue(status, status.contains("\"token\":{"));

        extras.putExtra("login_main_account", true);
        status = result(open(startIntent(225, extras)));
        assertTrue(status, status.contains("\"user_id\":\"" + main + "\""));
        assertTrue(status, status.contains("\"token\":{"));
    }
}
