/*
 * Tests the one-key registration that AccountService runs. CommandManager.oneKeyRegister requests
 * the service, and the test builds it from the recorded intent. The service sends an SMS through
 * the chosen slot's subscription and acts on AccountServer's answer. Messages for the handler name
 * "register" are read in order through Replies. Each test starts with two subscriptions, ids 11
 * and 22, in slots 0 and 1.
 */
package com.obtatec.account.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import cc.qmmx.stubs.AccountServer;

import com.obtatec.account.sdk.core.AccountService;
import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.obtatec.account.sdk.core.vo.httpParVo.GetOneKeyRegisterResultHttpParVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Replies replies;

    @Before
    public void twoSims() {
        replies = new Replies("register");
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                .setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(11).setSimSlotIndex(0)
                        .buildSubscriptionInfo(), SubscriptionInfoBuilder.newBuilder().setId(22).setSimSlotIndex(1)
                        .buildSubscriptionInfo());
    }

    /** Starts a registration from SIM slot 1 as the screen does; returns the service running it. */
    private AccountService register() throws Exception {
        // Slot 1 is passed, so the SMS should leave through subscription 22. The call only records
        // a service start, which the next line runs.
        CommandManager.oneKeyRegister("register", 1, new GetOneKeyRegisterResultHttpParVo("", true));
        AccountService service = Robolectric.buildService(AccountService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        assertTrue(AccountService.isRegistering());
        // register() requires 101 as the first message, before any answer to the SMS.
        assertEquals(101, replies.next().what);
        return service;
    }

    /** The SMS that slot 1's subscription sent to the gateway; returns its text. */
    private String sentSms() {
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(22))
                .getLastSentTextMessageParams();
        // The destination must be the fixed ONE_KEY_REGISTER_SMS_NUMBER; the text is returned for
        // AccountServer to receive.
        assertEquals(AccountConstants.ONE_KEY_REGISTER_SMS_NUMBER, sms.getDestinationAddress());
        return sms.getText();
    }

    @Test
    public void registeringANumberThatHasAnAccountGivesThatAccount() throws Exception {
        String u = AccountServer.addAccount("13790000001", "pw");
        // Logging in first (110) sets the application's pass key, which the registration reply
        // must then carry as pk.
        assertEquals(110, Replies.login("13790000001", "pw"));
        register();
        AccountServer.deliverSms("13790000001", sentSms());
        Message exists = replies.next();
        // The number already has an account, so the reply has what 0 and r 1100, with that
        // account's u and pk, and the registration is over.
        assertEquals(0, exists.what);
        assertEquals(1100, exists.getData().getInt("r"));
        assertEquals(u, exists.getData().getString("u"));
        assertEquals(GNAccountSDKApplication.getInstance().getPass_key(), exists.getData().getString("pk"));
        assertFalse(AccountService.isRegistering());
    }

    @Test
    public void task20EndsARunningRegistration() throws Exception {
        AccountService service = register();
        // Task 20 runs in a second service instance with start id 2, while the first instance
        // still holds the registration.
        Intent end = new Intent(app, AccountService.class).putExtra("task", 20);
        Robolectric.buildService(AccountService.class, end).create().startCommand(0, 2);
        assertFalse(AccountService.isRegistering());
        // The SMS still reaches AccountServer after the end, so an answer does arrive, yet no
        // message may reach the screen.
        AccountServer.deliverSms("13790000002", sentSms());
        // The registration's thread stops its service when it ends; by then nothing reached the screen.
        long deadline = System.currentTimeMillis() + 60000;
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Idling delivers anything still pending on the main looper before the emptiness check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.messages.isEmpty());
    }
}
