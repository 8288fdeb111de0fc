/*
 * Wraps platform calls used by the account screens: opening web pages in a browser, checking
 * whether SMS can be sent, reading the active SIM subscriptions and cancelling notifications.
 * getSimList hands back subscriptions as plain Objects, and getSlotId, getSubId and getDisplayName
 * cast those objects back to SubscriptionInfo. Those three must therefore only receive entries
 * taken from getSimList. The SIM list and the radio state take their context from the application
 * singleton, not from a parameter.
 */
package com.obtatec.account.sdk.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.core.Utils;
import com.obtatec.account.sdk.core.constants.AccountConstants;
import com.obtatec.account.sdk.core.manager.NotificationMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * SIM and browser helpers on the public TelephonyManager and SubscriptionManager APIs. The SIM
 * entries of getSimList are SubscriptionInfo objects; a radio counts as on when the phone is not in
 * airplane mode.
 */
public class GnSDKCommonUtils {

    public static void openForgetPasswordWeb(Context context) {
        openBrowser(context, AccountConstants.URL.FORGET_PASSWORD_URL);
    }

    public static void openSmsDownRegisterView(Context context) {
        openBrowser(context, AccountConstants.URL.DOWN_SMS_REGISTER_URL);
    }

    private static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag lets the browser start from a context that is not an Activity; without
        // it, such a start fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** True when the device has no telephony or the app may not send SMS. */
    public static boolean canNotSendSms(Context context) {
        // Evaluation short-circuits: on a device without telephony the permission is never
        // checked.
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                || context.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED;
    }

    /** The number of SIM slots: 1 on a single-SIM phone, 2 on a dual-SIM one. */
    public static int getSimCount(TelephonyManager tm) {
        return tm.getActiveModemCount();
    }

    /** The active SIM cards as SubscriptionInfo; empty when there is none or it may not be read. */
    public static List<Object> getSimList() {
        List<Object> simList = new ArrayList<Object>();
        SubscriptionManager sm = (SubscriptionManager) GNAccountSDKApplication.getInstance().getContext()
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        try {
            // Without the phone-state permission this throws SecurityException, which is caught so
            // the method returns the empty list. The platform returns null when no SIM is active,
            // which is why the null check is needed.
            List<SubscriptionInfo> infos = sm.getActiveSubscriptionInfoList();
            if (infos != null) {
                simList.addAll(infos);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return simList;
    }

    public static int getSimState(TelephonyManager tm, int slotId) {
        return tm.getSimState(slotId);
    }

    public static int getSlotId(Object simInfo) {
        return ((SubscriptionInfo) simInfo).getSimSlotIndex();
    }

    public static long getSubId(Object simInfo) {
        return ((SubscriptionInfo) simInfo).getSubscriptionId();
    }

    public static boolean isRadioOnForSubscriber(long subId) {
        return isRadioOn();
    }

    public static boolean isRadioOn() {
        return !Utils.isAirplaneMode(GNAccountSDKApplication.getInstance().getContext());
    }

    public static int getIconRes(Object simInfo, Context context) {
        return android.R.drawable.sym_action_call;
    }

    public static String getDisplayName(Object simInfo) {
        // String.valueOf turns a null display name into the text "null" instead of returning null.
        return String.valueOf(((SubscriptionInfo) simInfo).getDisplayName());
    }

    public static void cancelAllNotification() {
        NotificationMgr.cancelAll();
    }
}
