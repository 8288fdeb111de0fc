package com.zaltavia.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    
    public static NetworkType getNetworkTypeBySubtype(final int networkSubtype) {
        NetworkType networkType;
        switch (networkSubtype) {
            case 13: {
                networkType = NetworkType.FOUR_G;
                break;
            }
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15: {
                networkType = NetworkType.THREE_G;
                break;
            }
            case 4:
            case 7:
            case 11:
            case 2:
            case 1: {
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
        return networkType == 0;
    }
    
    private static boolean isWifiType(final int networkType) {
        return networkType == 1 || networkType == 6;
    }
    
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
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
        return getActiveNetworkTypeId(context) == 0;
    }
    
    public static boolean isWifiConnected(final Context context) {
        return getActiveNetworkTypeId(context) == 1;
    }
    
    private static NetworkInfo getActiveNetworkInfo(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
        return cm.getActiveNetworkInfo();
    }
    
    private static int getActiveNetworkTypeId(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            final int type = info.getType();
            if (type == 0) {
                return 0;
            }
            if (type == 1) {
                return 1;
            }
        }
        return -1;
    }
}
