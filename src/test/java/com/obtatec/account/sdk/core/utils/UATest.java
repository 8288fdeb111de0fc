/*
 * Checks that UA.get joins the device model, the Android release, a ROM version and the app's
 * version name with slashes.
 */
package com.obtatec.account.sdk.core.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class UATest {

    @Test
    public void getReadsModelAndRomFromTheSystemProperties() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.product.model", "Model X");
        // Only 5.1 from "Some ROM5.1" appears in the expected string, so the text before the
        // version number is dropped.
        ShadowSystemProperties.override("ro.gn.gnromvernumber", "Some ROM5.1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.2";

        assertEquals("Model X/" + Build.VERSION.RELEASE + "/5.1/3.2", UA.get(null));
    }
}
