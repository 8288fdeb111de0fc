/*
 * Builds a string of the form model/Android release/ROM version/app version name, joined by
 * slashes. System properties are read by reflection on android.os.SystemProperties, with a default
 * for each one. The version name comes from the host application's own PackageInfo.
 */
package com.obtatec.account.sdk.core.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;
import com.obtatec.account.sdk.itf.utils.LogUtil;

import java.lang.reflect.Method;

public class UA {

	public static String get(String link) {
		String model = getPhoneSystemInfo("ro.product.model", "Phone");
		String romVersionRaw = getPhoneSystemInfo("ro.gn.gnromvernumber", "GiONEE ROM4.0.1");
		// Keeps the text after the first uppercase M. For example, "XYZ ROM4.0.1" gives "4.0.1".
		// If there is no M, indexOf returns -1, the substring starts at 0 and the whole value is
		// kept.
		String romVersion = romVersionRaw.substring(romVersionRaw.indexOf("M")+1);
		return model + "/"
			+ Build.VERSION.RELEASE + "/"
			+ romVersion + "/"
			+ getVerCode();
	}
	
	private static String getVerCode() {
		// Stays "_" if the package is not found. A null versionName would show up as the text
		// "null" once it is concatenated.
		String verCode = "_";
		try {
			PackageInfo pi = GNAccountSDKApplication.getInstance().getContext().getPackageManager().getPackageInfo(
					GNAccountSDKApplication.getInstance().getContext().getPackageName(), 0);
			verCode = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
		}
		return verCode;
	}
	
	private static String getPhoneSystemInfo(String property, String defaultValue) {
		String productModel = defaultValue;
		try {
			// Reflection is used because SystemProperties is not part of the public SDK. Any
			// failure, such as a missing class or method, leaves defaultValue as the result.
			Class<?> cls = Class.forName("android.os.SystemProperties");
			Method method = cls.getMethod("get", String.class, String.class);
			productModel = (String) method.invoke(null, property, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productModel;
	}
}
