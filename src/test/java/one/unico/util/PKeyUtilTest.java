/*
 * Checks that PKeyUtil's password verification is repeatable and case-sensitive, and that a key
 * XOR-ed byte by byte with the cycling password bytes, written as lowercase hex, decrypts back to
 * its text.
 */
package one.unico.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Plain JUnit, so the native library "index" loads from java.library.path. */
public class PKeyUtilTest {

    @Test
    public void verificationFollowsPasswordAndKeyDecryptsToPlainText() throws Exception {
        assertEquals(PKeyUtil.createPasswordVerification("secret"), PKeyUtil.createPasswordVerification("secret"));
        assertNotEquals(PKeyUtil.createPasswordVerification("secret"), PKeyUtil.createPasswordVerification("secreT"));

        byte[] key = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASC".getBytes("UTF-8");
        byte[] password = "secret".getBytes("UTF-8");
        StringBuilder encrypted = new StringBuilder();
        for (int i = 0; i < key.length; i++) {
            // The & 0xff turns the signed byte into 0 to 255 for two hex digits; with a six-byte
            // password, key byte 6 reuses password byte 0.
            encrypted.append(String.format("%02x", (key[i] ^ password[i % password.length]) & 0xff));
        }
        assertEquals("MIIEvQIBADANBgkqhkiG9w0BAQEFAASC",
                PKeyUtil.decryptPrivateKeyByPassword("secret", encrypted.toString()));
    }
}
