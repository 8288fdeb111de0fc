/*
 * Calls CommandManager's request methods directly, each with a handler name and an HttpParVo, and
 * reads the replies for that name through Replies, as a screen would. Checks what a login leaves
 * in the DAO and in GNAccountSDKApplication, token requests with right and wrong keys, the
 * verification code after wrong passwords, and auto login with a bad pass key.
 */
package com.obtatec.account.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import cc.qmmx.stubs.AccountServer;

import com.obtatec.account.sdk.core.AccountStatus;
import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.db.DaoFactory;
import com.obtatec.account.sdk.core.utils.PassKeyUtil;
import com.obtatec.account.sdk.core.utils.ResourceUtil;
import com.obtatec.account.sdk.core.vo.httpParVo.RefreshGVCHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.base64Verify.GSPLoginHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.GSPAutoLoginHttpParVo;
import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.GetTokenHttpParVo;
import com.obtatec.account.sdk.itf.vo.AccountInfoMainRowEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {
    private final GNAccountSDKApplication app = GNAccountSDKApplication.getInstance();

    private String text(String name) {
        return app.getString(ResourceUtil.getStringId(name));
    }

    @Test
    public void loginStoresTheAccountAndATokenFollows() throws Exception {
        String u = AccountServer.addAccount("13700000001", "pw");
        Replies replies = new Replies("screen");
        // The null and empty arguments hold the vid and code, which a first login sends without;
        // the later call that passes a vid and a code shows their positions.
        CommandManager.gspLogin("screen", new GSPLoginHttpParVo("APP1", null, "vtext", "", "pw", "13700000001", "c1"));
        assertEquals(110, replies.next().what);
        AccountInfoMainRowEntity account = DaoFactory.getAccountInfoMainDao().getAccountHostInfoByTn("13700000001");
        assertEquals(u, account.getU());
        // A plain login stores the account under host 0 and a player row for APP1.
        assertEquals(0, account.getHost().intValue());
        assertEquals(u, DaoFactory.getAccountInfoMainDao().getLastPlayerInfo("APP1").getU());
        assertEquals(u, app.getUser_id());
        assertEquals(account.getPk(), app.getPass_key());
        assertEquals(AccountStatus.LOGIN, app.getStatus());

        // The stored pk goes through PassKeyUtil.decodePasskey before it is passed to getToken.
        CommandManager.getToken("screen", new GetTokenHttpParVo("APP1", u, PassKeyUtil.decodePasskey(account.getPk())));
        Message token = replies.next();
        assertEquals(120, token.what);
        // The token reply carries a JSON string whose a field echoes APP1.
        assertEquals("APP1", new JSONObject(token.getData().getString("token")).getString("a"));
        CommandManager.getToken("screen", new GetTokenHttpParVo("APP1", u, "wrong"));
        // A wrong key gives what 10 instead of 120.
        assertEquals(10, replies.next().what);
    }

    @Test
    public void wrongPasswordsLeadToAVerificationCode() throws Exception {
        AccountServer.addAccount("13700000002", "pw");
        Replies replies = new Replies("screen");
        for (int i = 0; i < 3; i++) {
            CommandManager.gspLogin("screen", new GSPLoginHttpParVo("APP1", null, "vtext", "", "bad", "13700000002", "c1"));
            Bundle reply = replies.next().getData();
            assertEquals(1011, reply.getInt("r"));
            assertEquals(text("gn_account_error_account_or_pwd"), reply.getString("info"));
            // Only the third failure, i = 2, adds vmt; the first two replies lack it.
            assertEquals(i == 2, reply.containsKey("vmt"));
        }
        // Once a code is required, the right password without one is refused with what 10 and the
        // auth-code message, and vmt comes again.
        CommandManager.gspLogin("screen", new GSPLoginHttpParVo("APP1", null, "vtext", "", "pw", "13700000002", "c1"));
        Message noCode = replies.next();
        assertEquals(10, noCode.what);
        assertEquals(text("gn_account_error_auth_code"), noCode.getData().getString("info"));
        assertTrue(noCode.getData().containsKey("vmt"));

        // refreshGVC with the same vtext returns a vid with what 180. Sending that vid with
        // AccountServer's latest code lets the right password through with 110.
        CommandManager.refreshGVC("screen", new RefreshGVCHttpParVo("vtext"));
        Message gvc = replies.next();
        assertEquals(180, gvc.what);
        CommandManager.gspLogin("screen", new GSPLoginHttpParVo("APP1", gvc.getData().getString("vid"), "vtext",
                AccountServer.lastGvcCode(), "pw", "13700000002", "c1"));
        assertEquals(110, replies.next().what);
    }

    @Test
    public void autoLoginWithAWrongPassKeyFails() throws Exception {
        String u = AccountServer.addAccount("13700000003", "pw");
        Replies replies = new Replies("screen");
        // The u exists but the pass key is wrong, so auto login fails with what 20, along with r
        // 1011 and the same message as a wrong password.
        CommandManager.gspAutoLogin("screen", new GSPAutoLoginHttpParVo("APP2", u, "wrong", "c1"));
        Message failure = replies.next();
        assertEquals(20, failure.what);
        assertEquals(1011, failure.getData().getInt("r"));
        assertEquals(text("gn_account_error_account_or_pwd"), failure.getData().getString("info"));
    }
}
