/*
 * A single-constant enum, builder, serves as a singleton. Each display method wraps its ToastUtil
 * call in a Runnable and passes it to post.
 */
package com.obtatec.account.sdk.core.utils;

import android.os.Handler;
import android.os.Looper;

/** Toasts through ToastUtil, posted to the main thread so that any thread may call it. */
public enum ToastEnumUtil {
    builder;

    public void displayShort(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(text);
            }
        });
    }

    public void displayShort(final int resId) {
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShortToast(resId);
            }
        });
    }

    public void displayLong(final int resId) {
        post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToast(resId);
            }
        });
    }

    private void post(Runnable toast) {
        // A new main-looper Handler is made for each call. The toast runs later, so the caller
        // returns before it appears, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(toast);
    }
}
