/*
 * Runs account jobs whose requests go through the SDK core to AccountServer: task 215 through the
 * account change screen, the auto-login call that stores the phone's main account, and the profile
 * and gvc tasks. The server is started before the application singleton is fetched. await polls a
 * condition and drains the main looper between checks, and every background reply is waited for
 * this way.
 */
package com.obtatec.account.sdk.itf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cc.qmmx.stubs.AccountServer;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.activity.SDKAccountChangeActivity;
import com.obtatec.account.sdk.core.db.DaoFactory;
import com.obtatec.account.sdk.core.manager.CommandManager;
import com.obtatec.account.sdk.core.utils.PassKeyUtil;
import com.obtatec.account.sdk.core.utils.ResourceUtil;
import com.obtatec.account.sdk.core.vo.httpParVo.base64Verify.GSPLoginHttpParVo;
import com.obtatec.account.sdk.itf.task.gvc.RefreshGvcTask;
import com.obtatec.account.sdk.itf.task.profile.LocalSetUserProfileTask;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;
import com.obtatec.account.sdk.itf.vo.Md;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static com.obtatec.account.sdk.itf.Recorder.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that reach the account server stand-in through the SDK core. */
@RunWith(RobolectricTestRunner.class)
public class GioneeAccountServerTest {
    /**
     * The user id and pass key set on this object serve as the logged-in state for the in-process
     * tasks.
     */
    private GNAccountSDKApplication app;

    @Before
    public void setUp() {
        AccountServer.start();
        app = GNAccountSDKApplication.getInstance();
    }

    /** The login's background auto-login must not store its account in the next test's application. */
    @After
    public void waitForRequests() throws Exception {
        // Threads are matched by the class name of the Thread object, so only threads of a Thread
        // subclass from that package are waited for.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith("com.obtatec.account.sdk.core.")));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        // Idling after each sleep runs results posted from background threads before the condition
        // is checked again; after a minute the assertion fails the test.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The plain pass key of a new account, as the server hands it out on login. */
    private static String[] newAccount(String tn) throws Exception {
        // addAccount returns the user id, and one login over post returns the plain pass key as
        // pk.
        String u = AccountServer.addAccount(tn, "secret1");
        JSONObject reply = CommandManager.post(new GSPLoginHttpParVo("a1", null, "vtext", null, "secret1", tn, null));
        return new String[] {u, reply.getString("pk")};
    }

    @Test
    public void task215LogsInThroughTheAccountChangeScreen() throws Exception {
        Class<?>[] brands = {com.obtatec.account.sdk.activity.AssistActivity.class,
                com.evbeto.account.sdk.activity.AssistActivity.class};
        for (int i = 0; i < brands.length; i++) {
            // Gives each brand its own number, 13800000100 and then 13800000101, so the two
            // accounts stay apart.
            String tn = "1380000010" + i;
            String u = AccountServer.addAccount(tn, "secret1");
            Recorder listener = new Recorder();
            GioneeAccount.GioneeAccountBaseListenerMap.put(215, listener);
            @SuppressWarnings("unchecked")
            Activity assist = Robolectric.buildActivity((Class<? extends Activity>) brands[i],
                    new Intent().putExtra("task", 215).putExtra("app_id", "a1")).setup().get();
            // The assist activity opens the account change screen for result; the test builds that
            // screen itself from the same intent, since Robolectric does not launch it.
            ShadowActivity.IntentForResult started = shadowOf(assist).getNextStartedActivityForResult();
            final Activity screen = Robolectric.buildActivity(SDKAccountChangeActivity.class, started.intent).setup().get();
            ((EditText) screen.findViewById(ResourceUtil.getId("tn_edittext_actv"))).setText(tn);
            ((EditText) screen.findViewById(ResourceUtil.getId("password_edittext"))).setText("secret1");
            // The login runs in the background, so await waits until the screen finishes.
            screen.findViewById(ResourceUtil.getId("fill_width_login_button")).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return screen.isFinishing();
                }
            });
            // The screen's result code and intent are handed back to the assist activity by hand.
            shadowOf(assist).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
            // RESULT_OK is -1, so the single call expected is onResult:-1.
            assertEquals(Collections.singletonList("onResult:" + Activity.RESULT_OK), listener.calls);
            JSONObject status = new JSONObject(listener.data.getStringExtra("accountStatus"));
            assertEquals(u, status.getString("user_id"));
            assertEquals(tn, status.getString("tel_no"));
            assertNotNull(status.get("token"));
            assertTrue(assist.isFinishing());
            // the login also made it the phone's main account
            final String user = u;
            // The main account is stored after the result arrives, so the test polls for it.
            await(new Callable<Boolean>() {
                public Boolean call() {
                    AccountInfoMainRowEntity main = DaoFactory.getAccountInfoMainDao().getMainAccountHostInfo();
                    return main != null && user.equals(main.getU());
                }
            });
        }
    }

    @Test
    public void callPhoneAutoLoginTaskStoresTheMainAccount() throws Exception {
        String[] account = newAccount("13800000200");
        // No main account exists before the call, so the row found later must come from it.
        assertEquals(null, DaoFactory.getAccountInfoMainDao().getMainAccountHostInfo());
        GioneeAccount.getInstance(app).callPhoneAutoLoginTask(app, account[0], account[1]);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return DaoFactory.getAccountInfoMainDao().getMainAccountHostInfo() != null;
            }
        });
        AccountInfoMainRowEntity main = DaoFactory.getAccountInfoMainDao().getMainAccountHostInfo();
        assertEquals(account[0], main.getU());
        assertEquals("13800000200", main.getTn());
        // The row keeps the pass key in encoded form, and decodePasskey returns the plain key from
        // login.
        assertEquals(Integer.valueOf(1), main.getHost());
        assertEquals(account[1], PassKeyUtil.decodePasskey(main.getPk()));
    }

    @Test
    public void theInProcessTasksGoThroughTheCore() throws Exception {
        Recorder r = new Recorder();
        Md md = new Md();
        md.setNim("Nick");
        // not logged in: the server refuses the profile change
        run(new LocalSetUserProfileTask(r, app, md), "na", "Nick");
        String[] account = newAccount("13800000300");
        // The pass key is set in encoded form, the way the stored row keeps it.
        app.setUser_id(account[0]);
        app.setPass_key(PassKeyUtil.encodePasskey(account[1]));
        run(new LocalSetUserProfileTask(r, app, md), "na", "Nick");
        // Both brands' task classes run against the same app state and Recorder, so each adds its
        // call to one list.
        run(new com.evbeto.account.sdk.itf.task.profile.LocalSetUserProfileTask(r, app, md), "na", "Nick");
        run(new RefreshGvcTask(r, app));
        // Only the first gvc bundle is checked, because the next onSucess replaces the field.
        assertFalse(r.bundle.getString("vid").isEmpty());
        assertFalse(r.bundle.getString("vda").isEmpty());
        run(new com.evbeto.account.sdk.itf.task.gvc.RefreshGvcTask(r, app));
        // The list shows the refused change, the two profile changes, and then the two gvc
        // refreshes.
        assertEquals(Arrays.asList("onError:null", "onComplete:null", "onComplete:null", "onSucess:bundle",
                "onSucess:bundle"), r.calls);
    }
}
