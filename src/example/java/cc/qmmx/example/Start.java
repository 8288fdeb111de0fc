/*
 * Drives the SDK's login as a game would under Robolectric. A local account server gets one
 * account, a listener is stored under the task number, and AssistActivity is started with that
 * task. If AssistActivity starts a screen for result, the screen is built from its class name, the
 * phone number and password are typed, and a login button is pressed. The main looper is then run
 * until the screen finishes or 30 s pass. The screen's result is handed back to AssistActivity,
 * and whatever reaches the listener is printed.
 */
package cc.qmmx.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cc.qmmx.stubs.AccountAppService;
import cc.qmmx.stubs.AccountServer;

import com.obtatec.account.sdk.activity.AssistActivity;
import com.obtatec.account.sdk.itf.GioneeAccount;
import com.obtatec.account.sdk.itf.listener.GioneeAccountBaseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as a calling game would:
 * mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dtask=215 -Dtn=13800000000 -Dpassword=secret
 * (optional: -Dapp_id=...; -Daccountapp= with no value leaves out the account app's service stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Integer.parseInt throws NumberFormatException when -Dtask is not a number.
        int task = Integer.parseInt(System.getProperty("task", "215"));
        String tn = System.getProperty("tn", "13800000000");
        String password = System.getProperty("password", "secret");
        String appId = System.getProperty("app_id", "qmmx");
        Application app = RuntimeEnvironment.getApplication();

        System.out.println("account server: " + AccountServer.start());
        System.out.println("account " + tn + " is user " + AccountServer.addAccount(tn, password));
        String accountApp = System.getProperty("accountapp", "com.obtatec.account");
        // An empty -Daccountapp skips AccountAppService.install, so the run has no account app
        // service for the SDK to find.
        if (!accountApp.isEmpty()) {
            AccountAppService.install(app, accountApp);
        }
        // As on a device, a screen that no installed package has cannot be started.
        shadowOf(app).checkActivities(true);

        // The anonymous listener can only write to a final local, so an array carries resultCode
        // in slot 0 and the Intent in slot 1. Slot 0 stays null if onResult never runs, and that
        // is how the end of the test tells that nothing arrived.
        final Object[] result = new Object[2];
        // The listener must be in the map under this task number before AssistActivity is set up,
        // because the activity receives the same number as its "task" extra.
        GioneeAccount.GioneeAccountBaseListenerMap.put(task, new GioneeAccountBaseListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                result[0] = resultCode;
                result[1] = data;
            }
        });

        Intent intent = new Intent(app, AssistActivity.class).putExtra("task", task).putExtra("app_id", appId);
        ActivityController<AssistActivity> assist = Robolectric.buildActivity(AssistActivity.class, intent).setup();
        // This is null when AssistActivity started no screen for result; the test then goes
        // straight to idling the looper and reading the listener's slots.
        IntentForResult started = shadowOf(assist.get()).getNextStartedActivityForResult();
        if (started != null) {
            System.out.println("screen: " + started.intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(cls, started.intent).setup().get();
            type(screen, "tn_edittext_actv", tn);
            type(screen, "password_edittext", password);
            // Either layout may be in use; only the first of these buttons that is present and
            // shown is pressed, and only once.
            for (String button : new String[] {"fill_width_login_button", "login_button"}) {
                View view = find(screen, button);
                if (view != null && view.isShown()) {
                    System.out.println("press " + button);
                    view.performClick();
                    break;
                }
            }
            // Idles the main looper every 50 ms so posted work and handler replies run, stopping
            // once the screen calls finish or when 30000 ms have passed.
            long end = System.currentTimeMillis() + 30000;
            while (!screen.isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // A screen that never finished has no result to pass back, so the test returns without
            // reading the listener.
            if (!screen.isFinishing()) {
                System.out.println("the screen is still open after 30 s");
                return;
            }
            // The screen's result code and Intent are delivered to AssistActivity as the result
            // for the intent it started; the idle that follows lets that result travel on to the
            // listener.
            shadowOf(assist.get()).receiveResult(started.intent, shadowOf(screen).getResultCode(),
                    shadowOf(screen).getResultIntent());
        }
        // Idling once more runs anything AssistActivity posted, whether or not a screen was shown,
        // before the listener's slots are read.
        shadowOf(Looper.getMainLooper()).idle();
        if (result[0] == null) {
            System.out.println("nothing reached the listener");
        } else {
            Intent data = (Intent) result[1];
            // result[0] holds a boxed Object, so equals compares it with RESULT_OK by value rather
            // than by reference.
            System.out.println("resultCode=" + result[0] + (Integer.valueOf(Activity.RESULT_OK).equals(result[0]) ? " (RESULT_OK)" : ""));
            // The nested conditions give null when there is no Intent or no extras, instead of
            // throwing.
            System.out.println("accountStatus=" + (data == null ? null : data.getExtras() == null ? null : data.getExtras().get("accountStatus")));
        }
    }

    /**
     * getIdentifier returns 0 when the screen's package has no id with that name, so an unknown
     * name gives null rather than a findViewById(0) lookup.
     */
    private static View find(Activity screen, String name) {
        int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
        return id == 0 ? null : screen.findViewById(id);
    }

    /**
     * Types only into a view that is a TextView and is both shown and enabled; a layout without
     * that field is passed over without output.
     */
    private static void type(Activity screen, String name, String text) {
        View view = find(screen, name);
        if (view instanceof TextView && view.isShown() && view.isEnabled()) {
            System.out.println("type " + name + ": " + text);
            ((TextView) view).setText(text);
        }
    }
}
