/*
 * Compresses and decompresses whole byte arrays in memory with the JDK GZIP streams. Both methods
 * return null for null or empty input. They also return null when an IOException occurs, printing
 * its stack trace instead of throwing, so callers must check the result for null.
 */
package com.zaltavia.statistics.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
    
    public static byte[] gunzip(final byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        byte[] result = null;
        ByteArrayOutputStream bos = null;
        GZIPInputStream gis = null;
        try {
            bos = new ByteArrayOutputStream();
            final ByteArrayInputStream bis = new ByteArrayInputStream(data);
            gis = new GZIPInputStream(bis);
            // Reads in 10240-byte chunks until read returns -1, so the output size is not limited
            // by the buffer size; a corrupt stream fails with IOException and yields null.
            final byte[] buff = new byte[10240];
            int read;
            while ((read = gis.read(buff)) != -1) {
                bos.write(buff, 0, read);
            }
            result = bos.toByteArray();
            bos.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            CommonUtil.closeQuietly(bos, gis, gis);
        }
        return result;
    }
    
    public static byte[] gzip(final byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        byte[] result = null;
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream zos = null;
        try {
            zos = new GZIPOutputStream(bos);
            zos.write(data, 0, data.length);
            // finish writes the remaining deflated data and the gzip trailer into bos, and
            // toByteArray is called only after it so the complete stream is captured.
            zos.finish();
            result = bos.toByteArray();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            CommonUtil.closeQuietly(zos, bos);
        }
        return result;
    }
}
