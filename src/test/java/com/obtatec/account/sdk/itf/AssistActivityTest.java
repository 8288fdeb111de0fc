/*
 * Drives both brands' AssistActivity under Robolectric. A Recorder is put into
 * GioneeAccountBaseListenerMap under a task id, and the activity is started with that task. The
 * test then checks which screen it opens for result and what reaches the listener. checkRoute
 * covers the round trip twice: without the account app, where the SDK's own screens open, and with
 * the app installed, where the app's screens open. The last test covers targets that cannot start
 * and task ids that are unknown.
 */
package com.obtatec.account.sdk.itf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cc.qmmx.stubs.AccountAppService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Both AssistActivity copies: the game puts a listener under a task id and starts AssistActivity. */
@RunWith(RobolectricTestRunner.class)
public class AssistActivityTest {
    /**
     * Package prefix of the SDK's own activities; a class name is appended to form the expected
     * target.
     */
    private static final String SDK = "com.obtatec.account.sdk.core.activity.";
    // brand: its AssistActivity, the account app's package, the extra that forces the account app
    private static final Object[][] BRANDS = {
            {com.obtatec.account.sdk.activity.AssistActivity.class, "com.obtatec.account", "LOGIN_GN_ACCOUNT"},
            {com.evbeto.account.sdk.activity.AssistActivity.class, "com.evbeto.account", "LOGIN_ssui_account"}};

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The map is static, so entries left by one test would otherwise reach the next one.
        GioneeAccount.GioneeAccountBaseListenerMap.clear();
    }

    /**
     * Extras come as name and value pairs. A Boolean value is put as a boolean extra and any other
     * value is cast to String. setup takes the activity through create, start and resume, and the
     * target is started during these.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> start(Object brand, int task, Object... extras) {
        Intent intent = new Intent().putExtra("task", task);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        return Robolectric.buildActivity((Class<? extends Activity>) brand, intent).setup();
    }

    /** Starts the task, checks the started screen and its extras, then returns a result through it
     * while paused, as the started screen's finish does, and resumes without starting it again. */
    private static void checkRoute(Object[] brand, int task, Object[] extras, String target, Object... expected) {
        Recorder listener = new Recorder();
        GioneeAccount.GioneeAccountBaseListenerMap.put(task, listener);
        ActivityController<? extends Activity> controller = start(brand[0], task, extras);
        Activity assist = controller.get();
        // Only activities started for result are read, so a target started without a result would
        // leave this null.
        ShadowActivity.IntentForResult started = shadowOf(assist).getNextStartedActivityForResult();
        String where = brand[0] + " task " + task;
        // The request code must equal the task id, for example 102 for task 102.
        assertEquals(where, task, started.requestCode);
        Intent intent = started.intent;
        // Explicit intents are named by class name and implicit ones as package:action, which is
        // why targets such as pkg:pkg.loginactivity are written that way below.
        String actual = intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getPackage() + ":" + intent.getAction();
        assertEquals(where, target, actual);
        // Pairs of extra name and expected value; a null value, such as getToken for task 105,
        // passes only when that extra is absent or null.
        for (int i = 0; i < expected.length; i += 2) {
            assertEquals(where + " " + expected[i], expected[i + 1], intent.getExtras().get((String) expected[i]));
        }
        // The activity must still be running while the target is open, so that the result can come
        // back to it.
        assertFalse(where, assist.isFinishing());
        Intent data = new Intent().putExtra("accountStatus", "{}");
        controller.pause();
        shadowOf(assist).receiveResult(intent, Activity.RESULT_OK, data);
        controller.resume();
        // Fails if resuming started the target a second time.
        assertNull(where, shadowOf(assist).getNextStartedActivityForResult());
        // A second, cancelled result follows; the listener still holds only the first call, and
        // RESULT_OK is -1, so that call reads onResult:-1.
        shadowOf(assist).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(where, Collections.singletonList("onResult:-1"), listener.calls);
        assertEquals(where, data, listener.data);
        assertTrue(where, assist.isFinishing());
    }

    /**
     * Groups varargs into an array, so extras and the expected pairs can be passed as separate
     * groups.
     */
    private static Object[] x(Object... extras) {
        return extras;
    }

    @Test
    public void withoutTheAccountAppEachTaskGroupStartsTheSdkScreen() {
        // With this set, starting an activity that nothing declares fails, so only the SDK's
        // declared screens can open.
        shadowOf(app).checkActivities(true);
        for (Object[] b : BRANDS) {
            // For task 102 the caller's extras pass through, getToken is added as true and
            // isShowSNSLogin is added as false.
            checkRoute(b, 102, x("app_id", "a1", "info", "Title"), SDK + "SDKLoginActivity",
                    "app_id", "a1", "getToken", true, "info", "Title", "isShowSNSLogin", false);
            // For task 105 the target receives isShowRegister false next to the caller's
            // show_register true, and no getToken extra.
            checkRoute(b, 105, x("tn_editerable", false, "tn", "13800000000", "show_register", true),
                    SDK + "SDKLoginActivity", "tn", "13800000000", "tn_editerable", false, "isShowRegister", false,
                    "show_register", true, "getToken", null);
            checkRoute(b, 210, x("app_id", "a1"), SDK + "SDKAuthorizationActivity", "app_id", "a1");
            checkRoute(b, 225, x("login_main_account", true), SDK + "SDKLoginingActivity",
                    "getToken", true, "login_main_account", true);
            checkRoute(b, 226, x("app_id", "a1", "account_appid", "a2"), SDK + "SDKAuthorizationActivity",
                    "app_id", "a1", "account_appid", "a2");
            checkRoute(b, 215, x("app_id", "a1"), SDK + "SDKAccountChangeActivity", "app_id", "a1");
            checkRoute(b, 217, x("app_id", "a1", "flag_show_when_locked", true), SDK + "SDKAccountChangeActivity",
                    "app_id", "a1", "flag_show_when_locked", true);
        }
    }

    @Test
    public void withTheAccountAppInstalledTheTasksStartItsScreens() {
        for (Object[] b : BRANDS) {
            String pkg = (String) b[1];
            // Installs the account app's service and declares its LoginActivity, which sends the
            // routes to the app's screens.
            AccountAppService.install(app, pkg);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                    new ComponentName(pkg, pkg + ".activity.LoginActivity"));
            checkRoute(b, 102, x(), pkg + ".activity.LoginActivity");
            // Here task 105 goes to the app's implicit login action and adds host as false.
            checkRoute(b, 105, x("tn_editerable", false, "tn", "13800000000"), pkg + ":" + pkg + ".loginactivity",
                    "tn", "13800000000", "host", false);
            checkRoute(b, 210, x("app_id", "a1"), pkg + ".activity.AuthorizationActivityNew", "app_id", "a1");
            // Task 210 depends on its extras: with app_id it opens AuthorizationActivityNew, and
            // with tn_editerable false it opens the login action with isShowRegister false.
            checkRoute(b, 210, x("tn_editerable", false), pkg + ":" + pkg + ".loginactivity", "isShowRegister", false);
            checkRoute(b, 226, x("tn_editerable", false), pkg + ":" + pkg + ".loginactivity", "isShowRegister", false);
            checkRoute(b, 217, x(), pkg + ".activity.AccountChangeActivity");
            checkRoute(b, 101, x(), pkg + ".activity.BindMobileActivity");
            // The target receives its own task extra of 7, not the caller's 224.
            checkRoute(b, 224, x(), pkg + ".activity.AuthenticationActivity", "task", 7);
            // LoginingActivity is declared only for the last check, where task 226 with
            // account_appid opens it.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                    new ComponentName(pkg, pkg + ".activity.LoginingActivity"));
            checkRoute(b, 226, x("account_appid", "a2"), pkg + ".activity.LoginingActivity", "account_appid", "a2");
        }
    }

    @Test
    public void aTargetThatCannotStartGives5001AndAnUnknownTaskNothing() {
        shadowOf(app).checkActivities(true);
        for (Object[] b : BRANDS) {
            // Setting b[2] to true forces the account app, so task 105 fails here as well while
            // the app is missing.
            for (Object[] c : new Object[][] {{101, x()}, {103, x("account", "13800000000")}, {224, x()},
                    {11002, x()}, {105, x(b[2], true)}}) {
                int task = (Integer) c[0];
                Recorder listener = new Recorder();
                GioneeAccount.GioneeAccountBaseListenerMap.put(task, listener);
                Activity assist = start(b[0], task, (Object[]) c[1]).get();
                // Each failure reaches the listener exactly once, as onResult with 5001.
                assertEquals(b[0] + " task " + task, Arrays.asList("onResult:5001"), listener.calls);
                assertTrue(assist.isFinishing());
            }
            Recorder listener = new Recorder();
            GioneeAccount.GioneeAccountBaseListenerMap.put(999, listener);
            // Task 999 has a listener but is unknown, and task -1 has none; both finish without
            // any call.
            assertTrue(start(b[0], 999).get().isFinishing());
            assertTrue(start(b[0], -1).get().isFinishing());
            assertEquals(Collections.emptyList(), listener.calls);
            // A listener stays in the map when its task is unknown.
            assertEquals(listener, GioneeAccount.GioneeAccountBaseListenerMap.get(999));
        }
    }
}
