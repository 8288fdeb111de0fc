/*
 * A started service with no binding. onStartCommand starts a worker thread for a registration only
 * when none is running, guarded by the static volatile sRegistering. register sends the code by
 * SMS and polls up to 30 times at 2 s, then reports through CommandManager.sendMessage to the
 * activity name taken from the Intent. The flag is the only shared state: clearing it stops the
 * poll loop and suppresses the final message.
 */
package com.obtatec.account.sdk.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.obtatec.account.sdk.core.manager.CommandManager;
import com.obtatec.account.sdk.core.manager.NotificationMgr;
import com.obtatec.account.sdk.core.utils.PassKeyUtil;
import com.obtatec.account.sdk.core.vo.httpParVo.GetOneKeyRegisterResultHttpParVo;
import com.obtatec.account.sdk.itf.utils.LogUtil;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Runs the one-key registration that CommandManager.oneKeyRegister hands it ("task" 10): an SMS
 * with a one-time code from the chosen SIM to the gateway number, message 101, then the result
 * is polled by that code and answered with 100 (tn, password) or 0 (r, and u and pk when the
 * number already has an account). "task" 20, sent after a login, ends a running registration.
 */
public class AccountService extends Service {
    private static final String TAG = "AccountService";
    public static final int TASK_ONE_KEY_REGISTER = 10;
    private static final int TASK_END_REGISTER = 20;
    // The server's answer while the SMS has not reached it.
    private static final int RESULT_NOT_YET = 1102;
    private static final int POLL_TIMES = 30;
    private static final long POLL_INTERVAL = 2000;
    /**
     * Set by the start command and cleared either by register when it reports or by task 20. The
     * worker thread reads it in the poll loop and at the final check, which is why it is volatile.
     */
    private static volatile boolean sRegistering;

    public static boolean isRegistering() {
        return sRegistering;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default of 0 matches neither task, so an Intent without "task" only returns
        // START_NOT_STICKY.
        int task = intent.getIntExtra("task", 0);
        // A second task 10 during a running registration is ignored. The flag is set here on the
        // main thread before the worker is started.
        if (task == TASK_ONE_KEY_REGISTER && !sRegistering) {
            sRegistering = true;
            final String activityName = intent.getStringExtra("activityName");
            final int simSlotId = intent.getIntExtra("simSlotId", 0);
            final GetOneKeyRegisterResultHttpParVo vo = (GetOneKeyRegisterResultHttpParVo) intent
                    .getSerializableExtra("httpParVo");
            // The SMS send and the sleeps run off the main thread. stopSelf runs once register
            // returns, whether it reported a result or was ended.
            new Thread() {
                @Override
                public void run() {
                    register(activityName, simSlotId, vo);
                    stopSelf();
                }
            }.start();
        } else if (task == TASK_END_REGISTER) {
            // Clearing the flag makes the poll loop exit at its next check, and register then
            // returns without sending any message.
            sRegistering = false;
            NotificationMgr.cancelAll();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void register(String activityName, int simSlotId, GetOneKeyRegisterResultHttpParVo vo) {
        // Starting at 1102 keeps the loop polling until a reply carries another r. If the send or
        // every post fails, r stays 1102 and the final message carries that code.
        int r = RESULT_NOT_YET;
        JSONObject reply = null;
        try {
            // A random UUID with its dashes removed, 32 hex characters, is both the SMS text and
            // the code the polled request carries.
            String code = UUID.randomUUID().toString().replace("-", "");
            vo.setCode(code);
            SmsManager.getSmsManagerForSubscriptionId(getSubId(simSlotId)).sendTextMessage(
                    AccountConstants.ONE_KEY_REGISTER_SMS_NUMBER, null, code, null, null);
            // Message 101 is sent only after sendTextMessage returns without throwing; a failed
            // send skips the polls and goes straight to the result.
            CommandManager.sendMessage(activityName, 101, new Bundle());
            // At most 30 polls 2000 ms apart, about 60 s in all. The loop ends early when task 20
            // clears the flag or when r leaves 1102.
            for (int i = 0; i < POLL_TIMES && sRegistering && r == RESULT_NOT_YET; i++) {
                Thread.sleep(POLL_INTERVAL);
                try {
                    reply = CommandManager.post(vo);
                    // A reply without r counts as 0. A failed post leaves r unchanged, so the loop
                    // tries again on its next turn.
                    r = reply.optInt("r", 0);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (!sRegistering) {
            LogUtil.i(TAG, "registration ended");
            return;
        }
        sRegistering = false;
        Bundle bundle = new Bundle();
        // r can be 0 only after a reply was parsed, so reply is not null in this branch.
        if (r == 0) {
            bundle.putInt("notificationMessage", 0);
            bundle.putString("tn", reply.optString("tn"));
            bundle.putString("password", reply.optString("p"));
            CommandManager.sendMessage(activityName, 100, bundle);
        } else {
            bundle.putInt("r", r);
            // u and pk are added only when a reply arrived and it has u, and pk goes through
            // PassKeyUtil.encodePasskey first.
            if (reply != null && reply.has("u")) {
                bundle.putString("u", reply.optString("u"));
                bundle.putString("pk", PassKeyUtil.encodePasskey(reply.optString("pk")));
            }
            CommandManager.sendMessage(activityName, 0, bundle);
        }
    }

    /**
     * The subscription of the SIM in that slot, or the default SMS subscription when the slot has
     * none.
     */
    private int getSubId(int simSlotId) {
        SubscriptionManager manager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        SubscriptionInfo info = manager.getActiveSubscriptionInfoForSimSlotIndex(simSlotId);
        return info != null ? info.getSubscriptionId() : SmsManager.getDefaultSmsSubscriptionId();
    }
}
