/*
 * Runs the tasks that ask the account app's bound service, once with AccountAppService installed
 * and once with binding refused. All tasks report to one Recorder, and the whole ordered list of
 * calls is compared, so each task's callback and its position both matter.
 */
package com.obtatec.account.sdk.itf;

import android.app.Application;
import android.graphics.Bitmap;

import cc.qmmx.stubs.AccountAppService;

import com.obtatec.account.sdk.itf.task.getinfo.GetLastLoginedInfoTask;
import com.obtatec.account.sdk.itf.task.getinfo.GetUserIdTask;
import com.obtatec.account.sdk.itf.task.islogin.IsAccountLoginByAppidTask;
import com.obtatec.account.sdk.itf.task.potrait.BaseGetCurrentPortraitTask;
import com.obtatec.account.sdk.itf.task.profile.SetUserProfileTask;
import com.obtatec.account.sdk.itf.vo.Md;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.obtatec.account.sdk.itf.Recorder.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GioneeAccountTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theTasksAskTheAccountAppService() throws Exception {
        // The portrait is set before any task runs; the login of u1 for a1 happens after the first
        // task, so that task sees no login and the later ones do.
        AccountAppService.install(app, "com.obtatec.account");
        Bitmap photo = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        AccountAppService.setPortrait(photo);
        Recorder r = new Recorder();
        // Runs before the login, so it reports onUnLogin, while the same task after the login
        // reports onLogin.
        run(new IsAccountLoginByAppidTask(r, app), "a1");
        AccountAppService.login("u1", "a1");
        run(new GetLastLoginedInfoTask(r, app));
        run(new GetUserIdTask(r, app), "a1");
        run(new IsAccountLoginByAppidTask(r, app), "a1");
        run(new BaseGetCurrentPortraitTask(r, app));
        Md md = new Md();
        md.setNim("Nick");
        md.setGnd(1);
        // na and Nick are passed as arguments while md carries nim and gnd, and the service
        // receives all three, with gnd stored as the string 1.
        run(new SetUserProfileTask(r, app, md), "na", "Nick");
        assertEquals(Arrays.asList("onUnLogin", "onSuccess:u1", "onSucess:u1", "onLogin", "onComplete:bitmap",
                "onComplete:null"), r.calls);
        // The same bitmap object reaches the listener.
        assertSame(photo, r.bitmap);
        assertEquals("Nick", AccountAppService.profile().get("na"));
        assertEquals("Nick", AccountAppService.profile().get("nim"));
        assertEquals("1", AccountAppService.profile().get("gnd"));
    }

    @Test
    public void withoutTheAccountAppTheTasksThatCheckTheBindingFail() throws Exception {
        // as on a device without the account app, binding to its service fails
        shadowOf(app).declareActionUnbindable(IGNAccountInterface.class.getName());
        Recorder r = new Recorder();
        run(new GetLastLoginedInfoTask(r, app));
        run(new IsAccountLoginByAppidTask(r, app), "a1");
        run(new BaseGetCurrentPortraitTask(r, app));
        run(new com.evbeto.account.sdk.itf.task.getinfo.GetLastLoginedInfoTask(r, app));
        run(new com.evbeto.account.sdk.itf.task.islogin.IsAccountLoginByAppidTask(r, app), "a1");
        run(new com.evbeto.account.sdk.itf.task.potrait.BaseGetCurrentPortraitTask(r, app));
        // Only the portrait and user id tasks report onError:-1; the last-login task reports
        // onFail:null and the login check reports onUnLogin.
        run(new GetUserIdTask(r, app), "a1");
        run(new com.evbeto.account.sdk.itf.task.getinfo.GetUserIdTask(r, app), "a1");
        assertEquals(Arrays.asList("onFail:null", "onUnLogin", "onError:-1", "onFail:null", "onUnLogin", "onError:-1",
                "onError:-1", "onError:-1"), r.calls);
    }
}
