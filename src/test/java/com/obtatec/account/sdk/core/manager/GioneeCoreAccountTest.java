package com.obtatec.account.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import cc.qmmx.stubs.AccountServer;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.GioneeCoreAccount;
import com.obtatec.account.sdk.core.utils.PassKeyUtil;
import com.obtatec.account.sdk.itf.vo.Md;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GioneeCoreAccountTest {

    @Test
    public void refreshGvcGivesAPictureAndItsId() throws Exception {
        AccountServer.start();
        Bundle gvc = GioneeCoreAccount.getInstance().RefreshGvc();
        byte[] png = Base64.decode(gvc.getString("vda"), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        assertNotNull(gvc.getString("vid"));
    }

    @Test
    public void setUserPropertiesSaysWhetherTheServerTookIt() throws Exception {
        AccountServer.addAccount("13700000021", "pw");
        assertEquals(110, Replies.login("13700000021", "pw"));
        Md md = new Md();
        md.setNim("nick");
        md.setGnd(1);
        assertTrue(GioneeCoreAccount.getInstance().SetUserProperties("nim", "nick", md));

        GNAccountSDKApplication.getInstance().setPass_key(PassKeyUtil.encodePasskey("wrong"));
        assertFalse(GioneeCoreAccount.getInstance().SetUserProperties("nim", "nick", md));
    }
}
