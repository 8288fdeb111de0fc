/*
 * Provides one symmetric byte transform built on RC4. The static initializer runs key scheduling
 * once per class load to fill the shared sBox. crypt copies that box, so every call starts from
 * the same state and the shared table is never changed. Because keystream bytes are XORed onto the
 * input, running crypt on its own output restores the original data.
 */
package com.zaltavia.statistics.util;

// RC4 algorithm.
public class Rc4Cipher {
    private static final byte[] sBox = new byte[256];
    static {
        final byte[] key = "".getBytes();
        int index = 0;
        int swapIndex = 0;
        for (int i = 0; i < 256; i++) {
            Rc4Cipher.sBox[i] = (byte)i;
        }
        // A null or empty key aborts class initialization with a NullPointerException.
        if (key == null || key.length == 0) {
            throw new NullPointerException();
        }
        int keyCount = 0;
        int keyIndex = 0;
        while (index < 256) {
            // Key scheduling computes j = (key[k] + S[i] + j) & 0xFF and then swaps S[i] with
            // S[j]. Because + binds tighter than &, the whole sum is reduced mod 256, and masking
            // each signed byte with 0xFF first keeps the terms in 0..255.
            final int nextSwapIndex = (key[keyIndex] & 0xFF) + (Rc4Cipher.sBox[index] & 0xFF) + swapIndex & 0xFF;
            final byte b = Rc4Cipher.sBox[index];
            Rc4Cipher.sBox[index] = Rc4Cipher.sBox[nextSwapIndex];
            Rc4Cipher.sBox[nextSwapIndex] = b;
            keyIndex = ++keyCount % key.length;
            swapIndex = nextSwapIndex;
            ++index;
        }
    }
    
    public static byte[] crypt(final byte[] data) {
        final byte[] subBox = new byte[256];
        // Each call works on its own copy of the box, so calls do not affect one another; null
        // input returns null after the copy is made.
        System.arraycopy(Rc4Cipher.sBox, 0, subBox, 0, 256);
        if (data == null) {
            return null;
        }
        final byte[] result = new byte[data.length];
        int i = 0;
        int j = 0;
        for (int n = 0; n < data.length; ++n) {
            i = (i + 1 & 0xFF);
            j = ((subBox[i] & 0xFF) + j & 0xFF);
            final byte b = subBox[i];
            subBox[i] = subBox[j];
            subBox[j] = b;
            // Each output byte is S[(S[i] + S[j]) mod 256] XOR the input byte; for example, if
            // S[i] is 200 and S[j] is 100, the index is 300 & 0xFF = 44.
            result[n] = (byte)(subBox[(subBox[i] & 0xFF) + (subBox[j] & 0xFF) & 0xFF] ^ data[n]);
        }
        return result;
    }
}
