/*
 * Stand-in for the bound service of the account app (com.obtatec.account / com.evbeto.account),
 * another program that the SDK tasks under itf/task ask through IGNAccountInterface. install()
 * installs the package in Robolectric's package manager and registers a Stub over the in-memory
 * data below for the tasks' bind intent (the interface name as action, in that package) through
 * Robolectric's ShadowApplication; it also clears the data. The account app's screens get no
 * stand-in.
 * Beyond the fixed API: login(u, appIds...) logs account u in to the account app and to those app
 * ids; setPortrait(bitmap) sets its portrait; profile() is what setProfileInfo stored.
 */
package cc.qmmx.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.obtatec.account.sdk.itf.IGNAccountInterface;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AccountAppService extends IGNAccountInterface.Stub {
    private static String sU;
    private static final Set<String> sAppIds = new HashSet<String>();
    private static Bitmap sPortrait;
    private static final HashMap<String, String> sProfile = new HashMap<String, String>();

    public static void install(Application app, String accountAppPackage) {
        sU = null;
        sAppIds.clear();
        sPortrait = null;
        sProfile.clear();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = accountAppPackage;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = accountAppPackage;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        Intent intent = new Intent(IGNAccountInterface.class.getName()).setPackage(accountAppPackage);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(accountAppPackage, accountAppPackage + ".AccountService"), new AccountAppService());
    }

    public static void login(String u, String... appIds) {
        sU = u;
        sAppIds.addAll(Arrays.asList(appIds));
    }

    public static void setPortrait(Bitmap portrait) {
        sPortrait = portrait;
    }

    public static Map<String, String> profile() {
        return sProfile;
    }

    private static HashMap<String, String> user() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("u", sU);
        return map;
    }

    @Override
    public Map getLastLoginedInfo() {
        return sU == null ? new HashMap<String, String>() : user();
    }

    @Override
    public Map getBIInfo(String appId) {
        return isAccountLoginByAppid(appId) ? user() : new HashMap<String, String>();
    }

    @Override
    public boolean isAccountLoginByAppid(String appId) {
        return sU != null && sAppIds.contains(appId);
    }

    @Override
    public Bitmap getCurrentPortrait2() {
        return sU == null ? null : sPortrait;
    }

    @Override
    public boolean setProfileInfo(String key, String value, String fim, String fam, String rem, String nim, int gnd,
            String bid, String csl, String phm, String qq, String adr, String loc, String job, String edu) {
        if (sU == null) {
            return false;
        }
        sProfile.put(key, value);
        String[] names = {"fim", "fam", "rem", "nim", "gnd", "bid", "csl", "phm", "qq", "adr", "loc", "job", "edu"};
        String[] values = {fim, fam, rem, nim, gnd == -1 ? null : String.valueOf(gnd), bid, csl, phm, qq, adr, loc, job, edu};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) {
                sProfile.put(names[i], values[i]);
            }
        }
        return true;
    }
}
