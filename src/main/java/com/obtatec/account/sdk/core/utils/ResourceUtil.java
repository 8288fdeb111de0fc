/*
 * Looks up resource ids by name at run time in the calling app's package, so SDK code can find
 * layouts, strings and view ids without compile-time references. The overloads without a Context
 * use the application singleton's context.
 */
package com.obtatec.account.sdk.core.utils;

import android.content.Context;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;

/** Resource ids by name in the app's package; 0 when the name is missing. */
public class ResourceUtil {

    public static int getStringId(String name) {
        return getStringId(GNAccountSDKApplication.getInstance().getContext(), name);
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(GNAccountSDKApplication.getInstance().getContext(), name, "layout");
    }

    public static int getId(String name) {
        return getId(GNAccountSDKApplication.getInstance().getContext(), name);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // The lookup matches both name and type, so a layout and a string with the same name get
        // different ids.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
