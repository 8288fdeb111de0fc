/*
 * Checks the account SDK's task classes against AccountAppService installed under the account
 * app's package. Every task reports through one shared Recorder, whose calls list gets one entry
 * per callback, in the order the tasks run. A second test sends the change-mobile broadcast and
 * checks that the listener stored under key 104 in SSUIAccount's static map receives the new
 * number.
 */
package com.evbeto.account.sdk.itf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import cc.qmmx.stubs.AccountAppService;

import com.evbeto.account.sdk.itf.task.getinfo.GetLastLoginedInfoTask;
import com.evbeto.account.sdk.itf.task.getinfo.GetUserIdTask;
import com.evbeto.account.sdk.itf.task.islogin.IsAccountLoginByAppidTask;
import com.evbeto.account.sdk.itf.task.potrait.BaseGetCurrentPortraitTask;
import com.evbeto.account.sdk.itf.task.profile.SetUserProfileTask;
import com.obtatec.account.sdk.itf.Recorder;
import com.obtatec.account.sdk.itf.vo.Md;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static com.obtatec.account.sdk.itf.Recorder.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SSUIAccountTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTasksAskTheAccountAppService() throws Exception {
        // The service is installed and logged in before any task runs, because every task below
        // reads its answer from it.
        AccountAppService.install(app, "com.evbeto.account");
        AccountAppService.login("u2", "a1");
        Bitmap photo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        AccountAppService.setPortrait(photo);
        Recorder r = new Recorder();
        run(new GetLastLoginedInfoTask(r, app));
        // Asking for appid a1, which was logged in with u2, gives onSucess:u2, spelled that way by
        // this task. Asking for a2 on the next line gives onUnLogin, because only a1 was logged
        // in.
        run(new GetUserIdTask(r, app), "a1");
        run(new IsAccountLoginByAppidTask(r, app), "a2");
        run(new BaseGetCurrentPortraitTask(r, app));
        Md md = new Md();
        md.setCsl("Paris");
        // The na/Nick pair and the Md's csl both reach the service's profile, as the last two
        // asserts check; this task reports onComplete with null.
        run(new SetUserProfileTask(r, app, md), "na", "Nick");
        assertEquals(Arrays.asList("onSuccess:u2", "onSucess:u2", "onUnLogin", "onComplete:bitmap", "onComplete:null"),
                r.calls);
        // assertSame requires the very Bitmap object set on the service, not an equal one.
        assertSame(photo, r.bitmap);
        assertEquals("Nick", AccountAppService.profile().get("na"));
        assertEquals("Paris", AccountAppService.profile().get("csl"));
    }

    @Test
    public void theChangeMobileBroadcastReachesTheListenerUnder104() {
        Recorder r = new Recorder();
        SSUIAccount.GioneeAccountBaseListenerMap.put(104, r);
        app.sendBroadcast(new Intent("com.obtatec.changeMobileSucess").putExtra("newPhoneNumber", "13900000000"));
        // The broadcast is delivered on the main looper, so the listener has only been called
        // after the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The map is cleared before the assert, so a failing assert cannot leave this listener in
        // the static map.
        SSUIAccount.GioneeAccountBaseListenerMap.clear();
        assertEquals(Collections.singletonList("onChange:13900000000"), r.calls);
    }
}
