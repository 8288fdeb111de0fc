/*
 * Tests SignUtil.getSign against packages registered in Robolectric's package manager: one
 * installed package with two certificates, and one package that is not present.
 */
package com.obtatec.account.sdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    @Test
    public void getSignJoinsTheMd5OfEachCertificate() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.signed";
        // There are two certificates in this order, so the expected value is two 32-character hex
        // digests joined with no separator, the first certificate's digest first.
        info.signatures = new Signature[] { new Signature(new byte[] { 1, 2, 3 }), new Signature(new byte[] { 4, 5 }) };
        shadowOf(app.getPackageManager()).installPackage(info);

        assertEquals("5289df737df57326fcdd22597afb1fac" + "fba282cd5faca1f7619e4b7969a27f66",
                new SignUtil(app).getSign("com.example.signed"));
    }

    @Test
    public void getSignOfAnUnknownPackageToastsAndIsEmpty() {
        // A missing package yields an empty string rather than an exception.
        assertEquals("", new SignUtil(RuntimeEnvironment.getApplication()).getSign("com.example.missing"));
        // Idling runs anything posted to the main looper before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text must be exactly NameNotFoundException, the name of the exception that
        // PackageManager throws for an unknown package.
        assertTrue(ShadowToast.showedToast("NameNotFoundException"));
    }
}
