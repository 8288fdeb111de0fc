/*
 * Static helpers for the statistics code: device identity (device id, Android id, SIM values from
 * telephony and system properties), a user-agent string, day and second arithmetic, and the text
 * encoding applied to stored event fields. loadDeviceId caches the device id during
 * ZaltaViaAgent.init, so records filled before that carry the default. Encoding runs in a fixed
 * order: newline to tab, comma to "#*##", then pattern removal that spares tabs. truncateString
 * and mapToEncodedJson both end in that encoding.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltavia.statistics.ZaltaViaAgent;
import com.zaltavia.statistics.core.event.BaseEventInfo;

import java.io.Closeable;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonUtil {
    /**
     * Starts as the default and is replaced by loadDeviceId only with a non-empty value, so it
     * never becomes empty.
     */
    private static String deviceId = "000000000000000";
    
    public static TelephonyManager getTelephonyManager(final Context context) {
        return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    /**
     * MTK is checked before QC, so with both PhoneProperties flags set the result is MTK_MULTISIM;
     * with neither it is SINGLE_SIM.
     */
    public static SimMode getSimType() {
        SimMode simType;
        if (PhoneProperties.isMtkMultiSim) {
            simType = SimMode.MTK_MULTISIM;
        }
        else if (PhoneProperties.isQcMultiSim) {
            simType = SimMode.QC_MULTISIM;
        }
        else {
            simType = SimMode.SINGLE_SIM;
        }
        return simType;
    }
    
    public static String getSimSerial(final int simIndex) {
        return getSimInfoBySlot(simIndex);
    }
    
    /**
     * Asks a class found by name through reflection for the string; invoke ignores the receiver
     * for a static method. Any exception, including a missing class or method, switches to
     * building the string from system properties, defaults and the locale.
     */
    public static String getUserAgent(final String appId) {
        String uaString;
        try {
            final Class<?> cls = Class.forName("com.amigo.utils.ProductConfiguration");
            final Method method = cls.getMethod("getUAString", String.class);
            uaString = (String)method.invoke(cls, appId);
        }
        catch (Exception e1) {
            final String brand = SystemProperties.get("ro.product.brand", "ExampleBrand");
            final String model = SystemProperties.get("ro.product.model", "Phone");
            final String extModel = SystemProperties.get("ro.gn.extmodel", "Phone");
            final String version = getRomVersion();
            final String language = Locale.getDefault().getLanguage();
            final String country = Locale.getDefault().getCountry().toLowerCase(Locale.CHINESE);
            final String encodeId = StringUtil.encode(appId);
            // The encoded app id is followed directly by getRomVersion's result, with no
            // separator.
            final String resultUserAgent = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + language + "-" + country + ";" + brand + "-" + model + "/" + extModel + " Build/IMM76D) AppleWebKit534.30(KHTML,like Gecko)Version/4.0 Mobile Safari/534.30 Id/" + encodeId + "" + version;
            Logger.log("uaString", "uaString=" + resultUserAgent);
            uaString = resultUserAgent;
        }
        return uaString;
    }
    
    /**
     * Shifts each instant by the default zone's offset at that instant, then compares whole days
     * since the epoch. At UTC+8 (offset 28,800,000 ms), 15:00 and 16:00 UTC on one UTC day become
     * 23:00 and 00:00 local, so they fall on days n and n+1 and the result is false.
     */
    public static boolean isSameDay(final long lastStartTime) {
        final long currentTime = System.currentTimeMillis();
        final long daysOfLast = (lastStartTime + TimeZone.getDefault().getOffset(lastStartTime)) / 86400000L;
        final long daysOfCurrent = (currentTime + TimeZone.getDefault().getOffset(currentTime)) / 86400000L;
        return daysOfLast == daysOfCurrent;
    }
    
    /**
     * Null or empty gives "". Otherwise the text is cut to maxLength before encoding, so the
     * result can be longer than the limit: "a,bcd" with 3 becomes "a,b", and the comma step alone
     * turns that into six characters, "a#*##b".
     */
    public static String truncateString(final String src, final int maxLength) {
        if (isEmptyString(src)) {
            return "";
        }
        final String result = (src.length() > maxLength) ? src.substring(0, maxLength) : src;
        return encodeString(result);
    }
    
    public static boolean isEmptyString(final CharSequence str) {
        return TextUtils.isEmpty(str);
    }
    
    public static boolean isNotEmptyString(final CharSequence str) {
        return !TextUtils.isEmpty(str);
    }
    
    public static boolean isNull(final Object object) {
        return object == null;
    }
    
    public static boolean isNotNull(final Object object) {
        return !isNull(object);
    }
    
    /**
     * Fills three of the four base columns; the session id is left for the caller.
     */
    public static void fillBaseInfo(final BaseEventInfo info, final Context context) {
        info.setNetwork(NetworkUtil.getNetworkName(context));
        info.setDeviceId(getDeviceIdOrDefault());
        info.setAndroidId(getAndroidId(context));
    }
    
    public static boolean containsComma(final String str) {
        if (str.contains(",")) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the index-th comma field, "" past the end, and the whole source when it has no
     * comma. Example: "a,b,c" with 1 gives "b"; "a,b," with 2 gives "" because split drops
     * trailing empty fields.
     */
    public static String splitAndGet(final String source, final int index) {
        if (isEmptyString(source)) {
            return "";
        }
        if (containsComma(source)) {
            final String[] split = source.split(",");
            if (split != null && split.length >= index + 1) {
                return split[index];
            }
            return "";
        }
        else {
            return source;
        }
    }
    
    public static int getPhoneType(final Context context) {
        return getTelephonyManager(context).getPhoneType();
    }
    
    /**
     * Truncates toward zero, so 1999 gives 1 and -1500 gives -1; the int cast wraps for results
     * outside int range.
     */
    public static int toSeconds(final long millisecond) {
        return (int)(millisecond / 1000L);
    }
    
    /**
     * Skips a null array and null entries; an exception from one close is printed and the
     * remaining ones are still closed.
     */
    public static void closeQuietly(final Closeable... closeables) {
        if (isNull(closeables)) {
            return;
        }
        for (final Closeable closeable : closeables) {
            try {
                if (isNull(closeable)) {
                    continue;
                }
                closeable.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Prints the full trace, causes included, into a string buffer and flushes it before the text
     * is read.
     */
    public static String getStackTraceString(final Throwable tr) {
        PrintWriter pWriter = null;
        StringWriter sWriter = null;
        try {
            sWriter = new StringWriter();
            pWriter = new PrintWriter(sWriter);
            tr.printStackTrace(pWriter);
            pWriter.flush();
            return sWriter.toString();
        }
        finally {
            closeQuietly(pWriter);
            closeQuietly(sWriter);
        }
    }
    
    /**
     * Applies the three steps in order and returns the value as changed so far if one throws; a
     * null value fails at the first step and null is returned. Newlines become tabs before the
     * removal step, which skips tabs, so line breaks survive as tabs.
     */
    public static String encodeString(String value) {
        try {
            value = value.replaceAll("\n", "\t");
            value = value.replaceAll(",", "#*##");
            value = removeInvalidChars(value);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
    
    /**
     * Start of the first non-empty match in input, or 0 when there is none; getRomVersion drops
     * the prefix before it.
     */
    public static int indexOfFirstMatch(final String input) {
        final Matcher matcher = Pattern.compile("").matcher(input);
        int result = 0;
        if (matcher.find() && !"".equals(matcher.group())) {
            result = matcher.start();
        }
        return result;
    }
    
    /**
     * With several SIMs reported (a comma in the property), the slot's field is returned.
     * Otherwise slots 0 and 1 read separate properties, and any other index gives "".
     */
    public static String getSimSubscriberId(final int simIndex) {
        if (hasMultipleSims()) {
            return getSimInfoBySlot(simIndex);
        }
        String simSubscriberId = "";
        if (simIndex == 0) {
            simSubscriberId = PhoneProperties.getProperty("");
        }
        else if (simIndex == 1) {
            simSubscriberId = PhoneProperties.getSecondProperty("");
        }
        return simSubscriberId;
    }
    
    private static String getSimInfoBySlot(final int simIndex) {
        return splitAndGet(PhoneProperties.getProperty(""), simIndex);
    }
    
    public static String getAndroidId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * A null map gives "". At most 30 entries are copied, in the map's iteration order, which a
     * HashMap does not fix. Keys are cut to 32 characters and each value's toString to 256, each
     * then encoded, and a null value becomes "". When two keys are equal after truncation, the one
     * copied later replaces the earlier. The JSON text is encoded again, so the commas between
     * pairs become "#*##" as well: {"a":"1","b":"2"} is stored as {"a":"1"#*##"b":"2"}.
     */
    public static String mapToEncodedJson(final Map<String, Object> source) {
        if (source == null) {
            return "";
        }
        final Map<String, String> map = new HashMap<String, String>();
        final Set<String> keys = source.keySet();
        int index = 0;
        for (final String key : keys) {
            // The check runs before each copy, so a map with more than 30 keys keeps exactly 30.
            if (index == 30) {
                break;
            }
            final String newKey = truncateString(key, 32);
            final Object value = source.get(key);
            final String newValue = (value == null) ? "" : truncateString(value.toString(), 256);
            map.put(newKey, newValue);
            ++index;
        }
        final JSONObject jsonObject = new JSONObject(map);
        return encodeString(jsonObject.toString());
    }
    
    // Removes every match of the pattern from the text, except tabs.
    private static String removeInvalidChars(String str) {
        final Pattern pattern = Pattern.compile("");
        final Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            final String group = matcher.group();
            if ("\t".equals(group)) {
                continue;
            }
            str = str.replaceAll(group, "");
        }
        return str;
    }
    
    /**
     * Called from ZaltaViaAgent.init. A missing telephony service, an empty id or any exception,
     * such as a SecurityException when phone-state permission is denied, keeps the current value.
     */
    public static void loadDeviceId(final Context context) {
        final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return;
        }
        try {
            final String value = tm.getDeviceId();
            if (isEmptyString(value)) {
                return;
            }
            deviceId = value;
        }
        catch (Exception ex) {}
    }
    
    public static String getDeviceIdOrDefault() {
        if (isNotEmptyString(deviceId)) {
            return deviceId;
        }
        return "000000000000000";
    }
    
    /**
     * Kills the process through Process.killProcess, then calls System.exit with status 10 if the
     * process is still running.
     */
    public static void killProcess() {
        Process.killProcess(Process.myPid());
        System.exit(10);
    }
    
    public static boolean isTestEnvironment() {
        final String path = PathConfig.getTestPath() + "";
        if (new File(path).exists()) {
            Logger.log("Utils", "isTestEnvironment");
            return true;
        }
        return false;
    }
    
    /**
     * Reads slot 0 according to SIM mode: the default branch covers SINGLE_SIM with the plain
     * property, MTK uses getSimSubscriberId and QC uses getSimSerial. A comma-joined value is cut
     * to its first field, and an empty result becomes "**".
     */
    public static String getSimImsi() {
        String imsi = "";
        switch (getSimType()) {
            default: {
                imsi = PhoneProperties.getProperty("");
                break;
            }
            case MTK_MULTISIM: {
                imsi = getSimSubscriberId(0);
                break;
            }
            case QC_MULTISIM: {
                imsi = getSimSerial(0);
                break;
            }
        }
        if (isNotEmptyString(imsi)) {
            if (containsComma(imsi)) {
                imsi = splitAndGet(imsi, 0);
            }
            return imsi;
        }
        return "**";
    }
    
    /**
     * Only the two multi-SIM modes read slot 1; SINGLE_SIM keeps "**", and an empty slot value
     * also gives "**".
     */
    public static String getSecondSimImsi() {
        String imsi = "**";
        switch (getSimType()) {
            case QC_MULTISIM: {
                imsi = getSimSerial(1);
                break;
            }
            case MTK_MULTISIM: {
                imsi = getSimSubscriberId(1);
                break;
            }
        }
        if (isNotEmptyString(imsi)) {
            return imsi;
        }
        return "**";
    }
    
    /**
     * A comma in the property is read as one value per SIM slot, which splitAndGet indexes.
     */
    private static boolean hasMultipleSims() {
        final String imsi = PhoneProperties.getProperty("");
        return imsi.contains(",");
    }
    
    /**
     * Example: versionName 1.2 gives "App version: 1.2 ". Any exception, including the
     * NullPointerException getAppVersion throws before init, gives "Unkown version: ".
     */
    public static String getAppVersionString() {
        try {
            return "App version: " + ZaltaViaAgent.getAppVersion() + " ";
        }
        catch (Exception e) {
            e.printStackTrace();
            return "Unkown version: ";
        }
    }
    
    /**
     * Drops the characters before the first non-empty match; an absent property stays "".
     */
    public static String getRomVersion() {
        final String romString = SystemProperties.get("ro.gn.gnromvernumber", "");
        return romString.substring(indexOfFirstMatch(romString));
    }
    
    public static String formatDate(final long date) {
        return new SimpleDateFormat("", Locale.US).format(new Date(date));
    }
}
