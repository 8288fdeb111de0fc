/*
 * Shows toasts using the context from GNAccountSDKApplication, and turns numeric result codes into
 * toasts of matching string resources. Every show method stores its toast in the shared static
 * mToast. The showShortToast and showLongToast variants always build a fresh toast, while
 * showToast reuses whatever toast is stored there, so it may restyle one that an earlier call
 * created. handleResponse maps result codes to messages and shows each one through
 * showShortToast(int).
 */
package com.obtatec.account.sdk.core.utils;

import android.widget.Toast;

import com.obtatec.account.sdk.core.GNAccountSDKApplication;

public class ToastUtil {
    /**
     * Last toast built by this class, or null before the first show call. Only showToast reads it
     * back.
     */
    private static Toast mToast;

    /**
     * Builds a new toast on every call instead of reusing mToast. The earlier toast is not
     * cancelled; only the reference is replaced.
     */
    public static void showShortToast(String content){
        mToast = Toast.makeText(GNAccountSDKApplication.getInstance().getContext(), content, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showLoginSuccess() {
        // Passes the value ResourceUtil.getStringId gives for the resource name to the matching
        // showShortToast overload.
        showShortToast(ResourceUtil.getStringId("gn_account_login_success"));
    }

    public static void showLongToast(String content){
        mToast = Toast.makeText(GNAccountSDKApplication.getInstance().getContext(), content, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * The int overloads pass a resource id to Toast.makeText, which loads the text from the
     * context's resources. An id that does not exist makes that lookup throw
     * Resources.NotFoundException.
     */
    public static void showShortToast(int resourceId){
        mToast = Toast.makeText(GNAccountSDKApplication.getInstance().getContext(), resourceId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void showLongToast(int resourceId){
        mToast = Toast.makeText(GNAccountSDKApplication.getInstance().getContext(), resourceId, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Reuses mToast if any earlier call left one and changes only its text. Gravity and the x, y
     * offsets are then reapplied, and the duration is forced to short. Example: after
     * showLongToast("a"), showToast("b", Gravity.TOP, 0, 100) shows "b" near the top for the short
     * duration, using the same Toast object that showLongToast created.
     */
    public static void showToast(String text, int gravity, int x, int y) {
        if (mToast == null) {
            mToast = Toast.makeText(GNAccountSDKApplication.getInstance().getContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.setGravity(gravity, x, y);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Codes 0 and -1 show nothing. Any code not listed falls to default and shows
     * gn_account_error_unknow; for example, 1112 gives that string. Two pairs share one message:
     * 1009 with 1010, and 9998 with 9999. Most resource names follow gn_account_error_<code>, but
     * 1042 and 1253 use other names. A new case needs its resource under exactly the name written
     * here. Case order does not matter, so 1201 sitting among the 10xx codes changes nothing.
     */
    public static void handleResponse(int resultCode, int isPhoneNumer) {
        switch (resultCode) {
            case 0:
                break;
            case 1009:
            case 1010:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1009"));
                break;
            case 1011:
                // Only code 1011 looks at isPhoneNumer. Exactly 1 selects
                // gn_account_account_or_password_error; any other value, such as 0, selects
                // gn_account_error_1011.
                if (isPhoneNumer == 1) {
                    ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_account_or_password_error"));
                } else {
                    ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1011"));
                }
                break;
            case 1012:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1012"));
                break;
            case 1201:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1201"));
                break;
            case 1020:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1020"));
                break;
            case 1030:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1030"));
                break;
            case 1031:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1031"));
                break;
            case 1040:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1040"));
                break;
            case 1041:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1041"));
                break;
            case 1042:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1042_reset_ready"));
                break;
            case 1050:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1050"));
                break;
            case 1051:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1051"));
                break;
            case 9999:
            case 9998:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_9999"));
                break;
            case 1100:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1100"));
                break;
            case 1101:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1101"));
                break;
            case 1102:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1102"));
                break;
            case 1103:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1103"));
                break;
            case 1104:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1104"));
                break;
            case 1105:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1105"));
                break;
            case 1106:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1106"));
                break;
            case 1107:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1107"));
                break;
            case 1108:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1108"));
                break;
            case 1109:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1109"));
                break;
            case 1110:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1110"));
                break;
            case 1111:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1111"));
                break;
            case 1114:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1114"));
                break;
            case 1115:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1115"));
                break;
            case 1116:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1116"));
                break;
            case 1117:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1117"));
                break;
            case 1118:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1118"));
                break;
            case 1222:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1222"));
                break;
            case 1223:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1223"));
                break;
            case 1224:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1224"));
                break;
            case 1251:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_1251"));
                break;
            case 1253:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_rigistered_error"));
                break;
            // -1 is handled here so that it stays silent instead of reaching the unknown-error
            // default.
            case -1:
                break;
            default:
                ToastUtil.showShortToast(ResourceUtil.getStringId("gn_account_error_unknow"));
                break;
        }

    }
}
