/*
 * Reads the signing certificates of an installed package through PackageManager and joins their
 * MD5 digests into one string. getSign calls getRawSignature, which reports any failure through
 * ToastEnumUtil and returns null, and getSign then returns an empty string.
 */
package com.obtatec.account.sdk.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SignUtil {

	private final Context ctx;

	public SignUtil(final Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Appends the digest of each signature's bytes in array order with no separator, so two
	 * certificates give two digests joined end to end.
	 */
	public String getSign(String packageName) {
		Signature[] signs = getRawSignature(ctx, packageName);
		if (signs == null || signs.length == 0) {
			ToastEnumUtil.builder.displayShort("signs is null");
			return "";
		}
		String rebuildSign = "";
		for (Signature sign : signs) {
			rebuildSign += MD5.getMessageDigest(sign.toByteArray());
		}
		return rebuildSign;
	}

	private Signature[] getRawSignature(Context ctx, String packageName) {
		// A null or empty name, an unknown package and a null PackageInfo all end in null.
		if ((packageName == null) || (packageName.length() == 0)) {
			ToastEnumUtil.builder.displayShort("getSignature, packageName is null");
			return null;
		}

		PackageManager pfi = ctx.getPackageManager();

		PackageInfo pi;
		try {
			pi = pfi.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (pi == null) {
				ToastEnumUtil.builder.displayShort("info is null, packageName = " + packageName);
				return null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			ToastEnumUtil.builder.displayShort("NameNotFoundException");
			return null;
		}

		return pi.signatures;
	}
}
