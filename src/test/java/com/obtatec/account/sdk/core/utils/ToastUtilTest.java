/*
 * Checks that ToastUtil.handleResponse picks its toast text from the reply code and its second
 * argument, and that codes 0 and -1 show no toast at all.
 */
package com.obtatec.account.sdk.core.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cc.qmmx.R;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

    /**
     * Compares against the resolved string because ShadowToast records only the text that was
     * shown, not the resource id.
     */
    private static void assertToast(int expectedId) {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(expectedId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void handleResponseShowsTheMessageOfTheCode() {
        ToastUtil.handleResponse(1253, 0);
        assertToast(R.string.gn_account_rigistered_error);
        // Code 1011 gives different messages for a second argument of 1 and of 0, so that argument
        // changes the choice for this code.
        ToastUtil.handleResponse(1011, 1);
        assertToast(R.string.gn_account_account_or_password_error);
        ToastUtil.handleResponse(1011, 0);
        assertToast(R.string.gn_account_error_1011);
        // A code with no message of its own falls back to the unknown-error string.
        ToastUtil.handleResponse(4242, 0);
        assertToast(R.string.gn_account_error_unknow);

        // The toasts are counted because the text of the latest toast would still be the previous
        // one.
        int shown = ShadowToast.shownToastCount();
        ToastUtil.handleResponse(0, 0);
        ToastUtil.handleResponse(-1, 0);
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
