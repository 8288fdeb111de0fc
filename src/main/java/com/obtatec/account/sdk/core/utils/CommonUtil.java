/*
 * Helpers for the portrait upload. compressImage scales a bitmap in memory, and compressFile
 * subsamples an image file while decoding it; both are bounded by PORTRAIT_MAX_SIDE.
 * savePortraitBitmap writes a bitmap as PNG through newFile, which first creates the parent
 * directories. bitmap2Bytes returns the PNG bytes of a bitmap, and setUAHeader fills in the
 * User-Agent header.
 */
package com.obtatec.account.sdk.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class CommonUtil {

    /** Largest side, in pixels, of an uploaded portrait. */
    private static final int PORTRAIT_MAX_SIDE = 480;

    public static byte[] bitmap2Bytes(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /** Scales the bitmap down so that neither side exceeds PORTRAIT_MAX_SIDE. */
    public static Bitmap compressImage(Bitmap bmp) {
        int side = Math.max(bmp.getWidth(), bmp.getHeight());
        if (side <= PORTRAIT_MAX_SIDE) {
            // A bitmap that already fits is returned as the same instance, not as a scaled copy.
            return bmp;
        }
        // Both sides are scaled by the same factor in integer arithmetic, so the result truncates;
        // a 1000x600 bitmap becomes 480x288.
        return Bitmap.createScaledBitmap(bmp, bmp.getWidth() * PORTRAIT_MAX_SIDE / side,
                bmp.getHeight() * PORTRAIT_MAX_SIDE / side, true);
    }

    public static void setUAHeader(Map<String, String> headers) {
        headers.put("User-Agent", UA.get(null));
    }

    /** Decodes srcPath, subsampled while larger than PORTRAIT_MAX_SIDE, and writes it to destPath. */
    public static void compressFile(String srcPath, String destPath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        // The sample size doubles until the longer side fits. For a 2000x1500 image it goes 1, 2,
        // 4, 8 and stops at 8, so the decoded image is about 250x188, well under the limit.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > PORTRAIT_MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        savePortraitBitmap(destPath, BitmapFactory.decodeFile(srcPath, options));
    }

    public static File newFile(String path) {
        File file = new File(path);
        // Missing directories are created before FileOutputStream opens the file, which would fail
        // if its directory did not exist.
        file.getParentFile().mkdirs();
        return file;
    }

    public static void savePortraitBitmap(String path, Bitmap bmp) throws IOException {
        FileOutputStream out = new FileOutputStream(newFile(path));
        try {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed in finally, even when compress throws.
            out.close();
        }
    }
}
