/*
 * Static helpers for the SDK screens: a custom action bar with a back button, network and
 * airplane-mode checks, a no-network toast, and a password input type. isNetworkConnected gets its
 * context from GNAccountSDKApplication.getInstance, so it needs that application to have been
 * created.
 */
package com.obtatec.account.sdk.core;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obtatec.account.sdk.core.inferface.BackOnClickListener;
import com.obtatec.account.sdk.core.utils.ResourceUtil;
import com.obtatec.account.sdk.core.utils.ToastEnumUtil;

public class Utils {

    public static void initCustomActionBar(ActionBar actionBar, int titleId, Activity activity,
            BackOnClickListener backOnClickListener, boolean isShowChangeAccount) {
        // The shorter overload passes null as appId.
        initCustomActionBar(actionBar, titleId, activity, backOnClickListener, isShowChangeAccount, null);
    }

    /** Sets the title and a back button that calls backOnClickListener. */
    public static void initCustomActionBar(ActionBar actionBar, int titleId, Activity activity,
            final BackOnClickListener backOnClickListener, boolean isShowChangeAccount, String appId) {
        actionBar.setTitle(titleId);
        Button back = new Button(activity);
        back.setText(ResourceUtil.getStringId(activity, "gn_account_back"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a null backOnClickListener fails only
                // when back is pressed.
                backOnClickListener.onClick();
            }
        });
        actionBar.setCustomView(back);
        // setDisplayOptions with a single argument replaces every display flag. Only the title and
        // the custom back button stay shown, and other options such as home are turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) GNAccountSDKApplication.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static void handleNoNetWork() {
        ToastEnumUtil.builder.displayShort(ResourceUtil.getStringId("gn_account_no_network"));
    }

    public static void setPasswordEtRawInputType(EditText passwordEt) {
        // Text class plus the password variation hides the typed characters; the call replaces any
        // input-type flags the field had before.
        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public static boolean isAirplaneMode(Context context) {
        // An absent setting defaults to 0, which counts as off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
