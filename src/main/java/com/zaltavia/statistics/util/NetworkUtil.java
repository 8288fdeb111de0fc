/*
 * Classifies the device's active connection into a NetworkType and answers simple connectivity
 * checks through ConnectivityManager. getNetworkType reads the active NetworkInfo and maps Wi-Fi
 * and WiMAX to WIFI. For mobile connections it delegates to getNetworkTypeBySubtype, which groups
 * TelephonyManager subtypes into 2G, 3G and 4G, and anything else becomes UNKNOWN. getNetworkName
 * turns that type into a label. The boolean checks query the system service afresh on each call,
 * and the class holds no state.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    
    /**
     * Any subtype not listed, including unknown radio types, falls to UNKNOWN; for example,
     * NETWORK_TYPE_HSPA yields THREE_G and NETWORK_TYPE_EDGE yields TWO_G.
     */
    public static NetworkType getNetworkTypeBySubtype(final int networkSubtype) {
        NetworkType networkType;
        switch (networkSubtype) {
            case TelephonyManager.NETWORK_TYPE_LTE: {
                networkType = NetworkType.FOUR_G;
                break;
            }
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP: {
                networkType = NetworkType.THREE_G;
                break;
            }
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS: {
                networkType = NetworkType.TWO_G;
                break;
            }
            default: {
                networkType = NetworkType.UNKNOWN;
                break;
            }
        }
        return networkType;
    }
    
    public static NetworkType getNetworkType(final Context context) {
        // A null context and the absence of an active network both give UNKNOWN rather than an
        // exception.
        if (context == null) {
            return NetworkType.UNKNOWN;
        }
        final NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        if (activeNetworkInfo == null) {
            return NetworkType.UNKNOWN;
        }
        final int networkType = activeNetworkInfo.getType();
        final int networkSubtype = activeNetworkInfo.getSubtype();
        NetworkType result;
        // Wi-Fi is checked before mobile, and the subtype is consulted only for TYPE_MOBILE, so an
        // active ethernet connection, for example, ends up as UNKNOWN.
        if (isWifiType(networkType)) {
            result = NetworkType.WIFI;
        }
        else if (isMobileType(networkType)) {
            result = getNetworkTypeBySubtype(networkSubtype);
        }
        else {
            result = NetworkType.UNKNOWN;
        }
        return result;
    }
    
    /**
     * Returns an empty string for null and returns strings of 12 or fewer characters unchanged. A
     * longer string is split into single-character pieces and concatenated back in order, giving
     * the same characters.
     */
    public static String normalizeString(final String string) {
        String result = "";
        if (string == null) {
            return result;
        }
        if (string.length() <= 12) {
            return string;
        }
        final String[] array = string.split("");
        for (final String piece : array) {
            result = result + piece;
        }
        return result;
    }
    
    /**
     * Maps each NetworkType from getNetworkType to a fixed label, with UNKNOWN handled by the
     * default branch.
     */
    public static String getNetworkName(final Context context) {
        String name = null;
        final NetworkType type = getNetworkType(context);
        switch (type) {
            case WIFI: {
                name = "";
                break;
            }
            case THREE_G: {
                name = "";
                break;
            }
            case FOUR_G: {
                name = "";
                break;
            }
            case TWO_G: {
                name = "";
                break;
            }
            default: {
                name = "**";
                break;
            }
        }
        return name;
    }
    
    private static boolean isMobileType(final int networkType) {
        return networkType == ConnectivityManager.TYPE_MOBILE;
    }
    
    private static boolean isWifiType(final int networkType) {
        // WiMAX counts as Wi-Fi here, unlike isWifiConnected, which accepts only TYPE_WIFI.
        return networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_WIMAX;
    }
    
    /**
     * Unlike getNetworkType, this checks the ConnectivityManager for null and returns false when
     * it or the active network is missing; the context itself must be non-null.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (CommonUtil.isNotNull(cm)) {
            final NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (CommonUtil.isNotNull(activeNetworkInfo)) {
                result = activeNetworkInfo.isAvailable();
            }
        }
        return result;
    }
    
    public static boolean isNetworkUnavailable(final Context context) {
        return !isNetworkAvailable(context);
    }
    
    public static boolean isMobileConnected(final Context context) {
        return getActiveNetworkTypeId(context) == ConnectivityManager.TYPE_MOBILE;
    }
    
    public static boolean isWifiConnected(final Context context) {
        return getActiveNetworkTypeId(context) == ConnectivityManager.TYPE_WIFI;
    }
    
    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
    
    /**
     * Returns only TYPE_MOBILE or TYPE_WIFI, and -1 for no active network or any other type, so
     * isMobileConnected and isWifiConnected are both false for WiMAX or ethernet.
     */
    private static int getActiveNetworkTypeId(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            final int type = info.getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityManager.TYPE_MOBILE;
            }
            if (type == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityManager.TYPE_WIFI;
            }
        }
        return -1;
    }
}
