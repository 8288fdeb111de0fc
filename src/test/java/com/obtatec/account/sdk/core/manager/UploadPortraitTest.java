/*
 * Checks that a portrait upload request carries PNG bytes and headers that match them, both when
 * built from a Bitmap and when built from a file path. The account is logged in first. Each
 * request then goes through CommandManager.post, and the request object is read afterwards for the
 * file data and headers it actually sent.
 */
package com.obtatec.account.sdk.core.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import cc.qmmx.stubs.AccountServer;

import com.obtatec.account.sdk.core.vo.httpParVo.macVerify.UploadPortraitHttpParVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UploadPortraitTest {

    /**
     * A small image filled with one colour, so that both uploads encode the same content.
     */
    private static Bitmap portrait() {
        Bitmap bmp = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        return bmp;
    }

    /** Sends the request as every request goes and checks that it carried exactly its PNG bytes. */
    private static void upload(UploadPortraitHttpParVo vo) throws Exception {
        // The test treats an r of 0 in the reply as success; the vo is read only after post, so
        // its data and headers are the ones the request carried.
        assertEquals(0, CommandManager.post(vo).getInt("r"));
        byte[] png = vo.getFileData();
        // Every PNG file starts with 0x89 followed by the letters PNG, so this checks the format
        // without comparing whole images.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertEquals("image/png", vo.getHeaderParams().get("Content-Type"));
        // Signum 1 keeps a set high bit from making the number negative, and %032X restores
        // leading zero digits and uses upper case, so the digest is always 32 characters long.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(png)));
        assertEquals("inline;md5=" + md5, vo.getHeaderParams().get("Content-Disposition"));
    }

    @Test
    public void uploadsAPortraitFromABitmapAndFromAFile() throws Exception {
        AccountServer.addAccount("13700000011", "pw");
        // The upload needs a session, so login must first return 110.
        assertEquals(110, Replies.login("13700000011", "pw"));
        upload(new UploadPortraitHttpParVo("APP1", portrait()));

        // The bitmap is written as a PNG into the app's cache directory, so the path constructor
        // reads a real file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        portrait().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        upload(new UploadPortraitHttpParVo("APP1", file.getPath()));
    }
}
